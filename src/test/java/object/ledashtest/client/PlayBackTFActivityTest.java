/*
 * Exercises the TF-card playback screen under Robolectric. Setup writes three recordings into a
 * temporary folder and points the system property camera.tfcard at it, so that
 * NativeCaller.PPPPGetSDCardRecordFileList answers with those names. It then creates
 * BridgeService, opens the activity and waits until the adapter has grouped the files by date. The
 * helpers openSearch and pick drive the time-search popup, and the tests check the grouping, the
 * ten-minute search, its refusals and the exit dialog. Answers arrive on background threads, so
 * each step that depends on them idles the main looper.
 */
package object.ledashtest.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.adapter.PlaybackTFAdapter;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
public class PlayBackTFActivityTest {
    /**
     * The rule makes a new folder for each test and deletes it afterwards, so every test starts
     * from the same three-file card.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayBackTFActivity activity;
    private PlaybackTFAdapter adapter;

    /** The camera's card holds two recordings of 7 March 2015 and one of 8 March. */
    @Before
    public void openWithCard() throws Exception {
        File card = tmp.newFolder("tf");
        for (String n : new String[] {"tf_20150307_140530.avi", "tf_20150307_141210.avi", "tf_20150308_090000.avi"}) {
            // Each file is 2048 zero bytes; only the names matter to the screen, because they
            // carry the date and time it groups and searches by.
            Files.write(new File(card, n).toPath(), new byte[2048]);
        }
        // This must be set before the activity asks for the list, because NativeCaller reads the
        // property each time the list is requested.
        System.setProperty("camera.tfcard", card.getPath());
        SystemValue.nowDID = "TFCAM-000001";
        // NativeCaller's answer threads wait until a BridgeService has registered as callback
        // context, so without this service the file list would never arrive.
        Robolectric.buildService(BridgeService.class).create();
        activity = Robolectric.buildActivity(PlayBackTFActivity.class).setup().get();
        adapter = (PlaybackTFAdapter) ((ExpandableListView) activity.findViewById(R.id.listview)).getExpandableListAdapter();
        // Two groups are expected: 7 March with two files and 8 March with one.
        waitFor(() -> adapter.getGroupCount() == 2);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 10 ms each, about three seconds, and runs queued main-looper
        // tasks each round because the callbacks post their results there.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // A last idle and assertion make the test fail if the condition never held within the
        // limit.
        shadowOf(getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Clicks the screen's search button and returns the time popup. */
    static View openSearch(android.app.Activity a) {
        a.findViewById(R.id.select_shuju).performClick();
        // The popup is read as the latest popup window the application has seen, so this must
        // directly follow the click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks year, month, day (both rows), then hour and minute of the start and of the end. */
    @SuppressWarnings("unchecked")
    static void pick(View popup, String y, String m, String d, String h1, String m1, String h2, String m2) {
        int[] ids = {R.id.button_year1, R.id.button_year2, R.id.button_mounth1, R.id.button_mouths2, R.id.button_day1,
                R.id.button_day2, R.id.button_hour1, R.id.button_minute1, R.id.button_hour2, R.id.button_minute2};
        // This is parallel to ids: year, month and day go into both rows unchanged, while the
        // start takes h1:m1 and the end h2:m2.
        String[] values = {y, y, m, m, d, d, h1, m1, h2, m2};
        // Robolectric's Spinner calls the listener on every setSelection, so the mirrored spinners
        // would call each other for ever; the real one calls it only on a change.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        for (int i = 0; i < ids.length; i++) {
            Spinner s = popup.findViewById(ids[i]);
            // getPosition matches labels by equality, so values must be written exactly as the
            // adapter lists them, for example "03" rather than "3".
            s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(values[i]));
        }
        shadowOf(getMainLooper()).idle();
        // The property is cleared only after idle has run the queued selection callbacks, so other
        // code keeps the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void listsTheCardsRecordingsGroupedByDateWithCounts() {
        // Each group yields its date and count as strings; the two 7 March files give
        // {"2015-03-07", "2"}.
        assertArrayEquals(new String[] {"2015-03-07", "2"}, adapter.getGroupTitleAndSum(0));
        assertArrayEquals(new String[] {"2015-03-08", "1"}, adapter.getGroupTitleAndSum(1));
    }

    @Test
    public void searchWithinTenMinutesListsTheMatchesAndAllGoesBack() {
        View popup = openSearch(activity);
        // The span 14:01 to 14:11 is exactly ten minutes; 14:05:30 falls inside and 14:12:10 falls
        // after the end, so there is one match.
        pick(popup, "2015", "03", "07", "14", "01", "14", "11");
        popup.findViewById(R.id.button_ok).performClick();
        shadowOf(getMainLooper()).idle();
        ListView found = activity.findViewById(R.id.listview_select);
        assertEquals(View.VISIBLE, found.getVisibility());
        // A successful search swaps the grouped list for the flat result list.
        assertEquals(View.GONE, activity.findViewById(R.id.listview).getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        TextView name = found.getAdapter().getView(0, null, found).findViewById(R.id.file_name);
        assertEquals("tf_20150307_140530.avi", name.getText().toString());

        // The all button in a freshly opened popup brings the grouped list back and hides the
        // results.
        openSearch(activity).findViewById(R.id.button_all).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test
    public void noMatchOrASpanOverTenMinutesIsRefused() {
        View popup = openSearch(activity);
        // No recording falls in 14:20 to 14:25, so only the no_data toast appears.
        pick(popup, "2015", "03", "07", "14", "20", "14", "25");
        popup.findViewById(R.id.button_ok).performClick();
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        // Within the limit, the span message must not have appeared at all.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.serch_time_one)));

        // The same popup is reused; 14:01 to 14:30 spans 29 minutes, over ten, so the
        // serch_time_one toast shows even though one file matches, and the grouped list stays.
        pick(popup, "2015", "03", "07", "14", "01", "14", "30");
        popup.findViewById(R.id.button_ok).performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.serch_time_one)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void backAndMenuAskToExitAndOkCloses() {
        // Menu and back both open the exit dialog; the first one is dismissed so the back dialog
        // becomes the latest.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The screen stays open until the dialog is confirmed.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Confirming also broadcasts an intent with action "finish".
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "finish".equals(i.getAction())));
    }
}
