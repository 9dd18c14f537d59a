/*
 * Drives the settings list and three settings screens against NativeCaller's simulated camera,
 * which keeps users, Wi-Fi and clock per device id in static maps. Each test uses a fresh id, so
 * values saved in one test cannot leak into another. open taps a row, checks that the started
 * intent names the expected screen and carries the id as "cameraid", then builds that screen and
 * waits for the camera's answer. ok confirms a screen and checks that it finishes with the
 * left-slide animation. Tests save through one screen and reopen a second to see the value read
 * back.
 */
package object.ledashtest.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.MyAplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final MyAplication app = (MyAplication) RuntimeEnvironment.getApplication();
    private String did;

    @Before
    public void setUp() {
        Robolectric.buildService(BridgeService.class).create();
        // System.nanoTime makes the id unique per test, so NativeCaller holds nothing for it yet.
        did = "SET-" + System.nanoTime();
        app.setDeviceId_2(did);
        app.setDeviceName("admin");
    }

    /** Taps a row of SettingActivity and opens the screen it starts, once the camera has answered. */
    private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Rows used here: 0 is Wi-Fi, 1 users, 2 date and time.
        shadowOf((ListView) settings.findViewById(R.id.settinglist)).performItemClick(row);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The intent must carry the id set on the application in setUp.
        assertEquals(did, intent.getStringExtra("cameraid"));
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // The camera's answer comes on its own thread and is then posted to the main looper; the
        // sleep lets it arrive and idle applies it to the fields.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void ok(Activity a) {
        a.findViewById(R.id.ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(R.anim.in_from_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void listShowsTheSettingsAndBackCloses() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settinglist);
        // Only rows 0 and 2 are checked; their titles come from the laid-out list children.
        assertEquals("WiFi setting", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Date and time setting", ((TextView) list.getChildAt(2)).getText().toString());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(R.anim.in_from_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void wifiChangeReachesTheCamera() throws Exception {
        SettingWifiActivity a = open(0, SettingWifiActivity.class);
        // A new id has no Wi-Fi stored, so the camera answers with an empty ssid and password.
        assertEquals("", text(a, R.id.wifi_ssid));
        ((EditText) a.findViewById(R.id.wifi_ssid)).setText("HomeNet");
        ((EditText) a.findViewById(R.id.wifi_pwd)).setText("secret1");
        ok(a);
        // A second screen shows what the camera now answers, so matching values mean the change
        // reached it.
        SettingWifiActivity again = open(0, SettingWifiActivity.class);
        assertEquals("HomeNet", text(again, R.id.wifi_ssid));
        assertEquals("secret1", text(again, R.id.wifi_pwd));
    }

    @Test
    public void usersShowTheLoginAndAChangeReachesTheCamera() throws Exception {
        // The login given to StartPPPP becomes the device's first user until users are set, so the
        // screen shows admin and 123.
        NativeCaller.StartPPPP(did, "admin", "123");
        SettingUserActivity a = open(1, SettingUserActivity.class);
        assertEquals("admin", text(a, R.id.user1));
        assertEquals("123", text(a, R.id.pwd1));
        ((EditText) a.findViewById(R.id.user2)).setText("guest");
        ((EditText) a.findViewById(R.id.pwd2)).setText("g1");
        ok(a);
        SettingUserActivity again = open(1, SettingUserActivity.class);
        // Row 1 keeps admin while row 2 carries the new guest login.
        assertEquals("admin", text(again, R.id.user1));
        assertEquals("guest", text(again, R.id.user2));
        assertEquals("g1", text(again, R.id.pwd2));
    }

    @Test
    public void closingTheUserScreenHandsTheStatusBackToTheModelScreen() {
        MainModelActivity model = Robolectric.buildActivity(MainModelActivity.class).setup().get();
        // A user screen is built and destroyed while the model screen exists; afterwards the
        // bridge's client interface must be that same model screen.
        Robolectric.buildActivity(SettingUserActivity.class, new Intent().putExtra("cameraid", did))
                .setup().destroy();
        assertSame(model, BridgeService.getIpcamClientInterface());
    }

    @Test
    public void dateIsSetFromThePhone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            // Kathmandu's offset of +05:45 is not a whole hour, so an offset cut to hours would
            // show; the old default is restored in finally.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
            SettingDateActivity a = open(2, SettingDateActivity.class);
            // A new id has clock offset and zone 0, so the camera reports GMT+0000.
            assertTrue(text(a, R.id.date_camera).endsWith("GMT+0000"));
            ok(a);
            SettingDateActivity again = open(2, SettingDateActivity.class);
            String shown = text(again, R.id.date_camera);
            // 5 hours 45 minutes east is 20700 seconds, shown as GMT+0545.
            assertTrue(shown, shown.endsWith("GMT+0545"));
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'Z").parse(shown).getTime();
            // Being within 5 seconds of now shows that the phone's current time was sent along
            // with the zone.
            assertTrue(shown, Math.abs(System.currentTimeMillis() - time) < 5000);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
