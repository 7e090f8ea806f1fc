// Stand-in for the GPUImage renderer (OpenGL ES does not run here): it runs no shaders. A
// single-input filter leaves the picture as it is; a two-input (blend) filter's second image is
// drawn over it, scaled to its size, with a multiply blend.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class GPUImage {
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (filter instanceof GPUImageTwoInputFilter) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            new Canvas(result).drawBitmap(((GPUImageTwoInputFilter) filter).bitmap, null,
                    new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        }
        return result;
    }
}
