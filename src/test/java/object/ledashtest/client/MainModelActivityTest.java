/*
 * Robolectric tests of MainModelActivity, the screen for one camera. It connects to the device
 * stored on the application and shows its status. setUp creates BridgeService and sets device
 * MODEL-1 with user admin and an empty password. serveCamera points camera.frames at a new
 * temporary folder holding one JPEG so that the connection succeeds, and tearDown clears the
 * property. states polls the status text while draining the main looper and records each distinct
 * change. afterCountdown waits out the mode dialog until an activity is started. The tests cover
 * status sequences, the three buttons before and after going online, the Back key timing and the
 * Menu exit dialog.
 */
package object.ledashtest.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.PlayActivity;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import object.p2pipcam.system.MyAplication;

@RunWith(RobolectricTestRunner.class)
public class MainModelActivityTest {
    /**
     * Cast once. The device fields are set on it before each test builds its activity.
     */
    private final MyAplication app = (MyAplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.buildService(BridgeService.class).create();
        // Set before any activity is built in a test. No test calls serveCamera for this id unless
        // it wants the camera online.
        app.setDeviceId_2("MODEL-1");
        app.setDeviceName("admin");
        app.setDevicePass("");
    }

    @After
    public void tearDown() {
        // camera.frames is JVM-wide. If it were left set, the next test's camera would come online
        // too.
        System.clearProperty("camera.frames");
    }

    /** A camera the stand-in serves: a folder holding one JPEG. */
    private static void serveCamera() throws Exception {
        // A new temporary directory on every call, so no frames from another test are present.
        File dir = Files.createTempDirectory("frames").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("camera.frames", dir.getPath());
    }

    /** The status texts shown, in order, until the last one comes (or 3 s pass). */
    private static List<String> states(MainModelActivity a, String last) throws Exception {
        TextView state = a.findViewById(R.id.textview_showstate);
        List<String> seen = new ArrayList<>();
        // 300 rounds of 10 ms give the 3 s cap. The loop ends early as soon as the text equals
        // last.
        for (int i = 0; i < 300 && !last.equals(state.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            String text = state.getText().toString();
            // Empty texts and repeats of the previous entry are skipped. For example, Connecting,
            // Connecting, Initializing is recorded as Connecting, Initializing.
            if (!text.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text))) seen.add(text);
        }
        return seen;
    }

    /** Waits through the countdown dialog (about 13 s) until a screen is started. */
    private static Intent afterCountdown(MainModelActivity a) throws Exception {
        Intent next = null;
        // 200 rounds of 100 ms allow about 20 s, enough for the roughly 13 s countdown. null is
        // returned if nothing starts in that time.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            // Reading the next started activity removes it from the queue, so later checks see
            // only newer starts.
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void servedCameraShowsConnectingThenOnline() throws Exception {
        serveCamera();
        MainModelActivity a = Robolectric.buildActivity(MainModelActivity.class).setup().get();
        // A served camera passes through exactly these three status texts, in this order.
        assertEquals(Arrays.asList("Connecting", "Initializing", "Online"), states(a, "Online"));
        assertEquals(View.GONE, a.findViewById(R.id.main_model_progressBar1).getVisibility());
    }

    @Test
    public void cameraNotServedShowsOffline() throws Exception {
        MainModelActivity a = Robolectric.buildActivity(MainModelActivity.class).setup().get();
        List<String> seen = states(a, "Device is in offline");
        // Only the final text is asserted. Whatever is shown before it is not checked.
        assertEquals("Device is in offline", seen.get(seen.size() - 1));
        assertEquals(View.GONE, a.findViewById(R.id.main_model_progressBar1).getVisibility());
    }

    @Test
    public void buttonsAskToReconnectBeforeOnline() {
        MainModelActivity a = Robolectric.buildActivity(MainModelActivity.class).setup().get();
        for (int id : new int[]{R.id.other_main_button1, R.id.other_main_button2, R.id.other_main_button3}) {
            // Reset so that each button's toast is checked on its own rather than one left over
            // from the previous button.
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals("Camera is not connected, please reconnect", ShadowToast.getTextOfLatestToast());
        }
        // Before the camera is online, no button starts a screen or shows a dialog.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlineButtonsOpenTheirScreensThroughTheCountdown() throws Exception {
        serveCamera();
        MainModelActivity a = Robolectric.buildActivity(MainModelActivity.class).setup().get();
        // Waits until Online. The buttons below behave differently before that, as the previous
        // test shows.
        states(a, "Online");
        a.findViewById(R.id.other_main_button3).performClick();
        // The settings button opens SettingActivity at once, without the countdown dialog.
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.other_main_button1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first button shows a dialog whose title starts with Preview. Once the countdown
        // ends, PlayActivity starts and the dialog is closed.
        assertTrue(((TextView) dialog.findViewById(R.id.model_dialog_tital)).getText().toString().startsWith("Preview"));
        assertEquals(PlayActivity.class.getName(), afterCountdown(a).getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // the chosen mode is kept: the next tap opens the live view at once
        a.findViewById(R.id.other_main_button1).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.other_main_button2).performClick();
        // The second button also goes through the countdown before PlayBackTFActivity starts, and
        // the label changes to Playback.
        assertEquals(PlayBackTFActivity.class.getName(), afterCountdown(a).getComponent().getClassName());
        assertEquals("Playback", ((TextView) a.findViewById(R.id.textview_showid)).getText().toString());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesEvenAfterASlowPair() throws Exception {
        MainModelActivity a = Robolectric.buildActivity(MainModelActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // 4.1 s is past the three-second window, so the second Back counts as a first press again.
        // Only the third, sent at once, moves the task back.
        Thread.sleep(4100);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(shadowOf(a).isTaskMovedToBack());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void menuAsksToExit() {
        MainModelActivity a = Robolectric.buildActivity(MainModelActivity.class).setup().get();
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit WiFi Video Scope", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming the exit dialog finishes the activity. idle runs the click's posted work
        // first.
        assertTrue(a.isFinishing());
    }
}
