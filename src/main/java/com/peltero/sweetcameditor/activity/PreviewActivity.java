/*
 * Picks the image to show and hands it, with a filter, to one GPUImage drawing into
 * preview_surface. The image is CameraActivity's static bitmap while its gallaryimg flag is set,
 * and otherwise the shot file named in the intent. uprightShot turns, mirrors and crops that shot
 * using the cameraId, rotation and flag extras. The filter comes from GPUImageFilterTools by
 * filterPos, defaulting to index 0, through a listener that is called before Applyeffects returns.
 */
package com.peltero.sweetcameditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.peltero.sweetcameditor.R;
import com.peltero.sweetcameditor.camera.CameraHelper;
import com.peltero.sweetcameditor.gpufilters.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Shows the shot just taken, or the image picked from the gallery, through GPUImage with the
 * filter chosen on the camera screen.
 */
public class PreviewActivity extends Activity {

    /**
     * Kept as a field because the anonymous filter listener sets the filter on it.
     */
    private GPUImage mGPUImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Intent intent = getIntent();
        Bitmap image;
        if (CameraActivity.gallaryimg) {
            // Cleared so that a later shot is not replaced by this pick.
            CameraActivity.gallaryimg = false;
            image = CameraActivity.bitmap;
        } else {
            image = uprightShot(intent);
        }
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.preview_surface));
        new GPUImageFilterTools().Applyeffects(intent.getIntExtra("filterPos", 0), this,
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                    @Override
                    public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
                        mGPUImage.setFilter(filter);
                    }
                });
        // When there is neither a pick nor a decodable file, only the filter is set.
        if (image != null) {
            mGPUImage.setImage(image);
        }
    }

    /**
     * Decodes the JPEG at file_cap and turns it clockwise by the picture rotation of Android's
     * Camera documentation, mirroring a front camera's shot as its preview was; with flag 1 only
     * the centred square is kept. Returns null when there is no such file.
     */
    private Bitmap uprightShot(Intent intent) {
        Bitmap shot = BitmapFactory.decodeFile(intent.getStringExtra("file_cap"));
        if (shot == null) {
            return null;
        }
        CameraHelper.CameraInfo2 info = new CameraHelper.CameraInfo2();
        new CameraHelper(this).getCameraInfo(intent.getIntExtra("cameraId", 0), info);
        // ORIENTATION_UNKNOWN (-1) counts as 0.
        int rounded = (Math.max(intent.getIntExtra("rotation", 0), 0) + 45) / 90 * 90;
        Matrix matrix = new Matrix();
        // Example: rotation 100 rounds to 145/90*90 = 90, so a back camera of orientation 90 turns
        // (90+90)%360 = 180; a front one of 270 at rotation 0 turns 270 and is then mirrored.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Adding 360 keeps the value non-negative even when rounded reaches 360.
            matrix.postRotate((info.orientation - rounded + 360) % 360);
            matrix.postScale(-1, 1);
        } else {
            matrix.postRotate((info.orientation + rounded) % 360);
        }
        // The centred square stays centred when turned by a quarter or mirrored, so it is cut first.
        int width = shot.getWidth();
        int height = shot.getHeight();
        // Any flag but 1 keeps the whole frame; flag 1 on an 80x60 shot keeps 60x60, starting at x
        // (80-60)/2 = 10 and y 0.
        if (intent.getIntExtra("flag", 0) == 1) {
            width = Math.min(width, height);
            height = width;
        }
        return Bitmap.createBitmap(shot, (shot.getWidth() - width) / 2, (shot.getHeight() - height) / 2,
                width, height, matrix, true);
    }
}
