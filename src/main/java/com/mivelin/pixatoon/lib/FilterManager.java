/*
 * A single process-wide instance holds the chosen filter's settings, which the photo and camera
 * previews both read through apply.
 */
package com.mivelin.pixatoon.lib;

import org.opencv.core.Mat;

/*
 * Holds the filter that the previews apply; none until one is chosen.
 */
public class FilterManager {

    private static final FilterManager instance = new FilterManager();
    private FilterSettings currentFilter;

    public static FilterManager getInstance() {
        return instance;
    }

    public FilterSettings getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Builds fresh settings each time, so choosing a filter, even the same one again, puts its
     * values back to the defaults.
     */
    public void setCurrentFilter(Filter filter) {
        currentFilter = new FilterSettings(filter);
    }

    /**
     * After this, apply copies pictures unchanged.
     */
    public void reset() {
        currentFilter = null;
    }

    // The current filter applied to an RGBA picture; with none, a plain copy.
    public void apply(Mat src, Mat dst) {
        if (currentFilter == null) {
            src.copyTo(dst);
        } else {
            currentFilter.apply(src, dst);
        }
    }
}
