/*
 * Implemented by the activity hosting the config panel, which calls it after each slider change.
 */
package com.mivelin.pixatoon.ui.listeners;

public interface PreviewRefreshListener {
    void refreshFilterPreview();
}
