/*
 * Builds the GPUImage filter for an index and hands it out through a callback. Applyeffects calls
 * createFilter and then the listener once, before returning; its Context is not used. Each call
 * makes a new instance, so no filter is shared between GPUImage objects. Indices 0 to 14 are
 * matched directly; 15 and any other value, negative or too large, fall to the default.
 */
package com.peltero.sweetcameditor.gpufilters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The 16 named looks of the camera screen, in the order of CameraActivity's filter_names, each
 * made from a filter class of its own in the GPUImage library.
 */
public class GPUImageFilterTools {

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    public void Applyeffects(int i, Context context, OnGpuImageFilterChosenListener listener) {
        listener.onGpuImageFilterChosenListener(createFilter(i));
    }

    private GPUImageFilter createFilter(int i) {
        switch (i) {
            case 0: // 1977: pink tint
                // Multiplies red by 1.15, green by 0.95 and blue by 1.05, where 1 leaves a channel
                // as it is.
                return new GPUImageRGBFilter(1.15f, 0.95f, 1.05f);
            case 1: // AMARO: brighter exposure
                return new GPUImageExposureFilter(0.3f);
            case 2: // BRANNAN: contrasty
                // Contrast 1.0 leaves the image unchanged; 1.5 pushes tones away from the middle
                // grey.
                return new GPUImageContrastFilter(1.5f);
            case 3: // EARLYBIRD: warm, faded sepia
                return new GPUImageSepiaFilter(0.6f);
            case 4: // HEFE: saturated
                // Saturation 1.0 leaves colours as they are; 1.6 strengthens them.
                return new GPUImageSaturationFilter(1.6f);
            case 5: // HUDSON: cool
                return new GPUImageWhiteBalanceFilter(4000.0f, 0.0f);
            case 6: // INKWELL: black and white
                return new GPUImageGrayscaleFilter();
            case 7: // LOMO: vignetted
                // Centred at (0.5, 0.5) in texture coordinates and black; darkening starts at 0.3
                // from the centre and is full at 0.75.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case 8: // LORD KELVIN: orange midtones
                GPUImageColorBalanceFilter kelvin = new GPUImageColorBalanceFilter();
                // Midtone shifts are given as red, green and blue amounts: red and green are
                // raised and blue is lowered.
                kelvin.setMidtones(new float[]{0.3f, 0.1f, -0.2f});
                return kelvin;
            case 9: // NASHVILLE: rose tint
                return new GPUImageMonochromeFilter(0.3f, new float[]{1.0f, 0.75f, 0.7f, 1.0f});
            case 10: // RISE: soft glow
                // Brightness 0 is unchanged, so 0.1 lifts every channel slightly.
                return new GPUImageBrightnessFilter(0.1f);
            case 11: // SIERRA: faded haze
                return new GPUImageHazeFilter(0.2f, 0.0f);
            case 12: // SUTRO: dark
                // Gamma 1.0 is unchanged; values above it darken the middle tones.
                return new GPUImageGammaFilter(1.6f);
            case 13: // TOASTER: warm, red raised and blue lowered
                GPUImageToneCurveFilter toaster = new GPUImageToneCurveFilter();
                // Points are (input, output): red 0 maps to 0.1 and 0.5 to 0.65, lifting reds;
                // blue 0.5 maps to 0.4 and 1 to 0.9, lowering blues.
                toaster.setRedControlPoints(new PointF[]{new PointF(0.0f, 0.1f), new PointF(0.5f, 0.65f), new PointF(1.0f, 1.0f)});
                toaster.setBlueControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.5f, 0.4f), new PointF(1.0f, 0.9f)});
                return toaster;
            case 14: // VALENCIAL: faded, lifted shadows and softened highlights
                return new GPUImageHighlightShadowFilter(0.4f, 0.85f);
            default: // XPROLL: crushed blacks and whites
                GPUImageLevelsFilter xpro = new GPUImageLevelsFilter();
                // All three channels get an input black of 0.1, a midtone of 1.0 and a white of
                // 0.9, so values below 0.1 become black and values above 0.9 become white.
                xpro.setMin(0.1f, 1.0f, 0.9f);
                return xpro;
        }
    }
}
