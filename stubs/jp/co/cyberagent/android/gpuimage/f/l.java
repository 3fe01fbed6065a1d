// Stand-in for the GPUImage library's blend filter the editor lays the date stamp over with.
package jp.co.cyberagent.android.gpuimage.f;

public class l extends s {
}
