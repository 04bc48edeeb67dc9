/*
 * Exercises the editor's camera preview on Robolectric's ShadowCamera. Setup grants the camera
 * permission and registers only a back camera with id 0. feedFrame pushes a synthetic NV21 frame
 * into the preview callback of the camera the fragment holds, then reads the bitmap that the
 * fragment's ImageView shows. The tests expect plain frames until a filter is chosen, and a front
 * camera switch only once a front-facing camera is registered. They also expect that returning to
 * the camera after a picked picture drops the filter and restores the camera icons.
 */
package com.mivelin.pixatoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import com.fotoglobal.cartoonphotoeffect.R;
import com.mivelin.pixatoon.lib.FilterManager;
import com.mivelin.pixatoon.ui.fragments.CameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Before
    public void backCameraAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Clears cameras registered by earlier tests, so every test starts with exactly one back
        // camera.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    static CameraFragment camera(MainActivity editor) {
        return (CameraFragment) editor.getFragmentManager().findFragmentById(R.id.filterViewer);
    }

    // Feeds a 640x480 NV21 frame, dark left half and bright right half, and returns what shows.
    static Bitmap feedFrame(MainActivity editor) {
        // NV21 holds width*height luma bytes plus half as many chroma bytes: 640*480*3/2 = 460800.
        // Filling everything with 128 leaves the chroma neutral, so only the luma written below
        // carries the picture.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Each of the 480 luma rows gets 40 in columns 0-319 and 220 in columns 320-639; the
        // chroma plane after byte 307200 keeps 128.
        for (int y = 0; y < 480; y++) {
            Arrays.fill(frame, y * 640, y * 640 + 320, (byte) 40);
            Arrays.fill(frame, y * 640 + 320, y * 640 + 640, (byte) 220);
        }
        // Reads the fragment's private field by its name, so renaming that field breaks this
        // helper at run time.
        Camera device = ReflectionHelpers.getField(camera(editor), "camera");
        shadowOf(device).invokePreviewCallback(frame);
        return ((BitmapDrawable) ((ImageView) camera(editor).getView()).getDrawable()).getBitmap();
    }

    @Test
    public void editorShowsCameraFramesFilteredOnceAFilterIsChosen() {
        MainActivity editor = Editor.fromCamera();
        Bitmap plain = feedFrame(editor);
        assertEquals(640, plain.getWidth());
        // x=318 is two columns left of the dark/bright edge at 320, where an outline would fall;
        // unfiltered it is dark but its red still exceeds 20.
        int plainAtBoundary = plain.getPixel(318, 240);
        assertTrue(Color.red(plainAtBoundary) > 20);

        PictureFilterTest.choose(editor, 0);
        // After the first filter is chosen, the same pixel is expected to be pure black.
        assertEquals(Color.BLACK, feedFrame(editor).getPixel(318, 240));
    }

    @Test
    public void cameraButtonSwitchesToTheFrontCameraOnlyWhenThereIsOne() {
        MainActivity editor = Editor.fromCamera();
        Editor.click(editor, R.id.openCameraBtn);
        assertEquals("Front camera not detected", ((TextView) editor.findViewById(R.id.msgTextView)).getText().toString());
        // With no front camera the button only shows the message, and id 0 stays the last camera
        // opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Editor.click(editor, R.id.openCameraBtn);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Once id 1 is registered as front-facing, the same button opens it and frames still
        // arrive 640 wide.
        assertEquals(640, feedFrame(editor).getWidth());
    }

    @Test
    public void cameraButtonAfterAPictureBringsTheCameraBack() throws Exception {
        MainActivity editor = Editor.fromCamera();
        Editor.click(editor, R.id.openPictureBtn);
        Editor.pick(editor, Editor.picture());
        assertEquals(R.drawable.btn_opencamera, PictureFilterTest.icon(editor, R.id.openCameraBtn));
        assertEquals(R.drawable.save, PictureFilterTest.icon(editor, R.id.capturePictureBtn));
        PictureFilterTest.choose(editor, 0);

        Editor.click(editor, R.id.openCameraBtn);
        assertTrue(camera(editor).isVisible());
        // Returning to the camera clears the filter that was chosen for the picture.
        assertNull(FilterManager.getInstance().getCurrentFilter());
        assertEquals(R.drawable.btn_switchcamera, PictureFilterTest.icon(editor, R.id.openCameraBtn));
        assertEquals(R.drawable.icon_btn_camera, PictureFilterTest.icon(editor, R.id.capturePictureBtn));
        assertEquals(640, feedFrame(editor).getWidth());
    }
}
