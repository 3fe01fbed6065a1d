// Stand-in for the GPUImage library's brightness filter.
package jp.co.cyberagent.android.gpuimage.f;

public class c extends d {
    public float brightness;

    public c(float brightness) {
        this.brightness = brightness;
    }
}
