// Stand-in for the GPUImage library's sepia filter.
package jp.co.cyberagent.android.gpuimage.f;

public class m extends d {
    public float intensity;

    public m(float intensity) {
        this.intensity = intensity;
    }
}
