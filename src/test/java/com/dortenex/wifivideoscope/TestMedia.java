/*
 * Writes media files into a given folder for the tests: a blank 64x48 JPEG and a 160x120 mp4
 * encoded with javacv. Each file gets its last-modified time set to the caller's value. The mp4 is
 * also registered with Robolectric's ShadowMediaMetadataRetriever, so code reading its duration,
 * size or a frame under Robolectric gets the values added here rather than decoding the file.
 */
package com.dortenex.wifivideoscope;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;

import android.graphics.Bitmap;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/** Media files for the tests: a small JPEG, and a real 3 s mp4 made with javacv. */
public final class TestMedia {

    public static File jpeg(File dir, String name, long time) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set only after the stream is closed, so the write cannot replace the chosen time.
        f.setLastModified(time);
        return f;
    }

    /** 15 frames at 5 fps; under Robolectric what the retriever reads comes from its shadow. */
    public static File mp4(File dir, String name, long time) throws Exception {
        File f = new File(dir, name);
        // The last argument is the audio channel count; 0 gives a file with a video stream only.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(f, 160, 120, 0);
        recorder.setFormat("mp4");
        recorder.setFrameRate(5);
        recorder.start();
        Frame frame = new Frame(160, 120, Frame.DEPTH_UBYTE, 3);
        for (int i = 0; i < 15; i++) {
            ByteBuffer b = (ByteBuffer) frame.image[0];
            // Every byte of the frame is set to i*16, so the 15 frames step through grey levels
            // from 0 to 224 and each frame differs from the one before.
            for (int j = 0; j < b.capacity(); j++) b.put(j, (byte) (i * 16));
            recorder.record(frame);
        }
        recorder.stop();
        recorder.release();
        f.setLastModified(time);
        String p = f.getAbsolutePath();
        // 15 frames at 5 fps last 3 s, hence 3000 ms. The frame below is registered at 1,500,000
        // microseconds, the midpoint.
        ShadowMediaMetadataRetriever.addMetadata(p, METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(p, METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(p, METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addFrame(p, 1_500_000, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        return f;
    }
}
