/*
 * Declares the JNI entry points of the native filters. cartoon and sketch are package-private, so
 * the rest of the app reaches them only through Filter.apply.
 */
package com.mivelin.pixatoon.lib;

/*
 * The filters of the native library image_filters (src/main/cpp), which MainActivity loads.
 * Mats pass by their native addresses; pictures are RGBA.
 */
public class Native {

    // Keeps a copy of the grey texture that the sketch filter draws on.
    public static native void setSketchTexture(long matAddr);

    static native void cartoon(long src, long dst, int smoothing, int colours, int outlines);

    static native void sketch(long src, long dst, int pencil, int texture);
}
