/*
 * Draws one sticker bitmap through a single matrix that maps bitmap pixels to view coordinates,
 * and touches change only that matrix. ACTION_DOWN picks the gesture from where the touch lands:
 * the remove handle, the scale handle, the bitmap itself, or nothing. When it lands on nothing,
 * the sticker deselects itself and refuses the touch. Later moves either translate the matrix or
 * rebuild it from the copy saved at the down event. Selection is shared among StickerView
 * siblings: selecting one clears the others.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.canvas.CanvasItemView;
import com.bramerel.collage.musically.grid.canvas.listener.ViewSelectionListener;

/**
 * A sticker on the canvas. It fills its parent and draws its bitmap through a matrix: a drag moves
 * it, the scale handle at its bottom-right corner scales and turns it about its centre, and the
 * remove handle at its top-left corner takes it off its parent. The handles show while the sticker
 * is selected, which a touch on it does.
 */
public class StickerView extends CanvasItemView {

    Bitmap bitmap;
    Bitmap removeIcon;
    Bitmap scaleIcon;
    int resId;
    String path;
    Matrix matrix = new Matrix();
    /**
     * True once the matrix holds a position, either from the constructor or from the first
     * onSizeChanged.
     */
    boolean placed;
    ViewSelectionListener listener;
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The gesture started by the last ACTION_DOWN; the start fields below hold what a SCALE
     * gesture measures from.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int SCALE = 2;
    int mode = NONE;
    float lastX;
    float lastY;
    Matrix startMatrix = new Matrix();
    float startDistance;
    float startAngle;

    /**
     * @param matrix where the sticker starts; null places it in the middle of its parent
     */
    public StickerView(Context context, Bitmap bitmap, Matrix matrix, Bitmap removeIcon,
            Bitmap scaleIcon, int resId, String path) {
        super(context);
        this.bitmap = bitmap;
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
        this.resId = resId;
        this.path = path;
        if (matrix != null) {
            this.matrix.set(matrix);
            placed = true;
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setTextAndStickerSelectedListner(ViewSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed) {
            // Centres the unscaled bitmap: in a 1080x1080 view, a 200x100 bitmap goes to (440,
            // 490).
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    /**
     * The corners of the bitmap on the view, clockwise from top-left, then its centre.
     */
    float[] outline(Matrix m) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Ten floats: p[0..7] are the corners, and p[8] and p[9] the centre, which onTouchEvent
        // uses as the pivot.
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2f, h / 2f};
        m.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (isSelected()) {
            float[] p = outline(matrix);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last edge back to the first corner: i = 6 joins (p[6],
                // p[7]) to (p[0], p[1]).
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            canvas.drawBitmap(removeIcon, p[0] - removeIcon.getWidth() / 2f,
                    p[1] - removeIcon.getHeight() / 2f, null);
            canvas.drawBitmap(scaleIcon, p[4] - scaleIcon.getWidth() / 2f,
                    p[5] - scaleIcon.getHeight() / 2f, null);
        }
    }

    static boolean onIcon(float x, float y, float cx, float cy, Bitmap icon) {
        // An axis-aligned box the size of the icon, centred on the corner, whatever the sticker's
        // rotation.
        return Math.abs(x - cx) <= icon.getWidth() / 2f && Math.abs(y - cy) <= icon.getHeight() / 2f;
    }

    boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap pixels makes the test follow the sticker's scale and
        // rotation rather than its screen bounding box.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth()
                && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    /**
     * Selects this sticker and no other on the same parent, and tells the listener.
     */
    void select() {
        ViewGroup parent = (ViewGroup) getParent();
        // Only StickerView children change; other views in the parent keep their selected state.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof StickerView) {
                parent.getChildAt(i).setSelected(parent.getChildAt(i) == this);
            }
        }
        if (listener != null) {
            listener.onItemSelected(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = outline(matrix);
                // Remove is tested before scale, so where the two handles overlap on a small
                // sticker, the touch removes it.
                if (isSelected() && onIcon(x, y, p[0], p[1], removeIcon)) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                if (isSelected() && onIcon(x, y, p[4], p[5], scaleIcon)) {
                    mode = SCALE;
                    startMatrix.set(matrix);
                    // Distance and angle of the touch from the sticker's centre, the reference for
                    // the whole scale gesture.
                    startDistance = (float) Math.hypot(x - p[8], y - p[9]);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - p[9], x - p[8]));
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                } else {
                    // A touch beside the sticker goes on to the views below it.
                    setSelected(false);
                    return false;
                }
                lastX = x;
                lastY = y;
                select();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    // Each move rebuilds from startMatrix rather than adding to the current
                    // matrix, so errors do not pile up. With startDistance 100 and the finger now
                    // 150 from the centre and 30 degrees further round, the sticker is scaled 1.5
                    // times and turned 30 degrees about its starting centre.
                    float[] c = outline(startMatrix);
                    float scale = (float) Math.hypot(x - c[8], y - c[9]) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[9], x - c[8])) - startAngle;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, c[8], c[9]);
                    matrix.postRotate(angle, c[8], c[9]);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture, so moves before the next down change nothing.
                mode = NONE;
                return true;
        }
        return true;
    }
}
