/*
 * A single callback that tells its implementer to leave sticker edit mode.
 */
package com.mivelin.pixatoon.ui.sticker;

public interface EditStateListener {
    void exitEditMode();
}
