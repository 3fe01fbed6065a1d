// Stand-in for the GPUImage library's vignette filter.
package jp.co.cyberagent.android.gpuimage.f;

import android.graphics.PointF;

public class v extends d {
    public PointF center;
    public float[] color;
    public float start;
    public float end;

    public v(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
