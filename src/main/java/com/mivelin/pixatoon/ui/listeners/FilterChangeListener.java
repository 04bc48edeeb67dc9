/*
 * Implemented by the activity hosting the filter selector, which calls it with the tapped filter.
 */
package com.mivelin.pixatoon.ui.listeners;

import com.mivelin.pixatoon.lib.Filter;

public interface FilterChangeListener {
    void onFilterSelected(Filter filter);
}
