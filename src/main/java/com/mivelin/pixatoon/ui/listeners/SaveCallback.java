/*
 * Receives the captured bitmap from the photo fragment's or camera fragment's capturePicture.
 */
package com.mivelin.pixatoon.ui.listeners;

import android.graphics.Bitmap;

public interface SaveCallback {
    void onBitmapCaptured(Bitmap bitmap);
}
