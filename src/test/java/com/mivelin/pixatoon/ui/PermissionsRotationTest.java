/*
 * Covers the editor's startup permission request and its orientation tracking. rationale sets
 * whether the shadow package manager reports a rationale for the camera and write-storage
 * permissions. The first test expects a rationale dialog whose positive button asks again, a
 * settings toast when both are denied without a rationale, and neither when both are granted. turn
 * feeds the shadow sensor manager an accelerometer reading for a given angle. The second test
 * checks the editor's orientation value and the rotation of the filter list's rows.
 */
package com.mivelin.pixatoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fotoglobal.cartoonphotoeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRotationTest {

    static final int DENIED = PackageManager.PERMISSION_DENIED, GRANTED = PackageManager.PERMISSION_GRANTED;

    static void rationale(boolean shown) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, shown);
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, shown);
    }

    @Test
    public void startPermissionAnswersShowRationaleDialogOrSettingsToastOrNothing() {
        rationale(true);
        MainActivity editor = Editor.fromCamera();
        assertEquals(2, shadowOf(editor).getLastRequestedPermission().requestCode);
        // One denial while a rationale is reported is enough to bring up the dialog.
        Editor.answerPermissions(editor, DENIED, GRANTED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Drains queued starts, including the permission request just answered, so the next one
        // read comes from the dialog button.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            continue;
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button is expected to start a new permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(editor).getNextStartedActivityForResult().intent.getAction());

        rationale(false);
        MainActivity denied = Editor.fromCamera();
        Editor.answerPermissions(denied, DENIED, DENIED);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        // Resetting both shadows means the nulls below show nothing appeared for the granted case,
        // rather than finding earlier dialogs or toasts.
        ShadowToast.reset();
        ShadowDialog.reset();
        MainActivity granted = Editor.fromCamera();
        Editor.answerPermissions(granted, GRANTED, GRANTED);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    // The device turned to the given OrientationEventListener angle: 0 upright, 270 turned left.
    static void turn(int degrees) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Converts a listener angle to gravity: with a = 90 - degrees, x = -9.8 cos a and y = 9.8
        // sin a. 0 gives (0, 9.8), upright; 270 gives a = -180, so (9.8, 0); 355 gives about
        // (0.85, 9.76).
        double angle = Math.toRadians(90 - degrees);
        float[] gravity = {(float) (-9.8 * Math.cos(angle)), (float) (9.8 * Math.sin(angle)), 0};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(gravity).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void turningLeftSetsLandscapeForTheFilterListAndUprightSetsPortrait() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered before the editor starts, so a default accelerometer exists both for turn and
        // for the editor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity editor = Editor.fromCamera();
        Editor.click(editor, R.id.selectFilterBtn);
        ListView filters = (ListView) ((ViewGroup) editor.findViewById(R.id.filterSelectorPanel)).getChildAt(0);
        // 355 lies 5 degrees short of upright and must still read as portrait (1), 270 as
        // landscape (2), and 5 as portrait again, so readings on both sides of 0 count as upright.
        turn(355);
        assertEquals(1, editor.getOrientation());
        turn(270);
        assertEquals(2, editor.getOrientation());
        // getView with a null convert view builds a fresh row, so its rotation shows the adapter's
        // state now: 90 in landscape, 0 in portrait.
        assertEquals(90f, ((TextView) filters.getAdapter().getView(0, null, filters)).getRotation(), 0);
        turn(5);
        assertEquals(1, editor.getOrientation());
        assertEquals(0f, ((TextView) filters.getAdapter().getView(0, null, filters)).getRotation(), 0);
    }
}
