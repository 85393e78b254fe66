/*
 * Stand-in for the device camera's shutter, for tests only: Robolectric's camera hands the JPEG
 * callback an empty picture, so this shadow hands it the JPEG bytes that a test gives it.
 */
package com.peltero.sweetcameditor.stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {

    public static byte[] jpeg = new byte[0];

    @RealObject
    private Camera realCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpegCallback) {
        if (shutter != null) {
            shutter.onShutter();
        }
        // The raw callback is ignored here; Android's camera still calls it, possibly with null
        // data.
        if (jpegCallback != null) {
            jpegCallback.onPictureTaken(jpeg, realCamera);
        }
    }
}
