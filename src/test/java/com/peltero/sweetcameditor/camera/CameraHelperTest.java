/*
 * Checks, under Robolectric, how CameraHelper turns the display rotation and a camera's mounting
 * into a preview orientation, both before and after camera info is registered for the ids.
 */
package com.peltero.sweetcameditor.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Surface;

import com.peltero.sweetcameditor.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {

    /** Display turned 90: a back camera's 90 is taken back, a front camera's 270 is added to. */
    @Test
    public void displayOrientationForBackAndFrontCamera() {
        TestDevice.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        CameraHelper helper = new CameraHelper(activity);

        // With no cameras registered yet, both ids give 0, so the helper answers without any
        // camera info.
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 1));

        TestDevice.addCamera(0, android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        TestDevice.addCamera(1, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        // Both cameras are mounted at 0 and the display is at 90: the back camera then gives 270
        // and the front camera 90.
        assertEquals(270, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 1));
    }
}
