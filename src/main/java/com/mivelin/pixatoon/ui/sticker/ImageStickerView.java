/*
 * Binds StickerView to its own type, so operation listeners receive an ImageStickerView.
 */
package com.mivelin.pixatoon.ui.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;

/*
 * A sticker showing a drawable.
 */
public class ImageStickerView extends StickerView<ImageStickerView> {

    public interface StickerOperationListener extends OperationListener<ImageStickerView> {
    }

    public ImageStickerView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        // The decoded drawable replaces any earlier picture and is centred by setBitmap.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
