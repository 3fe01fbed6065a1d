// Stand-in for the GPUImage library's lookup table filter (the table is its second image).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
}
