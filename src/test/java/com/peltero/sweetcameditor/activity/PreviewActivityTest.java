/*
 * Builds PreviewActivity from hand-made intents and reads the GPUImage's bitmap and filter back by
 * reflection. A shot is the TestDevice JPEG saved in the cache directory. red() finds its red
 * quadrant after turning, mirroring and cropping, with thresholds loose enough for JPEG loss. The
 * gallery case sets CameraActivity's static bitmap and flag instead of using a file.
 */
package com.peltero.sweetcameditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.peltero.sweetcameditor.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private String shot;

    @Before
    public void setUp() throws IOException {
        TestDevice.setUp();
        // Reset so that a pick left in the static flag does not take the place of the saved shot.
        CameraActivity.gallaryimg = false;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TestDevice.jpeg());
        }
        shot = file.getPath();
    }

    private GPUImage show(Intent intent) {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        return ReflectionHelpers.getField(preview, "mGPUImage");
    }

    private Intent shotIntent(int cameraId, int rotation, int flag) {
        return new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("file_cap", shot).putExtra("flag", flag).putExtra("rotation", rotation)
                .putExtra("cameraId", cameraId).putExtra("filterPos", 6);
    }

    private static Bitmap image(GPUImage gpuImage) {
        // mCurrentBitmap is the bitmap that was handed to setImage.
        return ReflectionHelpers.getField(gpuImage, "mCurrentBitmap");
    }

    private static boolean red(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y)) > 200 && Color.blue(bitmap.getPixel(x, y)) < 60;
    }

    /**
     * Back camera of orientation 90, device turned 100 (a quarter, rounded), square frame: the
     * shot is cut to its centre and turned by 180.
     */
    @Test
    public void showsTurnedCroppedShotWithFilter() {
        // Rotation 100 rounds to 90, so the back camera turns (90+90)%360 = 180; flag 1 cuts the
        // 80x60 shot to 60x60, starting at x 10.
        GPUImage gpuImage = show(shotIntent(0, 100, 1));

        Bitmap shown = image(gpuImage);
        assertEquals(60, shown.getWidth());
        assertEquals(60, shown.getHeight());
        // The red top-left quadrant ends at the bottom right.
        assertTrue(red(shown, 50, 50));
        assertFalse(red(shown, 50, 10));
        assertFalse(red(shown, 10, 50));
        GPUImageFilter filter = ReflectionHelpers.getField(gpuImage, "mFilter");
        // filterPos 6, set in shotIntent, selects the grayscale filter.
        assertEquals(GPUImageGrayscaleFilter.class, filter.getClass());
    }

    /** Front camera of orientation 270, orientation unknown: turned and mirrored, not cut. */
    @Test
    public void frontShotIsTurnedAndMirrored() {
        // -1 counts as 0, so the turn is (270-0+360)%360 = 270 followed by a left-right mirror,
        // and 80x60 becomes 60x80.
        Bitmap shown = image(show(shotIntent(1, -1, 0)));

        assertEquals(60, shown.getWidth());
        assertEquals(80, shown.getHeight());
        // A 270 turn puts the red quadrant at the bottom left, and the mirror then moves it to the
        // bottom right.
        assertTrue(red(shown, 50, 70));
        assertFalse(red(shown, 10, 70));
    }

    @Test
    public void galleryImageShownAsPickedAndFlagCleared() {
        Bitmap picked = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        CameraActivity.bitmap = picked;
        CameraActivity.gallaryimg = true;

        // This intent has no extras, so filterPos falls back to 0 and the RGB filter is used.
        GPUImage gpuImage = show(new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class));

        // Being the same instance shows that the pick is shown without decoding, turning or
        // cropping.
        assertSame(picked, image(gpuImage));
        assertFalse(CameraActivity.gallaryimg);
        GPUImageFilter filter = ReflectionHelpers.getField(gpuImage, "mFilter");
        assertEquals(GPUImageRGBFilter.class, filter.getClass());
    }
}
