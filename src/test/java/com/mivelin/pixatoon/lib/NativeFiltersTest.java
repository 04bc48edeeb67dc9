/*
 * Loads OpenCV and the native filter library, then runs each filter through FilterSettings on a
 * generated two-tone RGBA picture. It checks properties of the output: colour counts, outline
 * pixels at the tone boundary, greyness, and the effect of the sketch texture and of each
 * parameter.
 */
package com.mivelin.pixatoon.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NativeFiltersTest {

    @BeforeClass
    public static void loadLibraries() {
        System.loadLibrary("opencv_java3");
        System.loadLibrary("image_filters");
    }

    // 80x60 RGBA: a noisy dark left half and a noisy light right half.
    static Mat picture() {
        Mat picture = new Mat(60, 80, CvType.CV_8UC4);
        // A fixed seed makes the noise, and so every expected pixel, the same on each run.
        Core.setRNGSeed(7);
        Core.randu(picture, 0, 40);
        // Saturating add: channels become 20 to 59, 30 to 69 and 100 to 139, and alpha (0 to 39
        // plus 255) clips to 255.
        Core.add(picture, new Scalar(20, 30, 100, 255), picture);
        // colRange returns a view, so the right half of picture itself is raised: R, G and B all
        // end up between 200 and 239, with alpha unchanged.
        Core.add(picture.colRange(40, 80), new Scalar(180, 170, 100, 0), picture.colRange(40, 80));
        return picture;
    }

    static Mat apply(Filter filter, int... values) {
        FilterSettings settings = new FilterSettings(filter);
        for (int i = 0; i < values.length; i++) {
            // Trailing values that are not given keep the filter's defaults.
            settings.setValue(i, values[i]);
        }
        Mat out = new Mat();
        settings.apply(picture(), out);
        return out;
    }

    static Set<String> colours(Mat rgba) {
        Set<String> colours = new HashSet<>();
        for (int y = 0; y < rgba.rows(); y++) {
            for (int x = 0; x < rgba.cols(); x++) {
                double[] p = rgba.get(y, x);
                // Alpha is left out of the key, so only distinct RGB triples are counted.
                colours.add(p[0] + "," + p[1] + "," + p[2]);
            }
        }
        return colours;
    }

    @Test
    public void cartoonReducesColoursAndOutlinesSharpBoundaries() {
        Mat out = apply(Filter.CARTOON);
        assertEquals(CvType.CV_8UC4, out.type());
        assertTrue(colours(out).size() < colours(picture()).size() / 10);
        // Column 38 sits two pixels left of the tone boundary at column 40, where outlines make
        // pixels opaque black. Column 10 lies inside the dark half, whose blue started at 100 to
        // 139.
        assertArrayEquals(new double[]{0, 0, 0, 255}, out.get(30, 38), 0);
        assertTrue(out.get(30, 10)[2] > 50);

        Mat noOutlines = apply(Filter.CARTOON, 5, 4, 0);
        // With Outlines at 0, the same pixel keeps its colour.
        assertTrue(noOutlines.get(30, 38)[2] > 50);
    }

    @Test
    public void sketchIsGreyAndDrawnOnTheTexture() {
        // An 8x8 all-white texture, which stands for plain white paper.
        Native.setSketchTexture(new Mat(8, 8, CvType.CV_8UC1, new Scalar(255)).getNativeObjAddr());
        Mat onWhitePaper = apply(Filter.SKETCH, 8, 100);
        for (int x = 0; x < 80; x += 7) {
            double[] p = onWhitePaper.get(30, x);
            // Equal R, G and B at every 7th column show that the output is grey.
            assertEquals(p[0], p[1], 0);
            assertEquals(p[1], p[2], 0);
        }
        Native.setSketchTexture(new Mat(8, 8, CvType.CV_8UC1, new Scalar(128)).getNativeObjAddr());
        Mat onGreyPaper = apply(Filter.SKETCH, 8, 100);
        // Column 70 is in the light half: grey paper at 128 must darken it by more than 60 levels,
        // and a Texture of 0 must give the same pixel as white paper.
        assertTrue(onGreyPaper.get(30, 70)[0] < onWhitePaper.get(30, 70)[0] - 60);
        assertArrayEquals(onWhitePaper.get(30, 70), apply(Filter.SKETCH, 8, 0).get(30, 70), 0);
    }

    @Test
    public void eachParameterChangesTheOutput() {
        Mat defaults = apply(Filter.CARTOON);
        // Colours at 14, against the default 4, must give more distinct colours.
        assertTrue(colours(apply(Filter.CARTOON, 5, 14, 6)).size() > colours(defaults).size());
        assertFalse(same(defaults, apply(Filter.CARTOON, 0, 4, 6)));
        assertFalse(same(apply(Filter.SKETCH, 1, 0), apply(Filter.SKETCH, 20, 0)));
    }

    static boolean same(Mat a, Mat b) {
        Mat diff = new Mat();
        Core.absdiff(a, b, diff);
        // Sums only channels 0 and 1 of the difference; zero means the two Mats match in those
        // channels.
        return Core.sumElems(diff).val[0] + Core.sumElems(diff).val[1] == 0;
    }
}
