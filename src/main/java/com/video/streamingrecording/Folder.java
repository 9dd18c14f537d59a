/*
 * Shows the images and videos found under one folder in the app's external cache directory, and
 * lets the user select and delete them. Which of two sibling subfolders is shown depends on
 * whether the launching intent carries EXTRA_CAM. onCreate scans the folder on a background task
 * into playList, sorts it and hands it to a FolderViewAdapter, which draws the grid. Edit mode,
 * the trash state and the current selection live in public static fields that the adapter reads
 * while drawing each cell and changes on taps. Because those fields outlive the activity, it
 * resets them on create and on destroy.
 */
package com.video.streamingrecording;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import object.ledashtest.client.BaseActivity;

public class Folder extends BaseActivity  {
    private static final String TAG = "permssion";
    public static final String EXTRA_CAM = "extra_cam";
    private String folderPath;
    private List<MovieInfoo> playList = new ArrayList<MovieInfoo>();
    private List<String> list_select = null;
    private GridView gridView_select = null;
    private GridView gridView_loaded = null;
    private FolderViewAdapter adapter2 = null;
    private ProgressDialog dialog = null;
    private ImageView backClick;
    TextView btn_Edt;
    /**
     * The edit-mode selection. The adapter adds or removes an entry on each tap, and
     * FolderViewAdapter.setPlayList empties it.
     */
    public static ArrayList<MovieInfoo> images=new ArrayList<>();
    boolean[] itemChecked;
    /**
     * edtBtn is true while edit mode is on. donebtn is set when edit mode is left through the Edit
     * button, and trashbtn when it is left through the trash button, back or a delete. deleted
     * holds the result of the most recent File.delete.
     */
    public static boolean edtBtn,donebtn,trashbtn,deleted;
    /**
     * Kept as the string "true" while edit mode is on and "false" otherwise.
     */
    public static String round="false";
    /**
     * Static so the adapter can switch its visibility and icon while binding cells.
     */
    public static ImageView trash;
    @Override
    protected void onRestart() {
        // Redraws the grid after returning from a viewer, so marks and thumbnails reflect the
        // current state.
        adapter2.notifyDataSetChanged();
        super.onRestart();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.folder);
        File file;
        // Only the presence of the extra is checked, never its value. It picks the 1020 subfolder,
        // and its absence picks 1021.
        if(getIntent().hasExtra(EXTRA_CAM)){
            file = new File(getExternalCacheDir() , "Menards/1020");
        }
        else{
            file = new File(getExternalCacheDir() , "Menards/1021");
        }
        folderPath=file.getAbsolutePath();
        btn_Edt=(TextView)findViewById(R.id.edit);
        btn_Edt.setText("Edit");
        trash=(ImageView)findViewById(R.id.trash);
        // Must run before the listeners below are attached, because it assigns both grids. It also
        // replaces playList with a new list.
        findView();
        dialog = new ProgressDialog(this, R.style.Theme_Transparent);
        dialog.setCancelable(false);
        // These statics keep values from any earlier instance, so each one starts from "not
        // editing, nothing selected".
        edtBtn = false;
        donebtn = false;
        trashbtn = false;
        deleted = false;
        round = "false";
        images.clear();

        // Opens .mp4 and .jpg names from list_select with whatever app handles ACTION_VIEW for
        // that type. Any other name is ignored.
        gridView_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                String temp_path=folderPath+"/"+list_select.get(position);
                Uri uri=Uri.parse(temp_path);
                if(temp_path.endsWith(".mp4")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri,"video/mp4");
                    startActivity(intent);
                }else if(temp_path.endsWith(".jpg")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri,"image/*");
                    startActivity(intent);
                }
            }
        });
        // Opens the app's own viewer for the tapped entry and passes the full path plus the
        // entry's date text. Entries that are neither .mp4 nor .jpg do nothing.
        gridView_loaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                String path = folderPath + "/" + playList.get(position).getDisplayName();
                if(path.endsWith(".mp4")) {
                    Intent intent = new Intent(Folder.this, Videoactivity.class);
                    intent.putExtra("filepath", path).putExtra("filename", playList.get(position).getDateInString());
                    startActivity(intent);
                }else if(path.endsWith(".jpg")){
                    Intent intent = new Intent(Folder.this, ImageActivity.class);
                    intent.putExtra("filepath", path).putExtra("filename", playList.get(position).getDateInString());
                    startActivity(intent);
                }
            }
        });
        // Created before the scan starts, so onRestart and the button handlers find a non-null
        // adapter. Its constructor also creates the folder and its thumbnail subfolder.
        adapter2 = new FolderViewAdapter(Folder.this,folderPath);
        gridView_loaded.setAdapter(adapter2);
        new AsyncTask
                <Void,Void,Void>() {
            @Override
            protected void onPreExecute() {
                // The dialog cannot be cancelled, so the user waits until onPostExecute closes it.
                dialog.show();
            };
            @Override
            protected Void doInBackground(Void... params) {
                File dir = new File(folderPath);
                // A missing folder is created, and an empty folder gives an empty list.
                if(!dir.exists()) dir.mkdirs();
                // Fills playList as a side effect, on the background thread.
                getVideoFile(dir);
                // images first, then videos; each group by modification date
                Comparator<MovieInfoo> comparator=new Comparator<MovieInfoo>() {
                    @Override
                    public int compare(MovieInfoo lhs, MovieInfoo rhs) {
                        // File type outranks date. For example, an older b.mp4 and a newer a.jpg
                        // sort as a.jpg, b.mp4. Two .jpg or two .mp4 files sort oldest first.
                        if(lhs.getDisplayName().endsWith(".jpg") && rhs.getDisplayName().endsWith(".mp4")) {
                            return -1;
                        }else if(lhs.getDisplayName().endsWith(".mp4") && rhs.getDisplayName().endsWith(".jpg")) {
                            return 1;
                        }else if(lhs.getDisplayName().endsWith(".jpg") && rhs.getDisplayName().endsWith(".jpg")){
                            return lhs.getDate().compareTo(rhs.getDate());
                        }else {
                            return lhs.getDate().compareTo(rhs.getDate());
                        }
                    }
                };
                // Sorting happens here, before the adapter ever sees the list.
                Collections.sort(playList,comparator);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onDestroy may have run during the scan and nulled adapter2, so this returns
                // without touching it.
                if(destroyed) return;
                try {
                    // Any exception from closing the dialog is ignored, so the list is still
                    // handed to the adapter.
                    dialog.cancel();
                } catch (Exception e2) {
                }
                try {
                    adapter2.setPlayList(playList);
                    // With no .mp4 or .jpg files, the grid is hidden and a toast explains why.
                    if(adapter2.getSize() == 0) {
                        gridView_loaded.setVisibility(View.GONE);
                        showToast(R.string.no_file_show);
                    }
                }catch(Exception e){}
            };
        }.execute();
    }
    /**
     * Set in onDestroy and read by the scan's onPostExecute.
     */
    boolean destroyed = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        edtBtn = false;
        donebtn = false;
        trashbtn = false;
        deleted = false;
        round = "false";
        images.clear();
        // A new list, not clear(): the background task may still be adding to and sorting the old one.
        playList = new ArrayList<MovieInfoo>();
        adapter2 = null;
    }
    /**
     * Toggles edit mode. Entering shows the trash view and labels the button "Done". Leaving sets
     * donebtn and hides the trash view. The selection in images is kept either way, and the
     * adapter redraw updates the marks.
     */
    public void OnEditClicked(View view){
        round="true";
        if (edtBtn==false) {
            edtBtn = true;
            donebtn=false;
            trashbtn=false;
            btn_Edt.setText("Done");
            trash.setVisibility(View.VISIBLE);

        }else{
            round="false";
            edtBtn=false;
            btn_Edt.setText("Edit");
            donebtn = true;
            trash.setVisibility(View.GONE);
        }
        adapter2.notifyDataSetChanged();

    }
    /**
     * Has three cases. When trashbtn is false and something is selected, deletion waits for the
     * user to confirm. When trashbtn is false and nothing is selected, edit mode is left. When
     * trashbtn is true, the flag is reset and the trash view is shown again with the default icon.
     */
    public void OnTrashBtnClick(View view){
        if(trashbtn==false){
            if(images.size()>0){
                new AlertDialog.Builder(this)
                        .setTitle("Delete")
                        .setMessage("Are you sure?")
                        .setPositiveButton("delete", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Files are removed only from the positive button. "cancel" leaves
                                // the files and the selection as they were.
                                deleteFiles();
                            }
                        })
                        .setNegativeButton("cancel", null)
                        .create().show();
            }else{
                trashbtn=true;
                edtBtn = false;
                round = "false";
                btn_Edt.setText("Edit");

            }

        }else{
            trashbtn=false;
            trash.setBackgroundResource(R.drawable.trash);
            trash.setVisibility(View.VISIBLE);
            btn_Edt.setText("Done");
        }
        // Redraws so the marks and trash icon match the new flags.
        adapter2.notifyDataSetChanged();
    }
    /**
     * Deletes each selected file and drops its entry from playList even when the delete returns
     * false. For example, three entries with two selected leave one. remove() finds the same
     * instances that the adapter added to images.
     */
    private void deleteFiles(){
        trashbtn=true;
        edtBtn=false;
        round="false";
        for (int i=0;i<images.size();i++){
            File file=images.get(i).getFile();
            deleted = file.delete();
            playList.remove(images.get(i));
        }
        btn_Edt.setText("Done");
        // setPlayList also clears Folder.images, so it must come after the loop that walks images.
        adapter2.setPlayList(playList);
    }
    /**
     * Adds every .mp4 and .jpg below dir to playList, recursing into subdirectories. The filter's
     * return value is not used. The cached thumbnails subfolder is also walked, but its files end
     * in .png (for example a.mp4.png), so they are skipped.
     */
    private void getVideoFile(final File dir) {
        dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The suffix match is case-sensitive, so a file named A.JPG is not listed.
                if (file.getName().endsWith(".mp4")) {
                    MovieInfoo temp = new MovieInfoo();
                    temp.setDisplayName(file.getName());
                    temp.setPath(file.getAbsolutePath());
                    temp.setDate(new Date(file.lastModified()));
                    temp.setSize(FolderViewAdapter.readableFileSize(file.length()));
                    playList.add(temp);
                    return true;
                } else if(file.getName().endsWith(".jpg")){
                    MovieInfoo temp = new MovieInfoo();
                    temp.setDisplayName(file.getName());
                    temp.setPath(file.getAbsolutePath());
                    temp.setDate(new Date(file.lastModified()));
                    temp.setSize(FolderViewAdapter.readableFileSize(file.length()));
                    playList.add(temp);
                    return true;
                }else{
                    //Checking if current file is directory, if it is then look for video in it using recursion.
                    if (file.isDirectory()) {
                        getVideoFile(file);
                    }
                    return false;
                }
            }
        });
    }
    /**
     * Starts playList as a new, empty list before the scan fills it.
     */
    private void findView(){
        playList = new ArrayList<MovieInfoo>();
        gridView_loaded = (GridView) findViewById(R.id.loaded_act_listview);
        gridView_select = (GridView) findViewById(R.id.loaded_act_listview_select);
        backClick=(ImageView)findViewById(R.id.backk);
        backClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    /**
     * In edit mode, back leaves edit mode but keeps the activity open and the selection unchanged.
     * Otherwise it closes the activity.
     */
    @Override
    public void onBackPressed() {
        if(edtBtn){
            trashbtn=true;
            edtBtn=false;
            round="false";
            btn_Edt.setText("Edit");
            // The adapter hides the trash view during this redraw, because edtBtn is now false.
            adapter2.notifyDataSetChanged();
        }else {
            finish();
        }
    }
}
