// Stand-in for the GPUImage library's filter behind the editor's HDR effect.
package jp.co.cyberagent.android.gpuimage.f;

public class p extends d {
}
