// Stand-in for the GPUImage library's sepia filter.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSepiaToneFilter extends GPUImageFilter {
    public float intensity;

    public GPUImageSepiaToneFilter(float intensity) {
        this.intensity = intensity;
    }
}
