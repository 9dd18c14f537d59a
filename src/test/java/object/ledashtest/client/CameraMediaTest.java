/*
 * Robolectric tests for the videos and pictures tabs and the screens they lead to. setUp opens
 * DatabaseUtil with two cameras and creates Menards/1020. framed() writes a recording as a
 * little-endian header followed by one frame, then registers its path as a video row. jpeg() and
 * h264() make single-colour frames, so the centre pixel of a thumbnail shows which frame was
 * decoded. Counts are computed on a separate thread, so waitForCounts polls until row 0 stops
 * showing the loading text. tearDown clears the system properties that the phone/remote test uses
 * to make the camera serve frames and TF-card files.
 */
package object.ledashtest.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.ImageActivity;
import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.VideoPlayer;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;

/** Issue 8: the pictures and videos tabs and the screens they open, on rows as the live view enters them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMediaTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A DatabaseUtil opened in setUp; cam1/DID1 and cam2/DID2 appear in that order as rows 0 and 1
     * in the tabs.
     */
    private DatabaseUtil db;
    private File dir;

    @After
    public void tearDown() {
        // System properties are shared across the whole JVM, so a value left set would change how
        // later tests connect to the camera.
        System.clearProperty("camera.frames");
        System.clearProperty("camera.tfcard");
    }

    @Before
    public void setUp() {
        dir = new File(ctx.getExternalCacheDir(), "Menards/1020");
        dir.mkdirs();
        db = new DatabaseUtil(ctx).open();
        db.createCamera("cam1", "DID1", "admin", "");
        db.createCamera("cam2", "DID2", "admin", "");
    }

    private static byte[] jpeg(int color) {
        // A 32x24 bitmap filled with one colour and compressed as a JPEG at quality 90.
        Bitmap bmp = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** One frame of the given colour from FFmpeg's H.264 encoder, as a raw Annex B stream. */
    private byte[] h264(int color) throws Exception {
        File f = new File(dir, "frame.h264");
        // The arguments are a 64x48 frame size and 0 audio channels, so only video is encoded.
        FFmpegFrameRecorder r = new FFmpegFrameRecorder(f, 64, 48, 0);
        // The "h264" format writes a raw elementary stream with no container, which is what the
        // recording file stores.
        r.setFormat("h264");
        r.start();
        Frame frame = new Frame(64, 48, Frame.DEPTH_UBYTE, 3);
        ByteBuffer b = (ByteBuffer) frame.image[0];
        for (int i = 0; i < b.capacity(); i += 3) {
            // Three unsigned-byte channels are filled as B, G, R for each pixel, the BGR layout
            // the recorder reads from such a Frame.
            b.put(i, (byte) Color.blue(color)).put(i + 1, (byte) Color.green(color)).put(i + 2, (byte) Color.red(color));
        }
        r.record(frame);
        // stop flushes the encoder so the single frame is written before the file is read back.
        r.stop();
        r.release();
        return Files.readAllBytes(f.toPath());
    }

    /** A recording as VideoActivity reads it: little-endian tag, length, width, (height,) frame. */
    private String framed(String did, String name, int tag, byte[] frame, String time) throws Exception {
        // Tag 1 (H.264) gets a 16-byte header with the height added; other tags get 12 bytes.
        // Example: tag 2 with an n-byte JPEG writes 2, n, 64 and then the JPEG.
        ByteBuffer head = ByteBuffer.allocate(tag == 1 ? 16 : 12).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(tag).putInt(frame.length).putInt(64);
        if (tag == 1) head.putInt(48);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(head.array());
            out.write(frame);
        }
        db.createVideoOrPic(did, f.getPath(), DatabaseUtil.TYPE_VIDEO, time);
        return f.getPath();
    }

    private static View row(ListView list, int i) {
        // getView with a null convertView inflates a fresh row, so the list need not be laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the counting thread finish and its messages reach the list. */
    private static void waitForCounts(ListView list) throws InterruptedException {
        String loading = list.getContext().getString(R.string.date_loading);
        // At most 100 polls of 100 ms, so about 10 s; only row 0's sum is checked for the loading
        // text.
        for (int i = 0; i < 100 && text(row(list, 0), R.id.video_item_sum).equals(loading); i++) {
            Thread.sleep(100);
            // Delivers the counting thread's posted messages to the list.
            shadowOf(getMainLooper()).idle();
        }
    }

    private static int thumbPixel(View row, int imgId) {
        Bitmap bmp = ((BitmapDrawable) ((ImageView) row.findViewById(imgId)).getDrawable()).getBitmap();
        // The centre pixel avoids edge artifacts from JPEG or H.264 compression.
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    @Test
    public void videosTabCountsAndThumbnailsPerCamera() throws Exception {
        framed("DID1", "VID_20240102_100000.avi", 2, jpeg(Color.RED), "2024-01-02 10:00:00");
        // A row whose file was never written.
        db.createVideoOrPic("DID1", new File(dir, "VID_20240101_100000.avi").getPath(), DatabaseUtil.TYPE_VIDEO, "2024-01-01 10:00:00");
        framed("DID2", "VID_20240103_100000.avi", 1, h264(Color.BLUE), "2024-01-03 10:00:00");
        ListView list = Robolectric.buildActivity(VideoActivity.class).setup().get().findViewById(R.id.piclistview);
        waitForCounts(list);

        View cam1 = row(list, 0), cam2 = row(list, 1);
        assertEquals("cam1", text(cam1, R.id.video_item_name));
        // cam1 counts 1 rather than 2, because the row without a file is not counted.
        assertEquals("1", text(cam1, R.id.video_item_sum));
        int red = thumbPixel(cam1, R.id.video_item_img);
        // Loose bounds allow for the colour shift of lossy compression.
        assertTrue(Color.red(red) > 200 && Color.blue(red) < 60);
        assertEquals("1", text(cam2, R.id.video_item_sum));
        int blue = thumbPixel(cam2, R.id.video_item_img);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60);
        // the row whose file is gone was dropped
        assertEquals(1, db.open().queryAllVideo("DID1").getCount());
    }

    @Test
    public void phoneModeOpensLocalListAndRemoteModeOnlyForOnlineCamera() throws Exception {
        // As a user: the camera tab connects cam1 while the stand-in serves it, then cam2 is added when it doesn't.
        db.deleteCamera("DID2");
        Files.write(new File(dir, "frame.jpg").toPath(), jpeg(Color.RED));
        // Tells the camera connection to serve the JPEG in this folder as its frames.
        System.setProperty("camera.frames", dir.getPath());
        File card = Files.createTempDirectory("tf").toFile();
        // One 2048-byte recording on the camera's TF card, which later shows up as one group in
        // playback.
        Files.write(new File(card, "tf_20150307_140530.avi").toPath(), new byte[2048]);
        System.setProperty("camera.tfcard", card.getPath());
        Robolectric.buildService(BridgeService.class).create();
        IpcamClientActivity client = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
        IpcamClientActivityTest.waitForStatus();
        // Cleared after cam1 connects, so cam2, added next, gets no frames and stays offline.
        System.clearProperty("camera.frames");
        IpcamClientActivityTest.add(client, "cam2", "DID2");
        IpcamClientActivityTest.waitForStatus();

        // The tabs opened afterwards ask for the statuses ("other") and show them.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.piclistview);
        waitForCounts(list);
        // Gives delayed status updates a second of looper time to reach the rows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Online Device is in offline", text(row(list, 0), R.id.video_item_status) + " " + text(row(list, 1), R.id.video_item_status));
        ListView pictures = Robolectric.buildActivity(PictureActivity.class).setup().get().findViewById(R.id.piclistview);
        shadowOf(getMainLooper()).idle();
        assertEquals("Online Device is in offline", text(row(pictures, 0), R.id.video_item_status) + " " + text(row(pictures, 1), R.id.video_item_status));

        // In the default phone mode a tap opens the local recordings list, whatever the camera's
        // status.
        list.performItemClick(null, 0, 0);
        Intent local = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalVideoListActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("DID1", local.getStringExtra("cameraid"));

        // Switching to remote mode makes a tap depend on the camera being online.
        activity.findViewById(R.id.picture_remote).performClick();
        list.performItemClick(null, 1, 1);
        // cam2 is offline, so nothing opens and a toast explains why.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.remote_video_offline), ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 0, 0);
        Intent tf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayBackTFActivity.class.getName(), tf.getComponent().getClassName());
        assertEquals("DID1", tf.getStringExtra("cameraid"));
        PlayBackTFActivity playback = Robolectric.buildActivity(PlayBackTFActivity.class, tf).setup().get();
        ExpandableListView files = playback.findViewById(R.id.listview);
        // Waits for the TF-card listing to arrive from the camera.
        PlayBackTFActivityTest.waitFor(() -> files.getExpandableListAdapter().getGroupCount() == 1);
        // Its local pictures button opens that camera's pictures under its name.
        playback.findViewById(R.id.button_tf).performClick();
        Intent own = shadowOf(playback).getNextStartedActivity();
        assertEquals("DID1 cam1", own.getStringExtra("cameraid") + " " + own.getStringExtra("camera_name"));
    }

    @Test
    public void localVideoListGroupsByDateNewestFirstAndOpensGrid() throws Exception {
        framed("DID1", "VID_20240101_100000.avi", 2, jpeg(Color.RED), "2024-01-01 10:00:00");
        // Two recordings on the second day plus one on the first, so the list has two date groups.
        String b = framed("DID1", "VID_20240102_080000.avi", 2, jpeg(Color.RED), "2024-01-02 08:00:00");
        String c = framed("DID1", "VID_20240102_090000.avi", 2, jpeg(Color.RED), "2024-01-02 09:00:00");
        Intent start = new Intent(ctx, LocalVideoListActivity.class).putExtra("cameraid", "DID1").putExtra("camera_name", "cam1");
        Activity activity = Robolectric.buildActivity(LocalVideoListActivity.class, start).setup().get();
        ListView list = activity.findViewById(R.id.localpic_listview);

        assertEquals(2, list.getAdapter().getCount());
        View day2 = row(list, 0);
        assertEquals("20240102", text(day2, R.id.localvideo_item_date));
        // The newer day comes first and counts both of its recordings.
        assertEquals("2", text(day2, R.id.localvideo_item_sum));
        assertNotNull(((ImageView) day2.findViewById(R.id.localvideo_item_img)).getDrawable());
        assertEquals("20240101", text(row(list, 1), R.id.localvideo_item_date));

        list.performItemClick(null, 0, 0);
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalVideoGridActivity.class.getName(), grid.getComponent().getClassName());
        // The grid gets the day's paths newest first: 09:00 before 08:00.
        assertEquals(Arrays.asList(c, b), grid.getStringArrayListExtra("list"));
        assertEquals("20240102", grid.getStringExtra("date"));
        assertEquals("cam1", grid.getStringExtra("camera_name"));
    }

    @Test
    public void localVideoListShowsRecordingsMadeAfterItOpenedEmpty() throws Exception {
        Intent start = new Intent(ctx, LocalVideoListActivity.class).putExtra("cameraid", "DID1").putExtra("camera_name", "cam1");
        ActivityController<LocalVideoListActivity> c = Robolectric.buildActivity(LocalVideoListActivity.class, start).setup();
        ListView list = c.get().findViewById(R.id.localpic_listview);
        // With no recordings yet, the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
        framed("DID1", "VID_20240101_100000.avi", 2, jpeg(Color.RED), "2024-01-01 10:00:00");
        // A full stop/restart/resume cycle, so that returning to the screen reloads the rows added
        // while it was away.
        c.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The tab closed while it counts: the count runs to its end, no crash. */
    @Test
    public void videosTabClosedWhileCounting() throws Exception {
        framed("DID1", "VID_20240102_100000.avi", 2, jpeg(Color.RED), "2024-01-02 10:00:00");
        // Exceptions on other threads go to the default handler and are captured here; the
        // original handler is restored in finally.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class);
            CameraParamsBean cam1;
            synchronized (c.get()) { // the count waits on the activity's lock until the tab is closed
                // Item 0 is cam1's bean, whose sum the counting thread sets even after the
                // activity is destroyed.
                cam1 = (CameraParamsBean) ((ListView) c.setup().get().findViewById(R.id.piclistview)).getAdapter().getItem(0);
                c.destroy();
            }
            // Stops waiting on the first crash or once the count reaches 1.
            PlayBackTFActivityTest.waitFor(() -> crash[0] != null || cam1.getSum() == 1);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    @Test
    public void gridPlaysAVideo() {
        // The file does not need to exist: only its path is passed on.
        String path = new File(dir, "VID_20240102_090000.mp4").getPath();
        Intent start = new Intent(ctx, LocalVideoGridActivity.class).putExtra("did", "DID1").putExtra("date", "20240102")
                .putExtra("camera_name", "cam1").putExtra("list", new ArrayList<>(Arrays.asList(path)));
        Activity activity = Robolectric.buildActivity(LocalVideoGridActivity.class, start).setup().get();
        // A leftover seek position that the grid's tap must reset.
        VideoPlayer.SEEK_TO = 3000;
        ((android.widget.GridView) activity.findViewById(R.id.localvideo_gridview)).performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra(VideoPlayer.EXTRA_FILE));
        // The tap resets the static seek to 0.
        assertEquals(0, VideoPlayer.SEEK_TO);
    }

    @Test
    public void picturesTabCountsAndPictureListShowsAPicture() throws Exception {
        File pic = new File(dir, "IMG_20240102_100000.jpg");
        Files.write(pic.toPath(), jpeg(Color.GREEN));
        db.createVideoOrPic("DID1", pic.getPath(), DatabaseUtil.TYPE_PICTURE, "2024-01-02 10:00:00");
        // A picture row with no file, which must not be counted.
        db.createVideoOrPic("DID1", new File(dir, "IMG_gone.jpg").getPath(), DatabaseUtil.TYPE_PICTURE, "2024-01-03 10:00:00");
        PictureActivity tab = Robolectric.buildActivity(PictureActivity.class).setup().get();
        ListView cams = tab.findViewById(R.id.piclistview);
        waitForCounts(cams);
        assertEquals("1", text(row(cams, 0), R.id.video_item_sum));
        // cam2 has no pictures, so it reads 0 once counting ends.
        assertEquals("0", text(row(cams, 1), R.id.video_item_sum));
        assertTrue(Color.green(thumbPixel(row(cams, 0), R.id.video_item_img)) > 200);

        cams.performItemClick(null, 0, 0);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(LocalPictureListActivity.class.getName(), open.getComponent().getClassName());
        Activity pictures = Robolectric.buildActivity(LocalPictureListActivity.class, open).setup().get();
        // The picture list's header shows the camera name.
        assertEquals("cam1", ((TextView) pictures.findViewById(R.id.tv_camera_setting)).getText().toString());
        ListView list = pictures.findViewById(R.id.localpic_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The "no picture" message stays hidden when at least one picture is listed.
        assertEquals(View.GONE, pictures.findViewById(R.id.localpic_tv_nopic).getVisibility());

        list.performItemClick(null, 0, 0);
        Intent show = shadowOf(pictures).getNextStartedActivity();
        assertEquals(pic.getPath(), show.getStringExtra(ImageActivity.EXTRA_FILE1));
        Activity viewer = Robolectric.buildActivity(ImageActivity.class, show).setup().get();
        // The viewer keeps running and decodes the image into its ImageView.
        assertFalse(viewer.isFinishing());
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageView1)).getDrawable());
    }
}
