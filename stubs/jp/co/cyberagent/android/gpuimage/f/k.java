// Stand-in for the GPUImage library's saturation filter.
package jp.co.cyberagent.android.gpuimage.f;

public class k extends d {
    public float saturation;

    public k(float saturation) {
        this.saturation = saturation;
    }
}
