/*
 * Displays a bitmap scaled to fit the screen with a crop frame over it, lets the user resize or
 * move that frame by touch, and converts the frame back into bitmap-pixel bounds. The constructor
 * derives every size from the smaller screen side, fits the bitmap, and places four corner points
 * and four edge midpoints around the whole image. The corners are the frame's real state:
 * dragHandle and moveCrop change them within the image area, and updateHandles then rebuilds the
 * midpoints and handle rectangles from them. setMode chooses free resizing (mode 0) or one of ten
 * fixed width-to-height ratios, and each ratio reshapes the frame to the largest centered
 * rectangle of that ratio. The points exist only when a bitmap was obtained, which onDraw,
 * onTouchEvent and setMode check before touching them.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.loldolls.onlinephotoeditor.camera.R;

public class CropView extends View {

    /**
     * Corner and midpoint objects are compared by identity, so activePoint must be one of these
     * exact instances. Their fields are updated in place and the objects are never replaced after
     * construction.
     */
    PointF activePoint, topLeft, bottomLeft, topRight, bottomRight, anchorPoint,
            leftMid, topMid, rightMid, bottomMid;
    /**
     * aspectRatio is width divided by height and is used only when mode is not 0. minCropSize is
     * the smallest frame side allowed, in view pixels.
     */
    float lastTouchX, lastTouchY, minCropSize, aspectRatio;
    /**
     * insetLeft and insetTop equal offset, half the margin, and mark the image's top-left corner
     * in view coordinates. rightBound and bottomBound are its right and bottom edges there.
     */
    int bitmapWidth, bitmapHeight, viewWidth, viewHeight, rightBound, bottomBound,
            margin, loadedSize, offset, insetLeft, insetTop;
    Matrix matrix;
    Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG), linePaint, frameLinePaint,
            handlePaint, clearPaint;
    /**
     * scale is view pixels per bitmap pixel. scaledWidth and scaledHeight are the image size on
     * screen.
     */
    float scale = 1F, scaledWidth, scaledHeight, handleRadius, handleHalfWidth,
            handleHalfHeight, cornerRadius, handleScale = 2f;
    /**
     * Multiplied into the position getters so the bounds refer to the image before any
     * downsampling.
     */
    public int sampleSize;
    /**
     * dragging is true only while a touch that began inside the frame, away from any handle, is
     * moving the frame.
     */
    boolean moved, dragging;
    int mode;
    RectF leftHandle, rightHandle, topHandle, bottomHandle;

    public CropView(Context context, String imagePath, int screenWidth, int screenHeight,
                    Bitmap oldSourceBitmap, int oldSampleSize) {
        super(context);
        // These defaults are overwritten below by values derived from the screen size.
        margin = 50;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        offset = 25;
        sampleSize = 1;
        moved = false;
        insetLeft = offset;
        mode = 0;
        dragging = false;
        aspectRatio = 1F;
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleRadius = 25F;
        handleHalfWidth = 15F;
        cornerRadius = 6F;
        handleHalfHeight = 10F;
        loadedSize = 0;
        minCropSize = 70F;
        insetTop = insetLeft;
        linePaint.setStrokeWidth(3F);
        linePaint.setColor(Color.WHITE);
        frameLinePaint = new Paint(linePaint);
        frameLinePaint.setStrokeWidth(4F);
        handlePaint.setColor(Color.WHITE);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Example: on a 1080 by 1920 screen the smaller side is 1080. That gives margin 72, offset
        // 36, handle radius 36, minimum crop side 180, handle half sizes 36 by 27 and corner
        // radius 21.6.
        float selectedDimension = Math.min(screenHeight, screenWidth);
        margin = (int) (selectedDimension / 15F);
        // An even margin makes offset exactly half of it, so the image has the same gap on both
        // sides of the measured view.
        if (margin % 2 == 1) margin--;
        offset = margin / 2;
        insetLeft = offset;
        insetTop = insetLeft;
        handleRadius = offset;
        minCropSize = selectedDimension / 6F;
        handleHalfHeight = selectedDimension / 40F;
        handleHalfWidth = selectedDimension / 30F;
        cornerRadius = selectedDimension / 50F;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        // With no supplied bitmap, CropBitmapLoader reports its sample size and loaded size
        // through one-element arrays used as out parameters.
        if (oldSourceBitmap == null) {
            int sample[] = new int[1];
            int imgSize[] = new int[1];
            bitmap = CropBitmapLoader.decodeBitmap(imagePath, CropBitmapLoader.getBasePath(context), sample, imgSize);
            sampleSize = sample[0];
            loadedSize = imgSize[0];
        } else {
            bitmap = oldSourceBitmap;
            sampleSize = oldSampleSize;
        }
        // Room for the button row and the toolbar is subtracted when fitting the height.
        float buttonSpace = 1.2F * context.getResources().
                getDimension(R.dimen.crop_button_size);
        float toolbarSpace = context.getResources().getDimension(R.dimen.toolbar_height);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // Taking the smaller ratio makes the image fit both ways. Example: a 2000 by 1500
            // bitmap on the screen above, assuming 300 pixels for the buttons and toolbar, has
            // width room 1008 and height room 1548. The ratios are 0.504 and 1.032, so scale is
            // 0.504 and the image is 1008 by 756.
            scale = Math.min(
                    (float) (screenWidth - margin) / (float) bitmapWidth,
                    (float) (screenHeight - margin - buttonSpace - toolbarSpace) /
                            (float) bitmapHeight
            );
            matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Scaling first and translating after places the bitmap's origin at (offset, offset),
            // which matches the inset used for every frame point.
            matrix.postTranslate(offset, offset);
            scaledWidth = (float) Math.round(bitmapWidth * scale);
            scaledHeight = (float) Math.round(bitmapHeight * scale);
            anchorPoint = new PointF(insetLeft, insetTop);
            topLeft = new PointF(insetLeft, insetTop);
            bottomLeft = new PointF(insetLeft, insetTop + scaledHeight);
            topRight = new PointF(insetLeft + scaledWidth, insetTop);
            bottomRight = new PointF(insetLeft + scaledWidth, insetTop + scaledHeight);
            // In the example above these bounds are 1044 and 792.
            rightBound = (int) (scaledWidth + insetLeft);
            bottomBound = (int) (scaledHeight + insetLeft);
            leftMid = new PointF(insetLeft, insetTop + (scaledHeight / 2F));
            rightMid = new PointF(rightBound, insetTop + (scaledHeight / 2F));
            topMid = new PointF(insetLeft + (scaledWidth / 2F), insetTop);
            bottomMid = new PointF(insetLeft + (scaledWidth / 2F), bottomBound);
            // Top and bottom handles are wide horizontal bars. Left and right swap the half sizes
            // to give tall vertical bars.
            topHandle = new RectF(
                    (float) (topMid.x - handleHalfWidth), (float) (topMid.y -
                    handleHalfHeight), (float) (topMid.x + handleHalfWidth),
                    (float) (topMid.y + handleHalfHeight));
            bottomHandle = new RectF(
                    (float) (bottomMid.x - handleHalfWidth), (float) (bottomMid.y
                    - handleHalfHeight), (float) (bottomMid.x + handleHalfWidth),
                    (float) (bottomMid.y + handleHalfHeight));
            leftHandle = new RectF(
                    (float) (leftMid.x - handleHalfHeight), (float) (leftMid.y -
                    handleHalfWidth), (float) (leftMid.x + handleHalfHeight),
                    (float) (leftMid.y + handleHalfWidth));
            rightHandle = new RectF(
                    (float) (rightMid.x - handleHalfHeight), (float) (rightMid.y
                    - handleHalfWidth), (float) (rightMid.x + handleHalfHeight),
                    (float) (rightMid.y + handleHalfWidth));
        }
    }

    /**
     * Fits the largest rectangle of aspectRatio inside the image, centers it along the axis with
     * spare room, then refreshes the handles.
     */
    private void applyAspectRatio() {
        topLeft.x = offset;
        topLeft.y = offset;
        bottomLeft.x = offset;
        topRight.y = offset;
        // If the image is wider than the ratio, the frame keeps the full height and is centered
        // horizontally; otherwise it keeps the full width and is centered vertically. Example: a
        // 1008 by 756 image at ratio 1 gives a 756-wide frame. Its left edge is 36 plus 126, so
        // 162, its right edge is 918, and it runs from top 36 to bottom 792.
        if (((float) scaledWidth / (float) scaledHeight) > aspectRatio) {
            bottomLeft.x = (float) (topLeft.x = insetLeft + (float) (((float) scaledWidth - Math.round(
                    (float) scaledHeight * aspectRatio)) / 2));
            bottomLeft.y = bottomRight.y = bottomBound;
            bottomRight.x = topRight.x = ((float) scaledHeight * aspectRatio) + topLeft.x;
        } else {
            topLeft.y = topRight.y = insetTop + (float) (((float) scaledHeight - Math.round((float)
                    scaledWidth / aspectRatio)) / 2);
            bottomLeft.y = bottomRight.y = topRight.y + ((float) scaledWidth / aspectRatio);
            bottomRight.x = topRight.x = rightBound;
        }
        updateHandles();
    }

    /**
     * A touch counts when its squared distance is under twice the squared radius, which is about
     * 1.41 times the drawn radius (51 pixels for radius 36). Corners are checked in a fixed order,
     * so on small frames the earlier corner wins.
     */
    PointF findCornerAt(float x, float y) {
        // check top left point
        if (((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y)) < handleRadius *
                handleRadius * 2F) return topLeft;
            // check bottom left point
        else if ((((x - bottomLeft.x) * (x - bottomLeft.x)) + ((y - bottomLeft.y) * (y
                - bottomLeft.y))) < ((handleRadius * handleRadius) * 2F)) return bottomLeft;
            // check top right point
        else if ((((x - topRight.x) * (x - topRight.x)) + ((y - topRight.y) * (y - topRight.y)))
                < ((handleRadius * handleRadius) * 2f)) return topRight;
            // check bottom right point
        else if ((((x - bottomRight.x) * (x - bottomRight.x)) + ((y - bottomRight.y) * (y
                - bottomRight.y))) < ((handleRadius * handleRadius) * 2f)) return bottomRight;
        else return null;
    }

    /**
     * Must run after any corner change, because drawing and the mid-handle hit test read these
     * derived values.
     */
    void updateHandles() {
        // changing mid points
        leftMid.x = topLeft.x;
        rightMid.x = topRight.x;
        topMid.y = topLeft.y;
        bottomMid.y = bottomLeft.y;
        leftMid.y = rightMid.y = topLeft.y +
                (float) ((float) (bottomLeft.y - topLeft.y) / 2F);
        topMid.x = bottomMid.x = topLeft.x +
                (float) ((float) (topRight.x - topLeft.x) / 2F);
        // updating handles
        topHandle.set((float) (topMid.x - handleHalfWidth), (float) (topMid.y -
                handleHalfHeight), (float) (topMid.x + handleHalfWidth),
                (float) (topMid.y + handleHalfHeight));
        bottomHandle.set((float) (bottomMid.x - handleHalfWidth), (float) (bottomMid.y
                - handleHalfHeight), (float) (bottomMid.x + handleHalfWidth),
                (float) (bottomMid.y + handleHalfHeight));
        leftHandle.set((float) (leftMid.x - handleHalfHeight), (float) (leftMid.y -
                handleHalfWidth), (float) (leftMid.x + handleHalfHeight),
                (float) (leftMid.y + handleHalfWidth));
        rightHandle.set((float) (rightMid.x - handleHalfHeight), (float)
                (rightMid.y - handleHalfWidth), (float) (rightMid.x +
                handleHalfHeight), (float) (rightMid.y + handleHalfWidth));
    }

    void dragHandle(PointF point, float x, float y) {
        // Clamps the finger to the image area first. The top test uses insetLeft, which equals
        // insetTop.
        if (x < insetLeft) x = insetLeft;
        if (x > rightBound) x = rightBound;
        if (y < insetLeft) y = insetLeft;
        if (y > bottomBound) y = bottomBound;
        // A mid handle becomes a corner drag with one coordinate pinned to its current value, so
        // only one edge moves. Left and top drag topLeft; right and bottom drag bottomRight.
        if (point == leftMid) {
            point = topLeft;
            y = topLeft.y;
        } else if (point == topMid) {
            point = topLeft;
            x = topLeft.x;
        } else if (point == rightMid) {
            point = bottomRight;
            y = bottomRight.y;
        } else if (point == bottomMid) {
            point = bottomRight;
            x = bottomRight.x;
        }
        if (point == topLeft) {
            // In a fixed-ratio mode y follows x, so the height changes by the width change divided
            // by the ratio and the opposite corner stays still. Example: at ratio 1, a top-left
            // corner at (162, 36) dragged to x 200 gets y 74, shrinking both sides by 38.
            if (mode != 0) {
                y = topLeft.y + (x - topLeft.x) / aspectRatio;
                // If that would put the top above the image, the top is pinned to the image edge
                // and x is recomputed from the resulting height, so the ratio still holds.
                if (y < insetLeft) {
                    y = insetTop;
                    x = topRight.x - (bottomLeft.y - insetTop) * aspectRatio;
                }
            }
            // A move that would make either side shorter than minCropSize is dropped entirely,
            // leaving the frame and the handles unchanged.
            if (x <= topRight.x - minCropSize && y <= bottomLeft.y - minCropSize) {
                topLeft.x = leftMid.x = bottomLeft.x = x;
                topLeft.y = topRight.y = topMid.y = y;
            } else return;
        } else if (point == bottomLeft) {
            if (mode != 0) {
                // Moving this corner left grows the frame downward by the width gained divided by
                // the ratio.
                y = bottomLeft.y + (bottomLeft.x - x) / aspectRatio;
                if (y > bottomBound) {
                    y = bottomBound;
                    x = bottomRight.x - aspectRatio *
                            (bottomBound - topLeft.y);
                }
            }
            if (x <= bottomRight.x - minCropSize && y >= topLeft.y + minCropSize) {
                bottomLeft.x = topLeft.x = leftMid.x = x;
                bottomLeft.y = bottomRight.y = bottomMid.y = y;
            } else return;
        } else if (point == topRight) {
            if (mode != 0) {
                // Moving this corner right raises the top by the width gained divided by the
                // ratio.
                y = topRight.y + (topRight.x - x) / aspectRatio;
                if (y < insetTop) {
                    y = insetTop;
                    x = topLeft.x + (bottomRight.y - insetTop) * aspectRatio;
                }
            }
            if (x >= topLeft.x + minCropSize && y <= bottomRight.y - minCropSize) {
                bottomRight.x = topRight.x = rightMid.x = x;
                topRight.y = topLeft.y = topMid.y = y;
            } else return;
        } else if (point == bottomRight) {
            if (mode != 0) {
                // Moving this corner right lowers the bottom by the width gained divided by the
                // ratio.
                y = bottomRight.y + (x - bottomRight.x) / aspectRatio;
                if (y > bottomBound) {
                    y = bottomBound;
                    x = bottomLeft.x + aspectRatio *
                            (bottomBound - topRight.y);
                }
            }
            if (x >= bottomLeft.x + minCropSize && y >= topRight.y + minCropSize) {
                bottomRight.x = topRight.x = rightMid.x = x;
                bottomRight.y = bottomLeft.y = bottomMid.y = y;
            } else return;
        }
        // updating handles
        updateHandles();
    }

    /**
     * Uses the same distance test as findCornerAt, on the edge midpoints. onTouchEvent consults it
     * only in mode 0, where these handles are drawn.
     */
    PointF findMidHandleAt(float x, float y) {
        if (((x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y))
                < (handleRadius * handleRadius) * 2F) return leftMid;
        else if ((((x - topMid.x) * (x - topMid.x)) + ((y - topMid.y) * (y -
                topMid.y))) < ((handleRadius * handleRadius) * 2F)) return topMid;
        else if ((((x - rightMid.x) * (x - rightMid.x)) + ((y - rightMid.y) * (y -
                rightMid.y))) < ((handleRadius * handleRadius) * 2F)) return rightMid;
        else if ((((x - bottomMid.x) * (x - bottomMid.x)) + ((y - bottomMid.y) * (y
                - bottomMid.y))) < ((handleRadius * handleRadius) * 2F)) return bottomMid;
        else return null;
    }

    /**
     * The comparisons are strict, so a touch exactly on the frame border counts as outside.
     */
    boolean isInsideCrop(float x, float y) {
        if (x <= topLeft.x || x >= bottomRight.x || y <= topLeft.y || y >= bottomRight.y)
            return false;
        else return true;
    }

    /**
     * Shrinks the delta so no edge leaves the image, then shifts all four corners equally, so the
     * frame keeps its size. Example: a left edge at 40 with inset 36 turns dx -10 into dx -4.
     */
    void moveCrop(float dx, float dy) {
        if (topLeft.x + dx < insetLeft) dx = insetLeft - topLeft.x;
        if (topLeft.y + dy < insetLeft) dy = insetLeft - topLeft.y;
        if (bottomRight.x + dx > rightBound) dx = rightBound - bottomRight.x;
        if (bottomRight.y + dy > bottomBound) dy = bottomBound - bottomRight.y;
        topLeft.x += dx;
        topLeft.y += dy;
        bottomLeft.x += dx;
        bottomLeft.y += dy;
        topRight.x += dx;
        topRight.y += dy;
        bottomRight.x += dx;
        bottomRight.y += dy;
        updateHandles();
    }

    /**
     * All four getters invert the display mapping: subtract the inset, divide by scale, round,
     * multiply by sampleSize, and clamp negatives to 0.
     */
    public int getBottomPos() {
        int pos = sampleSize * Math.round((bottomRight.y - insetTop) / scale);
        if (pos < 0) return 0;
        else return pos;
    }

    /**
     * Example: with scale 0.504 and sample size 1, a left edge at 162 gives (162 minus 36) divided
     * by 0.504, which is 250.
     */
    public int getLeftPos() {
        int pos = sampleSize * Math.round((topLeft.x - insetLeft) / scale);
        if (pos < 0) return 0;
        else return pos;
    }

    public int getRightPos() {
        int pos = sampleSize * Math.round((bottomRight.x - insetLeft) / scale);
        if (pos < 0) return 0;
        else return pos;
    }

    public int getTopPos() {
        int pos = sampleSize * Math.round((topLeft.y - insetTop) / scale);
        if (pos < 0) return 0;
        else return pos;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // Without a decoded image the constructor sets no corners, so there is no frame to draw.
        if (bitmap == null) return;
        // The layer spans only the image area. Translucent black fills it, the DST_OUT paint then
        // erases the frame rectangle, and restoring composites the result, so only the image
        // outside the frame is dimmed.
        int saveCount = canvas.saveLayer(insetLeft, insetTop, rightBound,
                bottomBound, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(0x95000000);
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
        canvas.restoreToCount(saveCount);
        // Four passes draw lines at 0, one third, two thirds and the full frame size. Passes 0 and
        // 3 are the frame border in the thicker paint; passes 1 and 2 are the thirds grid.
        float startVertical = topLeft.x;
        float startHorizontal = topLeft.y;
        float intervalHorizontal = (topRight.x - topLeft.x) / 3F;
        float intervalVertical = (bottomLeft.y - topLeft.y) / 3F;
        for (int i = 0; i < 4; i++) {
            if (i == 0 || i == 3) {
                canvas.drawLine(startVertical, topLeft.y, startVertical, bottomLeft.y,
                        frameLinePaint);
                canvas.drawLine(topLeft.x, startHorizontal, topRight.x, startHorizontal,
                        frameLinePaint);
            }
            else {
                canvas.drawLine(startVertical, topLeft.y, startVertical, bottomLeft.y,
                        linePaint);
                canvas.drawLine(topLeft.x, startHorizontal, topRight.x, startHorizontal,
                        linePaint);
            }
            startHorizontal += intervalVertical;
            startVertical += intervalHorizontal;
        }
        canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);
        // Edge handles are drawn only in free mode, matching onTouchEvent, which hit-tests them
        // only then.
        if (mode == 0) {
            canvas.drawRoundRect(leftHandle, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, cornerRadius, cornerRadius, handlePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is the scaled image plus the margin, leaving offset on each side for
        // the corner circles.
        setMeasuredDimension(Math.round(bitmapWidth * scale) + margin,
                Math.round(bitmapHeight * scale) + margin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so no later events of it arrive.
        if (bitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        moved = false;
        switch (event.getAction()) {
            // On touch-down the precedence is corner, then edge midpoint (only in mode 0), then
            // frame interior. The last position is recorded only when no handle was hit.
            case MotionEvent.ACTION_DOWN:
                activePoint = findCornerAt(x, y);
                if (activePoint == null) {
                    if (mode == 0) activePoint = findMidHandleAt(x, y);
                    if (activePoint == null) {
                        dragging = isInsideCrop(x, y);
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // With a handle active the release just ends the drag. activePoint is kept until
                // the next ACTION_DOWN replaces it.
                if (activePoint != null) {
                    dragging = false;
                    break;
                }
                dragging = false;
                // without an active handle the release is handled like a move
            case MotionEvent.ACTION_MOVE:
                // With no handle and no frame drag, dragHandle receives null, matches no branch
                // and only refreshes the handles.
                if (activePoint == null && dragging) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    moveCrop(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;
                } else {
                    moved = true;
                    dragHandle(activePoint, x, y);
                }
                break;
        }
        // Redraws after every event and returns true to keep receiving the rest of the gesture.
        postInvalidate();
        return true;
    }

    public void setMode(int newMode) {
        // An out-of-range value keeps the current mode, whose ratio is still applied again below.
        if (newMode >= 0 && newMode < 11) mode = newMode;
        if (mode == 0) aspectRatio = 1F;
        if (mode == 1) aspectRatio = 1F;
        else if (mode == 2) aspectRatio = 2F;
        else if (mode == 3) aspectRatio = 0.5F;
        else if (mode == 4) aspectRatio = 1.5F;
        else if (mode == 5) aspectRatio = 0.666666666666667F;
        else if (mode == 6) aspectRatio = 1.33333333333333F;
        else if (mode == 7) aspectRatio = 0.75F;
        else if (mode == 8) aspectRatio = 0.8F;
        else if (mode == 9) aspectRatio = 0.714285714285714F;
        else if (mode == 10) aspectRatio = 1.77777777777778F;
        // Mode 0 leaves the frame where it is. Any other mode replaces the user's frame with a
        // centered frame at the new ratio.
        if (mode != 0 && bitmap != null) applyAspectRatio();
        postInvalidate();
    }
}
