package object.p2pipcam.system;

/**
 * Values shared across screens.
 */
public class SystemValue {
    // DID of the camera the user is working with; the live view and TF playback read it.
    public static String nowDID;
}
