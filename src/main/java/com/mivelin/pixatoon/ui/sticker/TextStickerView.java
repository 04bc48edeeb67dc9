/*
 * Same as an image sticker, except the text picture comes in through setBitmap rather than from a
 * drawable.
 */
package com.mivelin.pixatoon.ui.sticker;

import android.content.Context;

/*
 * A sticker showing the picture of a text, given by setBitmap.
 */
public class TextStickerView extends StickerView<TextStickerView> {

    public interface TextOperationListener extends OperationListener<TextStickerView> {
    }

    public TextStickerView(Context context) {
        super(context);
    }
}
