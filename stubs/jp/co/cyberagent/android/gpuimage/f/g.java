// Stand-in for the GPUImage library's sphere refraction filter.
package jp.co.cyberagent.android.gpuimage.f;

public class g extends d {
    public float radius;

    public void w(float radius) {
        this.radius = radius;
    }
}
