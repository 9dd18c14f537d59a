/*
 * Robolectric tests for the Folder gallery and the image and video viewers it opens. setUp makes
 * AsyncTasks run inline and clears FileProvider's cached roots. It then creates Menards/1020 under
 * the external cache dir, where the tests write media through TestMedia. open() starts Folder,
 * drains the main looper, and measures and lays out the grid so cells exist for getChildAt. The
 * tests check ordering, edit-mode deletion, the empty case, and that a tap opens ImageActivity or
 * Videoactivity. assertShares checks the share and back buttons on either viewer.
 */
package com.video.streamingrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private File dir;

    @Before
    public void setUp() {
        // Background loads then run on the calling thread, so the list is complete when the
        // activity is set up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots in a static cache that would still name an earlier test's folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // This path matches the one in the FileProvider URI that assertShares expects.
        dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Menards/1020");
        dir.mkdirs();
    }



    private Folder open() {
        Folder folder = Robolectric.buildActivity(Folder.class,
                new Intent(RuntimeEnvironment.getApplication(), Folder.class).putExtra(Folder.EXTRA_CAM, "")).setup().get();
        // Delivers messages that loading posted to the main thread, such as adapter updates and
        // the empty-folder toast.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = folder.findViewById(R.id.loaded_act_listview);
        // A GridView creates child views only after measure and layout; without these steps
        // getChildAt returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return folder;
    }

    private View cell(Folder folder, int i) {
        return ((GridView) folder.findViewById(R.id.loaded_act_listview)).getChildAt(i);
    }

    private String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void listsImagesFirstThenVideosEachByDate() throws Exception {
        // A fixed base time in epoch milliseconds, so the expected labels can be computed from the
        // same Date.
        long t = 1_700_000_000_000L;
        TestMedia.mp4(dir, "VID_1.mp4", t);
        TestMedia.jpeg(dir, "IMG_new.jpg", t + 120_000);
        TestMedia.jpeg(dir, "IMG_old.jpg", t + 60_000);
        // A non-media file, which must be left out of the three cells counted below.
        new File(dir, "notes.txt").createNewFile();
        Folder folder = open();
        GridView grid = folder.findViewById(R.id.loaded_act_listview);
        assertEquals(3, grid.getChildCount());
        // Images come before the video, and among images the older one (t+60 s) comes before the
        // newer (t+120 s).
        assertEquals(FolderViewAdapter.getTime(new Date(t + 60_000)), text(cell(folder, 0), R.id.file_name));
        assertEquals(FolderViewAdapter.getTime(new Date(t + 120_000)), text(cell(folder, 1), R.id.file_name));
        // For a video, the size field holds an mm:ss duration rather than a byte size.
        assertEquals("00:03", text(cell(folder, 2), R.id.file_size));
        // Only video cells show the play overlay.
        assertEquals(View.VISIBLE, cell(folder, 2).findViewById(R.id.loaded_play_imageView2).getVisibility());
        assertEquals(View.GONE, cell(folder, 0).findViewById(R.id.loaded_play_imageView2).getVisibility());
        // the video's thumbnail is cached, and the next visit does not list it as another video
        assertTrue(new File(dir, ".thumbnails/VID_1.mp4.png").isFile());
        // A second visit still counts three, so the cached .thumbnails PNG is not listed as media.
        assertEquals(3, ((GridView) open().findViewById(R.id.loaded_act_listview)).getAdapter().getCount());
    }

    @Test
    public void listsManyFilesSavedInTheSameSeconds() throws Exception {
        long t = 1_700_000_000_000L;
        for (int i = 0; i < 48; i++) {
            File f = new File(dir, "IMG_" + i + ".jpg");
            f.createNewFile();
            // Times cycle through t, t+1 s and t+2 s, so 16 files share each timestamp; all 48
            // must still be listed, with the t group first.
            f.setLastModified(t + i % 3 * 1000);
        }
        Folder folder = open();
        assertEquals(48, ((GridView) folder.findViewById(R.id.loaded_act_listview)).getAdapter().getCount());
        assertEquals(FolderViewAdapter.getTime(new Date(t)), text(cell(folder, 0), R.id.file_name));
    }

    @Test
    public void editSelectAndDeleteAfterConfirming() throws Exception {
        File keep = TestMedia.jpeg(dir, "IMG_1.jpg", 1_700_000_000_000L);
        File gone = TestMedia.jpeg(dir, "IMG_2.jpg", 1_700_000_060_000L);
        Folder folder = open();
        TextView edit = folder.findViewById(R.id.edit);
        // The first tap on edit switches to selection mode, and the label becomes "Done".
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        // In edit mode a tap on a cell selects it instead of opening a viewer; the last assert
        // checks that nothing was started.
        cell(folder, 1).findViewById(R.id.img_video_snap).performClick();
        folder.findViewById(R.id.trash).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation must leave the selected file on disk.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gone.exists());
        folder.findViewById(R.id.trash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the confirmed, selected file is removed; the other file and its cell remain.
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(1, ((GridView) folder.findViewById(R.id.loaded_act_listview)).getAdapter().getCount());
        assertEquals(null, shadowOf(folder).getNextStartedActivity());
    }

    @Test
    public void emptyFolderShowsNoFile() {
        Folder folder = open();
        // An empty folder shows a toast and hides the grid.
        assertEquals("No file", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, folder.findViewById(R.id.loaded_act_listview).getVisibility());
    }

    @Test
    public void tapOpensImageViewerOrVideoPlayer() throws Exception {
        File img = TestMedia.jpeg(dir, "IMG_1.jpg", 1_700_000_000_000L);
        File vid = TestMedia.mp4(dir, "VID_1.mp4", 1_700_000_000_000L);
        Folder folder = open();
        // Cell 0 is the image and cell 1 the video, because images are listed first.
        cell(folder, 0).findViewById(R.id.img_video_snap).performClick();
        Intent i = shadowOf(folder).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(img.getAbsolutePath(), i.getStringExtra("filepath"));
        cell(folder, 1).findViewById(R.id.img_video_snap).performClick();
        i = shadowOf(folder).getNextStartedActivity();
        assertEquals(Videoactivity.class.getName(), i.getComponent().getClassName());

        // The player is built from the same intent Folder sent, so this checks that the extras it
        // reads are the ones set.
        Videoactivity player = Robolectric.buildActivity(Videoactivity.class, i).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(vid.getAbsolutePath(), video.getVideoPath());
        // The player starts playback as soon as it is set up.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The player's title is the file's modification time in the adapter's date format.
        assertEquals(FolderViewAdapter.getTime(new Date(1_700_000_000_000L)), ((TextView) player.findViewById(R.id.txt)).getText().toString());
        assertShares(player, "video/*", vid);
        // a tap on an item's name opens the same viewers
        GridView grid = folder.findViewById(R.id.loaded_act_listview);
        // The grid's item click must act like a tap on the thumbnail.
        grid.performItemClick(cell(folder, 0), 0, 0);
        i = shadowOf(folder).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(img.getAbsolutePath(), i.getStringExtra("filepath"));
        grid.performItemClick(cell(folder, 1), 1, 1);
        i = shadowOf(folder).getNextStartedActivity();
        assertEquals(Videoactivity.class.getName(), i.getComponent().getClassName());
        assertEquals(vid.getAbsolutePath(), i.getStringExtra("filepath"));
    }

    @Test
    public void imageActivitySharesAndGoesBack() throws Exception {
        File img = TestMedia.jpeg(dir, "IMG_1.jpg", 1_700_000_000_000L);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("filepath", img.getAbsolutePath()).putExtra("filename", "name")).setup().get();
        assertEquals("name", ((TextView) activity.findViewById(R.id.txt)).getText().toString());
        assertShares(activity, "image/*", img);
    }

    /** share sends a content URI of the app's FileProvider; back closes the viewer without opening another screen. */
    private void assertShares(Activity activity, String type, File file) throws Exception {
        activity.findViewById(R.id.share_btn).performClick();
        // Share starts a chooser; the actual SEND intent is wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The "media" root of the provider covers the external cache dir, so the URI path is
        // Menards/1020 plus the file name.
        assertEquals("content://com.dortenex.wifivideoscope.my.package.name.provider/media/Menards/1020/" + file.getName(), uri.toString());
        activity.findViewById(R.id.back_btn).performClick();
        // Back only finishes the viewer: no other screen is queued.
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
