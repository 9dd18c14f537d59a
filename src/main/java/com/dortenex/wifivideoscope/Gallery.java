/*
 * Shows the videos and photos of one folder in a grid and lets the user select, delete or share
 * them. On each resume the adapter is cleared and, once storage permission is held, getFiles
 * starts a background thread that lists matching files newest first, writes a PNG thumbnail for
 * each into a ".thumbnails/" subfolder, and posts one Videos per file to the handler, which adds
 * it to the VideosAdapter on the UI thread. The volatile scan counter ties running threads and
 * their messages to the latest scan. Menu state (Edit/Done, select all, delete, share) follows
 * isInEditableMode, isSelected and the adapter's selection counts through setMenuVisibility and
 * setMenuEnabled.
 */
package com.dortenex.wifivideoscope;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dortenex.wifivideoscope.adapter.VideosAdapter;
import com.dortenex.wifivideoscope.app.Utils;
import com.dortenex.wifivideoscope.helper.Videos;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class Gallery extends AppCompatActivity {

    /**
     * Intent extra naming the folder to scan; its value is joined directly with ".thumbnails/", so
     * it needs a trailing slash.
     */
    public final static String EXTRA_FOLDER = "extra_folder";
    private final static String KEY_FILES = "key_files";
    private final static String KEY_EDITABLE = "key_editable";
    private static final int REQUEST_CODE_SECONDACTIVITY = 1;

    /**
     * Created on the main thread, so handleMessage runs there. The scan thread posts one Videos
     * per message, and adding to the adapter must happen on the UI thread. A message of an
     * earlier scan (arg1 is its number) arrives after the grid was cleared for a newer one and is
     * dropped.
     */
    private Handler handler = new Handler() {
        // Lets this handler call setMenuEnabled for only one accepted item; it is never reset, so
        // later scans rely on the call the scan thread makes when it ends.
        boolean menuEnabled = false;

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (msg.arg1 != scan) return;
                adapter.add((Videos) msg.obj);
                if (!menuEnabled) {
                    setMenuEnabled();
                    menuEnabled = true;
                }
            } catch (Exception e) {
                // setMenuEnabled dereferences menu, which is null until onCreateOptionsMenu runs;
                // the catch keeps that from crashing, the item is already added, and menuEnabled
                // stays false so the next message tries again.
                e.printStackTrace();
            }

        }
    };
    private ProgressDialog progressDialog;
    /**
     * Edit mode shows the select-all, delete and share items; every onResume sets it back to
     * false.
     */
    private boolean isInEditableMode = false;
    private VideosAdapter adapter;
    private GridView gridView;
    private View progressBar;
    private Menu menu;
    private String folderPath, thumbPath;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private int REQUEST_CODE = 6646;

    /**
     * True when every item is selected; setMenuVisibility recomputes it from the adapter's counts.
     */
    public boolean isSelected = false;
    private boolean isSendable = false;
    /**
     * Static, so it is shared by every instance in the process: only the first permission check in
     * the process requests without looking at the rationale flags.
     */
    private static boolean isFirstTime = true;
    /**
     * Number of the latest scan started by getFiles; an older scan thread stops at its next file.
     */
    private volatile int scan = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery);
        // Order matters: folderPath must be set before setToolBar reads it, and gridView must
        // exist before the listener, adapter and column setup use it.
        getValuesFromIntent();
        setToolBar();
        initilizeViews();
        setListeners();
        setAdapter();
        setProgressDialog();
        setGridViewAlignment();
    }

    @Override
    protected void onResume() {
        System.out.println("Permission : Inside onResume");
        super.onResume();
        adapter.setIsNowEditable(false, true);
        isInEditableMode = false;
        // Emptying the grid makes every resume rescan the folder from scratch; getFiles bumps scan
        // so an older thread stops.
        adapter.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later both storage permissions are needed before scanning; earlier
            // versions scan directly.
            if (!isPermissionGranted()) {
                permissionCheck(isFirstTime);
                isFirstTime = false;
            } else {
                getFiles();
            }
        } else {
            getFiles();
        }
        // Does nothing on the first resume if the menu has not been created yet.
        setMenuVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        this.menu = menu;
        // Edit stays disabled until the adapter holds at least one item.
        setMenuEnabled();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
            // When this activity is not hosted in a HomePage tab, getParent returns null and the
            // call below throws, which the catch absorbs; index 2 is the third tab, "More", in
            // HomePage's order.
            HomePage hp = (HomePage) this.getParent();
            hp.switchTabBar(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_edit:

                // Toggling edit mode always clears the select-all flag.
                if (isSelected) {
                    isSelected = false;
                }

                isInEditableMode = !isInEditableMode;
                adapter.setIsNowEditable(isInEditableMode, true);
                setMenuVisibility();
                break;
            case R.id.menu_delete:
                deleteFiles();

                break;
            case R.id.menu_selectalliv:

                setMenuEnabled();
                isSelected = !isSelected;

                adapter.setIsNowSelectble(isSelected, true);
                // Select all forces edit mode on, whichever way it toggles.
                isInEditableMode = true;

                if (isSelected) {

                    menu.findItem(R.id.menu_delete).setIcon(R.drawable.trashs);

                    menu.findItem(R.id.menu_sendall).setIcon(R.drawable.ic_share);

                    if (adapter.getSelectedCount() < adapter.getCount()) {
                        menu.findItem(R.id.menu_selectalliv).setIcon(R.drawable.tick_s);
                    } else {

                        menu.findItem(R.id.menu_selectalliv).setIcon(R.drawable.tick_d);
                    }

                } else {

                    menu.findItem(R.id.menu_selectalliv).setIcon(R.drawable.tick_s);
                    menu.findItem(R.id.menu_delete).setIcon(R.drawable.trash);

                    menu.findItem(R.id.menu_sendall).setIcon(R.drawable.ic_share_g);

                    // Turning select-all off keeps edit mode but refreshes the adapter and menu.
                    adapter.setIsNowEditable(isInEditableMode, true);
                    setMenuVisibility();
                }
                break;

            case R.id.menu_sendall:
                // Sharing needs at least one selected item; in either case edit mode is forced on
                // and the menu refreshed.
                if (adapter.getSelectedCount() < 1) {
                    Toast.makeText(this, "Please make selection", Toast.LENGTH_SHORT).show();
                } else {
                    adapter.setIsNowSendable(isInEditableMode, true);
                }
                isInEditableMode = true;
                setMenuVisibility();
                setMenuEnabled();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Destroying activity");
        handler = null;
        // destroy runs on the adapter before the reference is dropped.
        adapter.destroy();
        adapter = null;
        gridView = null;
        progressDialog = null;
        progressBar = null;
        menu = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count for the new screen width.
        setGridViewAlignment();
    }

    private void getValuesFromIntent() {
        if (getIntent().hasExtra(EXTRA_FOLDER)) {
            folderPath = getIntent().getStringExtra(EXTRA_FOLDER);
        } else {
            // Default folder under the external storage root; its "1020/" ending also selects the
            // toolbar title.
            folderPath = String.format("%s%s", Environment.getExternalStorageDirectory(), "/Menards/1020/");
        }
        thumbPath = String.format("%s%s", folderPath, ".thumbnails/");
        // mkdirs also creates missing parents; its result is ignored, so a failure shows only when
        // thumbnails are written.
        new File(thumbPath).mkdirs();
    }

    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The default folder ends with "1020/" and gets menards_heading; any other folder gets
        // steelman_heading.
        toolbar.setTitle(folderPath.endsWith("1020/") ? R.string.menards_heading
                : R.string.steelman_heading);
        setSupportActionBar(toolbar);
        Drawable myIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_green);
        // Opaque pure green drawn over the arrow.
        myIcon.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setProgressDialog() {
        progressDialog = new ProgressDialog(Gallery.this);
        progressDialog.setMessage("Please wait");
        // Cannot be dismissed by the user; it stays up until setDialogVisibility(false) is called.
        progressDialog.setCancelable(false);
    }

    private void initilizeViews() {
        gridView = (GridView) findViewById(R.id.gridGallery);
        progressBar = findViewById(R.id.pbGallery);
    }

    private void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter changes the tapped item's state, then the menu icons are refreshed
                // for the new selection count.
                adapter.onClick(position);
                setMenuVisibility();
            }
        });
    }

    private void setAdapter() {
        adapter = new VideosAdapter(Gallery.this);
        gridView.setAdapter(adapter);
    }

    private void setGridViewAlignment() {
        int width = Utils.getDisplayWH(Gallery.this)[0];
        float eachImageWidth = Utils.dpToPx(160);
        int padding = Utils.dpToPx(10);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);
        // Columns are the screen width divided by the item width, truncated: if dpToPx(160) gives
        // 420 on a 1080-pixel-wide screen, 1080 / 420.0 = 2.57 gives 2 columns.
        gridView.setNumColumns((int) (width / eachImageWidth));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                gridView.getLayoutParams();
        // Side margins match the 10dp spacing between items.
        params.leftMargin = padding;
        params.rightMargin = padding;
        gridView.setLayoutParams(params);
    }

    /**
     * Rebuilds every menu item's visibility, icon and title from isInEditableMode and the
     * adapter's selection; does nothing before the menu exists.
     */
    public void setMenuVisibility() {
        if (menu != null) {
            menu.findItem(R.id.menu_selectalliv).setVisible(isInEditableMode);
            menu.findItem(R.id.menu_delete).setVisible(isInEditableMode);

            menu.findItem(R.id.menu_sendall).setVisible(isInEditableMode);

            // Delete and share get their active icons when anything is selected, grey ones
            // otherwise.
            if (adapter.getSelectedCount() > 0) {
                menu.findItem(R.id.menu_delete).setIcon(R.drawable.trashs);

                menu.findItem(R.id.menu_sendall).setIcon(R.drawable.ic_share);
            } else {
                menu.findItem(R.id.menu_delete).setIcon(R.drawable.trash);

                menu.findItem(R.id.menu_sendall).setIcon(R.drawable.ic_share_g);
            }


            // Also recomputes isSelected: 3 of 5 selected gives tick_s and false, 5 of 5 gives
            // tick_d and true; an empty grid (0 of 0) also counts as all selected.
            if (adapter.getSelectedCount() < adapter.getCount()) {
                menu.findItem(R.id.menu_selectalliv).setIcon(R.drawable.tick_s);
                isSelected = false;
            } else {
                menu.findItem(R.id.menu_selectalliv).setIcon(R.drawable.tick_d);
                isSelected = true;
            }


            // Edit or Done title, coloured green over its full length.
            SpannableString title = new SpannableString(isInEditableMode ?
                    getString(R.string.done) : getString(R.string.edit));
            title.setSpan(new ForegroundColorSpan(Color.GREEN),
                    0, title.length(), 0);
            menu.findItem(R.id.menu_edit).setTitle(title);
        }
    }

    public void setMenuEnabled() {
        // Needs a non-null menu; the calls from the scan paths are wrapped in try/catch because
        // the menu may not exist yet.
        menu.findItem(R.id.menu_edit).setEnabled(adapter.getCount() > 0);
    }

    public void setDialogVisibility(boolean toShow) {
        if (!toShow) {
            progressDialog.dismiss();
        } else {
            progressDialog.show();
        }
    }

    private void deleteFiles() {

        Log.e("deleting", "deleting" + adapter.getSelectedCount());
        // Deleting needs at least one selected item; the actual deletion waits for the confirm
        // button.
        if (adapter.getSelectedCount() < 1) {
            Toast.makeText(this, "Please make selection", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(Gallery.this)
                    .setMessage(getResources().getString(R.string.delete_alert))
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog is shown before the adapter deletes; hiding it
                            // is left to setDialogVisibility(false).
                            setDialogVisibility(true);
                            adapter.deleteFiles();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }

    private void getFiles() {
        System.out.println("Permission : Inside getFiles");
        progressBar.setVisibility(View.VISIBLE);
        // Each call takes a new number; the thread and every message it posts carry it, so only
        // the latest scan's results reach the grid.
        final int thisScan = ++scan;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // listFiles returns null for a missing or unreadable folder; sorting null then
                    // throws, the outer catch logs it, and the spinner is still hidden below.
                    File[] files = new File(folderPath).listFiles(filenameFilter);
                    Arrays.sort(files, fileComparator);
                    for (File file : files) {
                        try {
                            // Returns from run() entirely, skipping the spinner cleanup (a newer
                            // scan hides it).
                            if (isFinishing() || thisScan != scan) {
                                Log.e("isfinishing", "finishing");
                                return;
                            }
                            // arg1 stamps the message with this scan's number for the handler's
                            // check.
                            Message msg = handler.obtainMessage();
                            msg.arg1 = thisScan;
                            String fileName = file.getName();
                            // Photos get a thumbnail named after the file without its
                            // four-character extension, e.g. IMG_0001.jpg becomes
                            // .thumbnails/IMG_0001, and a null duration.
                            if (file.getName().endsWith(".jpg")) {
                                Utils.writeImageToFile(Utils.createScaledBitmap(Gallery.this,
                                            file.getAbsolutePath(), -1, 100, 100),
                                        String.format("%s%s", thumbPath,
                                                fileName.substring(0, fileName.length() - 4)),
                                        Bitmap.CompressFormat.PNG, 70);
                                msg.obj = new Videos(file, null);
                                handler.sendMessage(msg);
                            } else {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                String time;
                                try {
                                    retriever.setDataSource(file.getAbsolutePath());
                                    time = retriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                } finally {
                                    // Released in finally so a file that setDataSource rejects
                                    // does not leak the retriever.
                                    retriever.release();
                                }
                                // A missing duration leaves time null, parseInt throws
                                // NumberFormatException, and the per-file catch skips just this
                                // file.
                                String duration = Utils.durationToString(Integer.parseInt(time));
                                // Videos with a zero duration or no duration text are not added to
                                // the grid.
                                if (duration != null && Integer.parseInt(time) > 0) {
                                    Bitmap b = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                                            MediaStore.Images.Thumbnails.MINI_KIND);
                                    Utils.writeImageToFile(b,
                                            String.format("%s%s", thumbPath, fileName.substring(0, fileName.length() - 4)),
                                            Bitmap.CompressFormat.PNG, 70);
                                    msg.obj = new Videos(file, duration);
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Reached after the loop ends or the listing fails, but not after the early
                    // return above.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressBar.setVisibility(View.GONE);
                                // Enables Edit if any item was added; the empty catch covers a
                                // menu that is not created yet.
                                setMenuEnabled();
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Accepts only VID_*.mp4 and IMG_*.jpg; the matching is case-sensitive, so "VID_1.MP4" is not
     * listed.
     */
    private final FilenameFilter filenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".mp4") && name.startsWith("VID_")) ||
                    (name.startsWith("IMG_") && name.endsWith(".jpg"));
        }
    };

    private final Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            // Sorts by lastModified, newest first; equal times compare as equal.
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    };

    private boolean isPermissionGranted() {
        // True only when both write and read storage permissions are granted.
        return !(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED);
    }

    /* Permission Check method */
    private void permissionCheck(boolean isFirstTime) {

        System.out.println("Permission : Inside permissionCheck " + isFirstTime);

        // && binds tighter than ||: the system request is made on the first check or when a
        // rationale should be shown for both permissions; otherwise a dialog sends the user to
        // settings.
        if (isFirstTime || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {


            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_CODE);

        } else {

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.storage_permission_canceled))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Opens this app's system details page, where permissions can be
                            // granted by hand.
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts(
                                    "package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCodes, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCodes, permissions, grantResults);
        if (requestCodes == REQUEST_CODE) {
            isPermissionGranted();

        }
    }


}
