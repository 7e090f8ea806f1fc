/*
 * All placement lives in one matrix from bitmap to view coordinates. onSizeChanged centres it,
 * touch moves post translations, scales and turns onto it, and corners() and contains() map
 * through it for drawing and hit tests. Each gesture picks a mode on finger down, which later
 * moves and the lift act on, with lastX and lastY holding the previous point. The listener is
 * called while handling touches, so it must be set before any arrive. The bitmap must be set
 * before the first layout for the centring to take place.
 */
package com.ralviria.watercoloreffect.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-size layer that draws one bitmap through a matrix, starting at its centre; the sticker
 * and text overlays. In edit mode it draws an outline, a delete handle (red) at the bitmap's
 * top-left corner and a scale and turn handle (blue) at its bottom-right corner. Dragging the
 * bitmap moves it; dragging the blue handle scales and turns it about its centre. Touches that
 * miss the bitmap and the handles return false, so they reach the views beneath. A null bitmap
 * draws nothing.
 */
public class OverlayView<V extends OverlayView<V>> extends View {
    /**
     * V is the concrete overlay type, so listeners receive it without a cast.
     */
    public interface OperationListener<V> {
        void onRemove();

        void onSelect(V view);

        void onBringToFront(V view);
    }

    private static final int NONE = 0, MOVE = 1, SCALE = 2, DELETE = 3;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used both as the drawn radius of the two handles and as their hit radius, 12 dp.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener<V> listener;
    private int mode = NONE;
    private float lastX, lastY;

    public OverlayView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        paint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener<V> listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first layout (old width zero) centres the bitmap, so later size changes keep
        // the user's placement; a 200x100 bitmap in an 800x600 view is moved by (300, 250).
        if (oldw == 0 && bitmap != null) {
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        }
    }

    /**
     * The bitmap's corners on the view, clockwise from top-left, as x, y pairs.
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            // Four segments, each joining one corner to the next and the last back to the first,
            // so the outline follows the bitmap when it is turned.
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                    c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, paint);
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, paint);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap every touch passes through to the views beneath.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first, then the scale handle, then the body, so a
                // touch on the part of a handle that lies inside the bitmap never starts a move.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= handleRadius) {
                    mode = DELETE;
                } else if (inEdit && Math.hypot(x - c[4], y - c[5]) <= handleRadius) {
                    mode = SCALE;
                } else if (contains(x, y)) {
                    mode = MOVE;
                    // Selecting the overlay and raising it, in the listener and in the view order,
                    // happens only for an overlay that is not already in edit mode.
                    if (!inEdit) {
                        listener.onSelect((V) this);
                        listener.onBringToFront((V) this);
                        bringToFront();
                    }
                } else {
                    // Refusing ACTION_DOWN means the rest of this gesture is not delivered here.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // Moves by the step since the previous event, not since the finger went down.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    c = corners();
                    // The midpoint of the top-left and bottom-right corners stays the bitmap's
                    // centre under any scale and turn.
                    float cx = (c[0] + c[4]) / 2;
                    float cy = (c[1] + c[5]) / 2;
                    // Scales by the ratio of the finger's distance from the centre now and at the
                    // previous event; going from 50 px to 75 px away scales by 1.5.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    matrix.postScale(scale, scale, cx, cy);
                    // Turns by the change in the finger's angle about the centre, so the blue
                    // handle keeps following the finger.
                    matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx)
                            - Math.atan2(lastY - cy, lastX - cx)), cx, cy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Removal fires on lift, and only when the gesture began on the delete handle,
                // wherever the finger is lifted.
                if (mode == DELETE) {
                    listener.onRemove();
                }
                mode = NONE;
                break;
        }
        // Stored after every handled event, including the down, so the first move is measured from
        // the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean contains(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the test holds for a scaled or turned
        // bitmap; points on the edges count as inside.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
