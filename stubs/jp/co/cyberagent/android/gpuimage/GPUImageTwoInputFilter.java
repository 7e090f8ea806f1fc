// Stand-in for the GPUImage renderer's blend filter base class (OpenGL ES does not run here):
// it holds the second image that GPUImage blends over the first.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
