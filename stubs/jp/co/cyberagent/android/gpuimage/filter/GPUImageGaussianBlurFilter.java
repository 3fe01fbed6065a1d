// Stand-in for the GPUImage library's Gaussian blur filter.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
}
