/*
 * Shows a single image named by the "imagefile" extra, with the file name as the toolbar title.
 * The options menu can share the file through a FileProvider, delete it after confirmation, or go
 * back for any other item. onCreate runs its setup steps inside one try, so a missing extra or a
 * failed step shows a toast instead of crashing.
 */
package com.dortenex.wifivideoscope;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.adapter.VideosAdapter;

import java.io.File;

public class ImageActivity extends AppCompatActivity {

    private Toolbar toolbar;

    public static final String EXTRA_FILE1 = "imagefile";
    public static final String FILE_NAME = "filename";
    public static final String EXTRA_FOLDER = "extra_folder";
    /**
     * Static, so one value is shared by every instance of the activity.
     */
    public static int SEEK_TO;

    private Animation showTopAnim;
    private Animation dismissTopAnim;
    private boolean isInEditableMode = true;
    private Menu menu;


    private boolean isMenuShowing = true;
    boolean forceHide = false;
    private MediaController mediaController;
    Button button;
    private VideosAdapter adapter;
    private ImageView imageview1;
    private String folderPath;
    private String thumbPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The order matters: initializeViews must set imageview1 before setupImage uses it. A
        // missing extras bundle makes setToolBar throw first, and the catch below reports it.
        try {
            setToolBar();
            initializeViews();
            setupImage();



        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
            Log.e("exception", e.toString());
        }
    }


    private void deleteimage() {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.delete_alert))
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String path = getIntent().getStringExtra(ImageActivity.EXTRA_FILE1);
                    Uri fileuri=Uri.parse(path);
                    Log.e("aaaa", "aaa"+fileuri.toString());
                    File file = new File(fileuri.getPath());
                    Toast.makeText(getApplicationContext(), file.delete() ? "Image is deleted." : "Image could not be deleted.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }).setNegativeButton(R.string.str_cancel, null).show();
        }

    private void shareImage() {
        try {
            Intent intent=new Intent(Intent.ACTION_SEND);
            // The extra is passed to new File as-is here, so for sharing it must be a plain
            // filesystem path.
            String s=getIntent().getExtras().getString(ImageActivity.EXTRA_FILE1);
            System.out.println("Sharing file name = "+s);
            // The authority must equal the one the FileProvider is registered under. A file
            // outside the provider's configured paths makes getUriForFile throw, and the catch
            // below tells the user.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(s));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(Intent.createChooser(intent,"Share Via"));
        }catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "No application found to handle this request.", Toast.LENGTH_SHORT).show();
        }


    }


        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            // Every other item, including the toolbar's up arrow, goes to onBackPressed; returning
            // true marks each selection as handled.
            if (item.getItemId() == R.id.share) {
                try {
                    shareImage();

                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "No application found to handle this request.", Toast.LENGTH_SHORT).show();
                    Log.e("exception", "Exception" + ex);
                }
            } else if (item.getItemId() == R.id.deleteb) {
                deleteimage();
            } else {
                onBackPressed();
            }

            return true;
        }


    private void getValuesFromIntent() {
        // Only whether EXTRA_FOLDER is present matters, not its value; it picks the 1021 folder
        // over the 1020 one.
        if (getIntent().hasExtra(EXTRA_FOLDER)) {
            folderPath = String.format("%s%s", Environment.getExternalStorageDirectory(),
                    "/Menards/1021/");
        } else {
            folderPath = String.format("%s%s", Environment.getExternalStorageDirectory(),
                    "/Menards/1020/");
        }
        thumbPath = String.format("%s%s", folderPath, ".thumbnails/");
        // Creates the folder and any missing parents; the result of mkdirs is ignored.
        new File(thumbPath).mkdirs();
    }
    private void initializeViews() {
        imageview1 = (ImageView) findViewById(R.id.imageView1);
        showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
        dismissTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Uses the same menu resource as VideoPlayer, so the share and delete ids match its
        // handlers.
        getMenuInflater().inflate(R.menu.video_player, menu);
        return super.onCreateOptionsMenu(menu);
    }
    private void setupImage() {
        // The extra is parsed as a URI, so it may be a plain path or a URI string.
        Uri imageuri = Uri.parse(getIntent().getExtras().getString(ImageActivity.EXTRA_FILE1));
        imageview1.setImageURI(imageuri);
    }


        private void setToolBar() {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The title is the last path segment of the extra; String.valueOf turns a missing
            // extra into the title "null".
            toolbar.setTitle(new File(String.valueOf(getIntent().getExtras().getString(ImageActivity.EXTRA_FILE1))).getName());
            setSupportActionBar(toolbar);
            Drawable drawable  = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_green);
            // SRC_ATOP tints the arrow's visible pixels green and keeps its transparency.
            drawable.setColorFilter(Color.GREEN ,PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
