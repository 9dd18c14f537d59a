/*
 * Robolectric tests for the Camera screen's two launch buttons and the IP camera live view.
 * tapBoth builds the Camera activity and registers the free space that StatFs reports for its
 * external cache directory. It then taps the IP button and the P2P button and pops the
 * started-activity queue after each tap, so each intent lines up with its own button. With 300 MB
 * free both screens open, and with 200 MB neither opens and two toasts appear. The last test uses
 * PlayActivityTest's helpers to bring Video_audio_image_activity online, then checks its toolbar
 * title and that snapshots and recordings land under Menards/1021.
 */
package com.dortenex.wifivideoscope.steelmanpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.dortenex.wifivideoscope.Camera;
import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.PlayActivityTest;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;
import com.video.streamingrecording.AppUtils;

import object.ledashtest.client.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Camera tab's storage gate, and the IP camera's live view (PlayActivity with its own folder and title). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayActivityTest.ScreenTextureView.class, instrumentedPackages = "com.dortenex.wifivideoscope.mx1020.PlayActivity")
public class Video_audio_image_activityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Camera tab with that many MB free where the app records; returns what each button started. */
    private Intent[] tapBoth(int freeMb) {
        Activity camera = Robolectric.buildActivity(Camera.class).setup().get();
        // Example: 300 MB gives 76,800 blocks, which at the 4096-byte block size comes to 300 MiB.
        int blocks = freeMb * 256; // 4 KB blocks
        // The same count is registered as total, free and available blocks, so any of these that
        // the screen reads sees the same figure.
        ShadowStatFs.registerStats(camera.getExternalCacheDir(), blocks, blocks, blocks);
        camera.findViewById(R.id.ipcam).performClick();
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, which the low-space test relies on.
        Intent ip = shadowOf(camera).getNextStartedActivity();
        camera.findViewById(R.id.p2pcam).performClick();
        return new Intent[]{ip, shadowOf(camera).getNextStartedActivity()};
    }

    @Test
    public void enoughSpaceOpensEachCamera() {
        Intent[] started = tapBoth(300);
        assertEquals(Video_audio_image_activity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(StartActivity.class.getName(), started[1].getComponent().getClassName());
    }

    @Test
    public void tooLittleSpaceOnlyTells() {
        // 200 MB lies below the 250 MB figure the warning names, while 300 MB in the test above
        // lies above it.
        Intent[] started = tapBoth(200);
        assertNull(started[0]);
        assertNull(started[1]);
        // One toast per tap, since both buttons are blocked.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("250"));
    }

    @Test
    public void ipCameraSavesInto1021UnderItsTitle() throws Exception {
        PlayActivityTest.makeCamera(tmp, "IPCAM-1021");
        ActivityController<Video_audio_image_activity> c = Robolectric.buildActivity(Video_audio_image_activity.class);
        Video_audio_image_activity a = PlayActivityTest.online(c).get();
        // Opening the live view also starts BridgeService.
        assertEquals(BridgeService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(a.getString(R.string.steelman_heading), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        a.findViewById(R.id.imgCamRec).performClick();
        PlayActivityTest.waitFor(() -> ShadowToast.showedToast("Snapshot Saved Successfully."));
        // The snapshot has to appear in Menards/1021, not in the 1020 folder that the other
        // screens use.
        PlayActivityTest.assertSnapshot(a, "Menards/1021");
        new AppUtils(a).setswitch("0");
        assertTrue(PlayActivityTest.record(a, "Menards/1021", true).getName().startsWith("VID_"));
        a.onBackPressed();
        // Destroying the controller after back is pressed ends the activity's lifecycle before the
        // next test runs.
        c.destroy();
    }
}
