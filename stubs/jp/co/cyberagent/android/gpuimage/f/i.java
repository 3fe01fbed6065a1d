// Stand-in for the GPUImage library's filter behind the editor's art effect (one level setting).
package jp.co.cyberagent.android.gpuimage.f;

public class i extends d {
    public int level;

    public void u(int level) {
        this.level = level;
    }
}
