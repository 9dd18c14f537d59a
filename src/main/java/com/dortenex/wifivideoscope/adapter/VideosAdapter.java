/*
 * Backs an AdapterView of Videos rows for the Gallery activity, inflating each from ada_videos and
 * tracking which rows are selected. In edit mode onClick toggles a row and adjusts selectedCount.
 * Otherwise a video opens in VideoPlayer and an image in ImageActivity, each given an absolute
 * path. deleteFiles() removes selected files on the calling thread and prunes the list.
 * setIsNowSendable(), sendfiles() and sendfiles2() share the selected files as FileProvider URIs
 * in an ACTION_SEND_MULTIPLE chooser typed by selectedType(), and the two threaded senders post a
 * dialog and menu reset to the UI thread.
 */
package com.dortenex.wifivideoscope.adapter;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.Gallery;
import com.dortenex.wifivideoscope.ImageActivity;
import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.VideoPlayer;
import com.dortenex.wifivideoscope.helper.Videos;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends BaseAdapter {

    /**
     * Set to null by destroy(). Every later call that reaches it throws, and the exception is
     * caught only inside methods wrapped in a try block.
     */
    private Gallery gallery;
    private List<Videos> videos=new ArrayList<Videos>();

    private boolean isInEditMode = false, isInTickableMode = false;
    /**
     * Count of flagged rows. onClick, selectall() and the mode setters set or adjust it, and
     * deleteFiles() lowers it by one for each removed row.
     */
    private int selectedCount = 0;
    /**
     * Returned by getselectallcount() and logged. Only onClick changes it, and only in edit mode.
     */
    private int selectallcount=0;



    public VideosAdapter(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Videos getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so rows are addressed by position only.
        return 0;
    }
    public int getselectallcount() {
        return selectallcount;
    }
    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // Recycled rows carry their ViewHolder in the tag, so the child lookups run only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = gallery.getLayoutInflater().inflate(R.layout.ada_videos, parent, false);
                holder = new ViewHolder();
                holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgAda);
                holder.txtDuration = (TextView) convertView.findViewById(R.id.txtAdaSize);
                holder.txtFilename = (TextView) convertView.findViewById(R.id.txtAdaFilename);
                holder.round = convertView.findViewById(R.id.imgAdaRound);
                holder.tick = convertView.findViewById(R.id.imgAdaTick);
                holder.play = convertView.findViewById(R.id.imgPlay);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            Videos video = getItem(position);
            holder.txtFilename.setText(video.getDate());
            holder.txtDuration.setText(video.isImage() ? video.getSize() : video.getDuration());
            holder.imgThumb.setImageURI(video.getFileUri());

                // In edit mode a selected row shows both the tick and the round, and an unselected
                // row only the round. Outside edit mode the round appears only on selected rows.
                holder.tick.setVisibility(isInEditMode && video.isSelected() ? View.VISIBLE : View.INVISIBLE);
                holder.round.setVisibility(isInEditMode || video.isSelected() ? View.VISIBLE : View.INVISIBLE);
            // The label is hidden only where the tick shows, which means on selected rows in edit
            // mode.
            holder.txtDuration.setVisibility(holder.tick.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            holder.play.setVisibility(	video.isImage() ? View.GONE : View.VISIBLE);


            if (isInEditMode && isInTickableMode) {
                selectedCount = 0;
                Log.e("selectedcount","isInTickableMode"+selectedCount);
            }
        }catch (Exception e){
            // The exception is printed and convertView is still returned, bound only as far as the
            // code got before the failure.
            e.printStackTrace();
        }

        return convertView;

    }

    public void selectall() {

        // getCount() is read on each pass. An empty list leaves selectedCount at 0.
        for (int i=0; i<getCount(); i++){
            getItem(i).setSelected(true);
        }
        selectedCount = getCount();
        notifyDataSetChanged();
    }

    /**
     * There is no try block here, so an out-of-range position throws IndexOutOfBoundsException to
     * the caller. Returns selectedCount after the click, for example 4 when a fifth row is
     * unselected in edit mode.
     */
    public int onClick(int position) {
        Videos video = videos.get(position);
        if (isInEditMode) {
            video.setSelected(!video.isSelected());
            selectedCount += video.isSelected() ? 1 : -1;
            selectallcount += video.isSelected() ? getCount() : 1;
            videos.set(position, video);
            notifyDataSetChanged();
        }
        else {
            if (!video.isImage()) {
                VideoPlayer.SEEK_TO = 0;
                // Both targets receive the absolute path as a String extra, under "extra_file" for
                // the player and "imagefile" for images, with the CLEAR_TOP and NEW_TASK flags
                // added.
                gallery.startActivity(new Intent(gallery, VideoPlayer.class).putExtra("extra_file", videos.get(position).getFile().getAbsolutePath()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            } else {
                gallery.startActivity(new Intent(gallery, ImageActivity.class).putExtra("imagefile", video.getFile().getAbsolutePath()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }

        }

        return selectedCount;


    }

    /**
     * With select true every flag is cleared. selectedCount is reset to 0 even when select is
     * false.
     */
    public void setIsNowEditable(boolean mode, boolean select) {
        try {
            isInEditMode = mode;
            if (select) {
                for (Videos video : videos) {
                    video.setSelected(false);
                }
            }
            selectedCount = 0;

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isInEditMode, the flag that getView and onClick read, so mode true also puts row clicks
     * into toggle mode. With select true every flag becomes mode. selectedCount becomes getCount()
     * when mode is true and 0 otherwise, for example 7 with seven rows.
     */
    public void setIsNowSelectble(boolean mode, boolean select) {
        try {
            isInEditMode = mode;
            if (select) {
                for (Videos video : videos) {
                    video.setSelected(mode);
                }
            }
            if(mode){
                selectedCount = getCount();
            }
            else{
                selectedCount=0;
            }
            Log.e("selectallcount", "count" + selectallcount);
            Log.e("selectedcount", "count" + selectedCount);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the chooser on the calling thread through sendFiles(). If getUriForFile or
     * startActivity throws, the exception is swallowed and no chooser appears.
     */
    public void setIsNowSendable(boolean mode, boolean select) {
        try {
            sendFiles();
            Log.e("selectallcount", "count" + selectallcount);
            Log.e("selectedcount", "count" + selectedCount);
            notifyDataSetChanged();

        } catch (Exception e) {
        }
    }



    public void add(Videos video) {
        videos.add(video);
        notifyDataSetChanged();
    }
    public void clear(){
        videos.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the view.
     */
    public void destroy() {
        try {
            gallery = null;
            videos.clear();
        } catch (Exception e) {
        }
    }

    public List<Videos> getList() {
        return videos;
    }

    /**
     * Runs on the calling thread, which must be the UI thread, since it notifies the view and
     * calls Gallery menu methods. Removal uses the same i-- recheck as above, and each removal
     * lowers selectedCount by one. A file that is still there after delete() keeps its row.
     */
    public void deleteFiles() {
        // Example: rows A, B, C with A and B selected. A is removed at 0 and i returns to 0. B,
        // now at 0, is removed the same way. C is checked at 0 and kept. selectedCount drops by 2.
        for (int i = 0; i < videos.size(); i++) {
            Videos video = videos.get(i);
            if (video.isSelected()) {
                video.getFile().delete();
                if (video.getFile().exists()) continue;
                videos.remove(i);
                selectedCount=selectedCount-1;
                i--;
                notifyDataSetChanged();
            }
        }

        // These Gallery calls run once after the loop, even when no row was selected.
        gallery.setDialogVisibility(false);
        gallery.setMenuEnabled();
        gallery.setMenuVisibility();
        notifyDataSetChanged();
    }


    /**
     * The authority is the package name plus ".my.package.name.provider".
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with that
     * authority covers the file. With nothing selected, the chooser still opens with an empty
     * list. The type is that of selectedType().
     */
    private void sendFiles() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            Videos video = videos.get(i);
            if(video.isSelected()){
                Uri uri = FileProvider.getUriForFile(gallery,

                        gallery.getApplicationContext().getPackageName() + ".my.package.name.provider", video.getFile());
                uris.add(uri);
            }
        }
        Intent intent = new Intent();
        intent.setType(selectedType());
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_STREAM, uris);
        gallery.startActivity(Intent.createChooser(intent, "Share Via"));

    }

    /**
     * "image/*" or "video/*" when every selected file is of that kind, else any type.
     */
    private String selectedType() {
        String type = null;
        for (Videos video : videos) {
            if (video.isSelected()) {
                String kind = video.isImage() ? "image/*" : "video/*";
                type = type == null || type.equals(kind) ? kind : "*/*";
            }
        }
        return type;
    }

    public void sendfiles2() {
        // Builds the same URI list and chooser as sendFiles(), but on a new thread with a 1 ms
        // sleep per row. Any exception skips the chooser, and the dialog and menu reset is posted
        // to the UI thread either way.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        Videos video = videos.get(i);
                        if (video.isSelected()) {
                            uris.add(FileProvider.getUriForFile(gallery, gallery.getApplicationContext().getPackageName() + ".my.package.name.provider", video.getFile()));
                        }
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                        }
                    }
                    Intent intent = new Intent();
                    intent.setType(selectedType());
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_STREAM, uris);
                    gallery.startActivity(Intent.createChooser(intent, "Share Via"));
                } catch (
                        Exception e){}
                gallery.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            gallery.setDialogVisibility(false);
                            gallery.setMenuEnabled();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Runs on a background thread and opens one chooser holding the selected files. Exceptions
     * are swallowed, and the dialog and menu reset is always posted afterwards.
     */
    public void sendfiles() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Intent intentShareFile = new Intent();
                    intentShareFile.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
                    // Adds an EXTRA_SUBJECT that sendFiles() and sendfiles2() leave out. The type
                    // is taken from the current flags before the URIs are collected.
                    intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                    intentShareFile.setType(selectedType());
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        Videos video = videos.get(i);
                        if (video.isSelected()) {
                            Log.e("sendingg","sending");
                            uris.add(FileProvider.getUriForFile(gallery, gallery.getApplicationContext().getPackageName() + ".my.package.name.provider", video.getFile()));
                        }
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                        }
                    }
                    Log.e("uris", "uris" + uris);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, uris);
                    gallery.startActivity(Intent.createChooser(intentShareFile, "Share Via"));

                } catch (Exception e) {
                }

                gallery.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            gallery.setDialogVisibility(false);
                            gallery.setMenuEnabled();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Holds the six child views of one inflated row and is kept in that row's tag.
     */
    public class ViewHolder {
        ImageView imgThumb;
        TextView txtFilename, txtDuration;
        View round, tick, play;
    }

}
