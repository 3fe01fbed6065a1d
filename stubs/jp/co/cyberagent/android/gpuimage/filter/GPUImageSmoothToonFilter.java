// Stand-in for the GPUImage library's smooth toon filter, behind the editor's HDR effect.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSmoothToonFilter extends GPUImageFilter {
}
