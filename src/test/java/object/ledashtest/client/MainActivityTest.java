/*
 * Robolectric tests of MainActivity. It hosts each tab's activity through a LocalActivityManager
 * and shows only the current tab's window inside the container view. setUp turns the SDK sandbox
 * flags off, puts the instrumentation in touch mode, creates BridgeService and builds the activity
 * last, once the flags and touch mode it relies on are set. The tests switch tabs by touch and
 * check label colors and backgrounds. They also check the Back and Menu keys, and adding, editing
 * and deleting a camera on the camera tab. After each camera step they compare the database, the
 * camera list and the alarm tab's adapter. fill is static and package-visible, and
 * IpcamClientActivityTest also uses it.
 */
package object.ledashtest.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.dortenex.wifivideoscope.LauncherTest;
import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;

/** Issue 7: the five-tab client, its keys, and the camera list the other tabs follow. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built anew in each setUp. Every helper below finds its views through it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        System.clearProperty("camera.frames"); // no camera online: the long-press menus below have no Setting row
        // LocalActivityManager needs the SDK sandbox flags off on this host (android-build.md).
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FeatureFlags.class}, (p, m, a) -> false));
        // A phone's touch screen: no view holds focus, so keys reach MainActivity, not the tab's activity.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The service exists before MainActivity and its first tab are built.
        Robolectric.buildService(BridgeService.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void touch(int id) {
        // A single ACTION_DOWN at (0,0) is enough to switch tabs. idle then runs whatever the
        // switch posted to the main looper before the checks read the new state.
        main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(getMainLooper()).idle();
    }

    private int textColor(int id) {
        // The label's current text color, which changes when its tab is selected.
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    private KeyEvent key(int code) {
        // Only a key-down event is built. The tests hand it to dispatchKeyEvent and never send a
        // matching key-up.
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    /** Also the README's start of the "Camera client" entry: prints its screen, saves target/client-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsSwitchAndHighlight() throws Exception {
        System.out.println("Screen: Camera client, Cameras tab shows:");
        LauncherTest.print(main.getWindow().getDecorView(), "  ");
        LauncherTest.save(main.getWindow().getDecorView(), new File("target/client-screen.png"));
        // The Cameras tab is current straight after setup.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof IpcamClientActivity);
        // The selected tab's label is 0xff3cc09f and the others are 0xffc0c0c0. The next checks
        // show the two colors swapping when the tab changes.
        assertEquals(0xff3cc09f, textColor(R.id.main_tv_vidicon));
        touch(R.id.main_layout_alarm);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof AlarmActivity);
        assertEquals(0xff3cc09f, textColor(R.id.main_tv_alarm));
        assertEquals(0xffc0c0c0, textColor(R.id.main_tv_vidicon));
        // The selected tab's layout gets an opaque 0x111111 background. After the switch to About,
        // the same color stays but its alpha drops to zero.
        assertEquals(0xff111111, ((ColorDrawable) main.findViewById(R.id.main_layout_alarm).getBackground()).getColor());
        touch(R.id.main_layout_about);
        AboutActivity about = (AboutActivity) main.getLocalActivityManager().getCurrentActivity();
        assertEquals(0xffc0c0c0, textColor(R.id.main_tv_alarm));
        assertEquals(0x00111111, ((ColorDrawable) main.findViewById(R.id.main_layout_alarm).getBackground()).getColor());
        ViewGroup container = main.findViewById(R.id.container);
        // The container holds exactly one child, the current tab's decor view. Switching to About
        // replaced the earlier tab's window instead of adding to it.
        assertEquals(1, container.getChildCount());
        assertEquals(about.getWindow().getDecorView(), container.getChildAt(0));
    }

    @Test
    public void twoBacksWithinThreeSecondsSendTheAppToTheBackground() {
        // The first Back only shows the toast. The second, sent straight away, falls inside the
        // three-second window.
        main.dispatchKeyEvent(key(KeyEvent.KEYCODE_BACK));
        assertEquals("Press Back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.dispatchKeyEvent(key(KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // The task is moved to the back but the activity is not finished.
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuAsksToExit() {
        main.dispatchKeyEvent(key(KeyEvent.KEYCODE_MENU));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog finishes the activity. idle runs the work the click posted before
        // the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Fills the add / edit dialog and confirms it. */
    static void fill(String name, String did) {
        // Works on whichever AlertDialog was shown last, so it must be called right after the add
        // or edit dialog opens.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.add_camera_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.add_camera_did)).setText(did);
        ((EditText) dialog.findViewById(R.id.add_camera_user)).setText("admin");
        // The password field is left as the dialog has it. The user is always admin, which
        // cameras() expects in its output.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Long-presses the first camera and picks a row of its menu (camera not online: 0 edit, 1 delete). */
    private void menu(ListView list, int row) {
        // Position and id 0 pick the first camera in the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The row index follows the offline menu order. idle lets the chosen action finish before
        // the caller checks the results.
        dialog.getListView().performItemClick(null, row, row);
        shadowOf(getMainLooper()).idle();
    }

    private String cameras() {
        DatabaseUtil db = new DatabaseUtil(main).open();
        android.database.Cursor c = db.fetchAllCameras();
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.getString(1)).append('/').append(c.getString(2)).append('/').append(c.getString(3));
        db.close();
        return s.toString();
    }

    @Test
    public void addEditDeleteCameraUpdateTheListAndTheOtherTabs() {
        // Visiting the alarm tab creates AlarmActivity, so its list exists. Updates made later
        // from the camera tab can then be checked on it.
        touch(R.id.main_layout_alarm);
        ListView alarms = main.getLocalActivityManager().getActivity("AlarmActivity").findViewById(R.id.listview);
        touch(R.id.main_layout_vidicon);
        IpcamClientActivity client = (IpcamClientActivity) main.getLocalActivityManager().getCurrentActivity();
        ListView list = client.findViewById(R.id.ipcam_listview);

        client.findViewById(R.id.ipcam_add).performClick();
        fill("Door", "DID-1");
        assertEquals("Door/DID-1/admin", cameras());
        assertEquals(1, list.getAdapter().getCount());
        // The alarm tab's adapter picks up the new camera without the tab being visited again.
        assertEquals("Door", ((CameraParamsBean) alarms.getAdapter().getItem(0)).getName());

        menu(list, 0);
        // The edit dialog opens filled in with the current name. fill then overwrites name and id.
        assertEquals("Door", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_camera_name)).getText().toString());
        fill("Gate", "DID-2");
        // Editing replaces the stored row instead of adding a second one, and the alarm tab still
        // holds a single camera.
        assertEquals("Gate/DID-2/admin", cameras());
        assertEquals(1, alarms.getAdapter().getCount());
        CameraParamsBean edited = (CameraParamsBean) alarms.getAdapter().getItem(0);
        assertEquals("Gate DID-2", edited.getName() + " " + edited.getDid());

        // Deleting the only camera empties the database, the camera list and the alarm tab's list.
        menu(list, 1);
        assertEquals("", cameras());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, alarms.getAdapter().getCount());
    }
}
