/*
 * Backs an AdapterView of captured media rows, held as Videos objects, for the Gallery activity,
 * drawing each row from the ada_videos layout. Rows are appended with add(). In edit mode onClick
 * flips a row's selected flag and keeps selectedCount in step; outside it, a video opens in
 * VideoPlayer and an image in ImageActivity. selectall(), setIsNowEditable() and
 * setIsNowSelectble() set the flags in bulk and overwrite the counter. deleteFiles() removes the
 * selected files on a worker thread, then prunes the list and restores the Gallery dialog and menu
 * on the UI thread.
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
import android.widget.Toast;

import com.dortenex.wifivideoscope.Gallery;
import com.dortenex.wifivideoscope.ImageActivity;
import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.VideoPlayer;
import com.dortenex.wifivideoscope.helper.Videos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start activities and post to the UI thread. destroy() sets it to null,
     * and the try blocks in getView and onClick then absorb the resulting exceptions.
     */
    private Gallery gallery;
    private List<Videos> videos = new ArrayList<Videos>();
    private boolean isInEditMode = false, isInTickableMode = false;
    /**
     * Number of rows flagged as selected. onClick moves it by one per toggle, while selectall()
     * and the mode setters overwrite it outright.
     */
    private int selectedCount = 0;
    /**
     * Written only by getselectallcount(). selectall() copies it into selectedCount once its loop
     * ends.
     */
    private int selectallcount = 0;


    public VideoAdapter(Gallery gallery) {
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
        // Every position reports id 0, so onClick and the other methods address rows by position
        // only.
        return 0;
    }

    /**
     * This also stores the current list size in selectallcount, the loop bound used by
     * selectall().
     */
    public int getselectallcount() {
        selectallcount = videos.size();
        return selectallcount;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the findViewById
            // lookups run once per inflated view, not once per bind.
            if (convertView == null) {
                convertView = gallery.getLayoutInflater().inflate(R.layout.ada_videos, parent, false);
                holder = new ViewHolder();
                holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgAda);
                holder.txtDuration = (TextView) convertView.findViewById(R.id.txtAdaSize);
                holder.txtFilename = (TextView) convertView.findViewById(R.id.txtAdaFilename);
                holder.round = convertView.findViewById(R.id.imgAdaRound);
                holder.tick = convertView.findViewById(R.id.imgAdaTick);
                holder.play = convertView.findViewById(R.id.imgPlay);
                setListeners(holder);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            Videos video = getItem(position);
            holder.txtFilename.setText(video.getDate());
            holder.txtDuration.setText(video.isImage() ? video.getSize() : video.getDuration());
            holder.imgThumb.setImageURI(video.getFileUri());

            Log.e("countt", "count" + getSelectedCount());
            // In edit mode the tick and the round are exclusive: a selected row shows the tick and
            // an unselected row the round. Outside edit mode both are hidden.
            holder.tick.setVisibility(isInEditMode && video.isSelected() ? View.VISIBLE : View.INVISIBLE);
            holder.round.setVisibility(isInEditMode && !video.isSelected() ? View.VISIBLE : View.INVISIBLE);

            // The size or duration label hides only where the tick shows, which means on selected
            // rows in edit mode.
            holder.txtDuration.setVisibility(holder.tick.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            // GONE rather than INVISIBLE, so an image row keeps no space for the play icon.
            holder.play.setVisibility(video.isImage() ? View.GONE : View.VISIBLE);
        }catch (Exception e){}

        return convertView;
    }
    public void selectall() {

        // The bound calls getselectallcount() on each pass, which refreshes selectallcount from
        // the list size. With an empty list the body never runs, and selectedCount becomes 0.
        for (int i=0; i<getselectallcount(); i++){
            getItem(i).setSelected(true);
        }
        selectedCount = selectallcount;
        notifyDataSetChanged();
    }

    private void setListeners(ViewHolder holder) {
    }

    /**
     * Returns selectedCount after the click, which stays unchanged outside edit mode. For example,
     * with 2 rows selected, clicking an unselected row in edit mode returns 3.
     */
    public int onClick(int position) {
        Videos video = null;
        try {

            video = videos.get(position);
            if (isInEditMode) {
                video.setSelected(!video.isSelected());
                selectedCount += video.isSelected() ? 1 : -1;

                // Writes the same object back into its slot, so the toggle above is what actually
                // changes the row.
                videos.set(position, video);
                notifyDataSetChanged();
            }
            else {
                if (!video.isImage()) {
                    VideoPlayer.SEEK_TO = 0;
                    gallery.startActivity(new Intent(gallery, VideoPlayer.class).putExtra("extra_file", videos.get(position).getFile().getAbsolutePath()));
                    Log.e("video", "video" + videos.get(position).getFile().getAbsolutePath());

                } else {
                    try {
                        // The image goes as a file: Uri under "imagefile". If starting the
                        // activity throws, a toast is shown and the error is logged.
                        gallery.startActivity(new Intent(gallery, ImageActivity.class).putExtra("imagefile", Uri.fromFile(video.getFile())));
                    } catch (Exception d) {
                        Toast.makeText(gallery, "No application found to view image1", Toast.LENGTH_SHORT).show();
                        Log.e("exception", d.toString());
                    }

                }

            }
        }catch (Exception e){}
        return selectedCount;


    }


    /**
     * Sets edit mode, and with select true also clears every row's flag. selectedCount is reset to
     * 0 whichever way select is set.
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

        }
    }

    /**
     * With select true, every flag is set to mode. selectedCount becomes the full list size when
     * mode is true, else 0.
     */
    public void setIsNowSelectble(boolean mode, boolean select) {
        try {
            isInTickableMode = mode;
            if (select) {
                for (Videos video : videos) {
                    video.setSelected(mode);
                }
            }
            selectedCount=mode ? getselectallcount() : 0;
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }




    public void add(Videos video) {
        videos.add(video);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged().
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
     * Runs on a background thread and deletes both getFile() and the path from getFileUri() of
     * each selected row. The rows whose file is gone are removed on the UI thread, which reads the
     * list, together with the dialog and menu reset, even when the loop throws.
     */
    public void deleteFiles() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // For each selected row, both the file and the URI path are deleted, and
                    // delete() results are ignored. The UI pass below decides by exists() instead.
                    for (int i = 0; i < videos.size(); i++) {
                        Videos video = videos.get(i);
                        if (video.isSelected()) {
                            video.getFile().delete();
                            File file = new File(video.getFileUri().getPath());
                            file.delete();
                        }
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }

                gallery.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Walks backwards, so remove(i) cannot shift a row that has not been
                            // checked yet. A row goes only if it is selected and its getFile() no
                            // longer exists.
                            for (int i = videos.size() - 1; i >= 0; i--) {
                                if (videos.get(i).isSelected() && !videos.get(i).getFile().exists()) videos.remove(i);
                            }
                            notifyDataSetChanged();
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
     * Caches the six child views of one inflated row and is stored in that row's tag.
     */
    public class ViewHolder {
        ImageView imgThumb;
        TextView txtFilename, txtDuration;
        View round, tick, play;
    }

}
