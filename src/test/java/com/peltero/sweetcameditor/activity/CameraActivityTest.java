/*
 * Drives CameraActivity under Robolectric on the TestDevice hardware, with JpegCameraShadow
 * installed so that a capture yields real JPEG bytes. Each test grants permissions, builds the
 * activity through start, presses views by id and then reads private state by reflection: the
 * GPUImage, its filter and renderer, and the Camera behind mCamera. Filters are compared by class
 * through filterClass, because every GPUImageFilterTools call builds a new instance. Time-driven
 * steps such as the timer and autofocus are advanced by hand through the main looper and the
 * autofocus callback.
 */
package com.peltero.sweetcameditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltero.sweetcameditor.R;
import com.peltero.sweetcameditor.TestDevice;
import com.peltero.sweetcameditor.gpufilters.GPUImageFilterTools;
import com.peltero.sweetcameditor.stubs.JpegCameraShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * The Config annotation installs JpegCameraShadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class CameraActivityTest {

    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // Static state of the app's own classes outlives an activity, as it does in one process.
        ReflectionHelpers.setStaticField(CameraActivity.class, "cameraChoice", 0);
        CameraActivity.gallaryimg = false;
        CameraActivity.bitmap = null;
    }

    private void start(String... granted) {
        // Permissions are granted before setup so that the checks made while the activity is
        // created already see them; when none are given, the activity asks for the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // setup runs create, start, resume and makes the window visible, so the camera is open
        // when this returns.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private GPUImage gpuImage() {
        return ReflectionHelpers.getField(activity, "mGPUImage");
    }

    private GPUImageFilter filter() {
        return ReflectionHelpers.getField(gpuImage(), "mFilter");
    }

    private Camera camera() {
        // mCamera holds an object whose mCameraInstance field is the opened Camera, hence the two
        // reflective reads.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCamera"), "mCameraInstance");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private boolean marked(int thumbnail) {
        // Thumbnails use their filter index as view id, and the chosen one has a black
        // ColorDrawable background.
        return ((ColorDrawable) activity.findViewById(thumbnail).getBackground()).getColor() == Color.BLACK;
    }

    private static Class<?> filterClass(int index) {
        // A one-element array lets the anonymous listener hand the filter out; it is filled before
        // Applyeffects returns because the listener is called synchronously.
        final GPUImageFilter[] chosen = new GPUImageFilter[1];
        new GPUImageFilterTools().Applyeffects(index, RuntimeEnvironment.getApplication(),
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
                    @Override
                    public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
                        chosen[0] = filter;
                    }
                });
        return chosen[0].getClass();
    }

    private void idle(int seconds) {
        // Runs the main-looper tasks due within the given time and moves the emulated clock
        // forward; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Capture with the timer at 0; the camera focuses and hands over a real JPEG. */
    private void shoot() {
        // Set before the click so that the capture which follows yields these bytes.
        JpegCameraShadow.jpeg = TestDevice.jpeg();
        click(R.id.button_capture);
        idle(0);
        // Reporting focus success is what lets the capture go on to take the picture.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest started intent, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensFrontCameraWithFirstFilterAndStrip() {
        start(Manifest.permission.CAMERA);

        // Id 1 is the front camera of TestDevice, so the front camera is the one opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(800, parameters.getPictureSize().width);
        Object renderer = ReflectionHelpers.getField(gpuImage(), "mRenderer");
        // Front orientation 270 on an unrotated display gives (270+0)%360 = 270 in
        // getCameraDisplayOrientation.
        assertEquals(Rotation.ROTATION_270, ReflectionHelpers.getField(renderer, "mRotation"));
        // The renderer keeps a camera's horizontal mirror as its vertical flip.
        assertTrue((Boolean) ReflectionHelpers.getField(renderer, "mFlipVertical"));
        assertEquals(filterClass(0), filter().getClass());
        assertEquals("1977", text(R.id.filter_name));
        assertEquals(16, ((LinearLayout) activity.findViewById(R.id.effects_gallery)).getChildCount());
        // The last thumbnail has id 15, one thumbnail per filter index from 0 to 15.
        assertNotNull(activity.findViewById(15));
        assertTrue(marked(0));
        assertEquals(View.VISIBLE, visibility(R.id.img_switch_camera));
    }

    @Test
    public void thumbnailSetsItsFilterAndHideClosesStrip() {
        start(Manifest.permission.CAMERA);

        click(R.id.effects);
        assertEquals(View.VISIBLE, visibility(R.id.fil_layout));
        assertFalse(activity.findViewById(R.id.button_capture).isEnabled());

        // View id 6 is the INKWELL thumbnail, which is index 6 in both filter_names and
        // GPUImageFilterTools.
        click(6);
        assertEquals(filterClass(6), filter().getClass());
        assertTrue(marked(6));
        assertFalse(marked(0));
        assertEquals("INKWELL", text(R.id.filter_name));

        click(R.id.hideLayout);
        assertEquals(View.INVISIBLE, visibility(R.id.fil_layout));
        assertTrue(activity.findViewById(R.id.button_capture).isEnabled());
    }

    @Test
    public void randomSetsDrawnFilter() {
        start(Manifest.permission.CAMERA);

        click(R.id.random);

        // Reads back whatever index was drawn, so the test holds for any random outcome.
        int drawn = activity.randomFilterIndex;
        assertEquals(filterClass(drawn), filter().getClass());
        assertEquals(activity.filter_names[drawn], text(R.id.filter_name));
        assertTrue(marked(drawn));
    }

    @Test
    public void squareFrameCoversAllButCentredSquare() {
        start(Manifest.permission.CAMERA);
        View frame = activity.findViewById(R.id.rl);

        click(R.id.rectangle);
        assertEquals(1, activity.flag);
        assertEquals(View.VISIBLE, visibility(R.id.strip1));
        assertEquals(View.VISIBLE, visibility(R.id.strip2));
        // Each strip covers half of the height left over by the square: a frame 480 wide and 800
        // high leaves (800-480)/2 = 160 pixels at the top and at the bottom.
        int strip = (frame.getHeight() - frame.getWidth()) / 2;
        // Without a positive strip height, the equalities below would prove little.
        assertTrue(strip > 0);
        assertEquals(strip, activity.findViewById(R.id.strip1).getLayoutParams().height);
        assertEquals(strip, activity.findViewById(R.id.strip2).getLayoutParams().height);

        click(R.id.square);
        assertEquals(0, activity.flag);
        assertEquals(View.INVISIBLE, visibility(R.id.strip1));
        assertEquals(View.INVISIBLE, visibility(R.id.strip2));
    }

    @Test
    public void timerBarSetsSeconds() {
        start(Manifest.permission.CAMERA);

        click(R.id.timer);
        assertEquals(View.VISIBLE, visibility(R.id.bar1));
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(3);
        assertEquals("3", text(R.id.time_set));
        assertEquals(3, activity.time);

        click(R.id.timer);
        assertEquals(View.GONE, visibility(R.id.bar1));
    }

    @Test
    public void captureSavesShotAndOpensPreview() {
        start(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shoot();

        File saved = new File(Environment.getExternalStorageDirectory(), "selfie camera/temp.jpg");
        // A width of 80 shows that the saved file holds the TestDevice JPEG.
        assertEquals(80, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        Intent preview = nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(saved.getPath(), preview.getStringExtra("file_cap"));
        // Using -1 as the default makes a missing extra fail instead of passing as 0.
        assertEquals(0, preview.getIntExtra("flag", -1));
        // Only the presence of rotation is checked, because this test does not fix its value.
        assertTrue(preview.hasExtra("rotation"));
        assertEquals(1, preview.getIntExtra("cameraId", -1));
        assertEquals(0, preview.getIntExtra("filterPos", -1));
    }

    @Test
    public void captureWithStorageDeniedFinishes() {
        start(Manifest.permission.CAMERA);
        shoot();
        // Only the camera permission is granted, so the capture asks for storage access, and the
        // request is answered as denied here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "selfie camera/temp.jpg").exists());
    }

    @Test
    public void switchOpensOtherCameraAndIgnoresQuickTap() {
        start(Manifest.permission.CAMERA);
        // Moving the clock on by 3 s lets the first tap count as a switch; the second tap, with no
        // time passed, is the quick one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));

        click(R.id.img_switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera back = camera();
        Object renderer = ReflectionHelpers.getField(gpuImage(), "mRenderer");
        // The back camera's frames are not mirrored, so the vertical flip is off.
        assertFalse((Boolean) ReflectionHelpers.getField(renderer, "mFlipVertical"));

        click(R.id.img_switch_camera);
        // Getting the same Camera object back shows that the quick tap reopened nothing.
        assertSame(back, camera());
    }

    @Test
    public void galleryAsksReadPermissionThenPicks() {
        start(Manifest.permission.CAMERA);

        click(R.id.gallery);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granting in the shadow as well keeps later permission checks in line with the result
        // passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult feeds the picked Uri to onActivityResult as if the picker had answered.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        assertNotNull(CameraActivity.bitmap);
        assertTrue(CameraActivity.gallaryimg);
        assertEquals(picked, CameraActivity.selectedImage);
        assertEquals(PreviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void popupShowsAdContainerThatIgnoresTapsUntilClosed() {
        start(Manifest.permission.CAMERA);

        click(R.id.popupButton);
        assertEquals(View.GONE, visibility(R.id.popupButton));
        assertEquals(View.VISIBLE, visibility(R.id.layoutContainer));

        // While the container is shown, both taps change nothing: the strip stays hidden and flag
        // stays 0.
        click(R.id.effects);
        click(R.id.rectangle);
        assertEquals(View.INVISIBLE, visibility(R.id.fil_layout));
        assertEquals(0, activity.flag);

        // Tapping the container itself is what closes it; afterwards, taps reach the other views
        // again.
        click(R.id.layoutContainer);
        assertEquals(View.INVISIBLE, visibility(R.id.layoutContainer));
        click(R.id.effects);
        assertEquals(View.VISIBLE, visibility(R.id.fil_layout));
    }

    @Test
    public void backButtonOpensHomeAndDestroyStopsOrientationSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added before start so that the activity's orientation listener has a
        // sensor to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start(Manifest.permission.CAMERA);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        click(R.id.back);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Finishing alone does not run onDestroy under Robolectric, so the controller drives the
        // lifecycle to its end.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void backKeyFirstClosesStripThenLeaves() {
        start(Manifest.permission.CAMERA);
        click(R.id.effects);

        // The first press is used up by closing the open strip; only the second one leaves for
        // MainActivity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(R.id.fil_layout));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // Permission denial, the switch with one facing, a countdown across a pause, size choices.

    @Test
    public void cameraPermissionAskedAndDenialFinishes() {
        // No permission is granted, so creating the activity asks for the camera.
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchHiddenWithoutBothFacings() {
        // Removes the two cameras registered by TestDevice.setUp, so that only a back camera is
        // left.
        ShadowCamera.clearCameraInfo();
        TestDevice.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        start(Manifest.permission.CAMERA);

        assertEquals(View.GONE, visibility(R.id.img_switch_camera));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void countdownInterruptedByPauseGoesOnAfterResume() {
        start(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.timer);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(2);

        click(R.id.button_capture);
        controller.pause();
        // 5 s would outlast the 2 s countdown, so the absence of an autofocus request shows that
        // the pause stopped it.
        idle(5);
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());

        controller.resume();
        // After resume the countdown starts again from its full 2 s, and capture stays disabled.
        assertEquals("2", text(R.id.time_set));
        assertFalse(activity.findViewById(R.id.button_capture).isEnabled());
        idle(2);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void previewAndPictureSizesFollowAspectAndBounds() {
        start(Manifest.permission.CAMERA);
        Camera camera = camera();

        // Against the 640 by 480 target, 800x600 and 640x480 share its 4:3 aspect; 640x480 differs
        // in height by 0, against 120 for 800x600.
        assertSize(640, 480, choosePreview(Arrays.asList(size(camera, 1280, 720), size(camera, 800, 600), size(camera, 640, 480))));
        // No size within the aspect tolerance: the nearest height wins.
        assertSize(1280, 720, choosePreview(Arrays.asList(size(camera, 1920, 1080), size(camera, 1280, 720))));
        assertNull(choosePreview(null));

        // The widest 4:3 size within 1280 pixels, else the first one listed.
        assertSize(1280, 960, activity.determineBestSize(Arrays.asList(size(camera, 640, 480),
                size(camera, 1280, 960), size(camera, 1600, 1200), size(camera, 1280, 720)), 1280));
        // In the call above, 1600x1200 is wider than 1280 and 1280x720 is not 4:3, which leaves
        // 1280x960 as the widest; here neither size is 4:3, so the first one listed, 1280x720,
        // comes back.
        assertSize(1280, 720, activity.determineBestSize(Arrays.asList(size(camera, 1280, 720),
                size(camera, 1920, 1080)), 1280));
    }

    private Camera.Size choosePreview(List<Camera.Size> sizes) {
        // getOptimalPreviewSize is reached by reflection and given the sizes and a 640 by 480
        // target.
        return ReflectionHelpers.callInstanceMethod(activity, "getOptimalPreviewSize",
                ReflectionHelpers.ClassParameter.from(List.class, sizes),
                ReflectionHelpers.ClassParameter.from(int.class, 640),
                ReflectionHelpers.ClassParameter.from(int.class, 480));
    }

    private static Camera.Size size(Camera camera, int width, int height) {
        // Camera.Size is an inner class, so each size needs a Camera instance to be built.
        return camera.new Size(width, height);
    }

    private static void assertSize(int width, int height, Camera.Size size) {
        assertEquals(width, size.width);
        assertEquals(height, size.height);
    }
}
