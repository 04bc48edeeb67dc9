/*
 * A static slot, so the bitmap outlives the dialog that set it.
 */
package com.mivelin.pixatoon.ui;

import android.graphics.Bitmap;

/*
 * The text picture handed from the text dialog to its sticker.
 */
public class PendingBitmap {
    public static Bitmap pending;
}
