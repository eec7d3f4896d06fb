/*
 * Stand-in for the phone's camera, which a JVM host has not: a Robolectric shadow of
 * android.hardware.Camera on top of Robolectric's own ShadowCamera. The phone has one camera, on
 * the back. The camera the app opens is kept, so that a test can hold a picture in front of it:
 * toonBeeld(frame) hands one preview frame to the preview callback the app set on it, as the
 * camera does while it previews. Tests use it with @Config(shadows = AchterCamera.class).
 */
package apparaat;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class AchterCamera extends ShadowCamera {
    private static Camera geopend;

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        // Ignores cameraId: every id, even one past getNumberOfCameras(), gets a back camera at 90
        // degrees, where Android reports that camera's own facing and orientation.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        geopend = ShadowCamera.open(cameraId);
        return geopend;
    }

    /** The camera the app opened last, or null. */
    public static Camera getGeopend() {
        return geopend;
    }

    /** One preview frame (NV21, at the camera's preview size) to the app's preview callback. */
    public static void toonBeeld(byte[] frame) {
        ((ShadowCamera) Shadow.extract(geopend)).invokePreviewCallback(frame);
    }

    @Resetter
    public static void reset() {
        geopend = null;
        ShadowCamera.clearCameraInfo();
    }
}
