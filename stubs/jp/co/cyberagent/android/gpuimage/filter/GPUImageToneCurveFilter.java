// Stand-in for the GPUImage library's tone curve filter: keeps the curve file it is given.
package jp.co.cyberagent.android.gpuimage.filter;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    public byte[] curve;

    public void setFromCurveFileInputStream(InputStream input) {
        try (InputStream in = input) {
            curve = in.readAllBytes();
        } catch (IOException e) {
            curve = null;
        }
    }
}
