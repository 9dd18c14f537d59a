/*
 * Checks that AppUtils stores the time limit and the switch as separate persisted values, and that
 * the limit falls back to "1" when it is unset or empty.
 */
package com.video.streamingrecording;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void keepsLimitAndSwitchApart() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored yet the limit reads "1"; each call uses a fresh AppUtils, so the
        // values must persist beyond a single instance.
        assertEquals("1", new AppUtils(context).gettimelim());
        new AppUtils(context).settimelim("7");
        new AppUtils(context).setswitch("1");
        assertEquals("7", new AppUtils(context).gettimelim());
        assertEquals("1", new AppUtils(context).getswitch());
        new AppUtils(context).settimelim("");
        // Storing an empty string does not read back as empty: the limit returns to the "1"
        // default.
        assertEquals("1", new AppUtils(context).gettimelim());
    }
}
