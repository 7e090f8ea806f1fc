// Stand-in for the GPUImage renderer's saturation filter (OpenGL ES does not run here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    public GPUImageSaturationFilter(float saturation) {
    }
}
