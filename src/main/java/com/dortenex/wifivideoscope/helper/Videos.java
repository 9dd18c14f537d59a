package com.dortenex.wifivideoscope.helper;

import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One Gallery entry: an IMG_*.jpg (duration null) or a VID_*.mp4 with its duration text.
 */
public class Videos {

    private File file;
    private String duration;
    private boolean selected;

    public Videos(File file, String duration) {
        this.file = file;
        this.duration = duration;
    }

    public File getFile() {
        return file;
    }

    /**
     * The thumbnail Gallery writes: ".thumbnails/" beside the file, named like it without the
     * 4-character extension.
     */
    public Uri getFileUri() {
        String name = file.getName();
        return Uri.fromFile(new File(file.getParent(), ".thumbnails/" + name.substring(0, name.length() - 4)));
    }

    /** The file's last change as "yyyy-MM-dd HH:mm". */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(file.lastModified()));
    }

    /** The file size as "N.N KB", or "N.N MB" from 1 MB on. */
    public String getSize() {
        float kb = file.length() / 1024f;
        return kb < 1024 ? String.format(Locale.US, "%.1f KB", kb) : String.format(Locale.US, "%.1f MB", kb / 1024);
    }

    public String getDuration() {
        return duration;
    }

    public boolean isImage() {
        return duration == null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
