/*
 * Shows a live JPEG video stream from a camera reached through NativeCaller and BridgeService, and
 * lets the user zoom or rotate the picture, save snapshots and record MP4 files with
 * FFmpegFrameRecorder. Connection status arrives in BSMsgNotifyData and goes to mHandler, which
 * starts the live stream once the device is online and finishes the activity on failure. Each
 * frame reaches callBaceVideoData, which draws it on the TextureView, writes it out when a
 * snapshot is pending and, while recording, places frames picked by a 200 ms timer into the dataas
 * ring. The VideoRecording thread drains that ring into the shared recorder while
 * AudioRecordRunnables feeds microphone samples into it. finalizeRecording then closes the file,
 * enters it in the database and prepares a fresh recorder, so initializeRecorder must have run
 * before startRecording.
 */
package com.dortenex.wifivideoscope.mx1020;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.app.Utils;
import com.dortenex.wifivideoscope.interfaces.ZoomableTextureTouchListener;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;
import com.dortenex.wifivideoscope.ui.ZoomableTextureView;
import com.video.streamingrecording.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DatabaseUtil;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.helper.opencv_imgcodecs;
import org.bytedeco.opencv.opencv_core.IplImage;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements the BridgeService callbacks, which reach this instance only after onCreate registers
 * it with setPlayInterface(this); it also listens for the TextureView surface and for taps on the
 * zoomable picture.
 */
public class PlayActivity extends AppCompatActivity implements BridgeService.IpcamClientInterface,
        BridgeService.PlayInterface, TextureView.SurfaceTextureListener, ZoomableTextureTouchListener {

    /**
     * Device id read once when the activity is constructed; the native stream calls use it, while
     * addToDatabase and getCameraParams read SystemValue.nowDID afresh.
     */
    private String okDID = SystemValue.nowDID;
    /**
     * Raised by finishThis; callBaceVideoData returns at once for every frame after that, so
     * nothing is drawn or queued during teardown.
     */
    private boolean isStop = false;
    private TextView txtTime;
    private ImageView imgPlus, imgMinus, imgLeftRotate, imgRightRotate, imgStop, imgCamRec;

    private boolean bDisplayFinished = true;

    private byte[] videodata = null;
    private int videoDataLen = 0;
    private int nVideoWidth = 0, nVideoHeight = 0;
    private View rlBottom;
    private boolean isH264 = false;
    private ZoomableTextureView textureView;
    private Rect surfaceRect;
    /**
     * Display size from setSufaceViewRect; getSurfaceRect fits each frame inside it.
     */
    private int dispWidth, dispHeight;
    private Paint surfacePaint = new Paint();
    /**
     * Set in onSurfaceTextureAvailable. While it is null, frames are not drawn and zoomIn and
     * zoomOut do nothing. It also serves as the lock object around each frame's drawing.
     */
    private SurfaceTexture sufaceTexture;
    // volatile: VideoRecording polls it (and through it the frame slots) in a loop on its own thread
    protected volatile boolean isRecording;
    protected boolean videoThreadFinished = false;
    protected boolean audioStatus = false;
    protected boolean destroy;
    protected boolean isPlaying = true;
    /**
     * Pending-snapshot flag, set by takePicture or by the camera notifications. It stays set until
     * the UI thread clears it after the next frame has been written to a file, and setMenuEnabled
     * keeps both menu items disabled meanwhile.
     */
    protected boolean cameraIconClicked = false;
    /**
     * Chooses what a tap on imgCamRec does: take a snapshot when true, start or stop a recording
     * when false. Only the two menu items change it.
     */
    private boolean isForCamera = true;
    // Media folder under the external cache dir and toolbar title; a subclass for another camera model sets its own.
    protected String folder = "Menards/1020";
    protected int title = R.string.menards_heading;
    private Toolbar toolbar;
    private Menu menu;
    private boolean isMenuShowing = true;
    protected static final int MIN_ARRAY_LENGTH = 2000;
    protected static final int SAMPLE_AUDIO_RATE = 44100;
    protected static final int SKIP_FRAME_COUNT = 3;
    /**
     * The recorder's frame rate, which matches the 200 ms pick interval of recorFrameRunnable
     * (five frames a second), so totalFrames / VIDEO_FRAME_RATE gives elapsed seconds.
     */
    protected static final int VIDEO_FRAME_RATE = 5;
    protected long lengthAudio = 0;
    protected long finalizedTime= 0;
    protected long stoppedTime= 0;
    protected long startTime = 0;
    protected long endTime = 0;
    protected int completedFrames = 0;
    protected int audioCompleted = 0;
    /**
     * Recording limit in seconds. startRecording replaces it with the stored setting in minutes
     * times 60, and calltimer turns it into finishTime.
     */
    protected int MAX_RECORDING_TIME = 60;
    /**
     * Frames queued in the current recording. It drives the elapsed-time label, and VideoRecording
     * ends early while it is still below 1.
     */
    protected int totalFrames = 0;
    protected int totalFramesRecordedByActivity = 0;
    protected int totalRecordedFrames = 0;
    protected int dataPos = 0;
    protected int total = 0;
    protected int smallWidthHeigth = 0;
    // Ring buffer of JPEG frames waiting to be encoded by the recording thread
    protected byte[][] dataas = new byte[2000][1];
    private ProgressDialog dialog;
    private AudioRecordRunnables threadAudio;
    private VideoRecording threadVideo;
    private FFmpegFrameRecorder recorder;
    private File recorderFile;
    /**
     * Wall-clock deadline in milliseconds set by calltimer; recorFrameRunnable stops the recording
     * once it has passed.
     */
    private long finishTime = 0L;
    private Handler handler = new Handler();
    /**
     * Set by each timer tick and cleared by the next frame callback that queues a frame, so at
     * most one frame is queued per 200 ms tick.
     */
    private boolean recordNewFrame = false;
    private Animation dismissTopAnim, dismissBottomAnim,showTopAnim,showBottomAnim;
    /**
     * Runs on the UI thread after each queued frame. For example, totalFrames 37 gives 37 / 5 = 7
     * seconds, shown as "REC 00:00:07".
     */
    private Runnable videoTimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                txtTime.setText(timeToString(totalFrames / VIDEO_FRAME_RATE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    int total1;
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reschedules itself every 200 ms while a recording is running, the activity is not finishing
     * and finishTime lies ahead. Otherwise it calls stop(), which after a user stop just returns
     * because isRecording is already false.
     */
    private Runnable recorFrameRunnable = new Runnable() {
        public void run() {
            try {
                if (isRecording && !isFinishing() && System.currentTimeMillis() < finishTime) {
                    recordNewFrame = true;
                    handler.postDelayed(recorFrameRunnable, 200);
                } else {
                    stop();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };
    private Canvas surfaceCanvas;
    private int resid;
    private int REQUEST_CODE_SNAPSHOT = 3546;
    private int REQUEST_CODE_RECORDING = 5569;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * status handling runs there. Only messages with what 123 (from BSMsgNotifyData) act on arg1;
     * messages with any other what value are only logged.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Once the activity is finishing, any further message only stops the live stream
                // again and is not handled.
                if (isFinishing()) {
                    NativeCaller.StopPPPPLivestream(okDID);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            System.out.println("Camera Stream : Message " + msg.arg1);
            if (msg.what == 123) {
                switch (msg.arg1) {
                    case 0:
                        Toast.makeText(getApplicationContext(), "Connecting", Toast.LENGTH_SHORT).show();
                        resid = R.string.pppp_status_connecting;
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), "Connected. Initializing", Toast.LENGTH_SHORT).show();
                        resid = R.string.pppp_status_initialing;
                        break;
                    // Online is the only status that lets takePicture and startRecording go ahead
                    // and that keeps the 10-second check in setTimer from closing the screen; it
                    // also starts the live stream.
                    case 2:
                        resid = R.string.pppp_status_online;
                        NativeCaller.StartPPPPLivestream(okDID, 10);
                        break;
                    // Every status except connecting, initialising and online shows a toast, tears
                    // the session down through finishThis and records the matching status string
                    // in resid.
                    case 3:
                        Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
                        finishThis();
                        resid = R.string.pppp_status_connect_failed;
                        break;
                    case 4:
                        Toast.makeText(getApplicationContext(), "Device disconnected", Toast.LENGTH_SHORT).show();
                        finishThis();
                        resid = R.string.pppp_status_disconnect;
                        break;
                    case 5:
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        finishThis();
                        resid = R.string.pppp_status_invalid_id;
                        break;
                    case 6:
                        Toast.makeText(getApplicationContext(), "Device is in offline", Toast.LENGTH_SHORT).show();
                        finishThis();
                        resid = R.string.device_not_on_line;
                        break;
                    case 7:
                        Toast.makeText(getApplicationContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
                        finishThis();
                        resid = R.string.pppp_status_connect_timeout;
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        finishThis();
                        resid = R.string.pppp_status_unknown;
                        break;
                }
            }
        }
    };
    /**
     * firstFrameTime is set by the first frame and cleared by stop(); frameCount counts frames
     * from that point on.
     */
    private long firstFrameTime = 0;
    private int frameCount = 0;
    /**
     * Local copy of the view's zoom scale; zoomIn and zoomOut reload it from textureView before
     * each step.
     */
    float growTo = 1;


    /**
     * Sets the deadline to now + MAX_RECORDING_TIME seconds + 400 ms (60 s gives 60,400 ms ahead)
     * and runs the first tick at once through the main-thread handler.
     */
    private void calltimer() {
        finishTime = (System.currentTimeMillis() + (MAX_RECORDING_TIME * 1000) + 400);
        handler.post(recorFrameRunnable);
    }

    /**
     * Reconnects on a background thread because of the sleeps. It stops any session for
     * SystemValue.nowDID, waits 0.5 s, starts the P2P session with the credentials passed here,
     * waits 5 s and then starts the live stream. Status callbacks meanwhile reach mHandler.
     */
    private void getCameraParams() {
        new Thread() {
            public void run() {
                NativeCaller.StopPPPP(SystemValue.nowDID);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NativeCaller.StartPPPP(okDID, "admin", "");
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                NativeCaller.StartPPPPLivestream(okDID, 10);
                super.run();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to precede setContentView; Android rejects a feature request
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_mx1020_play);
        BridgeService.setPlayInterface(this);
        setTimer();
        initializeViews();
        initializeVariables();
        setViewsHW();
        initializeRecorder();
        setListeners();
        getCameraParams();
        setSufaceViewRect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.steelman, menu);
        this.menu = menu;

        setMenuEnabled();
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_cam:
                cameraRecordingClick(true);
                break;
            case R.id.menu_video:
                cameraRecordingClick(false);
                break;
            default:
                finishThis();

        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeVariables() {
        dismissTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
        showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
        showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);

        dismissBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);

    }

    /**
     * Formats seconds as hours, minutes and seconds with a red "REC" prefix. For 3725: h = 1, m =
     * 125 / 60 = 2, s = 5, giving "REC 01:02:05".
     */
    static Spanned timeToString(long time) {
        long h = time / 3600;
        long m = (time % 3600) / 60;
        return Html.fromHtml(String.format("<font color=\"#FF0000\">REC </font>%s:%s:%s",getTwoDigitString(h),getTwoDigitString(m),getTwoDigitString(time % 60) ));
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07" and 12 stays "12"; values of 100 or
     * more keep all their digits.
     */
    static String getTwoDigitString(long number) {
        return String.format("%s%d",number < 10 ? "0" : "",number);
    }

    /**
     * Only changes the mode and refreshes the icons; the action itself runs when imgCamRec is
     * tapped.
     */
    private void cameraRecordingClick(boolean forCamera) {
        isForCamera = forCamera;
        setMenuEnabled();
    }

    private void afterCameraRecordingClicked() {
        System.out.println("Inside On afterCameraRecordingClicked");
        if (isForCamera) {
            takePicture();
        } else {
            onRecordingClicked();
        }
    }

    /**
     * In snapshot mode the button shows camera_click while a snapshot is pending; in record mode
     * it shows cam while recording and camd otherwise. Each menu item is enabled only for
     * switching to the other mode while nothing is pending or recording. For example, snapshot
     * mode when idle disables menu_cam and enables menu_video.
     */
    private void setMenuEnabled() {
        final int image = isForCamera ?
                cameraIconClicked ? R.drawable.camera_click : R.drawable.camera_no_click :
                isRecording ? R.drawable.cam : R.drawable.camd;
        imgCamRec.setImageResource(image);

        menu.findItem(R.id.menu_cam).setEnabled(!isForCamera && !cameraIconClicked && !isRecording);
        menu.findItem(R.id.menu_video).setEnabled(isForCamera && !isRecording && !cameraIconClicked);

        menu.findItem(R.id.menu_cam).setIcon(isForCamera ? R.drawable.camera_menu : R.drawable.camera_menu_disabled);
        menu.findItem(R.id.menu_video).setIcon(!isForCamera ? R.drawable.video_menu_enabled : R.drawable.video_menu);

    }

    /**
     * The home arrow is tinted green and shown as the up button; a tap on it reaches the default
     * branch of onOptionsItemSelected and finishes.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_green);
        drawable.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        finishThis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BridgeService.setPlayInterface(null);
    }

    private void initializeViews() {
        txtTime = (TextView) findViewById(R.id.txtVideoTime);

        imgLeftRotate = (ImageView) findViewById(R.id.imgLeftRotate);
        imgRightRotate = (ImageView) findViewById(R.id.imgRightRotate);

        imgStop = (ImageView) findViewById(R.id.imgStop);
        imgPlus = (ImageView) findViewById(R.id.imgPlus);
        imgMinus = (ImageView) findViewById(R.id.imgMinus);
        imgCamRec = (ImageView) findViewById(R.id.imgCamRec);

        textureView = findViewById(R.id.surfaceView);
        rlBottom = findViewById(R.id.rel3);
        setToolBar();

        setHeightWidth();
    }

    /**
     * Share of the shorter display side used for each bottom icon; a shorter side of 1080 px gives
     * (int) 88.5 = 88 px.
     */
    private final static float BOTTOM_ROW_VIEW_RATIO = 0.08194444f;


    /**
     * Sizes the six bottom icons as squares of that side and lifts the time label 30 dp plus one
     * icon height, so it sits above the icon row.
     */
    private void setViewsHW() {
        final int displayWidthHeight[] = Utils.getDisplayWH(this);
        final int smallScreen = displayWidthHeight[0] > displayWidthHeight[1] ? displayWidthHeight[1] : displayWidthHeight[0];
        final int iconsWidthHeight = (int) (smallScreen * BOTTOM_ROW_VIEW_RATIO);
        Utils.setViewHW(iconsWidthHeight,  iconsWidthHeight, R.drawable.plus_new, imgPlus);
        Utils.setViewHW(iconsWidthHeight,  iconsWidthHeight, R.drawable.minus_new, imgMinus);
        Utils.setViewHW(iconsWidthHeight,  iconsWidthHeight, R.drawable.leftrotate, imgLeftRotate);
        Utils.setViewHW(iconsWidthHeight,  iconsWidthHeight, R.drawable.rightrotate, imgRightRotate);
        Utils.setViewHW(iconsWidthHeight,  iconsWidthHeight, R.drawable.square, imgStop);
        Utils.setViewHW(iconsWidthHeight,  iconsWidthHeight, R.drawable.camd, imgCamRec);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtTime.getLayoutParams();
        params.bottomMargin = Utils.dpToPx(30) + iconsWidthHeight;
        txtTime.setLayoutParams(params);
    }

    /**
     * Stores the shorter display side in smallWidthHeigth.
     */
    private void setHeightWidth() {
        final int displayWidthHeight[] = Utils.getDisplayWH(this);
        smallWidthHeigth = displayWidthHeight[1] < displayWidthHeight[0] ? displayWidthHeight[1] : displayWidthHeight[0];
    }

    /**
     * Puts the texture back at the top-left corner and redraws the window after a layout change.
     */
    private void setAlignment() {
        textureView.setX(0f);
        textureView.setY(0f);
        getWindow().getDecorView().invalidate();
    }

    /**
     * Undoes the user's rotation and zoom: clearing the animation drops the scale kept by
     * fill-after, growTo goes back to 1, and the view resets its own state.
     */
    private void resetTextureLayout() {
        textureView.setRotation(0);
        textureView.clearAnimation();
        growTo = 1.0f;
        textureView.reset();
        setAlignment();
    }

    /**
     * Ten seconds after creation, closes the screen if the status in resid has not reached online;
     * mHandler updates resid as status messages arrive.
     */
    private void setTimer() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing() && resid != R.string.pppp_status_online) {
                        Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
                        finishThis();
                    }
                } catch (Exception e) {

                }
            }
        }, 10000);
    }

    /**
     * Toggles recording. On Android 6.0 and later a missing permission triggers a request instead,
     * and a grant does not start the recording, so the user has to tap again.
     */
    private void onRecordingClicked() {
        System.out.println("Inside On Recording Clicked");
        if (isRecording) {
            stop();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isRecordingPermissionGranted()) {
            recordingPermissionRequest();
        } else {
            startRecording();
        }
    }

    /**
     * The global layout listener removes itself on its first call, so setAlignment runs once after
     * the first layout. The bar animations change visibility only when they end.
     */
    private void setListeners() {
        textureView.setSurfaceTextureListener(this);
        imgMinus.setOnClickListener(bottomViewsListener);
        imgPlus.setOnClickListener(bottomViewsListener);
        imgStop.setOnClickListener(bottomViewsListener);
        imgRightRotate.setOnClickListener(bottomViewsListener);
        imgLeftRotate.setOnClickListener(bottomViewsListener);
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setAlignment();
            }
        });
        imgCamRec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Inside On setOnClick Listener");
                afterCameraRecordingClicked();
            }
        });
        dismissBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setVisibility(View.GONE);
                rlBottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setVisibility(View.VISIBLE);
                rlBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    final long duration = 1200;

    /**
     * Rotation changes by 30 degrees per tap and adds up (two left taps give -60); the stop icon
     * resets both rotation and zoom.
     */
    private View.OnClickListener bottomViewsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgMinus:
                    zoomOut();
                    break;
                case R.id.imgPlus:
                    zoomIn();
                    break;
                case R.id.imgLeftRotate:
                    textureView.setRotation(textureView.getRotation() - 30);
                    break;
                case R.id.imgRightRotate:
                    textureView.setRotation(textureView.getRotation() + 30);
                    break;
                case R.id.imgStop:
                    resetTextureLayout();
                    break;
            }
        }
    };

    /**
     * Saves nothing itself: it raises cameraIconClicked so that the next frame in
     * callBaceVideoData is written as a JPEG. It requires the online status and ignores taps while
     * a snapshot is still pending.
     */
    private void takePicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isSnapshotPermissionGranted()) {
            snapshotPermissionRequest();
            return;
        }
        if (resid != R.string.pppp_status_online) {
            Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
            return;
        } else if (cameraIconClicked) {
            return;
        }
        cameraIconClicked = true;
        setMenuEnabled();
    }

    /**
     * Builds the path from a timestamp with one-second resolution, as prefix + yyyyMMdd_HHmmss +
     * extension under the external cache folder. Two calls within the same second return the same
     * path, and a later write replaces the earlier file. The recorder's file name is taken when
     * initializeRecorder runs, not when recording starts.
     */
    private File getNextFileName(String ext, String prefix) {
        File dir = new File(getExternalCacheDir(), folder);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(String.format("%s/%s%s%s", dir.getPath(), prefix, timeStamp, ext));
        System.out.println("media file" + file);
        System.out.println("media file exist" + file.exists());
        return file;

    }

    /**
     * Enters a saved snapshot or recording for the current device, as the camera client's lists read them.
     */
    private void addToDatabase(File file, String type) {
        DatabaseUtil db = new DatabaseUtil(this).open();
        db.createVideoOrPic(SystemValue.nowDID, file.getPath(), type, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        db.close();
    }

    /**
     * Creates the wait dialog once and, on every call, a new recorder writing to a new MP4 file at
     * 640x480 with one audio channel, 5 fps, a 512,000 bit/s video bitrate and 44,100 Hz audio.
     * Failures are only logged.
     */
    private void initializeRecorder() {
        try {
            if (dialog == null) {
                dialog = new ProgressDialog(this);
                dialog.setMessage("Please wait");
                dialog.setCancelable(false);
            }
            recorderFile = getNextFileName(".mp4", "VID_");
            recorder = new FFmpegFrameRecorder(recorderFile, 640, 480, 1);
            recorder.setFormat("mp4");
            recorder.setFrameRate(VIDEO_FRAME_RATE);
            recorder.setVideoBitrate(500 * 1024);
            recorder.setSampleRate(SAMPLE_AUDIO_RATE);
            recorder.setAudioChannels(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters: the ring and counters are cleared, the limit is read, and the recorder is
     * started before the timer and the threads that write into it. isRecording is raised before
     * VideoRecording starts, and the audio thread runs only when the stored switch reads "1".
     */
    private void startRecording() {
        try {

            if (resid != R.string.pppp_status_online) {
                Toast.makeText(getApplicationContext(), "Try again22", Toast.LENGTH_SHORT).show();
                return;
            }
            resetRecording();

            try {
                // The stored limit is in minutes, so "3" gives 180 seconds. If the value cannot be
                // parsed, the previous limit stays in force, which is 60 seconds at first.
                MAX_RECORDING_TIME = Integer.parseInt(new AppUtils(this).gettimelim()) * 60;
            } catch (Exception e) {
            }

            recorder.start();
            calltimer();
            audioStatus = new AppUtils(this).getswitch().equals("1");
            isRecording = true;

            setMenuEnabled();

            threadVideo = new VideoRecording();
            threadVideo.start();

            if (audioStatus) {
                threadAudio = new AudioRecordRunnables();
                threadAudio.start();
            }

        } catch (Exception e) {
            try {
                isRecording = false;
                setMenuEnabled();
                Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();

            } catch (Exception ep) {
                ep.printStackTrace();
            }
        }
    }

    /**
     * Runs on the VideoRecording thread after its loop ends. It closes the file and enters it in
     * the database, clears the ring, and on the UI thread dismisses the wait dialog shown by
     * stop() and prepares the next recorder.
     */
    private void finalizeRecording() {
        try {
            // The encoding loop can also end while isRecording is still true, when no frame was
            // ever queued, so the flag is lowered here as well.
            isRecording = false;
            recorder.stop();
            recorder.release();
            recorder = null;
            addToDatabase(recorderFile, DatabaseUtil.TYPE_VIDEO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetRecording();
        try {
            finalizedTime = System.currentTimeMillis();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setMenuEnabled();
                        Toast.makeText(getApplicationContext(), "Video Saved Successfully", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        txtTime.setText("");
                        lengthAudio = 0;
                    } catch (Throwable ep) {
                        ep.printStackTrace();
                    }
                    try {
                        // The old recorder was released above, so a new recorder and file are
                        // needed before the next recording; this is skipped when destroy is set.
                        if (!destroy) initializeRecorder();
                    } catch (Exception ep) {
                    }
                }
            });
        } catch (Exception e) {
        }

        if (destroy) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishThis();
                        } catch (Exception ep) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the wait dialog (on every stop; finalizeRecording dismisses it) and lowers isRecording
     * and audioStatus. The audio thread leaves its loop, and VideoRecording drains the queue and
     * calls finalizeRecording. Calling this when not recording only clears firstFrameTime.
     */
    public void stop() {
        try {
            System.out.println("Stopping recording");
            firstFrameTime = 0;
            if (!isRecording) {
                return;
            }
            stoppedTime= System.currentTimeMillis();
            try {
                if (dialog == null) {
                    dialog = new ProgressDialog(this);
                    dialog.setMessage("Please wait");
                    dialog.setCancelable(false);
                }
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRecording = false;
            audioStatus = false;


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the ring with a fresh array of one-byte slots rather than clearing the old one, and
     * sets every counter and startTime back to zero.
     */
    private void resetRecording() {
        total1 = 0;
        dataas = new byte[2000][1];
        totalFrames = 0;
        totalFramesRecordedByActivity = 0;
        dataPos = 0;
        completedFrames = 0;
        audioCompleted = 0;
        startTime = 0;
    }

    /**
     * isStop is raised first so that incoming frames are ignored; then the stream and session are
     * stopped, native resources freed and BridgeService stopped. A second call returns once the
     * activity is finishing. A running recording is stopped, and VideoRecording still drains and
     * saves it.
     */
    private void finishThis() {
        isStop = true;

        try {

            NativeCaller.StopPPPPLivestream(okDID);
            NativeCaller.StopPPPP(okDID);
            NativeCaller.Free();
            Intent intent = new Intent();
            intent.setClass(this, BridgeService.class);
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isFinishing()) {
            return;
        }

        if (isRecording) {
            stop();
        }

        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void callBackCameraParamNotify(String did, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {

        Message msg = new Message();
        msg.what = 3;
        mHandler.sendMessage(msg);

    }

    @Override
    public void callBackAudioData(byte[] data, int len) {
    }

    @Override
    public void callBackH264Data(String did, byte[] pFrame, int nLen, int isIFrame) {

    }

    /**
     * Handles each incoming frame: saves it when a snapshot is pending, queues it when the
     * recording timer asks for one, then decodes and draws it. The data is treated as a complete
     * JPEG, both for BitmapFactory and for the saved .jpg.
     */
    @Override
    public void callBaceVideoData(String DID, byte[] data, int type, int videoDataLen, int videoWidth, int videoHeight, int frametype) {

        if (isStop) return;

        if (firstFrameTime == 0) {
            firstFrameTime = System.currentTimeMillis();
        }
        if (firstFrameTime != 0) {
            frameCount++;
        }
        this.videodata = data;
        this.videoDataLen = videoDataLen;
        this.nVideoHeight = videoHeight;
        this.nVideoWidth = videoWidth;
        // The snapshot file is written on this callback's thread; the flag is cleared and the
        // icons restored on the UI thread only after the write and the database entry succeed.
        if (cameraIconClicked) {
            System.out.println("Snapshot Clicked on camera snapshot");
            try {
                File snapshot = getNextFileName(".jpg", "IMG_");

                FileOutputStream outputStream2 = new FileOutputStream(snapshot);
                try {
                    outputStream2.write(data);
                } finally {
                    outputStream2.close();
                }
                addToDatabase(snapshot, DatabaseUtil.TYPE_PICTURE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("Snapshot Clicked on camera snapshot");
                        cameraIconClicked = false;
                        setMenuEnabled();
                        Toast.makeText(getApplicationContext(), "Snapshot Saved Successfully.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMenuEnabled();
                        Toast.makeText(getApplicationContext(), "Error.. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

        // Queues only when recording, when a timer tick is pending and when the next slot is free.
        // If the encoder has fallen a full ring behind, the frame is dropped and the tick stays
        // pending for the next frame. total1 counts every frame that arrives during a recording.
        if (isRecording && recordNewFrame && (dataas[dataPos] == null || dataas[dataPos].length < 2)) {
            recordNewFrame = false;
            dataas[dataPos] = data;
            totalFrames++;
            dataPos++;
            total1++;
            runOnUiThread(videoTimeRunnable);

            // Wraps the write index: 1999 becomes 2000 here and is reset to 0, matching the ring
            // of 2000 slots.
            if (dataPos > 1999) dataPos = 0;
        } else if (isRecording) {
            total1++;
        }

        this.videodata = data;

        // Before the surface exists, or while finishing, frames are kept but not drawn.
        if (sufaceTexture == null || isFinishing()) {
            return; }

        try {
            // Clears to black and draws the decoded bitmap scaled into a letterboxed rectangle.
            // Any decode or drawing error is swallowed, so a bad frame is just skipped.
            surfaceCanvas = textureView.lockCanvas();
            synchronized (sufaceTexture) {
                surfaceCanvas.drawColor(Color.BLACK);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(this.videodata, 0, this.videodata.length);
                surfaceCanvas.drawBitmap(bitmap, null, getSurfaceRect(bitmap.getWidth(), bitmap.getHeight()), surfacePaint);
            }
        } catch (Throwable e) {
        }
        // Unlocking sits in its own try so that a drawing failure above still returns the canvas.
        try {
            textureView.unlockCanvasAndPost(surfaceCanvas);
        } catch (Exception ep) {
        }
        try {
            runOnUiThread(invalidateRunnable);
        } catch (Exception e) {
        }

    }

    /**
     * Fits a frame of the given size inside dispWidth x dispHeight, keeping its aspect ratio and
     * centring it. For 640x480 on 1920x1080: the ratio is 1.333 and the height 1440 is too tall,
     * so the size becomes 1440x1080 at x = 960 - 720 = 240, y = 0, giving Rect(240, 0, 1680,
     * 1080).
     */
    private Rect getSurfaceRect(int width, int height) {
        float ratio = (float) width / (float) height;

        int newWidth = dispWidth;
        int newHeight = (int) ((float) dispWidth / ratio);

        if (newHeight > dispHeight) {
            newHeight = dispHeight;
            newWidth = (int) ((float) dispHeight * ratio);
        }
        int surfaceX = (dispWidth / 2) - (newWidth / 2);
        int surfaceY = (dispHeight / 2) - (newHeight / 2);

        return new Rect(surfaceX, surfaceY, surfaceX + newWidth, surfaceY + newHeight);
    }

    /**
     * Stores the display size and a centred square with the shorter side; 1920x1080 gives w = 1080
     * and Rect(420, 0, 1500, 1080).
     */
    private void setSufaceViewRect() {
        int dispWH[] = Utils.getDisplayWH(this);
        final int w = dispWH[0] < dispWH[1] ? dispWH[0] : dispWH[1];
        dispWidth = dispWH[0];
        dispHeight = dispWH[1];
        surfaceRect = new Rect((dispWH[0] - w) / 2, (dispWH[1] - w) / 2, (dispWH[0] - w) / 2 + w, (dispWH[1] - w) / 2 + w);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setSufaceViewRect();
        resetTextureLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        if (type == 0) {
            Message msg = new Message();
            msg.what = 123;
            msg.arg1 = param;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void BSSnapshotNotify(String did, byte[] data, int len) {

        cameraIconClicked = true;
    }

    @Override
    public void BSSnapshotNotify(String did, byte[] data, int len, int type) {
        System.out.println("Snapshot from camera");
        cameraIconClicked = true;
    }

    @Override
    public void callBackMessageNotify(String did, int type, int param) {

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

    }

    @Override
    public void callBackVideNotify(int code) {
        if (code == 63) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isSnapshotPermissionGranted()) {
                snapshotPermissionRequest();
                return;
            }
            cameraIconClicked = true;
        } else if (code == 64) {
            mHandler.sendEmptyMessage(15678);
        } else {
            mHandler.sendEmptyMessage(15555);
        }

    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        sufaceTexture = textureView.getSurfaceTexture();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Animates the scale from the view's current value to 0.2 more over 500 ms around the centre,
     * and fill-after keeps the result; 1.0 becomes 1.2. There is no upper limit.
     */
    private void zoomIn() {
        try {
            if (sufaceTexture == null) return;
            growTo = textureView.getGrowTo();
            final ScaleAnimation scaleAnimation = new ScaleAnimation(growTo, growTo + 0.2f, growTo, growTo + 0.2f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
            growTo += 0.2f;
            textureView.setgrowTo(growTo);
            scaleAnimation.setDuration(500);
            scaleAnimation.setFillEnabled(true);
            scaleAnimation.setFillAfter(true);
            textureView.startAnimation(scaleAnimation);
        } catch (Exception ep) {
        }
    }

    /**
     * Steps down by 0.2 but never below 0.2: 0.3 becomes 0.2 after clamping, and at 0.2 or less
     * nothing happens.
     */
    private void zoomOut() {
        try {
            if (sufaceTexture == null) return;
            growTo = textureView.getGrowTo();
            if (growTo <= 0.2f) return;
            float growTo_ = growTo - 0.2F;
            growTo_ = growTo_ < 0.2f ? 0.2f : growTo_;
            final ScaleAnimation scaleAnimation = new ScaleAnimation(growTo, growTo_, growTo, growTo_, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
            growTo = growTo_;
            textureView.setgrowTo(growTo);
            scaleAnimation.setDuration(500);
            if (!scaleAnimation.getFillAfter()) {
                scaleAnimation.setFillEnabled(true);
                scaleAnimation.setFillAfter(true);
            }
            textureView.startAnimation(scaleAnimation);
        } catch (Exception ep) {
        }
    }

    @Override
    public void invalidate() {
        findViewById(R.id.act_mx1020_play).invalidate();
    }

    @Override
    public void onClickOnTexture() {
        if (isMenuShowing) {
            toolbar.startAnimation(dismissTopAnim);
            rlBottom.startAnimation(dismissBottomAnim);
        } else {
            toolbar.startAnimation(showTopAnim);
            rlBottom.startAnimation(showBottomAnim);
        }

        isMenuShowing = !isMenuShowing;
    }

    /**
     * Recording needs both storage permissions and the microphone; snapshots need only storage.
     */
    private boolean isRecordingPermissionGranted() {
        return checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isSnapshotPermissionGranted() {
        return checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void recordingPermissionRequest() {

        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_CODE_RECORDING);
    }

    private void snapshotPermissionRequest() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_CODE_SNAPSHOT);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_RECORDING) {

            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE) ||
                        shouldShowRequestPermissionRationale(RECORD_AUDIO) ||
                        shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                    recordingPermissionRequest();
                } else {

                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.recording_permission_canceled))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                    final Intent i = new Intent();
                                    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(i);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        } else if (requestCode == REQUEST_CODE_SNAPSHOT) {
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE) ||
                        shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                    snapshotPermissionRequest();
                } else {

                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.snapshot_permission_canceled))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                    Intent i = new Intent();
                                    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(i);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        }

    }

    /**
     * Consumer side of the dataas ring. count holds the last encoded slot and counts the next one,
     * and slots are taken strictly in order.
     */
    private class VideoRecording extends Thread implements Runnable {
        @Override
        public void run() {
            try {
                {
                    // i counts the first passes up to 10. Once past 5 with no frame ever queued,
                    // the loop ends, so a recording that gets no frame within its first second is
                    // finalized right after the one-second wait.
                    int i = 0, count = -1;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ep) {
                    }

                    final String tempSnap = getCacheDir() + "/temp.jpg";
                    // Encodes queued frames in order until recording has stopped and the queue is drained
                    while (true) {
                        if (i < 10) i++;
                        // Wraps the read index: after slot 1999, count returns to -1 so that
                        // counts is 0 again.
                        if (count > 1998) count = -1;
                        final int counts = count + 1;
                        // On an empty slot the loop keeps polling while recording or while nothing
                        // has been encoded yet. Once recording has stopped after at least one
                        // frame, the first empty slot ends the loop.
                        if (dataas[counts] == null || dataas[counts].length <= 1) {
                            if (isRecording || startTime <= 0) {
                                if (i > 5 && totalFrames < 1) break;
                                continue;
                            } else {
                                break;
                            }
                        }
                        count = counts;
                        try {
                            if (startTime == 0) {
                                startTime = (System.currentTimeMillis());
                            }
                            completedFrames++;
                            // Each JPEG is written to a temporary file and loaded by OpenCV as a
                            // colour image, then converted to a Frame and recorded. The native
                            // image is released, and nulling the slot frees it for
                            // callBaceVideoData.
                            FileOutputStream outputStream2 = new FileOutputStream(tempSnap);
                            try {
                                outputStream2.write(dataas[counts]);
                                outputStream2.flush();
                            } finally {
                                outputStream2.close();
                            }
                            IplImage cvimg = opencv_imgcodecs.cvLoadImage(tempSnap, 1);
                            Frame frame = new OpenCVFrameConverter.ToIplImage().convert(cvimg);
                            recorder.record(frame);
                            opencv_core.cvReleaseImage(cvimg);
                            dataas[counts] = null;
                            totalFramesRecordedByActivity += 1;
                            Thread.sleep(1);
                        } catch (Exception e) {
                            continue;
                        }
                    }

                    // After the loop: remove the temporary file, note the end time and finalize on
                    // this thread.
                    new File(tempSnap).delete();
                    endTime = System.currentTimeMillis();
                    videoThreadFinished = true;
                    finalizeRecording();
                }
            } catch (Throwable ep) {
            }
        }
    }

    /**
     * Feeds microphone audio into the same recorder as the video thread until stop() lowers
     * audioStatus.
     */
    private class AudioRecordRunnables extends Thread implements Runnable {
        AudioRecord audioRecord;

        @Override
        public void run() {

            try {
                {

                    // Runs at urgent-audio priority and reads 16-bit mono PCM at 44,100 Hz into a
                    // buffer sized from getMinBufferSize.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_AUDIO_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_AUDIO_RATE,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize);
                    short[] audioData = new short[bufferSize];
                    this.audioRecord.startRecording();
                    while (audioStatus) {
                        try {
                            final int bufferReadResult = audioRecord.read(audioData, 0, bufferSize);
                            // Only the part actually read is wrapped and recorded; reads of zero
                            // or less, and exceptions, are skipped.
                            if (bufferReadResult > 0) {
                                final Buffer[] _buffer = new Buffer[]{ShortBuffer.wrap(audioData, 0, bufferReadResult)};
                                lengthAudio += 1;
                                recorder.recordSamples(_buffer);
                                audioCompleted++;
                            }
                        } catch (Exception ep) {
                        }
                    }
                    // Once audioStatus drops, the microphone is stopped and released so that other
                    // apps can use it.
                    try {
                        if (audioRecord != null) {
                            audioRecord.stop();
                            audioRecord.release();
                        }
                    } catch (Exception ep) {
                    }
                    audioRecord = null;
                }
            } catch (Throwable e) {
            }
        }
    }
}
