// Stand-in for the GPUImage renderer's filter base class (OpenGL ES does not run here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
