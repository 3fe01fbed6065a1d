// Stand-in for the GPUImage library's filter group: the filters applied one after another.
package jp.co.cyberagent.android.gpuimage.f;

import java.util.List;

public class e extends d {
    public List<d> filters;

    public e(List<d> filters) {
        this.filters = filters;
    }
}
