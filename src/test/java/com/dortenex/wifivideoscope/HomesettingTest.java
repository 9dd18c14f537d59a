/*
 * Drives the More-tab settings screen through Robolectric and checks both what it shows and what
 * it stores. Each test builds a fresh Homesetting with open(), clicks its views, and reads back
 * the TextView text and the values kept by AppUtils. A setting stored in one activity must
 * therefore appear again in the next open(). The About and manual tests follow the launched
 * intents into Aboutus and PDFViewActivity. The back test inspects the exit confirmation dialog.
 */
package com.dortenex.wifivideoscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.video.streamingrecording.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** More tab (Homesetting): record limit, audio switch, About, the two manuals, Back (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class HomesettingTest {
    /**
     * Shared application context. The tests rely on AppUtils built on it reading and writing the
     * same stored settings the activity loads, so a value set here before open() is what the
     * screen starts with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the views exist and their click listeners are set
     * before any performClick.
     */
    private Homesetting open() {
        return Robolectric.buildActivity(Homesetting.class).setup().get();
    }

    /**
     * Text of the R.id.time view, for example "Record: 99 min", read after each click to follow
     * the limit.
     */
    private static String record(Homesetting h) {
        return ((TextView) h.findViewById(R.id.time)).getText().toString();
    }

    @Test
    public void minusAndPlusKeepTheLimitWithin1To100AndStoreIt() {
        // An out-of-range stored limit: 250 must load as the upper bound 100, and plus at 100 must
        // leave it there.
        new AppUtils(app).settimelim("250");
        Homesetting h = open();
        assertEquals("Record: 100 min", record(h));
        h.findViewById(R.id.plus).performClick();
        assertEquals("Record: 100 min", record(h));
        // One step down from 100 gives 99, and the new value is stored at once as the string "99".
        h.findViewById(R.id.minus).performClick();
        assertEquals("Record: 99 min", record(h));
        assertEquals("99", new AppUtils(app).gettimelim());

        // A non-numeric stored value must load as the lower bound 1, so minus stays at 1 and plus
        // gives 2.
        new AppUtils(app).settimelim("ten");
        h = open();
        assertEquals("Record: 1 min", record(h));
        h.findViewById(R.id.minus).performClick();
        assertEquals("Record: 1 min", record(h));
        h.findViewById(R.id.plus).performClick();
        assertEquals("Record: 2 min", record(h));
        assertEquals("2", new AppUtils(app).gettimelim());
    }

    @Test
    public void audioSwitchIsStoredAndRestored() {
        // Nothing is stored yet, so the switch starts off; each click must store "1" or "0"
        // immediately.
        ToggleButton audio = open().findViewById(R.id.toggleButton1);
        assertFalse(audio.isChecked());
        audio.performClick();
        assertEquals("1", new AppUtils(app).getswitch());
        // A fresh activity must read the stored "1" back as checked, and after the next click a
        // third activity must read "0" as unchecked.
        audio = open().findViewById(R.id.toggleButton1);
        assertTrue(audio.isChecked());
        audio.performClick();
        assertEquals("0", new AppUtils(app).getswitch());
        assertFalse(((ToggleButton) open().findViewById(R.id.toggleButton1)).isChecked());
    }

    @Test
    public void aboutShowsTheVersionAndTexts() {
        Homesetting h = open();
        h.findViewById(R.id.about).performClick();
        // Under Robolectric the click only records the intent, so the test builds Aboutus from
        // that same intent to read its texts.
        Intent intent = shadowOf(h).getNextStartedActivity();
        assertEquals(Aboutus.class.getName(), intent.getComponent().getClassName());
        Aboutus about = Robolectric.buildActivity(Aboutus.class, intent).setup().get();
        assertEquals("1.3", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
        assertEquals("Customer Service", ((TextView) about.findViewById(R.id.Cstxt)).getText().toString());
        assertEquals("Copyright @ 2016 - 2017 Example Company", ((TextView) about.findViewById(R.id.cpyTxt)).getText().toString());
    }

    /**
     * Each button hands its own asset to PDFView, which copies it to "<cache>/<name>-pdfview.pdf" before
     * pdfium (whose Android .so files the JVM lacks) would render it.
     */
    @Test
    public void eachManualButtonOpensItsOwnPdfAsset() throws Exception {
        // Any AsyncTask the PDF screen starts runs at once on the calling thread, so the cache
        // copy can finish within setup and the looper idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Homesetting h = open();
        String[] names = new String[2];
        int[] buttons = {R.id.pdf1, R.id.pdf2};
        for (int i = 0; i < 2; i++) {
            h.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(h).getNextStartedActivity();
            assertEquals(PDFViewActivity.class.getName(), intent.getComponent().getClassName());
            // The asset name travels in the "PDF" extra. The asset is read back and must begin
            // with the PDF header and end with the trailer marker.
            names[i] = intent.getStringExtra("PDF");
            byte[] asset;
            try (InputStream in = app.getAssets().open(names[i])) {
                asset = in.readAllBytes();
            }
            String text = new String(asset, StandardCharsets.ISO_8859_1);
            assertTrue(text.startsWith("%PDF-") && text.trim().endsWith("%%EOF"));
            File copy = new File(app.getCacheDir(), names[i] + "-pdfview.pdf");
            // The copy must not exist before the activity starts, so the later byte comparison
            // proves this activity wrote it.
            assertFalse(copy.exists());
            Robolectric.buildActivity(PDFViewActivity.class, intent).setup();
            // Drains posted main-thread work so the copy is complete before its bytes are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
        }
        // Both the names and the copied bytes must differ, so the two buttons cannot open the same
        // file.
        assertNotEquals(names[0], names[1]);
        assertFalse(Arrays.equals(Files.readAllBytes(new File(app.getCacheDir(), names[0] + "-pdfview.pdf").toPath()),
                Files.readAllBytes(new File(app.getCacheDir(), names[1] + "-pdfview.pdf").toPath())));
    }

    @Test
    public void backAsksBeforeExiting() {
        Homesetting h = open();
        // Back must show a dialog instead of finishing. Its negative button dismisses it and the
        // activity keeps running.
        h.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(h.isFinishing());
    }
}
