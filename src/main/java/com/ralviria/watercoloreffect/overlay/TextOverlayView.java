package com.ralviria.watercoloreffect.overlay;

import android.content.Context;

/**
 * The text dialog's picture of the entered text, laid over the photo; see OverlayView.
 */
public class TextOverlayView extends OverlayView<TextOverlayView> {
    public interface TextOperationListener extends OperationListener<TextOverlayView> {
    }

    public TextOverlayView(Context context) {
        super(context);
    }
}
