/*
 * Backs the folder grid. It holds its own copy of the media list and draws each cell with a date
 * label, a size or duration, a thumbnail and selection marks. Video thumbnails are generated once
 * with ThumbnailUtils and cached on disk as PNG files, while images are decoded from the file on
 * every bind. A tap on a thumbnail toggles it in Folder.images while Folder.edtBtn is set, and
 * otherwise opens the matching viewer. Each bind also sets the visibility and icon of Folder's
 * static trash view, so Folder must assign that view before the grid draws.
 */
package com.video.streamingrecording;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolderViewAdapter extends BaseAdapter{
    /**
     * Filled only by copying in setPlayList. Later changes to the caller's list do not show until
     * setPlayList is called again.
     */
    private List<MovieInfoo>videos=new ArrayList<MovieInfoo>();

    private File[] listFile;
    private String[] FilePathStrings;
    private LayoutInflater inflater = null;
    private TextView textView_name = null;
    private TextView textView_size =null;
    private ImageView video_img = null;
    private ImageView play_icon = null;
    String thumpImage=null;
    CheckBox checked;
    boolean roundstatus=false;
    Context context;
    String path;
    public FolderViewAdapter(Context context, String folderPath) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        // Thumbnails are cached under the media folder in ".thumbnails/", using the media file's
        // name plus ".png". Example: folder /x and a.mp4 give /x/.thumbnails/a.mp4.png.
        path = String.format("%s%s", folderPath, "/.thumbnails/");
        // make sure dir exists
        File dir = new File(path);
        // Creates the .thumbnails folder and the media folder above it.
        dir.mkdirs();

    }

    public int getCount() {
        return videos.size();
    }

    /**
     * Returns the position itself, not the MovieInfoo. Callers index videos by position.
     */
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a cell's child views, so a recycled cell skips findViewById.
     */
    class ViewHolder{
        TextView textView_name, textView_size;
        ImageView video_img, play_icon,selectedMark,unselectedMark;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_items_grid, null);
            holder = new ViewHolder();
            holder.textView_name = (TextView) convertView.findViewById(R.id.file_name);
            holder.textView_size = (TextView) convertView.findViewById(R.id.file_size);
            holder.video_img = (ImageView) convertView.findViewById(R.id.img_video_snap);
            holder.play_icon = (ImageView) convertView.findViewById(R.id.loaded_play_imageView2);
            holder.selectedMark=(ImageView)convertView.findViewById(R.id.img);
            holder.unselectedMark=(ImageView)convertView.findViewById(R.id.imgbelow);
            // Attached once per inflated cell. It reads the position from the tag set on every
            // bind, so a recycled cell acts on the item it currently shows.
            holder.video_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MovieInfoo movieInfoo=videos.get((Integer)view.getTag());
                    // In edit mode a tap flips membership in the selection, and the redraw updates
                    // the marks and the trash icon.
                    if(Folder.edtBtn==true){
                        if(Folder.images.contains(movieInfoo)){
                            Folder.images.remove(movieInfoo);
                        }else{
                            Folder.images.add(movieInfoo);
                        }
                        notifyDataSetChanged();
                    }else {
                        // A non-null duration is what marks an entry as a video here. Videos pass
                        // the duration under "filesize", and images pass the readable size.
                        if (movieInfoo.getDuration() != null) {
                            // show saved videos in play
                            Intent intent = new Intent(context, Videoactivity.class);
                            intent.putExtra("filepath", movieInfoo.getFile().getAbsolutePath());
                            intent.putExtra("filename", getTime(movieInfoo.getDate()));
                            intent.putExtra("filesize",movieInfoo.getDuration());
                            context.startActivity(intent);
                        } else {
                            // show Image
                            Intent intent = new Intent(context, ImageActivity.class);
                            intent.putExtra("filepath", movieInfoo.getFile().getAbsolutePath());
                            intent.putExtra("filename", getTime(movieInfoo.getDate()));
                            intent.putExtra("filesize",movieInfoo.getSize());
                            context.startActivity(intent);
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must be reset on every bind because the holder and its listener are reused.
        holder.video_img.setTag(position);
        MovieInfoo temp = videos.get(position);
        holder.textView_name.setText(temp.getDateInString());
        File thumbnails = new File(String.format("%s%s.png", path, temp.getFile().getName()));
        if (temp.getDuration() != null) {
            holder.play_icon.setVisibility(View.VISIBLE);
            holder.textView_size.setText(temp.getDuration());
            if (temp.getFile().exists()) {
                // If loading the cached thumbnail throws, the file is deleted so the next check
                // regenerates it.
                if (thumbnails.exists()) {
                    try {
                        holder.video_img.setImageURI(Uri.fromFile(thumbnails));
                    } catch (Exception ex) {
                        thumbnails.delete();
                    }
                }
                // Checked again after a possible delete, so a bad cached file is regenerated
                // within the same bind.
                if (!thumbnails.exists()) {
                    try {
                        // Runs on the UI thread during binding. Any exception ends the attempt
                        // without further handling.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(temp.getFile().getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                        Bitmap.createScaledBitmap(bitmap, 40, 40, false);
                        holder.video_img.setImageBitmap(bitmap);
                        FileOutputStream out = new FileOutputStream(thumbnails);
                        // PNG is lossless, so the quality value of 70 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                        out.flush();
                        out.close();
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            holder.play_icon.setVisibility(View.GONE);
            holder.textView_size.setText(temp.getSize());
            // Decodes the full image on every bind. A failed decode returns null, which leaves the
            // view without an image.
            holder.video_img.setImageBitmap(BitmapFactory.decodeFile(temp.getFile().getAbsolutePath()));

        }
        // The trash view is shown only in edit mode.
        if(Folder.edtBtn==true)
            Folder.trash.setVisibility(View.VISIBLE);
        else
            Folder.trash.setVisibility(View.GONE);
        if(Folder.edtBtn==true){
            // In edit mode, one icon is used while anything is selected and the other when nothing
            // is.
            if(Folder.images.size()>0){
                Folder.trash.setBackgroundResource(R.drawable.trashs);
            }else
                Folder.trash.setBackgroundResource(R.drawable.trash);
        }
        // selectedMark marks a selected item and unselectedMark an unselected one. Both stay hidden
        // outside edit mode.
        if(Folder.edtBtn==true){
            if(Folder.images.contains(temp)){
                holder.selectedMark.setVisibility(View.VISIBLE);
                holder.unselectedMark.setVisibility(View.GONE);
            }else{
                holder.selectedMark.setVisibility(View.GONE);
                holder.unselectedMark.setVisibility(View.VISIBLE);
            }
        }else {
            holder.selectedMark.setVisibility(View.GONE);
            holder.unselectedMark.setVisibility(View.GONE);
        }
        return convertView;
    }
    private String getStringTumbImage(Bitmap bitmap) {
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte[] byteFormat = baos.toByteArray();
        return Base64.encodeToString(byteFormat, Base64.DEFAULT);

    }
    /**
     * Builds a new formatter on every call, using the default locale, a 12-hour clock and an AM/PM
     * marker.
     */
    public static String getTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy,  hh:mm:ss a");
        return formatter.format(date);
    }

    /**
     * The unit is found from the power of 1024. For example, 1536 gives log10(1536)/log10(1024) ≈
     * 1.06, so group 1, 1536/1024 = 1.5 and "1.5 kB". 1023 gives group 0 and "1,023 B". Zero or a
     * negative size returns "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    public void setRoundstatus(boolean flag) {
        this.roundstatus=flag;
        notifyDataSetChanged();
    }
    /**
     * Copies the given list and clears the selection, so every mark disappears on the redraw.
     */
    public void setPlayList(List<MovieInfoo> videos){
        this.videos.clear();
        this.videos.addAll(videos);
        Folder.images.clear();
        notifyDataSetChanged();
    }
    /**
     * Walks backwards so removals do not shift indexes still to be checked. It removes every entry
     * whose absolute path matches and leaves Folder.images unchanged.
     */
    public void remove(String filePath){
        for (int i = videos.size() - 1; i >= 0; i--)
            if (videos.get(i).getFile().getAbsolutePath().equals(filePath)) videos.remove(i);
        notifyDataSetChanged();
    }

    /**
     * Returns the same count as getCount.
     */
    public int getSize() {
        return videos.size();
    }
}
