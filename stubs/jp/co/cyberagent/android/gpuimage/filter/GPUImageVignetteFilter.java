// Stand-in for the GPUImage library's vignette filter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

/**
 * Only stores its settings and draws no vignette, unlike the library's filter.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    public PointF center;
    public float[] color;
    public float start;
    public float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
