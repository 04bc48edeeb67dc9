/*
 * Opens the camera in onResume and frees it in onPause, with this fragment as the preview
 * callback. Each frame is converted from NV21 to RGBA, rotated by the sensor orientation, filtered
 * through PhotoFragment.filtered and set on a plain ImageView. Capture reads back that ImageView,
 * so it only works once a frame has arrived. switchCamera cycles cameraId and reopens the camera.
 */
package com.mivelin.pixatoon.ui.fragments;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivelin.pixatoon.ui.listeners.SaveCallback;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.io.IOException;

/*
 * Live camera preview with the current filter applied to each frame. The camera is open only
 * while the fragment is resumed.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends Fragment implements Camera.PreviewCallback {

    private ImageView previewView;
    private Camera camera;
    private int cameraId = 0;
    /**
     * Sensor orientation in degrees (0, 90, 180 or 270), read when the camera opens.
     */
    private int frameRotation;
    /**
     * Preview size as the camera reports it; onPreviewFrame relies on it to shape the NV21 buffer.
     */
    private Camera.Size frameSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        previewView = new ImageView(getActivity());
        return previewView;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void openCamera() {
        // Without a camera or the CAMERA permission nothing opens: camera stays null and the view
        // stays empty.
        if (Camera.getNumberOfCameras() == 0 || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        frameRotation = info.orientation;
        camera = Camera.open(cameraId);
        frameSize = camera.getParameters().getPreviewSize();
        try {
            // The frames are drawn by this fragment: the camera only needs a surface to run.
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set after the texture and before startPreview, so the very first frame reaches
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed first, so no frame arrives for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulled so that a second release, or a switch after a skipped open, does nothing.
            camera = null;
        }
    }

    // NV21 frame -> RGBA, turned upright -> current filter -> shown.
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21 holds a full-size Y plane followed by a half-height interleaved VU plane, so a
        // 640x480 frame becomes a 720-row, 640-column single-channel Mat.
        Mat yuv = new Mat(frameSize.height * 3 / 2, frameSize.width, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
        if (frameRotation != 0) {
            // Core.rotate codes 0, 1 and 2 turn by 90 degrees clockwise, 180 degrees and 90
            // degrees counter-clockwise, so orientation 90 gives 0, 180 gives 1 and 270 gives 2.
            Core.rotate(rgba, rgba, frameRotation / 90 - 1);
        }
        previewView.setImageBitmap(PhotoFragment.filtered(rgba));
        // Both Mats are freed on every frame; the bitmap keeps its own pixels.
        yuv.release();
        rgba.release();
    }

    // Moves to the next camera; false when there is no other.
    public boolean switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return false;
        }
        // Cycles through the ids: with two cameras, 0 goes to 1 and 1 goes back to 0.
        cameraId = (cameraId + 1) % count;
        releaseCamera();
        openCamera();
        return true;
    }

    // Hands over the last filtered frame as the view shows it, once there is one.
    public void capturePicture(SaveCallback callback) {
        // With no frame shown yet, the callback is never called.
        if (previewView.getDrawable() != null) {
            callback.onBitmapCaptured(PhotoFragment.shown(previewView));
        }
    }
}
