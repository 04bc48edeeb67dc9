/*
 * Robolectric tests that drive the editor's text and sticker dialogs by taps, then check the views
 * they add to the picture layer and the pixels those views draw. Small helpers tap a dialog view
 * by id, click a grid item and run the main looper, and test for the red delete handle by drawing
 * a sticker through MagicBrushTest. The third test builds an ImageStickerView alone and records
 * its listener calls to check moving, scaling, rotating and touch pass-through.
 */
package com.mivelin.pixatoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.fotoglobal.cartoonphotoeffect.R;
import com.mivelin.pixatoon.ui.sticker.ImageStickerView;
import com.mivelin.pixatoon.ui.sticker.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static void tapItem(Dialog dialog, int gridId, int position) {
        GridView grid = dialog.findViewById(gridId);
        // The item view is null and the id equals the position.
        grid.performItemClick(null, position, position);
        // Running queued main-looper tasks lets work posted by the click finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Is the view's red delete handle drawn at (x, y)?
    static boolean editFrameAt(View sticker, int x, int y) {
        // An exact match with opaque red is needed, so a blended edge pixel counts as no handle.
        return MagicBrushTest.drawn(sticker).getPixel(x, y) == Color.RED;
    }

    @Test
    public void textDialogPutsTheStyledTextOnThePicture() throws Exception {
        MainActivity editor = Editor.onPicture(Editor.picture());
        Editor.click(editor, R.id.text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Done with an empty field must only toast and leave the dialog open.
        tap(dialog, R.id.iv_done);
        assertEquals("Please enter text First", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        EditText field = dialog.findViewById(R.id.edittext);
        field.setText("Hi");
        tap(dialog, R.id.iv_fontstyle);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyfontlist).getVisibility());
        tapItem(dialog, R.id.gvfontlist, 2);
        // The third font must change the field's typeface away from the default.
        assertNotEquals(Typeface.DEFAULT, field.getTypeface());
        tap(dialog, R.id.iv_color);
        tapItem(dialog, R.id.gvcolorlist, 0);
        tap(dialog, R.id.iv_gravity);
        tap(dialog, R.id.iv_done);
        assertFalse(dialog.isShowing());

        FrameLayout layer = editor.findViewById(R.id.frm_main);
        assertTrue(layer.getChildAt(layer.getChildCount() - 1) instanceof TextStickerView);
        Bitmap text = PendingBitmap.pending;
        // The loop counts pure red pixels, and the pixels with any alpha in column 0, so the text
        // must reach the bitmap's left edge.
        int red = 0, leftEdge = 0;
        for (int x = 0; x < text.getWidth(); x++) {
            for (int y = 0; y < text.getHeight(); y++) {
                red += text.getPixel(x, y) == Color.RED ? 1 : 0;
                leftEdge += x == 0 && Color.alpha(text.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(red > 20);
        assertTrue(leftEdge > 0);
    }

    @Test
    public void stickerDialogCategoriesPutStickersOnThePictureOneInEditAtATime() throws Exception {
        MainActivity editor = Editor.onPicture(Editor.picture());
        FrameLayout layer = editor.findViewById(R.id.frm_main);
        // The three arrays line up by index: category c3 should list 17 items starting with
        // animal_1. The loop ends on c1, so the fourth pick below comes from c1's list.
        int[] categories = {R.id.c2, R.id.c3, R.id.c4, R.id.c1};
        int[] firsts = {R.drawable.clipart_1, R.drawable.animal_1, R.drawable.hello_1, R.drawable.a1};
        int[] counts = {20, 17, 20, 20};
        List<View> stickers = new ArrayList<>();
        for (int round = 0; round < 2; round++) {
            Editor.click(editor, R.id.sticker);
            Dialog dialog = ShadowDialog.getLatestDialog();
            GridView grid = dialog.findViewById(R.id.gridStickerList);
            // Each opening starts on the a1 list, even in round two after c1 was last tapped.
            assertEquals(R.drawable.a1, grid.getAdapter().getItem(0));
            for (int c = 0; c < 4; c++) {
                tap(dialog, categories[c]);
                assertEquals(counts[c], grid.getAdapter().getCount());
                assertEquals(firsts[c], grid.getAdapter().getItem(0));
            }
            tapItem(dialog, R.id.gridStickerList, 3);
            assertFalse(dialog.isShowing());
            stickers.add(layer.getChildAt(layer.getChildCount() - 1));
        }
        View first = stickers.get(0), second = stickers.get(1);
        assertTrue(second instanceof ImageStickerView);
        // This is the top-left corner of a 96-pixel square centred in the layer, where the delete
        // handle of a freshly added sticker is expected.
        int left = (layer.getWidth() - 96) / 2, top = (layer.getHeight() - 96) / 2;
        // Only the newest sticker is in edit, so only it draws the handle.
        assertFalse(editFrameAt(first, left, top));
        assertTrue(editFrameAt(second, left, top));

        MagicBrushTest.drag(layer, left, top);
        // Touching the handle removes that sticker from the layer.
        assertEquals(-1, layer.indexOfChild(second));
        // Touching the centre of the remaining sticker (corner plus 48) puts it back in edit, and
        // a touch far off at (5, 5) takes it out again.
        MagicBrushTest.drag(layer, left + 48, top + 48);
        assertTrue(editFrameAt(first, left, top));
        MagicBrushTest.drag(layer, 5, 5);
        assertFalse(editFrameAt(first, left, top));
    }

    @Test
    public void stickerMovesByDragScalesAndRotatesByHandleAndLetsOtherTouchesThrough() {
        final List<String> calls = new ArrayList<>();
        ImageStickerView sticker = new ImageStickerView(RuntimeEnvironment.getApplication());
        sticker.setOperationListener(new ImageStickerView.StickerOperationListener() {
            public void onDeleteClick() {
                calls.add("delete");
            }

            public void onEdit(ImageStickerView view) {
                calls.add("edit");
                view.setInEdit(true);
            }

            public void onTop(ImageStickerView view) {
                calls.add("top");
            }
        });
        sticker.setImageResource(R.drawable.a1);
        // The centre is (200, 200), and the drag moves it by (30, 20) to (230, 220).
        sticker.layout(0, 0, 400, 400);
        int colour = MagicBrushTest.centreColour(R.drawable.a1);

        MagicBrushTest.drag(sticker, 200, 200, 230, 220);
        // A drag on the body calls onEdit and then onTop.
        assertEquals(List.of("edit", "top"), calls);
        assertEquals(colour, MagicBrushTest.drawn(sticker).getPixel(230, 240));
        assertEquals(Color.TRANSPARENT, MagicBrushTest.drawn(sticker).getPixel(170, 200));

        // Handle from the bottom right corner (+48, +48) to (-96, +96) of the centre: twice the size, turned 90 degrees.
        MagicBrushTest.drag(sticker, 230 + 48, 220 + 48, 230 - 96, 220 + 96);
        Bitmap drawn = MagicBrushTest.drawn(sticker);
        assertEquals(colour, drawn.getPixel(230 + 60, 220));
        // The delete handle starts at (-48, -48) from the centre. Doubling gives (-96, -96), and
        // the quarter turn gives (+96, -96), so it lands at (326, 124).
        assertTrue(editFrameAt(sticker, 230 + 96, 220 - 96));
        // The handle drag adds only onTop, not onEdit.
        assertEquals(List.of("edit", "top", "top"), calls);

        // An ACTION_DOWN at (20, 20), outside the sticker, returns false and records no call, so
        // it can reach views beneath.
        assertFalse(sticker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 20, 20, 0)));
        assertEquals(3, calls.size());
    }
}
