/*
 * Decodes a drawable resource into the bitmap that OverlayView draws and moves. The listener
 * interface fixes V to this class, so callbacks receive the sticker view itself.
 */
package com.ralviria.watercoloreffect.overlay;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A sticker laid over the photo; see OverlayView.
 */
public class StickerOverlayView extends OverlayView<StickerOverlayView> {
    public interface StickerOperationListener extends OperationListener<StickerOverlayView> {
    }

    public StickerOverlayView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
