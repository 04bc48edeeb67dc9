/*
 * Decodes the file into an RGBA Mat kept for the fragment's life, then shows it through filtered,
 * which runs FilterManager's current filter into a new bitmap. refreshPreview filters the same Mat
 * again, so slider changes need no reload. loadPicture replaces the Mat's content with another
 * file.
 */
package com.mivelin.pixatoon.ui.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivelin.pixatoon.lib.FilterManager;
import com.mivelin.pixatoon.ui.listeners.SaveCallback;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/*
 * Shows the picture at argument "pictureFilePath" with the current filter applied.
 */
public class PhotoFragment extends Fragment {

    private ImageView pictureView;
    /**
     * Reused by every load; bitmapToMat writes into it as 8-bit RGBA.
     */
    private final Mat picture = new Mat();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pictureView = new ImageView(getActivity());
        // The arguments must carry the path, and the view is created first because loadPicture
        // sets its image.
        loadPicture(getArguments().getString("pictureFilePath"));
        return pictureView;
    }

    public void loadPicture(String path) {
        Utils.bitmapToMat(BitmapFactory.decodeFile(path), picture);
        refreshPreview();
    }

    public void refreshPreview() {
        pictureView.setImageBitmap(filtered(picture));
    }

    // An RGBA picture with the current filter applied, as a bitmap; the camera preview shares it.
    static Bitmap filtered(Mat picture) {
        Mat filtered = new Mat();
        FilterManager.getInstance().apply(picture, filtered);
        // Sized from the filtered Mat: a 640x480 result gives a bitmap 640 wide and 480 high.
        Bitmap bitmap = Bitmap.createBitmap(filtered.cols(), filtered.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(filtered, bitmap);
        // Only the temporary Mat is freed; the bitmap holds its own copy of the pixels.
        filtered.release();
        return bitmap;
    }

    // The view as it shows on screen, at its size: the editor draws its overlays over it at 0,0.
    static Bitmap shown(View view) {
        // Needs a laid-out view: before layout its width and height are 0, and createBitmap
        // rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Hands over the filtered picture as the view shows it.
    public void capturePicture(SaveCallback callback) {
        callback.onBitmapCaptured(shown(pictureView));
    }
}
