// Stand-in for the GPUImage library's glass sphere filter.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGlassSphereFilter extends GPUImageFilter {
    public float radius;

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
