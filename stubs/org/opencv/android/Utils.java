// Stand-in for OpenCV's Android helper, which no served desktop jar holds: copies the pixels of an
// ARGB_8888 bitmap to and from a CV_8UC4 RGBA Mat.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * The bitmap's config is not checked here, and any bitmap is read through getPixels as ARGB,
     * while OpenCV's version accepts only ARGB_8888 or RGB_565 and fails on others.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            rgba[4 * i] = (byte) (argb[i] >> 16);
            rgba[4 * i + 1] = (byte) (argb[i] >> 8);
            rgba[4 * i + 2] = (byte) argb[i];
            rgba[4 * i + 3] = (byte) (argb[i] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * The Mat is taken as four-channel, and its size is not compared with the bitmap's, unlike
     * OpenCV's version, which also converts one- and three-channel Mats and rejects a size
     * mismatch.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        byte[] rgba = new byte[(int) mat.total() * 4];
        mat.get(0, 0, rgba);
        int[] argb = new int[rgba.length / 4];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (rgba[4 * i + 3] & 255) << 24 | (rgba[4 * i] & 255) << 16
                    | (rgba[4 * i + 1] & 255) << 8 | (rgba[4 * i + 2] & 255);
        }
        bitmap.setPixels(argb, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
