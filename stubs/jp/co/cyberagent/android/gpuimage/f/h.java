// Stand-in for the GPUImage library's grayscale filter.
package jp.co.cyberagent.android.gpuimage.f;

public class h extends d {
}
