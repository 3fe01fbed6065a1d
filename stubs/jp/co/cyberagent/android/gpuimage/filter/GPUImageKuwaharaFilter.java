// Stand-in for the GPUImage library's Kuwahara filter, behind the editor's art effect.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    public int radius;

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
