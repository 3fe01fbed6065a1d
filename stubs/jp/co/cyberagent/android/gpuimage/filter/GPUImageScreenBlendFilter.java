// Stand-in for the GPUImage library's screen blend filter, which the editor lays the date stamp over with.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {
}
