/*
 * Walks the camera start path from the splash screen into the editor. It expects the camera
 * fragment to fill the filter viewer and visible texture from the sketch filter on a plain frame.
 * Both the on-screen back button and the system back key must finish the editor.
 */
package com.mivelin.pixatoon.ui;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fotoglobal.cartoonphotoeffect.R;
import com.mivelin.pixatoon.lib.FilterManager;
import com.mivelin.pixatoon.lib.Filter;
import com.mivelin.pixatoon.ui.fragments.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void cameraButtonOpensEditorOnCameraWithTextureLoadedAndBackClosesIt() {
        MainActivity editor = Editor.fromCamera();
        assertTrue(editor.getFragmentManager().findFragmentById(R.id.filterViewer) instanceof CameraFragment);
        assertTrue(editor.getFragmentManager().findFragmentById(R.id.filterViewer).isVisible());

        // The texture reached the sketch filter: on plain white it draws the texture's lighter disc.
        FilterManager.getInstance().setCurrentFilter(Filter.SKETCH);
        // Value 1 is pushed to 100 so the effect is strong enough for the corner and the centre to
        // differ.
        FilterManager.getInstance().getCurrentFilter().setValue(1, 100);
        Mat white = new Mat(64, 64, CvType.CV_8UC4, new Scalar(255, 255, 255, 255)), out = new Mat();
        FilterManager.getInstance().apply(white, out);
        // Compares the first channel at the corner (0,0) with the centre (32,32) of the 64x64
        // result; a delta of 0 makes any difference pass, and a uniform result fail.
        assertNotEquals(out.get(0, 0)[0], out.get(32, 32)[0], 0);
        // FilterManager is a shared singleton, so SKETCH is cleared here before it can leak into
        // later steps.
        FilterManager.getInstance().reset();

        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        // A second editor is needed for the system back key, because the first one is already
        // finishing.
        MainActivity again = Editor.fromCamera();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
