package com.ralviria.watercoloreffect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.ralviria.watercoloreffect.StechEffects;

/**
 * The magic brush's drawing layer. While touch is on, each finger down or move stamps the chosen
 * brush's images around the finger; the stamps stay drawn. With touch off, touches pass through.
 */
public class MagicBrushView extends View {
    /**
     * How far the stamps spread from the finger; they step on with each stamp, staying under 30
     * px, and restart at zero for each chosen brush.
     */
    public static int offsetX = 0, offsetY = 0;
    private String isTouch = "true";
    private Bitmap strokes;
    private Canvas strokeCanvas;

    public MagicBrushView(Context context) {
        super(context);
    }

    public void setIs_touch(String isTouch) {
        this.isTouch = isTouch;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        strokes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokes != null) {
            canvas.drawBitmap(strokes, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!"true".equals(isTouch)) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            offsetX = (offsetX + 7) % 30;
            offsetY = (offsetY + 11) % 30;
            stamp(StechEffects.brushOne, x, y);
            stamp(StechEffects.brushSmall, x + offsetX, y - offsetY);
            stamp(StechEffects.brushThree, x - offsetY, y + offsetX);
            stamp(StechEffects.brushFour, x - offsetX, y - offsetY);
            invalidate();
        }
        return true;
    }

    private void stamp(Bitmap brush, float x, float y) {
        strokeCanvas.drawBitmap(brush, x - brush.getWidth() / 2f, y - brush.getHeight() / 2f, null);
    }
}
