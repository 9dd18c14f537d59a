/*
 * Plays a local video whose path arrives in the "extra_file" extra, using a VideoView with a
 * customised MediaController. onCreate builds the toolbar, views, player and listeners in that
 * order; if any step throws, it hands the file to an outside video app and finishes. Taps toggle
 * the toolbar and controller together through animations whose end listeners set their visibility,
 * and horizontal swipes seek by five seconds. The playback position is saved in the static SEEK_TO
 * on pause and restored when the player is prepared. The forceHide flag is the switch that lets
 * the controller's overridden hide() actually hide.
 */
package com.dortenex.wifivideoscope;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.others.OnSwipeTouchListener;

import java.io.File;

public class VideoPlayer extends AppCompatActivity {

    public static final String EXTRA_FILE = "extra_file";
    /**
     * Static, so the saved position survives the activity being recreated and is shared by every
     * instance; it is written in onPause and read in onPrepared.
     */
    public static int SEEK_TO;
    static final String KEY_DURATION = "duration";

    private VideoView videoView;
    private Toolbar toolbar;
    private Animation showTopAnim;
    private Animation dismissTopAnim;

    /**
     * Starts true because onPrepared shows the toolbar and controller; onClickOnTrail flips it on
     * each toggle.
     */
    private boolean isMenuShowing = true;
    /**
     * One-shot permission for the controller's hide(): set it just before calling hide, and hide
     * clears it again.
     */
    boolean forceHide = false;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_player);
        // initializeViews must run before setupVideoPlayer, which uses videoView, and
        // setupVideoPlayer before setListeners, which uses mediaController.
        try {
            setToolBar();
            initializeViews();
            setupVideoPlayer();
            setListeners();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();


             /*if video player is not opening from our custom video player open in outside video player*/
            try {
                // A missing extra makes new File throw, and that lands in the inner catch along
                // with the case where no app can play the file.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(getIntent().getStringExtra(EXTRA_FILE))));
                i.setDataAndType(Uri.fromFile(new File(getIntent().getStringExtra(EXTRA_FILE))), "video/*");
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "No application found to view video", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Saved before pausing so the next onPrepared resumes from this position.
            SEEK_TO = videoView.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and drops the view references once the activity is destroyed. videoView is
        // null when setup failed before it was looked up.
        if (videoView != null) videoView.stopPlayback();
        videoView = null;
        mediaController = null;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            forceHide = true;
            mediaController.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.video_player, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void shareVideo() {
        Intent intent=new Intent(Intent.ACTION_SEND);
        String s=getIntent().getExtras().getString(EXTRA_FILE);
        // The extra is used as a file path; getUriForFile throws for a file outside the provider's
        // configured paths, and onOptionsItemSelected catches that.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(s));
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        startActivity(Intent.createChooser(intent,"Share Via"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other item, including the up arrow, goes to onBackPressed; returning true marks
        // each selection as handled.
        if(item.getItemId() == R.id.share) {
            try {
                shareVideo();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "No application found to handle this request.", Toast.LENGTH_SHORT).show();
            }
        } else if(item.getItemId() == R.id.deleteb) {
            deletevideo();
        } else {
            onBackPressed();
        }

        return true;
    }

    private void deletevideo() {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.delete_alert))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s=getIntent().getExtras().getString(VideoPlayer.EXTRA_FILE);
                        // The path goes to a file URI and back, which yields the same path. The
                        // delete result picks the toast, and the activity finishes either way.
                        Uri fileuri=Uri.fromFile(new File(s));
                        File file = new File(fileuri.getPath());
                        Toast.makeText(getApplicationContext(), file.delete() ? "Video is deleted." : "Video could not be deleted.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(new File(getIntent().getStringExtra(EXTRA_FILE)).getName());

        setSupportActionBar(toolbar);
        // Below KitKat the toolbar is given a white background and black title text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            toolbar.setBackgroundColor(Color.WHITE);
            toolbar.setTitleTextColor(Color.BLACK);
        }
        Drawable drawable  = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_green);
        drawable.setColorFilter(Color.GREEN ,PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeViews() {
        videoView = (VideoView) findViewById(R.id.videoView);

        showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
        dismissTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            videoView.requestLayout();
            getWindow().getDecorView().invalidate();
        } catch (Exception e) {

        }
    }

    private void setupVideoPlayer() {
        videoView.setVideoURI(Uri.fromFile(new File(getIntent().getStringExtra(EXTRA_FILE))));
        // The no-argument show() is emptied, so only explicit show(int) calls display the
        // controller. show(Integer.MAX_VALUE) keeps it up with no practical timeout.
        mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The back key also reaches the activity when the controller has focus, and is
                // still passed on afterwards.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public void show() {

            }

            @Override
            public void hide() {

                // Hides only when the activity is finishing or forceHide is set, and clears the
                // flag so each forced hide is used once. A plain hide() call therefore does
                // nothing, and a tap-driven hide depends on the dismiss animation's end listener
                // setting GONE.
                if(isFinishing() || forceHide) {
                    forceHide = false;
                    super.hide();
                }
            }
        };
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);

    }

    private void setListeners() {
        videoView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                // Example: at 12000 ms, a right swipe seeks to 17000 ms.
                if(videoView.canSeekForward())
                    videoView.seekTo(videoView.getCurrentPosition() + 5000);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                if(videoView.canSeekBackward())
                    videoView.seekTo(videoView.getCurrentPosition() - 5000);
            }
            @Override
            public void up() {
                super.up();
                if(!isMenuShowing){
                    mediaController.hide();
                }
                // Flips both the toolbar and the controller between shown and hidden.
                onClickOnTrail();
            }
        });

        // Taps on the root layout outside the video toggle the bars the same way.
        findViewById(R.id.act_video_player).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isMenuShowing){
                    mediaController.hide();
                }
                onClickOnTrail();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Skips setup if preparation finishes after the activity has started closing.
                if (isFinishing()) {
                    return;
                }

                if(toolbar.getVisibility() == View.GONE) {
                    toolbar.startAnimation(showTopAnim);
                }

                if(!mediaController.isShowing()) {
                    mediaController.show(Integer.MAX_VALUE);
                }
                // Resumes at the last saved position, which is 0 until a pause has stored one.
                videoView.seekTo(SEEK_TO);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isFinishing()) {
                    return;
                }
                // Rewinds to the start. A controller that is already visible is force-hidden and
                // shown again, so show() refreshes its progress and play button for position 0.
                videoView.seekTo(0);
                if(mediaController.isShowing()) {
                    forceHide = true;
                    mediaController.hide();
                    mediaController.show(Integer.MAX_VALUE);
                }
            }
        });

        dismissTopAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE here is what actually removes the controller, since its overridden
                // hide() ignores ordinary calls.
                toolbar.setVisibility(View.GONE);
                mediaController.setVisibility(View.GONE);
            }
        });
        showTopAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores both views once the show animation ends, whether it was started by a
                // tap or by onPrepared.
                toolbar.setVisibility(View.VISIBLE);
                mediaController.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed at the activity level, and onBackPressed finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void onClickOnTrail() {
        if(isMenuShowing) {
            toolbar.startAnimation(dismissTopAnim);
            mediaController.hide();
        } else {
            toolbar.startAnimation(showTopAnim);
            mediaController.show(Integer.MAX_VALUE);
        }

        // The flag flips after the animations start, so it records the state that was just
        // requested.
        isMenuShowing = !isMenuShowing;
    }
}
