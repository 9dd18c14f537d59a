/*
 * Robolectric tests of the camera list tab. Each test creates BridgeService, stores one camera
 * named Door (DID-1, admin, pw), builds IpcamClientActivity, and checks the status text of each
 * row, the status broadcast, the long-press menus and what a tap starts. The camera.frames system
 * property decides whether a camera comes online: it names a folder that holds a JPEG. The
 * camera.alarms property lists the alarms an online camera raises. Status arrives from background
 * threads, so every check first sleeps and then drains the main looper through waitForStatus.
 */
package object.ledashtest.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import object.p2pipcam.system.MyAplication;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DatabaseUtil;

/** Issue 7: camera status through the stand-in, tap and long press, and the alarm list. */
@RunWith(RobolectricTestRunner.class)
public class IpcamClientActivityTest {
    /**
     * Robolectric's application for this test. The activities store the chosen device on it, which
     * is why it is cast to MyAplication in the checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with BridgeService created and with Door as row
     * 0 of the list.
     */
    @Before
    public void setUp() {
        Robolectric.buildService(BridgeService.class).create();
        // The camera is written straight to the database before any activity is built, so the list
        // shows it on first load. The tap test later reads its id, user and password back from the
        // application.
        DatabaseUtil db = new DatabaseUtil(app).open();
        db.createCamera("Door", "DID-1", "admin", "pw");
        db.close();
    }

    /**
     * Both properties are JVM-wide. Clearing them stops one test's served camera or alarm list
     * from reaching the next test.
     */
    @After
    public void tearDown() {
        System.clearProperty("camera.frames");
        System.clearProperty("camera.alarms");
    }

    /** A camera the stand-in serves: a folder holding one JPEG. */
    private void serveCamera() throws Exception {
        File frames = new File(app.getCacheDir(), "frames");
        frames.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(frames, "a.jpg"))) {
            // A small but valid 8 by 8 JPEG at quality 90, written through Robolectric's bitmap
            // support.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set only after the file is closed, so the folder is complete by the time the property is
        // read.
        System.setProperty("camera.frames", frames.getPath());
    }

    /** Adds a camera through the camera tab's add dialog. */
    static void add(IpcamClientActivity client, String name, String did) {
        // Opens the add dialog. MainActivityTest.fill then types the name and id, sets the user to
        // admin and confirms.
        client.findViewById(R.id.ipcam_add).performClick();
        MainActivityTest.fill(name, did);
    }

    /** Lets the stand-in's threads report (0, 1, then the result 200 ms later) and runs what they posted. */
    static void waitForStatus() throws InterruptedException {
        // The fixed sleep must outlast the whole report sequence. With a shorter one, idle would
        // run before the final status is posted and the row would still show an earlier state.
        Thread.sleep(600);
        shadowOf(getMainLooper()).idle();
    }

    private static String row(ListView list, int position, int id) {
        // Asks the adapter for a fresh row view instead of reading the ListView's children. The
        // text can then be read even when no row has been laid out.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static AlertDialog longPress(ListView list, int position) {
        // Calls the listener directly with no view, passing the position as the id too. The menu
        // it opens is the newest AlertDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void servedCameraShowsOnlineAndUnservedNotOnLine() throws Exception {
        // Set before the activity is built, so DID-1 is served from its first connect.
        serveCamera();
        IpcamClientActivity client = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
        // Building the activity must also ask for BridgeService to be started.
        assertEquals(BridgeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ListView list = client.findViewById(R.id.ipcam_listview);
        waitForStatus();
        assertEquals("Online", row(list, 0, R.id.plain_text));
        Intent last = null;
        // Keeps the last camera_status_change broadcast, which is the final state. For the served
        // camera it carries DID-1 and pppp_status 2.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("camera_status_change".equals(i.getAction())) last = i;
        assertEquals("DID-1", last.getStringExtra("cameraid"));
        assertEquals(2, last.getIntExtra("pppp_status", -1));
        // The menu of an online camera leads with Setting, which opens the settings for it.
        AlertDialog menu = longPress(list, 0);
        // An online camera's menu has four rows. An offline one has three (checked at the end of
        // this test).
        assertEquals(4, menu.getListView().getAdapter().getCount());
        menu.getListView().performItemClick(null, 0, 0);
        assertEquals(SettingActivity.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        // Picking Setting stores DID-1 as the application's current device and starts
        // SettingActivity.
        assertEquals("DID-1", ((MyAplication) app).getDeviceId_2());

        // With the property cleared, the next camera (Yard, DID-9) is not served and ends offline.
        // Door stays online at row 0.
        System.clearProperty("camera.frames");
        add(client, "Yard", "DID-9");
        waitForStatus();
        assertEquals("Device is in offline", row(list, 1, R.id.plain_text));
        // The offline menu has one row fewer, because it has no Setting row.
        assertEquals(3, longPress(list, 1).getListView().getAdapter().getCount());
    }

    @Test
    public void tapOpensMainModelActivityForTheCamera() {
        IpcamClientActivity client = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
        ListView list = client.findViewById(R.id.ipcam_listview);
        // No status wait here: a tap on a camera that is not yet online still opens
        // MainModelActivity.
        list.performItemClick(null, 0, 0);
        assertEquals(MainModelActivity.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        MyAplication aplication = (MyAplication) app;
        // A tap copies the camera's id, user and password into the application and sets
        // SystemValue.nowDID to the same id. The joined string checks all four in one assertion.
        assertEquals("DID-1 admin pw DID-1", aplication.getDeviceId_2() + " " + aplication.getDeviceName() + " "
                + aplication.getDevicePass() + " " + SystemValue.nowDID);

        // Before it is online the menu is Edit, Delete, Local pictures.
        longPress(list, 0).getListView().performItemClick(null, 2, 2);
        // Row 2 of the offline menu is Local pictures. It passes the camera id and name as extras.
        Intent pictures = shadowOf(client).getNextStartedActivity();
        assertEquals(LocalPictureListActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("DID-1 Door", pictures.getStringExtra("cameraid") + " " + pictures.getStringExtra("camera_name"));
    }

    @Test
    public void alarmsTheCameraRaisesWhenOnlineAreListedNewestFirst() throws Exception {
        serveCamera();
        // Makes DID-1 raise alarms 1 and then 3 once it is online.
        System.setProperty("camera.alarms", "1,3");
        IpcamClientActivity client = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
        waitForStatus();
        // Cleared before Yard is added, so DID-9 comes online with no alarms.
        System.clearProperty("camera.alarms");
        add(client, "Yard", "DID-9");
        waitForStatus();

        // AlarmActivity lists the cameras in stored order: Door at 0 and Yard at 1. A tap starts
        // the alarm log with that camera's id and name.
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        alarms.<ListView>findViewById(R.id.listview).performItemClick(null, 0, 0);
        Intent intent = shadowOf(alarms).getNextStartedActivity();
        assertEquals("DID-1 Door", intent.getStringExtra("cameraid") + " " + intent.getStringExtra("camera_name"));
        AlarmLogActivity log = Robolectric.buildActivity(AlarmLogActivity.class, intent).setup().get();
        assertEquals("Door", log.<TextView>findViewById(R.id.alarmlog_title).getText().toString());
        ListView list = log.findViewById(R.id.alarmlog_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: alarm 3 was raised after alarm 1, so it heads the list.
        assertEquals("3", row(list, 0, R.id.plain_title));
        assertEquals("1", row(list, 1, R.id.plain_title));
        // Each row's text is a time stamp in the form year-month-day hours:minutes:seconds.
        assertTrue(row(list, 0, R.id.plain_text).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.GONE, log.findViewById(R.id.alarmlog_none).getVisibility());

        // Yard came online with the setting unset: its log says there are none.
        alarms.<ListView>findViewById(R.id.listview).performItemClick(null, 1, 1);
        AlarmLogActivity empty = Robolectric.buildActivity(AlarmLogActivity.class, shadowOf(alarms).getNextStartedActivity()).setup().get();
        // For a camera with no alarms, the none view is shown instead of being hidden.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.alarmlog_none).getVisibility());
    }
}
