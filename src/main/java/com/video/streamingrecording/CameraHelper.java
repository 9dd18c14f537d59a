package com.video.streamingrecording;

import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Some helper functions for the camera
 */
public class CameraHelper {

    /** Media types for getOutputMediaFile */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Iterate over supported camera preview sizes to see which one best fits the
     * dimensions of the given view while maintaining the aspect ratio. If none can,
     * be lenient with the aspect ratio.
     *
     * @param sizes Supported camera preview sizes.
     * @param w The width of the view.
     * @param h The height of the view.
     * @return Best match camera preview size to fit in the view.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        //Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.1;
        // Division in double, so h == 0 gives infinity instead of throwing. No size then passes
        // the ratio check, and the height-only pass below decides. Example: a 1280x720 view gives
        // 1.78, so a 640x480 size (1.33) is skipped, since 0.44 exceeds the tolerance.
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Closeness is judged by height alone. Width is bounded only through the aspect ratio.
        int targetHeight = h;

        //Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Strict less-than keeps the first of several sizes with the same height difference.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        //Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Second pass ignores the ratio and takes the nearest height. It returns null only for
            // an empty list.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Method for getting a camera instance, will return
     * the default back facing camera.
     *
     * @return An instance of Camera.
     */
    public static Camera getDefaultCameraInstance(){
        // Camera.open() opens the first back-facing camera and returns null if the device has
        // none. The caller owns the camera and must release it.
        return Camera.open();
    }

    /**
     * Method for getting a camera instance, will only return
     * a back facing camera.
     *
     * @return An instance of Camera, null if none is available.
     */
    public static Camera getDefaultBackFacingCameraInstance(){
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Method for getting a camera instance, will only return
     * a front facing camera.
     *
     * @return An instance of Camera, null if none is available.
     */
    public static Camera getDefaultFrontFacingCameraInstance(){
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Helper method for getting a camera instance on specific camera type
     *
     * @return An instance of Camera, null if none is available.
     */
    private static Camera getDefaultCamera(int cameraType) {
        //Find the total number of camera available
        int cameraCount = Camera.getNumberOfCameras();
        Camera camera = null;
        //Find the ID of desire camera
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Only the first camera with the requested facing is opened. Later matches are never
        // tried.
        for (int i=0; i<cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraType){
                camera = Camera.open(i);
                break;
            }
        }

        return camera; // returns null if camera is unavailable
    }

    /** Create a File for saving an image or video */
    public static File getOutputMediaFile(int type){
        // Only when external storage is mounted
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // Null when external storage is not mounted, so callers must check before writing.
            return null;
        }

        //location
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "CameraSample");
        //Create directory if not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }

        //Create a file
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".avi");
        } else {
            // Unknown media type gives null. For known types only the path is built; no file is
            // created on disk.
            return null;
        }
        return mediaFile;
    }

}
