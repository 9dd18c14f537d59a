/*
 * Runs PlayActivity, the live view of the P2P camera, against a running BridgeService and a camera
 * whose frames are two JPEGs. Before each test, makeCamera writes a red and a blue picture,
 * publishes their folder through the camera.frames system property, sets the device id, feeds a
 * sine tone as the microphone and grants storage and audio permissions. Tests open the view with
 * online, which waits for the connect toast. waitFor alternates real sleeps with main-looper time,
 * so work moving on real time and work on the fake clock both advance. The ScreenTextureView
 * shadow returns a canvas on one shared bitmap from lockCanvas, so tests read drawn pixels from
 * it.
 */
package com.dortenex.wifivideoscope.mx1020;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;
import com.dortenex.wifivideoscope.ui.ZoomableTextureView;
import com.video.streamingrecording.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import object.ledashtest.client.StartActivity;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DatabaseUtil;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The P2P camera's live view on a camera whose pictures are two JPEGs made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// PlayActivity is instrumented so that its clock (the recording limit) is the host's clock, which the test advances
@Config(shadows = PlayActivityTest.ScreenTextureView.class, instrumentedPackages = "com.dortenex.wifivideoscope.mx1020.PlayActivity")
public class PlayActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JPEG bytes of the red and blue pictures, kept static so assertSnapshot can compare a saved
     * file against either one.
     */
    static byte[][] frames = new byte[2][];
    ActivityController<? extends PlayActivity> controller;
    BridgeService service;

    /** The host's part: the screen a TextureView draws to (the compositor's buffer). */
    @Implements(TextureView.class)
    public static class ScreenTextureView extends ShadowView {
        /**
         * Set by surface() to a bitmap of the display size; every canvas handed out by lockCanvas
         * draws into it.
         */
        static Bitmap screen;

        @Implementation
        protected Canvas lockCanvas() {
            return new Canvas(screen);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    @Before
    public void camera() throws Exception {
        // Each test starts with the device id CAM-1020 and a fresh frames folder in its own
        // temporary directory.
        service = makeCamera(tmp, "CAM-1020");
    }

    /** A camera of two pictures (a red and a blue JPEG) for device did, and BridgeService running. */
    public static BridgeService makeCamera(TemporaryFolder tmp, String did) throws Exception {
        File dir = tmp.newFolder("frames");
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            File f = new File(dir, "f" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            frames[i] = Files.readAllBytes(f.toPath());
        }
        // The frames folder is passed on only through this property.
        // noCameraClosesAsOfflineAndTakesNoSnapshot points it at an empty folder instead.
        System.setProperty("camera.frames", dir.getPath());
        SystemValue.nowDID = did;
        // The host's microphone: a tone, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                try {
                    // Sleeping n/44100 s makes each read last as long as n samples at 44.1 kHz;
                    // for example, 4410 samples take 100 ms. The tone has amplitude 8000 and
                    // restarts at phase 0 on every call.
                    Thread.sleep(n * 1000L / 44100);
                } catch (InterruptedException e) {
                }
                for (int i = 0; i < n; i++) a[off + i] = (short) (8000 * Math.sin(i / 10.0));
                return n;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The service is only created, not started or bound.
        return Robolectric.buildService(BridgeService.class).create().get();
    }

    @After
    public void close() {
        // controller is null when a test fails before building the activity. Back is pressed first
        // so the activity's own back handling runs before destroy.
        if (controller != null) {
            controller.get().onBackPressed();
            controller.destroy();
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1200 rounds of 50 ms real sleep plus 50 ms of looper time, about 60 s of each.
        // The final assertion fails the test if the condition never held.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the live view and waits until the camera is online. */
    public static <T extends PlayActivity> ActivityController<T> online(ActivityController<T> c) throws InterruptedException {
        c.setup();
        // The "Connected. Initializing" toast marks the camera online. The extra 300 ms sleep and
        // the idle let the work started by the connection run on real threads and on the main
        // looper.
        waitFor(() -> ShadowToast.showedToast("Connected. Initializing"));
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /** The media files of the given prefix that the live view saved in folder. */
    static File[] saved(Activity a, String folder, String prefix) {
        // listFiles returns null when the folder does not exist. That case becomes an empty array
        // so callers can always count.
        File[] files = new File(a.getExternalCacheDir(), folder).listFiles((d, n) -> n.startsWith(prefix));
        return files == null ? new File[0] : files;
    }

    static String row(Activity a, String did, boolean video) {
        DatabaseUtil db = new DatabaseUtil(a).open();
        Cursor c = video ? db.queryAllVideo(did) : db.queryAllPicture(did);
        // Path of the first row for did in the video or picture table, or null when there is none.
        // The database is closed before returning.
        String path = c.moveToFirst() ? c.getString(c.getColumnIndex("filepath")) : null;
        db.close();
        return path;
    }

    @Test
    public void splashConnectsAndStaysOnline() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // peek leaves the started intent in place, so getNextStartedActivity below can still take
        // it once the polling sees it.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent play = shadowOf(start).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(start.isFinishing());
        controller = online(Robolectric.buildActivity(PlayActivity.class, play));
        assertTrue(ShadowToast.showedToast("Connecting"));
        // Eleven more seconds on the fake clock must not close a view that is online, unlike the
        // ten-second timeout in notOnlineWithinTenSecondsCloses.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void noCameraClosesAsOfflineAndTakesNoSnapshot() throws Exception {
        // An empty frames folder gives a camera with no pictures. A snapshot tap must then toast
        // "Try again", and the view must close as offline.
        System.setProperty("camera.frames", tmp.newFolder("empty").getPath());
        controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity a = controller.get();
        a.findViewById(R.id.imgCamRec).performClick();
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        waitFor(a::isFinishing);
        assertTrue(ShadowToast.showedToast("Device is in offline"));
    }

    @Test
    public void notOnlineWithinTenSecondsCloses() {
        // only created, so the fake clock runs ahead before the camera's answers (0.5 s after create) arrive
        controller = Robolectric.buildActivity(PlayActivity.class).create();
        PlayActivity a = controller.get();
        // All ten seconds pass in one idle call, before any answer can arrive, so the view must
        // finish with "Connection failed".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(a.isFinishing());
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
    }

    /** Surfaces the TextureView as Android does once its layer exists. */
    static ZoomableTextureView surface(PlayActivity a) {
        ZoomableTextureView tv = a.findViewById(R.id.surfaceView);
        // The screen bitmap takes the display size from Utils.getDisplayWH, and the same width and
        // height are passed to the callback.
        int[] wh = com.dortenex.wifivideoscope.app.Utils.getDisplayWH(a);
        ScreenTextureView.screen = Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.ARGB_8888);
        // A SurfaceTexture is attached and the activity's listener is called by hand, because no
        // layer is ever created here.
        tv.setSurfaceTexture(new SurfaceTexture(0));
        a.onSurfaceTextureAvailable(tv.getSurfaceTexture(), wh[0], wh[1]);
        return tv;
    }

    @Test
    public void framesAreDrawnLetterboxed() throws Exception {
        controller = online(Robolectric.buildActivity(PlayActivity.class));
        surface(controller.get());
        Bitmap screen = ScreenTextureView.screen;
        // Centre pixel: seeing it red and then blue shows both frames are drawn in turn.
        int cx = screen.getWidth() / 2, cy = screen.getHeight() / 2;
        waitFor(() -> Color.red(screen.getPixel(cx, cy)) > 200);
        waitFor(() -> Color.blue(screen.getPixel(cx, cy)) > 200);
        assertEquals(Color.BLACK, screen.getPixel(cx, 2)); // 64x48 fills the width, bars above and below
    }

    @Test
    public void zoomRotateAndReset() throws Exception {
        controller = online(Robolectric.buildActivity(PlayActivity.class));
        PlayActivity a = controller.get();
        ZoomableTextureView tv = surface(a);
        a.findViewById(R.id.imgPlus).performClick();
        // Plus raises the zoom target to 1.2. Eight minus clicks are more than enough to reach the
        // expected 0.2, so the zoom must stop there instead of falling further.
        assertEquals(1.2f, tv.getGrowTo(), 1e-4);
        for (int i = 0; i < 8; i++) a.findViewById(R.id.imgMinus).performClick();
        assertEquals(0.2f, tv.getGrowTo(), 1e-6);
        // Each rotate click turns by 30 degrees: one right gives 30, then two left give -30.
        // imgStop resets both rotation and zoom to their start values.
        a.findViewById(R.id.imgRightRotate).performClick();
        assertEquals(30f, tv.getRotation(), 0);
        a.findViewById(R.id.imgLeftRotate).performClick();
        a.findViewById(R.id.imgLeftRotate).performClick();
        assertEquals(-30f, tv.getRotation(), 0);
        a.findViewById(R.id.imgStop).performClick();
        assertEquals(0f, tv.getRotation(), 0);
        assertEquals(1f, tv.getGrowTo(), 0);
    }

    static void tap(View v) {
        // A down and an up at the same point 50 ms apart make a tap. The 2 s idle lets any delayed
        // handling run before visibility is checked.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void tapHidesAndShowsTheBars() throws Exception {
        controller = online(Robolectric.buildActivity(PlayActivity.class));
        PlayActivity a = controller.get();
        tap(a.findViewById(R.id.surfaceView));
        // One tap hides both the toolbar and rel3; a second tap shows both again.
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rel3).getVisibility());
        tap(a.findViewById(R.id.surfaceView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel3).getVisibility());
    }

    /** Checks one snapshot in folder: named by the time, a frame's bytes, entered for the device. */
    public static void assertSnapshot(Activity a, String folder) throws Exception {
        File[] shots = saved(a, folder, "IMG_");
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] b = Files.readAllBytes(shots[0].toPath());
        // The saved bytes must equal one source JPEG exactly, so the snapshot is the frame as
        // received, not a re-encoded picture.
        assertTrue(Arrays.equals(b, frames[0]) || Arrays.equals(b, frames[1]));
        // The first picture row stored for the current device must point at this file.
        assertEquals(shots[0].getPath(), row(a, SystemValue.nowDID, false));
    }

    @Test
    public void snapshotSavesTheNextFrame() throws Exception {
        controller = online(Robolectric.buildActivity(PlayActivity.class));
        PlayActivity a = controller.get();
        a.findViewById(R.id.imgCamRec).performClick();
        waitFor(() -> ShadowToast.showedToast("Snapshot Saved Successfully."));
        assertSnapshot(a, "Menards/1020");
    }

    @Test
    public void camerasOwnSnapshotButtonSavesTheNextFrame() throws Exception {
        controller = online(Robolectric.buildActivity(PlayActivity.class));
        // The service's video-notify callback, called with 63, must save a snapshot just as the
        // on-screen button does.
        service.CallBack_VideNotify(63);
        waitFor(() -> ShadowToast.showedToast("Snapshot Saved Successfully."));
        assertSnapshot(controller.get(), "Menards/1020");
    }

    /** Records in video mode until the toast tells it is saved; stopped by a second tap or the limit, the wait shown meanwhile. */
    public static File record(PlayActivity a, String folder, boolean byTap) throws Exception {
        // Dialogs are reset here and toasts after the save, so each recording's checks see only
        // its own progress dialog and save toast.
        ShadowDialog.reset();
        shadowOf(a).clickMenuItem(R.id.menu_video);
        // Counting first lets the wait below tell a newly saved file from an earlier recording's
        // file.
        int before = saved(a, folder, "VID_").length;
        a.findViewById(R.id.imgCamRec).performClick();
        // Fifteen rounds of 200 ms real sleep and 200 ms fake time give about 3 s of recording on
        // each clock.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(200);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        if (byTap) {
            a.findViewById(R.id.imgCamRec).performClick();
        } else {
            // 58 more fake seconds plus the 3 s already passed make 61 s, beyond the one-minute
            // limit the caller sets with settimelim("1"), so the limit stops the recording.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(58));
        }
        // Stopping must show a ProgressDialog while the file is written. The dialog must be gone
        // once the save toast and the new file have both appeared.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> ShadowToast.showedToast("Video Saved Successfully") && saved(a, folder, "VID_").length > before);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        File[] videos = saved(a, folder, "VID_");
        // Names carry the time in fixed-width digits, so after sorting the last entry is the
        // newest file.
        Arrays.sort(videos);
        return videos[videos.length - 1];
    }

    static int[] framesAndSamples(File mp4) throws Exception {
        try (FFmpegFrameGrabber g = new FFmpegFrameGrabber(mp4)) {
            g.start();
            // The recording must keep the 5 fps rate. Frames carrying image data and frames
            // carrying audio samples are counted separately.
            assertEquals(5.0, g.getFrameRate(), 0.01);
            int images = 0, samples = 0;
            for (Frame f; (f = g.grab()) != null; ) {
                if (f.image != null) images++;
                if (f.samples != null) samples++;
            }
            return new int[]{images, samples};
        }
    }

    @Test
    public void recordingStopsByTapOrLimitWithAudioWhenSwitchedOn() throws Exception {
        controller = online(Robolectric.buildActivity(PlayActivity.class));
        PlayActivity a = controller.get();
        new AppUtils(a).settimelim("1");
        // With the audio switch off and the recording stopped by a tap, the file must hold video
        // frames and no audio frames, and the device's first video row must point at it.
        new AppUtils(a).setswitch("0");
        File first = record(a, "Menards/1020", true);
        assertTrue(first.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        int[] fs = framesAndSamples(first);
        assertTrue(fs[0] > 0);
        assertEquals(0, fs[1]);
        assertEquals(first.getPath(), row(a, SystemValue.nowDID, true));

        // With the switch on and the recording stopped by the limit, the second file must be a new
        // file holding both video and audio frames.
        new AppUtils(a).setswitch("1");
        File second = record(a, "Menards/1020", false);
        assertFalse(second.equals(first));
        fs = framesAndSamples(second);
        assertTrue(fs[0] > 0);
        assertTrue(fs[1] > 0);
    }
}
