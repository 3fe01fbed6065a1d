// Stand-in for the GPUImage library's renderer. The real one draws through OpenGL ES, which only a
// device has, so this one hands back a copy of the image unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.f.d;

public class b {
    public enum e { CENTER_INSIDE }

    public d filter;
    private Bitmap image;

    public b(Context context) {
    }

    public void n(d filter) {
        this.filter = filter;
    }

    public void q(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap h() {
        return i(image);
    }

    public Bitmap i(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
