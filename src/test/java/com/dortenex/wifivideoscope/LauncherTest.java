/*
 * Walks the app's start path under Robolectric with native graphics. SplashPage must wait about
 * three seconds before starting HomePage, whose tab host must hold three tabs with the expected
 * labels and target activities. The host does not start intent tabs here, so the test builds the
 * Camera activity itself. It then prints that screen's visible texts with print, writes a PNG of
 * it with save, and ends with the exit confirmation on back.
 */
package com.dortenex.wifivideoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The launcher flow, and the README's start command: SplashPage, 3 s later HomePage with its tabs. It prints what
 * the screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherReachesHomePageWhoseBackAsksBeforeExiting() throws Exception {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        // At 2.9 s on the fake clock nothing has started yet; 0.2 s more (3.1 s in all) must bring
        // the HomePage intent, which pins the splash delay between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());

        HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
        TabHost tabs = home.getTabHost();
        String[] labels = {"Camera", "File", "More"};
        Class<?>[] screens = {Camera.class, Filemanager.class, Homesetting.class};
        for (int i = 0; i < 3; i++) {
            // Each tab is found by its label used as the tag. The indicator's tab_tv text and the
            // content intent's class are checked against the parallel arrays.
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(labels[i]);
            View indicator = shadowOf(spec).getIndicatorAsView();
            assertEquals(labels[i], ((TextView) indicator.findViewById(R.id.tab_tv)).getText().toString());
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }

        // The host records intent tabs without starting them; start the current one as Android would.
        Activity camera = Robolectric.buildActivity(Camera.class,
                shadowOf(shadowOf(tabs).getSpecByTag("Camera")).getContentAsIntent()).setup().get();
        System.out.println("Screen: HomePage, tabs Camera | File | More; Camera tab shows:");
        print(camera.getWindow().getDecorView(), "  ");
        save(camera.getWindow().getDecorView(), new File("target/screen.png"));

        // Back on HomePage shows a dialog with an OK positive button and an exitTV view. Pressing
        // the negative button must leave HomePage running.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNotNull(dialog.findViewById(R.id.exitTV));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(false, home.isFinishing());
    }

    /** Prints the texts the screen shows, in order. */
    public static void print(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only what is
        // on screen is printed. The walk is depth-first, so texts come out in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only TextViews with non-empty text are printed; Buttons are TextViews, so their labels
        // appear too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + "[" + ((TextView) v).getText() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    public static void save(View v, File file) throws Exception {
        // The bitmap takes the view's laid-out size, so v must already be measured and laid out; a
        // zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
