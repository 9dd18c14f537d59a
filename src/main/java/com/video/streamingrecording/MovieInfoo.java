package com.video.streamingrecording;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Date;

/**
 * One .jpg or .mp4 file of the Folder grid. Its size is the text Folder made of the length.
 */
public class MovieInfoo {
    private String displayName;
    private String path;
    private Date date;
    private String size;
    private String duration;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateInString() {
        return FolderViewAdapter.getTime(date);
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public File getFile() {
        return new File(path);
    }

    /**
     * Null for an image. For a video its length as "mm:ss" (read once; "00:00" when unreadable).
     */
    public String getDuration() {
        if (duration == null && path.endsWith(".mp4")) {
            long ms = 0;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (Exception e) {
            }
            duration = String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
        }
        return duration;
    }
}
