/*
 * Keeps one int per parameter of its filter, in parameter order, and passes them with the
 * pictures' native addresses to the filter's apply. The config panel changes the values through
 * setValue, and FilterManager makes a new instance for each chosen filter.
 */
package com.mivelin.pixatoon.lib;

import org.opencv.core.Mat;

/*
 * The current filter with its parameter values, which start at the filter's defaults.
 */
public class FilterSettings {

    private final Filter filter;
    private final int[] values;

    FilterSettings(Filter filter) {
        this.filter = filter;
        values = new int[filter.parameters.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = filter.parameters[i].defaultValue;
        }
    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * index follows the filter's parameter order; the sliders keep the stored values within
     * 0..max.
     */
    public int getValue(int index) {
        return values[index];
    }

    public void setValue(int index, int value) {
        values[index] = value;
    }

    // Writes the filtered RGBA picture into dst.
    public void apply(Mat src, Mat dst) {
        // The values array itself is passed, so it always holds the latest slider values.
        filter.apply(src.getNativeObjAddr(), dst.getNativeObjAddr(), values);
    }
}
