package com.ralviria.watercoloreffect;

import android.graphics.Bitmap;

/**
 * Hands the text dialog's cropped text picture to its overlay.
 */
public class BitmapHolder {
    public static Bitmap bitmap;
}
