// Stand-in for the GPUImage library's normal blend filter.
package jp.co.cyberagent.android.gpuimage.f;

public class f extends s {
}
