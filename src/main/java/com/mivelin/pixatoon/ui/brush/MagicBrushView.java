/*
 * Each stamp is kept as a bitmap plus a centre point, and onDraw redraws them all in order, so
 * later stamps cover earlier ones.
 */
package com.mivelin.pixatoon.ui.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.mivelin.pixatoon.ui.MainActivity;

import java.util.ArrayList;

/*
 * Stamps the chosen brush's pictures along the finger: one where the finger lands, then one every
 * STEP moves, each centred on the finger, cycling through MainActivity's brushBitmap1,
 * rotatedBrushBitmap, brushBitmap3 and brushBitmap4.
 */
public class MagicBrushView extends View {

    private static final int STEP = 4;
    // Moves since the last stamp, and stamps made; MainActivity zeroes both on each brush choice.
    public static int drawCount, stepCount;
    // Shared by every brush view, like the counters: "false" turns drawing off until a new view is
    // made.
    private static String is_touch = "true";

    private final ArrayList<Bitmap> stamps = new ArrayList<>();
    private final ArrayList<float[]> stampCentres = new ArrayList<>();

    public MagicBrushView(Context context) {
        super(context);
        // Creating any brush view turns drawing back on for all of them.
        is_touch = "true";
    }

    public void setIs_touch(String is_touch) {
        MagicBrushView.is_touch = is_touch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!"true".equals(is_touch)) {
            return false;
        }
        int action = event.getActionMasked();
        // && binds tighter than ||, so stepCount grows only on moves, and a down always stamps.
        // For example, a down stamps; moves 1 to 3 only count; the 4th move stamps and the count
        // goes back to 0.
        if (action == MotionEvent.ACTION_MOVE && ++stepCount >= STEP || action == MotionEvent.ACTION_DOWN) {
            Bitmap[] pictures = {MainActivity.brushBitmap1, MainActivity.rotatedBrushBitmap,
                    MainActivity.brushBitmap3, MainActivity.brushBitmap4};
            // drawCount cycles through the four pictures: stamps 0 to 3 use them in order, and
            // stamp 4 starts over with brushBitmap1.
            stamps.add(pictures[drawCount++ % pictures.length]);
            stampCentres.add(new float[]{event.getX(), event.getY()});
            stepCount = 0;
            invalidate();
        }
        // Returning true, including on the down, keeps the gesture's later moves coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < stamps.size(); i++) {
            Bitmap stamp = stamps.get(i);
            float[] centre = stampCentres.get(i);
            // Centring example: a 40x40 stamp at finger (100, 200) is drawn from (80, 180).
            canvas.drawBitmap(stamp, centre[0] - stamp.getWidth() / 2f, centre[1] - stamp.getHeight() / 2f, null);
        }
    }
}
