/*
 * Tests the magic brush. chooseBrush opens the brush strip and taps an item, and drag sends a
 * DOWN, MOVE... UP sequence to a view. drawn renders a view into a fresh bitmap, so pixels can be
 * compared with the centre colour of a brush's drawable. The first test runs through the editor
 * and expects strokes under the finger, earlier strokes kept when the brush changes, and no
 * drawing once the text dialog has been used. The second test drives MagicBrushView directly; it
 * sets the static brush bitmaps on MainActivity and the static drawCount first, to check the
 * spacing and order of stamps.
 */
package com.mivelin.pixatoon.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fotoglobal.cartoonphotoeffect.R;
import com.mivelin.pixatoon.ui.brush.MagicBrushView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MagicBrushTest {

    // Opens the brush list and taps the brush at position.
    static void chooseBrush(MainActivity editor, int position) {
        // The brush strip is opened from the view with id opacity.
        Editor.click(editor, R.id.opacity);
        HorizontalListView brushes = editor.findViewById(R.id.grid_magic);
        // The child at position is passed as the clicked view, and position doubles as the row id.
        brushes.performItemClick(brushes.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A finger drag over the view, from the first point through the others.
    static void drag(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is DOWN and the rest are MOVE, all with one timestamp, so only the
            // coordinates differ between events.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
        // UP repeats the last point, so xy must hold an even number of values and at least one
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(MainActivity editor, float... xy) {
        drag(editor.findViewById(R.id.frm_main), xy);
    }

    static Bitmap drawn(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int centreColour(int drawable) {
        Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // The centre pixel of the decoded resource stands for the colour that brush paints.
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    @Test
    public void brushesDrawTheirPicturesAlongTheFingerAndKeepEarlierStrokes() throws Exception {
        MainActivity editor = Editor.onPicture(Editor.picture());
        chooseBrush(editor, 0);
        HorizontalListView brushes = editor.findViewById(R.id.grid_magic);
        assertEquals(View.VISIBLE, brushes.getVisibility());
        // The chosen brush item is marked with a yellow background.
        assertEquals(Color.YELLOW, ((ColorDrawable) brushes.getChildAt(0).getBackground()).getColor());
        ViewGroup container = editor.findViewById(R.id.fl_Magic_Brush_Container);
        drag(editor, 100, 100, 110, 100);
        // (100,100) is where the drag starts, so the first brush's picture must show there.
        assertEquals(centreColour(R.drawable.h2), drawn(container).getPixel(100, 100));

        chooseBrush(editor, 1);
        // After a brush switch the earlier stroke must sit in magic_image's bitmap, so it survives
        // the new brush's drawing view.
        Bitmap kept = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.magic_image)).getDrawable()).getBitmap();
        assertEquals(centreColour(R.drawable.h2), kept.getPixel(100, 100));
        drag(editor, 200, 200, 210, 200);
        assertEquals(centreColour(R.drawable.c1), drawn(container).getPixel(200, 200));

        Editor.click(editor, R.id.text);
        ShadowDialog.getLatestDialog().dismiss();
        drag(editor, 50, 250, 60, 250);
        // After the text dialog is opened and dismissed, a drag leaves the container transparent
        // there.
        assertEquals(Color.TRANSPARENT, drawn(container).getPixel(50, 250));
        chooseBrush(editor, 2);
        // Choosing a brush again must not pile up drawing views: one child remains.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void stampsFollowThePathEveryStepCyclingThroughTheFourPictures() {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Bitmap[] pictures = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            pictures[i] = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            pictures[i].eraseColor(colours[i]);
        }
        // Four solid colours make every stamp identify which picture drew it.
        MainActivity.brushBitmap1 = pictures[0];
        MainActivity.rotatedBrushBitmap = pictures[1];
        MainActivity.brushBitmap3 = pictures[2];
        MainActivity.brushBitmap4 = pictures[3];
        // drawCount is static and shared by every MagicBrushView, so it is zeroed before this view
        // counts.
        MagicBrushView.drawCount = 0;
        MagicBrushView view = new MagicBrushView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 20);
        // 17 points along y=10, x = 5, 10, ... 85.
        float[] path = new float[34];
        for (int i = 0; i < 17; i++) {
            path[2 * i] = 5 + 5 * i;
            path[2 * i + 1] = 10;
        }
        drag(view, path);
        Bitmap drawn = drawn(view);
        for (int i = 0; i <= 16; i++) {
            // A stamp is expected at every fourth point, i = 0, 4, 8, 12, 16 (x = 5, 25, 45, 65,
            // 85), in the order red, green, blue, yellow, then red again, since 16/4 = 4 and 4 % 4
            // = 0. The points between stay transparent.
            int expected = i % 4 == 0 ? colours[i / 4 % 4] : Color.TRANSPARENT;
            assertEquals("stamp at " + path[2 * i], expected, drawn.getPixel((int) path[2 * i], 10));
        }
        // Five stamps were drawn, so the counter must read 5.
        assertEquals(5, MagicBrushView.drawCount);
    }
}
