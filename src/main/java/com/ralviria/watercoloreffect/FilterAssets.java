package com.ralviria.watercoloreffect;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * The editor's filters. The context is not read, so null is accepted. A and D are blends whose
 * second image is StechEffects.overlayBitmap as it is when they are made.
 */
public class FilterAssets {

    /**
     * Blends the picture with the blurred or soft copy that the editor holds in overlayBitmap.
     */
    public static GPUImageFilter getFilterA(Context context) {
        return blendWithOverlay();
    }

    /**
     * The painted look: flat patches of colour.
     */
    public static GPUImageFilter getFilterB(Context context) {
        return new GPUImageKuwaharaFilter();
    }

    /**
     * Livelier colours before the blurs are taken.
     */
    public static GPUImageFilter getFilterC(Context context) {
        return new GPUImageSaturationFilter(1.3f);
    }

    /**
     * Lays the chosen watercolour texture (overlay1 to overlay18) over the picture.
     */
    public static GPUImageFilter getFilterD(Context context) {
        return blendWithOverlay();
    }

    private static GPUImageFilter blendWithOverlay() {
        GPUImageMultiplyBlendFilter filter = new GPUImageMultiplyBlendFilter();
        filter.setBitmap(StechEffects.overlayBitmap);
        return filter;
    }
}
