package com.sytanix.hainan.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * View控件置灰效果
 */
public class GrayManager {
    /**
     * Lazily created under the class lock; the ColorMatrix is shared by every caller, and each call copies the Paint.
     */
    private static GrayManager instance;
    private final Paint paint;
    private final ColorMatrix cm;

    private GrayManager() {
        paint = new Paint();
        cm = new ColorMatrix();
    }

    public static GrayManager getInstance() {
        synchronized (GrayManager.class) {
            if (instance == null)
                instance = new GrayManager();
            return instance;
        }
    }

    /**
     * @param cullStrength 0置灰。1正常
     */
    public void saturationView(View view, float cullStrength) {
        // Mutates the shared matrix, and each call wraps it in a new ColorMatrixColorFilter.
        cm.setSaturation(cullStrength);
        Paint layerPaint = new Paint(paint);
        layerPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Hardware layer with a filtered paint greys the view and all its children in one pass.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, layerPaint);
    }
}
