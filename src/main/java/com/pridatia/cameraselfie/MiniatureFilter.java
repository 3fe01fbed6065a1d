package com.pridatia.cameraselfie;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The editor's miniature (tilt-shift) effect: the picture stays sharp in a horizontal band across
 * its middle and blurs more the further a point lies above or below it, and the colours are made
 * stronger, so the scene looks like a model.
 */
public class MiniatureFilter extends GPUImageFilter {
    static final String MINIATURE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "const highp float focusCenter = 0.5;\n"       // centre line of the sharp band
            + "const highp float focusHalfWidth = 0.1;\n"    // sharp within this distance of it
            + "const highp float focusFallOff = 0.25;\n"     // blur grows to full over this distance
            + "const highp float blurStep = 0.004;\n"        // sample spacing of the full blur
            + "const lowp float saturation = 1.4;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "\n"
            + "void main() {\n"
            + "    lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 blurred = vec4(0.0);\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            blurred += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * blurStep);\n"
            + "        }\n"
            + "    }\n"
            + "    blurred /= 25.0;\n"
            + "    highp float distance = abs(textureCoordinate.y - focusCenter);\n"
            + "    lowp float amount = smoothstep(focusHalfWidth, focusHalfWidth + focusFallOff, distance);\n"
            + "    lowp vec4 color = mix(sharp, blurred, amount);\n"
            + "    lowp float luminance = dot(color.rgb, luminanceWeighting);\n"
            + "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, saturation), color.a);\n"
            + "}";

    public MiniatureFilter() {
        super(NO_FILTER_VERTEX_SHADER, MINIATURE_FRAGMENT_SHADER);
    }
}
