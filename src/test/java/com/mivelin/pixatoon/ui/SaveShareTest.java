/*
 * Tests saving the edited picture and the share screen. folder is the external-storage directory
 * where saves land, and near tolerates JPEG loss. The tests expect that a capture with no filter
 * writes nothing. A capture with a filter must write a timestamped JPEG matching the composed
 * screen, announce it to the media scanner, and open ShareActivity for a result. They also follow
 * the storage permission requests and denials, the error when the folder cannot be created, and
 * the share screen's send and home buttons.
 */
package com.mivelin.pixatoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.fotoglobal.cartoonphotoeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File folder() {
        // folderName is read at each call, so the expected folder follows StorageConfig.
        return new File(Environment.getExternalStorageDirectory(), StorageConfig.folderName);
    }

    // Each channel of the JPEG's pixel within 40 of the expected colour.
    static boolean near(int expected, int actual) {
        // Each of red, green and blue must differ by less than 40; alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void captureButtonSavesTheEditedPictureAsJpegAndOpensShareScreen() throws Exception {
        allowStorage();
        MainActivity editor = Editor.onPicture(Editor.picture());
        // Adds sticker 3 from the sticker dialog, then stamps brush 4 at (20,70), so the save must
        // hold every layer.
        Editor.click(editor, R.id.sticker);
        StickerTest.tapItem(ShadowDialog.getLatestDialog(), R.id.gridStickerList, 3);
        MagicBrushTest.chooseBrush(editor, 4);
        MagicBrushTest.drag(editor, 20, 70, 21, 70);
        Editor.click(editor, R.id.capturePictureBtn);
        // With no filter chosen, the capture writes nothing and sends no broadcast; a missing
        // folder and an empty folder both pass.
        assertFalse(folder().exists() && folder().list().length > 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        PictureFilterTest.choose(editor, 0);
        View layer = editor.findViewById(R.id.frm_main);
        // Rebuilds what the user sees: the filter viewer with the frm_main layer drawn over it at
        // (0,0), for comparison with the saved file.
        Bitmap screen = MagicBrushTest.drawn(editor.findViewById(R.id.filterViewer));
        new Canvas(screen).drawBitmap(MagicBrushTest.drawn(layer), 0, 0, null);
        Editor.click(editor, R.id.capturePictureBtn);

        File saved = new File(MainActivity.savedPicturePath);
        assertEquals(folder(), saved.getParentFile());
        // The name must be eight digits, an underscore, six digits and .jpeg.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        // The decoder fills outMimeType from the data, so the real format is checked, not just the
        // extension.
        BitmapFactory.Options format = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath(), format);
        assertEquals("image/jpeg", format.outMimeType);
        // The saved picture takes frm_main's size, not the picture's own 120x90.
        assertEquals(layer.getWidth(), jpeg.getWidth());
        assertEquals(layer.getHeight(), jpeg.getHeight());
        int x = layer.getWidth() / 2, y = layer.getHeight() / 2;
        assertTrue(near(MagicBrushTest.centreColour(R.drawable.a4), jpeg.getPixel(x, y)));   // the sticker
        assertTrue(Color.blue(jpeg.getPixel(20, 70)) > 200);   // the brush stamp
        // 6 px left of and 100 px above the centre, the cartoon filter is expected to draw a dark
        // outline.
        assertTrue(Color.red(jpeg.getPixel(x - 6, y - 100)) < 40);   // the cartoon outline
        // Every sampled point must match the rebuilt screen within the JPEG tolerance.
        for (int[] point : new int[][]{{x, y}, {20, 70}, {x - 6, y - 100}, {x + 80, y - 100}}) {
            assertTrue(near(screen.getPixel(point[0], point[1]), jpeg.getPixel(point[0], point[1])));
        }
        // The first broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The share screen is started for a result with request code 20.
        assertEquals(20, share.requestCode);
    }

    @Test
    public void captureButtonAsksForStorageAndOnceForReadOnDenialAndSavesOnceGranted() throws Exception {
        MainActivity editor = Editor.onPicture(Editor.picture());
        // Answers the start request with write denied, so the save has to ask for storage itself.
        Editor.answerPermissions(editor, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        PictureFilterTest.choose(editor, 1);
        Editor.click(editor, R.id.capturePictureBtn);
        // The save asks for write storage alone, with request code 5, and writes nothing before
        // the answer.
        assertEquals(5, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(folder().exists() && folder().list().length > 0);
        // A denial asks once for READ_EXTERNAL_STORAGE, whose denial asks nothing more.
        Editor.answerPermissions(editor, PackageManager.PERMISSION_DENIED);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        // Drains earlier starts, so the check below sees only what follows the second denial.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            continue;
        }
        Editor.answerPermissions(editor, PackageManager.PERMISSION_DENIED);
        // Denying read as well starts nothing further.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        // An interrupted request saves nothing.
        Editor.click(editor, R.id.capturePictureBtn);
        // A cancelled result with no data for the permission intent stands for an interrupted
        // request.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(folder().exists() && folder().list().length > 0);
        Editor.click(editor, R.id.capturePictureBtn);
        Editor.answerPermissions(editor, PackageManager.PERMISSION_GRANTED);
        // A grant on a later try saves, and savedPicturePath points at the new file.
        assertTrue(new File(MainActivity.savedPicturePath).exists());
    }

    @Test
    public void saveThatCannotWriteShowsErrorAndOpensNoShareScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // createNewFile returns true only if nothing was there; a plain file at the folder's path
        // keeps the folder from being created.
        assertTrue(folder().createNewFile());   // a file where the folder should be
        MainActivity editor = Editor.onPicture(Editor.picture());
        PictureFilterTest.choose(editor, 0);
        // Drains earlier starts, so the null below shows the failed save opened no share screen.
        while (shadowOf(editor).getNextStartedActivity() != null) {
            continue;
        }
        Editor.click(editor, R.id.capturePictureBtn);
        assertEquals("Error: Unable to save picture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void shareScreenShowsSharesAndGoesHome() throws Exception {
        allowStorage();
        MainActivity editor = Editor.onPicture(Editor.picture());
        PictureFilterTest.choose(editor, 0);
        Editor.click(editor, R.id.capturePictureBtn);
        ShareActivity share = Editor.next(editor, ShareActivity.class);
        // The share screen must show the very bitmap object held in MainActivity.resultBitmap.
        assertSame(MainActivity.resultBitmap,
                ((BitmapDrawable) ((ImageView) share.findViewById(R.id.sharedPicture)).getDrawable()).getBitmap());

        Editor.click(share, R.id.btnShare);
        // The share button starts a chooser whose inner intent is an ACTION_SEND for image/jpeg.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri must read back exactly as many bytes as the saved file holds.
        assertEquals(new File(MainActivity.savedPicturePath).length(),
                share.getContentResolver().openInputStream(stream).readAllBytes().length);

        Editor.click(share, R.id.btnHome);
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Hands the share screen's result to the editor as the answer to its share request; the
        // editor must then finish with ToHome set true.
        shadowOf(editor).receiveResult(new Intent(editor, ShareActivity.class),
                shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue(editor.isFinishing());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("ToHome", false));
    }
}
