package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.loldolls.onlinephotoeditor.camera.R;

/**
 * Shows the source fitted into the screen with the blurred overlay blended in outside the focus
 * of the controller's state. Dragging moves the focus.
 */
public class TiltView extends View {

    public TiltController controller;
    Bitmap source, overlay;
    float scale, lastTouchX, lastTouchY;

    public TiltView(Context context, Bitmap source, Bitmap overlay, int width, int height,
                    TiltState state) {
        super(context);
        this.source = source;
        this.overlay = overlay;
        // Room is left for the bar of actions above the view and the bar of modes below it.
        float barSpace = 2 * context.getResources().getDimension(R.dimen.toolbar_height);
        // Fits the whole source into the width and into the height left between the bars, so the
        // smaller factor wins. For example, a 2000x1000 source in 1000 wide by 900 free gives
        // min(0.5, 0.9) = 0.5.
        scale = Math.min((float) width / source.getWidth(),
                (height - barSpace) / source.getHeight());
        // With no state handed in, the view starts with no effect, focus in the centre and radius
        // at a fifth of the shorter side.
        controller = new TiltController(state != null ? state
                : new TiltState(TiltState.TiltMode.NONE, 0.5F, 0.5F, 0.2F));
    }

    /**
     * Draws source at (0, 0) and, unless the mode is NONE, the overlay stretched over it, faded
     * out around the focus: fully sharp within radius, fully blurred beyond twice the radius.
     */
    public static void drawTiltShift(Canvas canvas, Bitmap source, Bitmap overlay,
                                     TiltState state) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        if (state.mode == TiltState.TiltMode.NONE) return;
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        // The overlay and mask go into their own layer so DST_OUT erases only overlay pixels.
        // Without it the mask would also cut through the source drawn just before.
        int saveCount = canvas.saveLayer(bounds, null);
        canvas.drawBitmap(overlay, null, bounds, paint);
        float x = state.focusX * bounds.width();
        float y = state.focusY * bounds.height();
        // Radius is a fraction of the shorter side, so 0.2 on a 400x300 source is 60 px.
        float r = state.radius * Math.min(bounds.width(), bounds.height());
        Shader mask;
        if (state.mode == TiltState.TiltMode.RADIAL) {
            // The gradient runs out to 2r. Its 0.5 stop puts full black at r, so the overlay is
            // erased fully within r and fades back in until 2r.
            mask = new RadialGradient(x, y, 2 * r, new int[]{Color.BLACK, Color.BLACK,
                    Color.TRANSPARENT}, new float[]{0F, 0.5F, 1F}, Shader.TileMode.CLAMP);
        } else {
            // Vertical band from y - 2r to y + 2r. The 0.25 and 0.75 stops fall at y - r and y +
            // r. CLAMP keeps it transparent beyond, so the overlay stays there.
            mask = new LinearGradient(0, y - 2 * r, 0, y + 2 * r, new int[]{Color.TRANSPARENT,
                    Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0F, 0.25F, 0.75F, 1F}, Shader.TileMode.CLAMP);
        }
        Paint maskPaint = new Paint();
        maskPaint.setShader(mask);
        // The opaque part of the mask erases the overlay, so the source shows through there.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawRect(bounds, maskPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // drawTiltShift works in source pixels, so the scale maps them onto the measured view
        // size.
        canvas.scale(scale, scale);
        drawTiltShift(canvas, source, overlay, controller.state);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TiltState state = controller.state;
            // The finger's move in view pixels is divided by the shown size to get a fraction of
            // the image. The result is clamped so the focus never leaves 0..1.
            state.focusX = Math.max(0F, Math.min(1F,
                    state.focusX + (x - lastTouchX) / (source.getWidth() * scale)));
            state.focusY = Math.max(0F, Math.min(1F,
                    state.focusY + (y - lastTouchY) / (source.getHeight() * scale)));
            invalidate();
        }
        // Stored on every event, DOWN included, so the first MOVE measures from where the finger
        // went down.
        lastTouchX = x;
        lastTouchY = y;
        // Returning true for DOWN is what keeps the MOVE events coming.
        return true;
    }

    /**
     * Holds the state that the view shows and TiltFragment hands back.
     */
    public class TiltController {

        public TiltState state;

        TiltController(TiltState state) {
            this.state = state;
        }

        public void setMode(TiltState.TiltMode mode) {
            state.mode = mode;
            // Inner, non-static class: this redraws the TiltView that owns the controller.
            invalidate();
        }
    }
}
