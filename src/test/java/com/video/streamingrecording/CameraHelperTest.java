/*
 * Tests CameraHelper's preview-size choice and its media file naming. sizes() turns a flat list of
 * width/height pairs into Camera.Size objects, which the size test passes to getOptimalPreviewSize
 * with several targets.
 */
package com.video.streamingrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {
    /**
     * Shadow.newInstanceOf creates a Camera without opening any hardware; it is needed because
     * Size is an inner class and must be created through an enclosing Camera.
     */
    private final Camera camera = Shadow.newInstanceOf(Camera.class);

    private List<Camera.Size> sizes(int... wh) {
        Camera.Size[] s = new Camera.Size[wh.length / 2];
        // Values are read in pairs: entry i gets width wh[2i] and height wh[2i+1].
        for (int i = 0; i < s.length; i++) s[i] = camera.new Size(wh[2 * i], wh[2 * i + 1]);
        return Arrays.asList(s);
    }

    @Test
    public void optimalPreviewSizeMatchesAspectThenNearestHeight() {
        List<Camera.Size> s = sizes(640, 480, 1280, 720, 1920, 1080, 800, 600);
        // 1067x600 has about a 16:9 ratio, which 1280x720 and 1920x1080 share; 720 is closer to
        // 600 (off by 120) than 1080 (off by 480).
        assertEquals(s.get(1), CameraHelper.getOptimalPreviewSize(s, 1067, 600));
        // 100x590 matches none of the aspect ratios, so the pick goes to the nearest height
        // overall: 600 from 800x600, off by 10.
        assertEquals(s.get(3), CameraHelper.getOptimalPreviewSize(s, 100, 590));
        assertNull(CameraHelper.getOptimalPreviewSize(null, 10, 10));
    }

    @Test
    public void outputMediaFileNames() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE).getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_VIDEO).getName().matches("VID_\\d{8}_\\d{6}\\..+"));
        // 3 is neither the image nor the video type, so no file is produced.
        assertNull(CameraHelper.getOutputMediaFile(3));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Once external storage is reported as not mounted, no file is returned even for a valid
        // type.
        assertNull(CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE));
    }
}
