// Stand-in for the GPUImage library's two-input filter: takes a second image to combine with.
package jp.co.cyberagent.android.gpuimage.f;

import android.graphics.Bitmap;

public class s extends d {
    public Bitmap bitmap;

    public void w(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
