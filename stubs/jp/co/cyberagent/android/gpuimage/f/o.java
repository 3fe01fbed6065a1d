// Stand-in for the GPUImage library's sketch filter.
package jp.co.cyberagent.android.gpuimage.f;

public class o extends d {
}
