// Stand-in for the GPUImage library's filter the editor puts before its miniature filter (one
// strength setting).
package jp.co.cyberagent.android.gpuimage.f;

public class n extends d {
    public float strength;

    public void u(float strength) {
        this.strength = strength;
    }
}
