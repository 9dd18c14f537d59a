/*
 * Robolectric tests that drive the file tab into the gallery and the image viewer and video player
 * it opens, using real media files written to the app's external cache. setUp grants storage
 * permissions, clears FileProvider's static root cache and creates the folder. Each test then
 * opens the gallery through open, which waits for the scan to end and lays out the grid so its row
 * views exist. menu, tap and confirm act through the toolbar, the grid and the latest dialog, then
 * idle the main looper so posted work runs before the asserts.
 */
package com.dortenex.wifivideoscope;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.helper.Videos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** File tab -> Gallery, and the image viewer / video player it opens (issue 5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Fixed base time in milliseconds; fixture files get lastModified at one-minute steps from it,
     * so the expected order is known.
     */
    private static final long T = 1_700_000_000_000L;
    /**
     * The content URI prefix FileProvider gives files of the gallery folder; share intents are
     * compared against it.
     */
    private static final String PROVIDER = "content://com.dortenex.wifivideoscope.my.package.name.provider/media/Menards/1020/";
    private File dir;

    @Before
    public void setUp() {
        // Without these grants the gallery's storage reads would be refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // FileProvider caches its roots statically; an earlier test's cache dir would be named otherwise
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The folder the gallery scans. mkdirs may find it already there, and its result is not
        // checked.
        dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Menards/1020");
        dir.mkdirs();
    }



    private static void idle() {
        // Runs what is posted to the main looper, including tasks delayed by up to 100 ms of the
        // paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Gallery open(int button) throws Exception {
        return open(button, false);
    }

    /** File tab -> its 1020 (p2pcam) or 1021 (ipcam) button -> Gallery (left and returned to at once when leaveAndReturn); waits for the scan thread to finish. */
    private Gallery open(int button, boolean leaveAndReturn) throws Exception {
        Filemanager files = Robolectric.buildActivity(Filemanager.class).setup().get();
        files.findViewById(button).performClick();
        ActivityController<Gallery> c = Robolectric.buildActivity(Gallery.class, shadowOf(files).getNextStartedActivity());
        // With leaveAndReturn the activity goes out to stopped and back, so onRestart, onStart and
        // onResume run a second time after the first resume.
        Gallery g = (leaveAndReturn ? c.create().start().resume().pause().stop().restart().start().resume() : c.setup()).get();
        View pb = g.findViewById(R.id.pbGallery);
        // Polls at most 300 times with 20 ms sleeps, about 6 s, while the progress bar shows. The
        // background scan thread runs, and idle() delivers its posts. If the bar never hides, the
        // loop just ends and the asserts fail later.
        for (int i = 0; i < 300 && pb.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        GridView grid = g.findViewById(R.id.gridGallery);
        // GridView makes child views only after measure and layout. At 480 by 2000 pixels the rows
        // these tests read through getChildAt get views.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return g;
    }

    /**
     * Runs the item's action as if it were picked from the toolbar, without opening the overflow
     * menu.
     */
    private static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void tap(Gallery g, int position) {
        GridView grid = g.findViewById(R.id.gridGallery);
        // Calls the grid's item click listener with the laid-out child, so that position must
        // already have a view.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        idle();
    }

    /**
     * Acts on the newest dialog shown; it must be an androidx AlertDialog or the cast fails.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static Intent shared(Activity a) {
        // Sharing goes through a chooser; the actual send intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listsNewestFirstWithThumbnailsAndTitleOfFolder() throws Exception {
        File img = TestMedia.jpeg(dir, "IMG_1.jpg", T);
        File vid = TestMedia.mp4(dir, "VID_2.mp4", T + 60_000);
        // An empty file that the retriever reports as 0 ms long. It and photo.jpg are left out, so
        // only two of the four files are listed.
        File empty = new File(dir, "VID_3.mp4");
        empty.createNewFile();
        empty.setLastModified(T + 120_000);
        // Robolectric's retriever knows no metadata unless it is added, so this gives the empty
        // file a duration of "0".
        ShadowMediaMetadataRetriever.addMetadata(empty.getAbsolutePath(), METADATA_KEY_DURATION, "0");
        TestMedia.jpeg(dir, "photo.jpg", T + 180_000);
        Gallery g = open(R.id.p2pcam);
        GridView grid = g.findViewById(R.id.gridGallery);
        // Newest first: VID_2 at T plus 60 s comes before IMG_1 at T.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(vid, ((Videos) grid.getAdapter().getItem(0)).getFile());
        assertEquals(img, ((Videos) grid.getAdapter().getItem(1)).getFile());
        // A video's label is its duration as mm:ss. An image's label is its size in KB with one
        // decimal, so 2048 bytes would read "2.0 KB".
        assertEquals("00:03", ((TextView) grid.getChildAt(0).findViewById(R.id.txtAdaSize)).getText().toString());
        assertEquals(String.format("%.1f KB", img.length() / 1024f), ((TextView) grid.getChildAt(1).findViewById(R.id.txtAdaSize)).getText().toString());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imgPlay).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.imgPlay).getVisibility());
        for (String thumb : new String[]{"VID_2", "IMG_1"}) {
            // Thumbnails go under .thumbnails, named by the file name without its extension. Their
            // first four bytes must be the PNG signature.
            byte[] png = Files.readAllBytes(new File(dir, ".thumbnails/" + thumb).toPath());
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        }
        // An image item's URI points at its thumbnail, not at the image file.
        assertEquals(Uri.fromFile(new File(dir, ".thumbnails/IMG_1")), ((Videos) grid.getAdapter().getItem(1)).getFileUri());
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.imgAda)).getDrawable());
        assertEquals("WiFi Camera 1020", ((Toolbar) g.findViewById(R.id.toolbar)).getTitle().toString());
        // The second button opens a gallery with its own toolbar title.
        Gallery other = open(R.id.ipcam);
        assertEquals("WiFi Camera 1021", ((Toolbar) other.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void filesOfTheSameTimesListedOnceAfterLeavingAndReturning() throws Exception {
        // i % 3 spreads the 40 images over three times: 14 at T (i = 0, 3, ..., 39), 13 at T plus
        // 1 min and 13 at T plus 2 min.
        for (int i = 0; i < 40; i++) TestMedia.jpeg(dir, String.format("IMG_%02d.jpg", i), T + i % 3 * 60_000);
        Gallery g = open(R.id.p2pcam, true);
        // Gives any scan started again by the return time to finish before the count is checked.
        Thread.sleep(500);
        idle();
        GridView grid = g.findViewById(R.id.gridGallery);
        assertEquals(40, grid.getAdapter().getCount());
        Set<File> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            File f = ((Videos) grid.getAdapter().getItem(i)).getFile();
            // Set.add returns false for a repeat, so each file must appear exactly once.
            assertTrue(seen.add(f));
            // Newest first: positions 0 to 12 hold the +2 min files, 13 to 25 the +1 min files,
            // and 26 to 39 the 14 at T.
            assertEquals(T + (i < 13 ? 2 : i < 26 ? 1 : 0) * 60_000, f.lastModified());
        }
    }

    @Test
    public void editSelectShareSelectAllAndDeleteAfterConfirming() throws Exception {
        File older = TestMedia.jpeg(dir, "IMG_1.jpg", T);
        File newer = TestMedia.jpeg(dir, "IMG_2.jpg", T + 60_000);
        Gallery g = open(R.id.p2pcam);
        // In edit mode a tap selects an item instead of opening it.
        menu(g, R.id.menu_edit);
        // With nothing selected, share and delete each only show a toast; no dialog appears, hence
        // two toasts and a null dialog.
        menu(g, R.id.menu_sendall);
        assertEquals("Please make selection", ShadowToast.getTextOfLatestToast());
        menu(g, R.id.menu_delete);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Position 0 is IMG_2, the newer file, so the share carries only its provider URI.
        tap(g, 0);
        menu(g, R.id.menu_sendall);
        Intent send = shared(g);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Collections.singletonList(Uri.parse(PROVIDER + "IMG_2.jpg")), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Select all, then delete twice: the negative button keeps both files, and the positive
        // one deletes them and empties the grid.
        menu(g, R.id.menu_selectalliv);
        menu(g, R.id.menu_delete);
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(older.exists() && newer.exists());
        menu(g, R.id.menu_delete);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertFalse(older.exists() || newer.exists());
        assertEquals(0, ((GridView) g.findViewById(R.id.gridGallery)).getAdapter().getCount());
    }

    @Test
    public void imageOpensViewerThatSharesAndDeletesAfterConfirming() throws Exception {
        File img = TestMedia.jpeg(dir, "IMG_1.jpg", T);
        Gallery g = open(R.id.p2pcam);
        tap(g, 0);
        // Outside edit mode, tapping an image starts ImageActivity with that file.
        Intent open = shadowOf(g).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        idle();
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageView1)).getDrawable());
        assertEquals("IMG_1.jpg", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString());
        menu(viewer, R.id.share);
        Intent send = shared(viewer);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse(PROVIDER + "IMG_1.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(viewer, R.id.deleteb);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertFalse(img.exists());
        // Deleting from the viewer also finishes it.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoOpensPlayerThatPlaysSeeksSharesAndDeletes() throws Exception {
        File vid = TestMedia.mp4(dir, "VID_1.mp4", T);
        Gallery g = open(R.id.p2pcam);
        tap(g, 0);
        Intent open = shadowOf(g).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), open.getComponent().getClassName());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, open).setup().get();
        idle();
        VideoView video = player.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        // The player was handed the video's file URI.
        assertEquals(Uri.fromFile(vid).toString(), shadow.getVideoURIString());

        // The media player reports "prepared" as Android's would; VideoView then attaches its controller
        MediaController controller = ReflectionHelpers.getField(player, "mediaController");
        // Robolectric's media player never prepares on its own. The controller is attached by
        // hand, then VideoView's own prepared listener and the player's are called, so the
        // controller shows.
        controller.setMediaPlayer(video);
        MediaPlayer mp = new MediaPlayer();
        ReflectionHelpers.<MediaPlayer.OnPreparedListener>getField(video, "mPreparedListener").onPrepared(mp);
        shadow.getOnPreparedListener().onPrepared(mp);
        assertTrue(controller.isShowing());
        // Clicks the platform's play/pause control, found by its system id "pause"; the shadow
        // then reports the START state.
        controller.findViewById(android.content.res.Resources.getSystem().getIdentifier("pause", "id", "android")).performClick();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // A 300 px drag to the right seeks to 5000 ms; the same drag to the left brings it back to
        // 0.
        swipe(video, 50, 350);
        assertEquals(5000, video.getCurrentPosition());
        swipe(video, 350, 50);
        assertEquals(0, video.getCurrentPosition());

        menu(player, R.id.share);
        Intent send = shared(player);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse(PROVIDER + "VID_1.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(player, R.id.deleteb);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertFalse(vid.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerWithoutAFileCloses() {
        // With no file in the intent, the player finishes already during onCreate.
        ActivityController<VideoPlayer> c = Robolectric.buildActivity(VideoPlayer.class).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, one move halfway, then up, 20 ms apart at y 100; only x changes, so the gesture is
        // purely horizontal.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
