// Stand-in for the GPUImage library's tone curve filter: keeps the curve file it is given.
package jp.co.cyberagent.android.gpuimage.f;

import java.io.IOException;
import java.io.InputStream;

public class q extends d {
    public byte[] curve;

    public void E(InputStream input) {
        try (InputStream in = input) {
            curve = in.readAllBytes();
        } catch (IOException e) {
            curve = null;
        }
    }
}
