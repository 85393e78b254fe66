/*
 * Runs a live camera screen. CameraLoader opens a camera and hands it to GPUImage, which draws the
 * preview with the chosen filter onto the GLSurfaceView. The buttons control the timer, the
 * framing strips, the filters, switching camera and picking from the gallery, and all of them
 * route to onClick. A capture runs a countdown, then mMyRunnable takes the picture, ScanFile saves
 * it, and ShowAd starts PreviewActivity with the file name and the current settings. The camera is
 * opened in onStart and released in onStop, and cap_clicked, count_onpause, count_onresume and
 * myHandler carry an unfinished countdown across onPause and onResume.
 */
package com.peltero.sweetcameditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.peltero.sweetcameditor.R;
import com.peltero.sweetcameditor.camera.CameraHelper;
import com.peltero.sweetcameditor.gpufilters.GPUImageFilterTools;
import com.peltero.sweetcameditor.utils.ScanFile;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class CameraActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for the READ_EXTERNAL_STORAGE request made from the gallery button; on a grant,
     * onRequestPermissionsResult opens the picker.
     */
    private static final int MY_REQUEST_CODE = 3;
    /**
     * Upper bound on picture width used by determineBestSize, so the chosen picture size is at
     * most 1280 pixels wide when any supported size qualifies.
     */
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;
    /**
     * Used when a capture needs WRITE_EXTERNAL_STORAGE before saving; on a grant the pending
     * cap_bitmap is saved, and on a denial the activity closes.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 110;
    private static final int REQUEST_PERMISSION_CAMERA = 111;
    /**
     * Its grant handler recycles the capture, clears the timer and opens PreviewActivity with no
     * extras.
     */
    private static final int REQUEST_PERMISSION_STORAGE1 = 100;

    /**
     * The static gallery fields are filled by onActivityResult before PreviewActivity starts, and
     * they outlive this activity instance.
     */
    public static Bitmap bitmap;
    public static Uri selectedImage;
    public static boolean gallaryimg = false;
    /**
     * Latest reading from mOrientationEventListener in degrees (0 to 359, or -1 when unknown),
     * forwarded to PreviewActivity as "rotation".
     */
    private static int rotation;
    ImageView imageView;
    private static int cameraChoice = 0;
    int activeColor;
    private static int RESULT_LOAD_IMAGE = 1;
    int currentapiVersion;
    int deactiveColor;
    ImageView square;
    ImageView iv;
    ImageView rectangle;
    ImageView effects;
    private LinearLayout timer_layout;
    private LinearLayout bar2;
    private LinearLayout bar3;
    private LinearLayout hide;
    ImageView gallery;
    ImageView capture;
    ImageView timer;
    ImageView back;
    ImageView random_filter;
    ImageView switch_camera;
    /**
     * Full-size decode of the last JPEG capture; ShowAd recycles it once the file has been saved.
     */
    Bitmap cap_bitmap = null;
    /**
     * Parallel to image_effects: index i is the filter position passed to Image_effect, the label
     * shown for it, and the view id of its thumbnail.
     */
    String[] filter_names = {"1977", "AMARO", "BRANNAN", "EARLYBIRD", "HEFE", "HUDSON", "INKWELL", "LOMO", "LORD KELVIN", "NASHVILLE",
            "RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL", "XPROLL"};
    /**
     * Countdown length in seconds taken from the seek bar; 0 makes the shot fire with no delay.
     */
    int time = 0;
    Handler myHandler;
    /**
     * True from startCaptureImage until ShowAd, and tells onPause and onResume that a countdown
     * must be suspended and resumed.
     */
    boolean cap_clicked = false;
    /**
     * count_onpause is the number countDown last showed; onPause copies it into count_onresume so
     * onResume restarts from the remaining seconds.
     */
    int count_onpause = 0;
    int count_onresume = 0;
    private RelativeLayout camera_layout;
    private Context mContext;
    private TextView seekBarValue;
    private CameraLoader mCamera;
    /**
     * Index of the filter last applied through Image_effect, sent to PreviewActivity as
     * "filterPos".
     */
    int filterPosition = 0;
    private GPUImageFilter mFilter;
    private LinearLayout effectsGallery;
    private View overlay_view;
    private View strip1;
    private View strip2;
    private View background;
    private LinearLayout fil_layout;
    private TextView fil_name;
    /**
     * 1 after setPreviewRectangle shows the strips and 0 after setPreviewSquare hides them; sent
     * to PreviewActivity as "flag".
     */
    int flag = 0;
    private GPUImage mGPUImage;
    private SeekBar time_bar;
    /**
     * Gate for onClick: while true, only a tap on layoutContainer is acted on.
     */
    private boolean IsNativeAdVisible = false;
    private OrientationEventListener mOrientationEventListener;
    int randomFilterIndex = 0;
    /**
     * Thumbnail drawables, one per entry of filter_names (16 each); the array length bounds every
     * thumbnail loop and getRandom.
     */
    private Integer[] image_effects = {R.drawable.first, R.drawable.amaro, R.drawable.brannan, R.drawable.earlybird,
            R.drawable.hefe, R.drawable.hudson, R.drawable.inkwell, R.drawable.lomo,
            R.drawable.lordkelvin, R.drawable.nashville, R.drawable.rise, R.drawable.sierra,
            R.drawable.sutro, R.drawable.toaster, R.drawable.valencial, R.drawable.xproll};
    GLSurfaceView glSurfaceView;
    FrameLayout frameLayout;
    LinearLayout layoutContainer;
    private InterstitialAd interstitialAdFB;
    ImageView popUpImageView;
    private boolean isClicked = false;
    boolean isNativeInstall;
    /**
     * Time of the last accepted camera switch, in elapsedRealtime milliseconds, used to debounce
     * switchCamera.
     */
    private long mLastClickTime = 0;
    /**
     * Posted with the countdown delay. If the camera already uses continuous-picture focus it
     * shoots at once; otherwise it runs an autofocus first and shoots from the callback whether or
     * not focus succeeded. A RuntimeException shows a toast, cancels the countdown, and restarts
     * the screen by finishing and relaunching the same intent.
     */
    private Runnable mMyRunnable = new Runnable() {
        @Override
        public void run() {
            // If no camera is open (it failed to open or was released), nothing is captured.
            if (mCamera.mCameraInstance != null) {
                if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    try {
                        takePicture();
                    } catch (RuntimeException e) {
                        Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                        resetchanges();
                        finish();
                        startActivity(getIntent());
                    }
                } else {
                    mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            try {
                                takePicture();
                            } catch (RuntimeException e) {
                                Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                                resetchanges();
                                finish();
                                startActivity(getIntent());
                            }
                        }
                    });
                }
            }
        }
    };
    private LinearLayout requestPopup;
    private CameraHelper mCameraHelper;

    /**
     * Uniform index in [0, array.length); with the 16 thumbnails this is 0 to 15. An empty array
     * makes nextInt throw IllegalArgumentException.
     */
    public static int getRandom(Integer[] array) {
        return new Random().nextInt(array.length);
    }

    /**
     * Index 0 is checked before the camera is used and index 1 before a capture is saved.
     */
    String[] perms = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private Dialog picmaker_dialog = null;
    private ScanFile scanFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitycamera);
        mContext = this;
        if (!hasPermission(perms[0])) {
            ActivityCompat.requestPermissions(CameraActivity.this, new String[]{
                    Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        }
        currentapiVersion = Build.VERSION.SDK_INT;
        scanFile = new ScanFile(mContext);
        initNativeAdvanced();
        activeColor = getResources().getColor(R.color.activeColor);
        deactiveColor = getResources().getColor(R.color.deactiveColor);
        timer = (ImageView) findViewById(R.id.timer);
        effects = (ImageView) findViewById(R.id.effects);
        switch_camera = (ImageView) findViewById(R.id.img_switch_camera);
        capture = (ImageView) findViewById(R.id.button_capture);
        random_filter = (ImageView) findViewById(R.id.random);
        square = (ImageView) findViewById(R.id.square);
        rectangle = (ImageView) findViewById(R.id.rectangle);
        gallery = (ImageView) findViewById(R.id.gallery);
        effectsGallery = (LinearLayout) findViewById(R.id.effects_gallery);
        fil_layout = (LinearLayout) findViewById(R.id.fil_layout);
        hide = (LinearLayout) findViewById(R.id.hideLayout);
        mCameraHelper = new CameraHelper(mContext);
        mCamera = new CameraLoader();
        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        camera_layout = (RelativeLayout) findViewById(R.id.rl);
        fil_name = (TextView) findViewById(R.id.filter_name);
        seekBarValue = (TextView) findViewById(R.id.time_set);
        strip1 = findViewById(R.id.strip1);
        strip2 = findViewById(R.id.strip2);
        background = findViewById(R.id.background);
        time_bar = (SeekBar) findViewById(R.id.seekBar);
        timer_layout = (LinearLayout) findViewById(R.id.bar1);
        bar2 = (LinearLayout) findViewById(R.id.bar2);
        bar3 = (LinearLayout) findViewById(R.id.bar3);
        line = (ImageView) findViewById(R.id.line);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // GPUImage draws into the GLSurfaceView; the camera is attached later in
        // CameraLoader.setUpCamera, and filters are set through switchFilterTo.
        mGPUImage = new GPUImage(mContext);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        // Writes the static rotation on every sensor update, so ShowAd sends the orientation at
        // the moment of capture; it is disabled in onDestroy.
        mOrientationEventListener = new OrientationEventListener(mContext,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                rotation = orientation;
            }
        };
        mOrientationEventListener.enable();
        // The switch button is shown only when the device has both a front and a back camera.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            switch_camera.setVisibility(View.GONE);
        }
        // Starts on filter 0 and shows its name for 5 seconds; the background view is hidden after
        // 1 second.
        Image_effect(0);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[0]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {

            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        background.postDelayed(new Runnable() {

            @Override
            public void run() {
                background.setVisibility(View.INVISIBLE);
            }
        }, 1000);

        // setIcon_Overlay must run before any findViewById on ids 0 to 15, because it creates the
        // thumbnails with those ids.
        setEventListeners();

        setIcon_Overlay();

        // randomFilterIndex is still 0 here, so the first thumbnail is marked. It exists only
        // because setIcon_Overlay ran just before.
        setIcon_Overlay3(randomFilterIndex);
    }

    ImageView line;

    /**
     * Sizes popUpImageView to a square 1.1 times the width of the decoded gallery drawable; for
     * example, a 100-pixel-wide bitmap gives 110 by 110. The ad container starts invisible, and
     * both the popup button and the container report to onClick.
     */
    private void initNativeAdvanced() {
        requestPopup = (LinearLayout) findViewById(R.id.popupButton);
        frameLayout = (FrameLayout) findViewById(R.id.popup_adplaceholder);
        layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
        popUpImageView = (ImageView) findViewById(R.id.popUpImageView);
        Bitmap crop = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
        LinearLayout.LayoutParams paramsrequestPopup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsrequestPopup.width = (int) (crop.getWidth() * 1.1);
        paramsrequestPopup.height = (int) (crop.getWidth() * 1.1);
        popUpImageView.setLayoutParams(paramsrequestPopup);
        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);
        layoutContainer.setOnClickListener(this);
    }

    /**
     * Every control here reports to onClick(View), which dispatches by view id.
     */
    private void setEventListeners() {
        timer.setOnClickListener(this);
        random_filter.setOnClickListener(this);
        square.setOnClickListener(this);
        rectangle.setOnClickListener(this);
        switch_camera.setOnClickListener(this);
        capture.setOnClickListener(this);
        hide.setOnClickListener(this);
        gallery.setOnClickListener(this);
        effects.setOnClickListener(this);
    }

    /**
     * The view running the current countdown, kept so onPause can stop its animation and
     * resetchanges can clear it.
     */
    private TextView text_animation = null;
    /**
     * Counts down by recursion. It shows count, fades the text over 1 second, and calls itself
     * with count - 1 when the fade ends. Starting at 3 it shows 3, 2 and 1 for about a second
     * each, matching the time * 1000 delay of mMyRunnable. At 0 it clears the text and sets the
     * seek bar to 0; once setTimer has installed its listener and the bar was non-zero, this also
     * sets time back to 0.
     */
    private void countDown(TextView tv, final int count) {
        text_animation = tv;
        if (count == 0) {
            time_bar.setProgress(count);
            text_animation.setText("");
        } else {
            text_animation.setText(String.valueOf(count));
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            // Records the number on screen so onPause can resume from it.
            count_onpause = count;
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    countDown(text_animation, count - 1);
                }
            });
            text_animation.startAnimation(animation);
        }
    }

    /**
     * Paired with onStop, so the camera is held only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mCamera.onResume();
    }

    /**
     * Loads a new interstitial on every resume. If a timed capture was interrupted, it disables
     * the controls and restarts both the countdown and the shot from count_onresume; for example,
     * pausing while 2 was shown fires the shot 2000 ms after resuming.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        if (time <= 0) {
            enableall();
        } else {
            if (cap_clicked) {
                disableall();
                seekBarValue.setText(String.valueOf(count_onresume));
                countDown(seekBarValue, count_onresume);
                myHandler.postDelayed(mMyRunnable, (count_onresume * 1000));
            } else { enableall(); }
        }
    }

    /**
     * Cancels a pending shot and its fade, and saves the remaining count for onResume; cap_clicked
     * stays true so the countdown resumes.
     */
    @Override
    protected void onPause() {
        if (cap_clicked) {
            myHandler.removeCallbacks(mMyRunnable);
            myHandler.removeMessages(0);
            text_animation.clearAnimation();
            count_onresume = count_onpause;
        }
        super.onPause();
    }

    /**
     * Releases the camera so other apps can open it while this screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mCamera.onPause();
        Log.d("calling  ", " : OnStop()");
    }



    /**
     * Inflates one overlay per filter into effectsGallery and gives each thumbnail ImageView the
     * id b (0 to 15), which the other setIcon_Overlay methods and the thumbnail click handler use
     * to find it again. Sizes are raw pixels, not dp. The imageView field ends up holding the last
     * thumbnail.
     */
    private void setIcon_Overlay() {
        for (int b = 0; b < image_effects.length; b++) {
            overlay_view = getLayoutInflater().inflate(R.layout.overlay_layout, null);
            imageView = (ImageView) overlay_view.findViewById(R.id.overlay_img);
            TextView filter_name = (TextView) overlay_view.findViewById(R.id.fil_name);
            filter_name.setText(filter_names[b]);
            filter_name.setTextSize(8);
            filter_name.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
            imageView.setId(b);
            imageView.setImageResource(image_effects[b]);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(130, 130));
            imageView.setPadding(5, 5, 5, 5);
            effectsGallery.addView(overlay_view);
        }
    }

    /**
     * Marks one thumbnail black without resetting the others; it is used only for the first
     * marking in onCreate.
     */
    private void setIcon_Overlay3(int id) {
        iv = (ImageView) findViewById(id);
        iv.setBackgroundColor(Color.BLACK);

    }

    /**
     * Marks the thumbnail at id black and all others white, so exactly one is highlighted.
     */
    private void setIcon_Overlay2(int id) {
        for (int a = 0; a < image_effects.length; a++) {
            iv = (ImageView) findViewById(a);
            if (id == a) {
                iv.setBackgroundColor(Color.BLACK);
            } else {
                iv.setBackgroundColor(Color.WHITE);
            }
        }

    }

    /**
     * Attaches a click listener to each thumbnail, replacing any earlier one, each time setFilters
     * runs. Each listener takes k from its view's id, which equals the loop index. A tap
     * highlights that thumbnail, shows the filter name for 5 seconds and applies the filter.
     */
    private void setIcon_Overlay1() {
        for (int k = 0; k < image_effects.length; k++) {
            final ImageView imageView = (ImageView) findViewById(k);
            imageView.setOnClickListener(new View.OnClickListener() {
                int k = imageView.getId();

                @Override
                public void onClick(final View v) {
                    for (int j = 0; j < image_effects.length; j++) {
                        ImageView mv = (ImageView) findViewById(j);
                        if (j == v.getId()) {
                            mv.setBackgroundColor(Color.BLACK);

                        } else {
                            mv.setBackgroundColor(Color.WHITE);
                        }

                    }


                    fil_name.setVisibility(View.VISIBLE);
                    fil_name.setText(filter_names[k]);
                    fil_name.setTextSize(30);
                    fil_name.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            fil_name.setVisibility(View.INVISIBLE);
                        }
                    }, 5000);
                    Image_effect(k);
                    System.gc();


                }
            });
        }

    }

    /**
     * GPUImageFilterTools.Applyeffects maps the index to a filter and hands it to the callback.
     * The callback records the index as filterPosition, installs the filter and asks GPUImage to
     * redraw.
     */
    protected void Image_effect(int i) {
        final int position = i;
        new GPUImageFilterTools().Applyeffects(i, getApplicationContext(),
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                    @Override
                    public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                        filterPosition = position;
                        switchFilterTo(filter);
                        mGPUImage.requestRender();
                    }

                });
    }

    /**
     * The new filter is applied only when none is set yet or when its class differs from the
     * current one. A non-null filter of the same class leaves the current instance in place, and a
     * null filter is applied only while mFilter is still null.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
        }
    }

    /**
     * Needs an open camera. The JPEG callback decodes at full size (inSampleSize 1) in ARGB_8888
     * and switches the GL view to redraw only on request. If write permission is present, it saves
     * through ScanFile and passes the returned name to ShowAd; otherwise it asks for the
     * permission and onRequestPermissionsResult saves the same cap_bitmap later.
     */
    private void takePicture() {
        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                cap_bitmap = BitmapFactory.decodeByteArray(data,
                        0, data.length, options);
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                if (hasPermission(perms[1])) {
                    ShowAd(scanFile.saveImage(cap_bitmap));
                } else {
                    ActivityCompat.requestPermissions(CameraActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
                }
            }
        });
    }

    /**
     * Picks a preview size in two passes. The first accepts only sizes whose ratio is within 0.1
     * of w/h and keeps the one whose height is nearest h. For 640 by 480 (1.333), 1280x720 (1.778)
     * is rejected and 640x480 beats 800x600 (height difference 0 against 120). If nothing passes,
     * the second pass ignores the ratio: from 1280x720 and 352x288 (1.222, just outside tolerance)
     * it picks 352x288, whose height is 192 off against 240. Ties keep the earlier size, and a
     * null or empty list gives null.
     */
    private Camera.Size getOptimalPreviewSize(final List<Camera.Size> sizes, final int w, final int h) {
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;

        final double ASPECT_TOLERANCE = 0.1;
        final double targetRatio = (double) w / h;

        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;
        for (final Camera.Size size : sizes) {
            final double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (final Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
        return determineBestSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Keeps the widest size that is at most 1280 wide and passes an integer-division 4:3 test.
     * 1280x960 passes (320 == 320) and 1280x720 fails (320 vs 240); because of the truncation,
     * near-4:3 sizes such as 1282x961 also pass. With no match it returns the first supported
     * size, and an empty list throws IndexOutOfBoundsException.
     */
    protected Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        for (Camera.Size currentSize : sizes) {
            boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
            boolean isBetterSize = (bestSize == null) || (currentSize.width > bestSize.width);
            boolean isInBounds = currentSize.width <= PICTURE_SIZE_MAX_WIDTH;
            if (isDesiredRatio && isInBounds && isBetterSize) {
                bestSize = currentSize;
            }
        }
        return bestSize != null ? bestSize : sizes.get(0);
    }

    /**
     * Two-step back: the first press hides the filter panel and arms, and the next press goes to
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (isBackArmed) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            isBackArmed = false;
        } else {
            hideFilters();
            isBackArmed = true;
        }

    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing service, a null list or any
     * exception gives false.
     */
    @SuppressLint("NewApi")
    private boolean isConnectedToInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] ni = cm.getAllNetworkInfo();
                if (ni != null) {
                    for (NetworkInfo n : ni)
                        if (n.getState() == NetworkInfo.State.CONNECTED)
                            return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Despite the name, it shows no ad. It dismisses the dialog if showing, recycles the capture
     * (already written to the file named by name), and starts PreviewActivity with the file name,
     * framing flag, rotation, camera id and filter index. Clearing cap_clicked lets onResume
     * re-enable the controls on return.
     */
    public void ShowAd(String name) {
        if (picmaker_dialog != null && picmaker_dialog.isShowing()) {
            picmaker_dialog.dismiss();
        }
        clearBitmap(cap_bitmap);
        Intent i = new Intent(this, PreviewActivity.class);
        i.putExtra("file_cap", name);
        i.putExtra("flag", flag);
        i.putExtra("rotation", rotation);
        i.putExtra("cameraId", mCamera.mCurrentCameraId);
        i.putExtra("filterPos", filterPosition);
        startActivity(i);
        cap_clicked = false;
    }

    /**
     * Locks every control that could start another capture, switch camera or change settings while
     * a countdown runs.
     */
    public void disableall() {
        switch_camera.setEnabled(false);
        capture.setEnabled(false);
        timer.setEnabled(false);
        rectangle.setEnabled(false);
        square.setEnabled(false);
        random_filter.setEnabled(false);
        effects.setEnabled(false);
        gallery.setEnabled(false);
    }

    public void enableall() {
        switch_camera.setEnabled(true);
        capture.setEnabled(true);
        timer.setEnabled(true);
        rectangle.setEnabled(true);
        square.setEnabled(true);
        random_filter.setEnabled(true);
        effects.setEnabled(true);
        gallery.setEnabled(true);
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without checking.
     */
    private boolean hasPermission(String permission) {
        if (isAboveLollipop()) {
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * True from API 23 (Marshmallow) on, when runtime permission checks apply.
     */
    private boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Each case is the continuation of a request made elsewhere, and an empty grantResults (a
     * cancelled request) counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    clearBitmap(cap_bitmap);
                    clearTimer();
                    startActivity(new Intent(this, PreviewActivity.class));
                }
                break;

            case REQUEST_PERMISSION_STORAGE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    ShowAd(scanFile.saveImage(cap_bitmap));
                } else {
                    resetchanges();
                    finish();
                }
                break;

            case MY_REQUEST_CODE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openGallery1();
                }
                break;

            // A grant opens the camera now, because the attempt in onStart ran before permission
            // existed; a denial closes the screen.
            case REQUEST_PERMISSION_CAMERA:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mCamera.onResume();
                } else {
                    resetchanges();
                    finish();
                }
                break;
        }
    }

    /**
     * Does nothing for a null or already recycled bitmap, so it can be called twice on the same
     * capture.
     */
    private void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // While the native ad container is visible, every button routed here is ignored; the popup
        // button sets that state and a tap on the container clears it.
        if (!IsNativeAdVisible) {
            switch (v.getId()) {

                case R.id.square:
                    setPreviewSquare();
                    break;

                case R.id.gallery:

                    // READ_EXTERNAL_STORAGE is a runtime permission from API 23. The picker opens
                    // at once if it is already granted, otherwise once onRequestPermissionsResult
                    // reports the grant under MY_REQUEST_CODE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openGallery1();
                        } else {
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
                            }
                        }
                    } else {
                        openGallery1();
                    }
                    break;
                case R.id.rectangle:
                    setPreviewRectangle();
                    break;

                // The timer button toggles the seek-bar panel; isTimerShown tracks which state it
                // is in.
                case R.id.timer:
                    if (isTimerShown) {
                        timer_layout.setVisibility(View.GONE);
                        isTimerShown = false;
                    } else {
                        setTimer();
                        isTimerShown = true;
                    }
                    break;

                case R.id.img_switch_camera:
                    switchCamera();
                    break;
                // Hides and disables the popup button, shows the container and sets the gate, so
                // later taps are ignored until the container itself is tapped. frameLayout is
                // emptied in both branches.
                case R.id.popupButton:
                    requestPopup.setVisibility(View.GONE);
                    requestPopup.setEnabled(false);
                    layoutContainer.setVisibility(View.VISIBLE);
                    IsNativeAdVisible = true;
                    if (layoutContainer.getVisibility() == View.VISIBLE) {
                        if (isNativeInstall) {
                            frameLayout.removeAllViews();

                        } else {
                            frameLayout.removeAllViews();
                        }
                    }
                    break;

                case R.id.random:
                    setRandomFilter();
                    break;

                case R.id.button_capture:
                    startCaptureImage();
                    break;

                case R.id.effects:
                    setFilters();
                    break;

                case R.id.hideLayout:
                    hideFilters();
                    break;
            }
        } else if (v.getId() == R.id.layoutContainer) {
            layoutContainer.setVisibility(View.INVISIBLE);
            IsNativeAdVisible = false;
        }
    }

    /**
     * Opens the system picker for external images; the result comes back to onActivityResult under
     * RESULT_LOAD_IMAGE. The interstitial is shown on top only if one has finished loading.
     */
    private void openGallery1() {
        Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
        showFBInterstitial();
    }

    /**
     * Sets the countdown back to zero and hides the timer panel.
     */
    private void clearTimer() {
        time = 0;
        time_bar.setProgress(time);
        seekBarValue.setText("");
        timer_layout.setVisibility(View.GONE);
    }

    /**
     * Swaps the bottom bars for the filter strip and disables capture while it is open;
     * hideFilters reverses each step. The thumbnail listeners are attached here, so thumbnails do
     * nothing until the strip has been opened once.
     */
    private void setFilters() {
        bar2.setVisibility(View.GONE);
        bar3.setVisibility(View.INVISIBLE);
        line.setVisibility(View.GONE);
        timer_layout.setVisibility(View.GONE);
        fil_layout.setVisibility(View.VISIBLE);
        capture.setEnabled(false);
        setIcon_Overlay1();
    }

    /**
     * Creates a new ad object on each call. The listener callbacks are empty, so the load result
     * is seen only through isAdLoaded in showFBInterstitial.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(CameraActivity.this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Shows nothing when no ad has loaded yet or loading failed.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private boolean isBackArmed = false;
    private boolean isTimerShown = false;

    private void hideFilters() {
        fil_layout.setVisibility(View.INVISIBLE);
        bar2.setVisibility(View.VISIBLE);
        bar3.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        capture.setEnabled(true);
    }

    /**
     * Ignores taps within 2500 ms of the last accepted one; for example, taps at 10000, 11000 and
     * 12600 ms switch at 10000 and 12600 only. mLastClickTime starts at 0, so the first tap is
     * accepted.
     */
    private void switchCamera() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        mCamera.switchCamera();
    }

    /**
     * Locks the controls, starts the visible countdown and posts mMyRunnable after time seconds.
     * With time 0 the countdown clears at once and the shot is posted with no delay. A new Handler
     * is created on the main thread for each capture, and onPause and resetchanges use it to
     * cancel the shot.
     */
    private void startCaptureImage() {

        cap_clicked = true;
        disableall();
        timer_layout.setVisibility(View.GONE);
        gallery.setEnabled(false);
        countDown(seekBarValue, time);
        myHandler = new Handler();
        myHandler.postDelayed(mMyRunnable, time * 1000);
    }

    /**
     * Sizes each strip to (h - w) / 2 of the camera layout height at full width, leaving a w-by-w
     * area between them. For a 1080 by 1920 layout each strip is 420 high. Before the layout is
     * measured both sizes are 0, so the strips get no height.
     */
    private void setPreviewRectangle() {
        activeRectangle();
        flag = 1;
        int w = camera_layout.getWidth();
        int h = camera_layout.getHeight();
        ViewGroup.LayoutParams layoutParams1 = strip1.getLayoutParams();
        layoutParams1.height = (h - w) / 2;
        layoutParams1.width = w;
        strip1.setLayoutParams(layoutParams1);
        ViewGroup.LayoutParams layoutParams2 = strip2.getLayoutParams();
        layoutParams2.height = (h - w) / 2;
        layoutParams2.width = w;
        strip2.setLayoutParams(layoutParams2);
        square.setVisibility(View.VISIBLE);
        rectangle.setVisibility(View.INVISIBLE);
        strip1.setVisibility(View.VISIBLE);
        strip2.setVisibility(View.VISIBLE);
    }

    /**
     * Tints the framing buttons with the active colour and the random, gallery and timer buttons
     * with the inactive colour.
     */
    private void activeRectangle() {
        this.random_filter.setColorFilter(this.deactiveColor);
        this.gallery.setColorFilter(this.deactiveColor);
        this.rectangle.setColorFilter(this.activeColor);
        this.square.setColorFilter(this.activeColor);
        this.timer.setColorFilter(this.deactiveColor);

    }

    /**
     * Hides the strips and shows the rectangle button, the reverse of setPreviewRectangle.
     */
    private void setPreviewSquare() {
        activeSquare();
        flag = 0;
        square.setVisibility(View.INVISIBLE);
        rectangle.setVisibility(View.VISIBLE);
        strip1.setVisibility(View.INVISIBLE);
        strip2.setVisibility(View.INVISIBLE);

    }

    private void activeSquare() {
        this.random_filter.setColorFilter(this.deactiveColor);
        this.gallery.setColorFilter(this.deactiveColor);
        this.rectangle.setColorFilter(this.activeColor);
        this.square.setColorFilter(this.activeColor);
        this.timer.setColorFilter(this.deactiveColor);
    }

    /**
     * Picks any of the 16 filters, possibly the one already shown, applies it, shows its name for
     * 5 seconds and moves the thumbnail highlight to it.
     */
    private void setRandomFilter() {
        randomFilterIndex = getRandom(image_effects);
        Image_effect(randomFilterIndex);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[randomFilterIndex]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {

            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        setIcon_Overlay2(randomFilterIndex);
    }

    /**
     * Shows the timer panel and installs the listener. time is parsed back from the label, which
     * holds the progress in decimal, so time always equals the bar progress.
     */
    private void setTimer() {
        timer_layout.setVisibility(View.VISIBLE);
        time_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarValue.setText(String.valueOf(progress / 1 * 1));
                time = Integer.parseInt(seekBarValue.getText().toString());
            }
        });
    }

    /**
     * Cancels a pending shot, clears the countdown, sets the bar to 0 and releases the camera. All
     * exceptions are swallowed, and a step that throws ends the method, so the later steps are
     * skipped.
     */
    private void resetchanges() {
        try {
            myHandler.removeCallbacks(mMyRunnable);
            myHandler.removeMessages(0);
            text_animation.setAnimation(null);
            text_animation.setText("");
            seekBarValue.setText("");
            time_bar.setProgress(0);
            seekBarValue.setText(String.valueOf(0));
            countDown(seekBarValue, 0);
            mCamera.releaseCamera();
        } catch (Exception e) { }
    }

    /**
     * Stops orientation updates and releases any camera still held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOrientationEventListener.disable();
        try {
            mCamera.releaseCamera();
        } catch (Exception e) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image is left in the static fields before PreviewActivity starts. If loading
        // fails, the pick is dropped and PreviewActivity does not start.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            selectedImage = data.getData();
            gallaryimg = true;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
                gallaryimg = false;
                return;
            }
            Intent intent = new Intent(CameraActivity.this, PreviewActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Owns the open Camera and its id; opening and closing go through setUpCamera and
     * releaseCamera.
     */
    private class CameraLoader {
        private int mCurrentCameraId;
        private Camera mCameraInstance;

        public void onResume() {
            // cameraChoice is static, so the last camera choice survives a restart of this
            // activity. With exactly two cameras, cameraChoice 0 opens id 1 and cameraChoice 1
            // opens id 0; any other camera count opens id 0.
            if (mCameraHelper.getNumberOfCameras() != 2) {
                mCurrentCameraId = 0;
            } else if (cameraChoice == 0) {
                mCurrentCameraId = 1;
            } else {
                mCurrentCameraId = 0;
            }
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through the ids; with one camera it stays 0. cameraChoice is written so a
            // later onResume reopens the same id.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            if (mCurrentCameraId == 1) {
                cameraChoice = 0;
            } else {
                cameraChoice = 1;
            }
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens a camera only if none is held, so callers release first when the id should change.
         * It then sets the preview size nearest 640 by 480, a 4:3 picture size up to 1280 wide,
         * and continuous-picture focus when supported (which makes mMyRunnable skip autofocus).
         * Finally it gives the camera to GPUImage with the display orientation, mirrored for a
         * front camera. Any exception, such as a null camera when permission is missing, ends
         * setup silently and leaves the preview blank.
         */
        private void setUpCamera(final int id) {
            try {


                if (mCameraInstance == null) {
                    mCameraInstance = getCameraInstance(id);
                }
                Camera.Parameters parameters = mCameraInstance.getParameters();
                Camera.Size optimalPreviewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 640, 480);
                Camera.Size bestPictureSize = determineBestPictureSize(parameters);
                parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
                parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                mCameraInstance.setParameters(parameters);



                int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (mCameraInstance != null) {
                    mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
                }
            } catch (Exception e) { }
        }

        /**
         * Returns null when the camera cannot be opened; setUpCamera then fails on getParameters
         * and stops.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Clears the preview callback before stopping and releasing, then nulls the field so the
         * next setUpCamera opens a fresh camera. Only NullPointerException is caught.
         */
        private void releaseCamera() {
            try {
                if (mCameraInstance != null) {
                    mCamera.mCameraInstance.setPreviewCallback(null);
                    mCameraInstance.stopPreview();
                    mCameraInstance.release();
                    mCameraInstance = null;
                }
            } catch (NullPointerException e) {}
        }

    }
}
