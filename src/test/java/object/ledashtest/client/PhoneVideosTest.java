/*
 * Robolectric tests of the phone's video lists. RecordVideoActivity reads wificam/video.
 * LoadTfVideoActivity shows wificam/video_load as StartActivity gathers it into the application's
 * play list. folder clears FileProvider's static root cache and writes three small .avi files
 * whose names carry their time, so both screens read the same known set. The lists fill in the
 * background, so tests wait with waitFor; openSearch and pick, which drive the search popup, come
 * from PlayBackTFActivityTest. The tests check newest-first order, the viewer intent a tap sends,
 * filtering by time, and deleting through context-menu ids 2 (one row) and 3 (all, after
 * confirming).
 */
package object.ledashtest.client;

import static object.ledashtest.client.PlayBackTFActivityTest.openSearch;
import static object.ledashtest.client.PlayBackTFActivityTest.pick;
import static object.ledashtest.client.PlayBackTFActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import object.p2pipcam.system.MyAplication;

@RunWith(RobolectricTestRunner.class)
public class PhoneVideosTest {
    /** Oldest first; the names carry the time. */
    private static final String[] NAMES = {"v_20150306_080000.avi", "v_20150307_140530.avi", "v_20150307_141000.avi"};

    private static File folder(String path) throws Exception {
        // FileProvider keeps its roots in a static cache that would still name an earlier test's folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Under the external storage root, which the FileProvider URIs below name as external.
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        for (String n : NAMES) {
            // 16 zero bytes each: only the names are used.
            Files.write(new File(dir, n).toPath(), new byte[16]);
        }
        return dir;
    }

    /** A context-menu choice on a row of the list, as the list hands it over. */
    private static MenuItem item(int id, final int position) {
        // getMenuInfo is overridden so the activity reads the row position from the item, as it
        // would after a real long press on the list.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // No target view. Position and id are both the row index.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    private static void confirm() {
        // The positive button of the latest dialog, which in these tests is the delete-all
        // confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void phoneVideosAreListedNewestFirstAndATapOpensAViewer() throws Exception {
        // The extra notes.txt must not be listed: the count stays at the three videos.
        new File(folder("wificam/video"), "notes.txt").createNewFile();
        RecordVideoActivity a = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        ListView list = a.findViewById(R.id.loaded_act_listview);
        // The adapter is set only when the background scan ends, so its presence means the list is
        // ready.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Row i holds NAMES[2 - i], so the newest name comes first.
            assertEquals(NAMES[2 - i], ((MovieInfo) list.getAdapter().getItem(i)).getDisplayName());
        }
        shadowOf(list).performItemClick(0);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The URI is built from the app's FileProvider authority and its external root, followed
        // by the file's path under that root.
        assertEquals("content://" + a.getPackageName() + ".my.package.name.provider/external/wificam/video/" + NAMES[2],
                viewer.getDataString());
        // The type is set explicitly to video/avi along with the data.
        assertEquals("video/avi", viewer.getType());
    }

    /** Back and return while the folder is still being read: the list comes once it is read. */
    @Test
    public void phoneVideosLeftAndReopenedDuringTheScan() throws Exception {
        folder("wificam/video");
        // A paused executor holds the scan task until runAll. The activity can then go through
        // pause, stop, restart and resume while the scan is still pending.
        PausedExecutorService scan = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(scan);
        ActivityController<RecordVideoActivity> c = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        c.pause().stop().restart().start().resume();
        // The scan runs only after resume. idle then delivers its result, and the list of the
        // resumed activity must still be filled.
        scan.runAll();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((ListView) c.get().findViewById(R.id.loaded_act_listview)).getAdapter().getCount());
    }

    @Test
    public void phoneVideosFilterByTime() throws Exception {
        // a name without the camera's time is left out of any filter
        new File(folder("wificam/video"), "clip.avi").createNewFile();
        RecordVideoActivity a = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        ListView list = a.findViewById(R.id.loaded_act_listview);
        waitFor(() -> list.getAdapter() != null);
        View popup = openSearch(a);
        // With these values picked and confirmed, two of the three videos pass the filter, and
        // clip.avi is left out.
        pick(popup, "2015", "03", "07", "14", "01", "14", "30");
        popup.findViewById(R.id.button_ok).performClick();
        ListView found = a.findViewById(R.id.loaded_act_listview_select);
        // The filtered result appears in its own list, and the full list is hidden.
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(2, found.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void phoneVideosDeleteOneThenAllAfterConfirming() throws Exception {
        File dir = folder("wificam/video");
        RecordVideoActivity a = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        ListView list = a.findViewById(R.id.loaded_act_listview);
        waitFor(() -> list.getAdapter() != null);
        // Id 2 deletes the row at position 0, the newest video.
        a.onContextItemSelected(item(2, 0));
        // The delete runs off the main thread. The success toast marks that it has finished.
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.del_cucess)));
        assertFalse(new File(dir, NAMES[2]).exists());
        assertEquals(2, list.getAdapter().getCount());

        a.onContextItemSelected(item(3, 0));
        // Id 3 only asks first: no file is removed until the dialog is confirmed.
        assertTrue(new File(dir, NAMES[0]).exists());
        confirm();
        // Once every video is gone, the list is hidden and its adapter is empty.
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, dir.list().length);
    }

    /** The downloaded videos as StartActivity gathers them from wificam/video_load. */
    private static LoadTfVideoActivity downloaded() throws Exception {
        // The files must exist before StartActivity runs, because that is when it gathers them.
        folder("wificam/video_load");
        Robolectric.buildActivity(StartActivity.class).setup();
        MyAplication app = (MyAplication) RuntimeEnvironment.getApplication();
        // StartActivity fills the play list in the background, so this waits until all three are
        // in.
        waitFor(() -> app.getPlayList().size() == 3);
        // Built only once the play list is full, with the extra tag set to 1.
        return Robolectric.buildActivity(LoadTfVideoActivity.class, new Intent().putExtra("tag", 1)).setup().get();
    }

    private static List<String> playListNames() {
        List<String> names = new ArrayList<String>();
        // Reads the application's shared play list, which the downloaded screen both shows and
        // changes.
        for (Object m : ((MyAplication) RuntimeEnvironment.getApplication()).getPlayList()) {
            names.add(((MovieInfo) m).getDisplayName());
        }
        return names;
    }

    @Test
    public void downloadedVideosAreListedAndFilterByTime() throws Exception {
        LoadTfVideoActivity a = downloaded();
        ListView list = a.findViewById(R.id.loaded_act_listview);
        assertEquals(3, list.getAdapter().getCount());
        // The play list itself is kept newest first, matching the screen.
        assertEquals(Arrays.asList(NAMES[2], NAMES[1], NAMES[0]), playListNames());
        shadowOf(list).performItemClick(0);
        assertEquals("content://" + a.getPackageName() + ".my.package.name.provider/external/wificam/video_load/" + NAMES[2],
                shadowOf(a).getNextStartedActivity().getDataString());
        View popup = openSearch(a);
        pick(popup, "2015", "03", "07", "14", "01", "14", "30");
        popup.findViewById(R.id.button_ok).performClick();
        assertEquals(2, ((ListView) a.findViewById(R.id.loaded_act_listview_select)).getAdapter().getCount());
    }

    @Test
    public void downloadedVideosDeleteOneThenAll() throws Exception {
        LoadTfVideoActivity a = downloaded();
        MyAplication app = (MyAplication) a.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "wificam/video_load");
        // Position 1 is the middle video. Its file, the play list and the name list all drop it
        // and keep the remaining order.
        a.onContextItemSelected(item(2, 1));
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.del_cucess)));
        assertFalse(new File(dir, NAMES[1]).exists());
        assertEquals(Arrays.asList(NAMES[2], NAMES[0]), playListNames());
        // The name list must stay in step with the play list after a single delete.
        assertEquals(Arrays.asList(NAMES[2], NAMES[0]), app.getListPlayNames());

        a.onContextItemSelected(item(3, 0));
        confirm();
        // After confirming, the play list, the name list and the folder are all emptied.
        waitFor(() -> app.getPlayList().isEmpty());
        assertTrue(app.getListPlayNames().isEmpty());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void videotapeBackCloses() {
        VideotapeActivity a = Robolectric.buildActivity(VideotapeActivity.class).setup().get();
        // The back view finishes the screen.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
