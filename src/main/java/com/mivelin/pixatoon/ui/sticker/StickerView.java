/*
 * The picture's placement is a single Matrix from picture to view coordinates. Drags post
 * translations onto it, and the corner handle posts a scale and a rotation about the picture's
 * centre. Drawing, the handles and the hit test all map through this matrix. A touch-down decides
 * the mode, and the following moves apply it until the gesture ends. The listener is told of
 * delete taps, of the first tap that starts editing, and of every touch that should bring the
 * sticker to the top.
 */
package com.mivelin.pixatoon.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/*
 * A picture over the frame, centred at first, that a drag moves and the corner handle scales and
 * rotates. In edit mode it is framed, with the delete handle at its top left corner and the
 * scale/rotate handle at its bottom right. A touch that misses the picture and its handles is left
 * to the views below.
 */
public abstract class StickerView<V extends StickerView<V>> extends View {

    public interface OperationListener<V> {
        void onDeleteClick();

        void onEdit(V view);

        void onTop(V view);
    }

    /**
     * Radius in pixels of both handles, used both for drawing and for hit testing.
     */
    private static final float HANDLE_RADIUS = 24;
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private Bitmap bitmap;
    /**
     * Maps picture pixels to view pixels; every move, scale and rotation is posted onto it.
     */
    private final Matrix matrix = new Matrix();
    private boolean inEdit;
    /**
     * Must be set before the picture is first touched, since the touch handler calls it without a
     * null check.
     */
    private OperationListener<V> listener;
    private int mode = NONE;
    /**
     * The previous touch point, which each move measures its change from.
     */
    private float lastX, lastY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    StickerView(Context context) {
        super(context);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        centre();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener<V> listener) {
        this.listener = listener;
    }

    private void centre() {
        if (bitmap != null) {
            // setTranslate replaces the whole matrix, so any earlier scale, rotation or move is
            // dropped; a 100x50 picture in a 300x200 view goes to (100, 75).
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The first layout gives the view its real size, so a picture set while the view was 0x0
        // is centred again here.
        centre();
    }

    // The picture's corners on the view: top left, top right, bottom right, bottom left.
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        // Example: with a translation of (10, 20), a 100x50 picture's corners map to (10,20),
        // (110,20), (110,70) and (10,70).
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last side from the bottom left back to the top left, which
                // closes the frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], HANDLE_RADIUS, deletePaint);
            canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, handlePaint);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null) {
                    // With no picture the touch is declined, so the views below get it.
                    return false;
                }
                float[] c = corners();
                // The handles react only in edit mode; a delete tap ends handling here without
                // setting a mode or a last position.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= HANDLE_RADIUS) {
                    listener.onDeleteClick();
                    return true;
                }
                if (inEdit && Math.hypot(x - c[4], y - c[5]) <= HANDLE_RADIUS) {
                    mode = SCALE_ROTATE;
                } else if (onPicture(x, y)) {
                    mode = DRAG;
                    if (!inEdit) {
                        // The first tap on a sticker that is not in edit mode reports onEdit and
                        // still starts a drag.
                        listener.onEdit((V) this);
                    }
                } else {
                    // Returning false on the down passes the whole gesture to the views below.
                    return false;
                }
                listener.onTop((V) this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves the picture by the finger's change since the last event.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    // Scale is the ratio of the finger's distance from the centre now to its
                    // distance before: going from 100 px to 150 px gives 1.5.
                    float scale = (float) (Math.hypot(x - centre[0], y - centre[1])
                            / Math.hypot(lastX - centre[0], lastY - centre[1]));
                    // The difference of the finger's angles around the centre, in degrees; a
                    // quarter-turn of the finger around the centre turns the picture 90 degrees.
                    float angle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])
                            - Math.atan2(lastY - centre[1], lastX - centre[0]));
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    // Both scale and rotation pivot on the current centre, so the centre stays in
                    // place.
                    matrix.postRotate(angle, centre[0], centre[1]);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the current drag or scale.
                mode = NONE;
        }
        // Stored for every handled event, so the next move measures from here.
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse maps the view point back into picture pixels, so the bounds test below also
        // holds for a scaled or rotated picture.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
