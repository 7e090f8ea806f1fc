// Stand-in for the GPUImage renderer's multiply blend filter (OpenGL ES does not run here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {
}
