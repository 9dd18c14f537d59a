package com.dortenex.wifivideoscope.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class Utils {

    /**
     * True when the storage the app records to (the external cache dir) has at least mb MB free;
     * otherwise tells the user with a toast and returns false.
     */
    public static boolean canRecord(int mb, Context context) {
        if (new StatFs(context.getExternalCacheDir().getPath()).getAvailableBytes() >= mb * 1024L * 1024L) {
            return true;
        }
        Toast.makeText(context, "Not enough free space. At least " + mb + " MB is needed.", Toast.LENGTH_SHORT).show();
        return false;
    }

    /** The display size in pixels as {width, height}. */
    public static int[] getDisplayWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Gives the view the size w x h and, unless drawableRes is 0, that drawable as background. */
    public static void setViewHW(int w, int h, int drawableRes, View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = w;
        params.height = h;
        v.setLayoutParams(params);
        if (drawableRes != 0) {
            v.setBackgroundResource(drawableRes);
        }
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The image at path scaled to w x h. When the file can't be decoded the drawable fallbackRes
     * is scaled instead (-1 for none, which throws for an unreadable file).
     */
    public static Bitmap createScaledBitmap(Context context, String path, int fallbackRes, int w, int h) {
        Bitmap b = BitmapFactory.decodeFile(path);
        if (b == null && fallbackRes != -1) {
            b = BitmapFactory.decodeResource(context.getResources(), fallbackRes);
        }
        return Bitmap.createScaledBitmap(b, w, h, true);
    }

    public static void writeImageToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality)
            throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, quality, out);
        }
    }

    /** Milliseconds as "mm:ss" ("h:mm:ss" from an hour on); null for a negative time. */
    public static String durationToString(int ms) {
        if (ms < 0) {
            return null;
        }
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
