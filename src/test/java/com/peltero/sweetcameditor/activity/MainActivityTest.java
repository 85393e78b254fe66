/*
 * Checks the launch path end to end: the package's launch intent builds MainActivity, its button
 * yields an intent for CameraActivity, and that intent builds a working camera screen on the
 * TestDevice hardware.
 */
package com.peltero.sweetcameditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.peltero.sweetcameditor.R;
import com.peltero.sweetcameditor.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app's start: the launcher's home screen, whose button opens the camera screen. */
    @Test
    public void startOpensCameraScreen() {
        TestDevice.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Resolving the launch intent through the package manager ties the test to the manifest's
        // launcher entry rather than to a hand-built intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.<MainActivity>buildActivity(MainActivity.class, launch).setup().get();

        main.findViewById(R.id.open_camera).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // The started intent itself builds the camera screen, so anything MainActivity puts into
        // it reaches CameraActivity.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        assertEquals("1977", ((android.widget.TextView) camera.findViewById(R.id.filter_name)).getText().toString());
    }
}
