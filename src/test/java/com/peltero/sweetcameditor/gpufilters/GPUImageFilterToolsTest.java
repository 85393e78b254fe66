/*
 * Checks that each of the sixteen effect indexes handed to GPUImageFilterTools yields a filter of
 * a different class.
 */
package com.peltero.sweetcameditor.gpufilters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterToolsTest {

    /** CameraActivity ignores a filter of the class already set, so each index needs its own. */
    @Test
    public void sixteenIndexesGiveSixteenFilterClasses() {
        // Filled by the listener; the set drops duplicate classes, so any two indexes sharing a
        // class leave fewer than sixteen entries.
        final Set<Class<?>> classes = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            // A fresh GPUImageFilterTools for every index, so nothing kept between calls can
            // affect which filter comes back.
            new GPUImageFilterTools().Applyeffects(i, RuntimeEnvironment.getApplication(),
                    new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
                        @Override
                        public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
                            classes.add(filter.getClass());
                        }
                    });
        }
        assertEquals(16, classes.size());
    }
}
