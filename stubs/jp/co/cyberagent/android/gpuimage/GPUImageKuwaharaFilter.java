// Stand-in for the GPUImage renderer's Kuwahara (painted look) filter (OpenGL ES does not run here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
}
