package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.CanvasEvent;
import com.bramerel.collage.musically.grid.canvas.CanvasItemView;
import com.bramerel.collage.musically.grid.canvas.listener.ViewSelectionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private FrameLayout square;

    private boolean touch(int action, float x, float y) {
        return square.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private float[] topLeftAndBottomRight(StickerView sticker) {
        float[] p = sticker.outline(sticker.matrix);
        return new float[]{p[0], p[1], p[4], p[5]};
    }

    @Test
    public void dragMovesScaleHandleScalesAndTurnsRemoveHandleRemoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        square = new FrameLayout(activity);
        activity.setContentView(square, new ViewGroup.LayoutParams(400, 400));
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        StickerView sticker = new StickerView(activity,
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), null, icon, icon, 7, null);
        final List<CanvasItemView> selected = new ArrayList<>();
        sticker.setTextAndStickerSelectedListner(new ViewSelectionListener() {
            @Override
            public void onItemSelected(CanvasItemView view) {
                selected.add(view);
            }

            @Override
            public void onEvent(CanvasEvent canvasEvent) {
            }
        });
        square.addView(sticker);
        shadowOf(Looper.getMainLooper()).idle();
        // placed in the middle of the square
        assertArrayEquals(new float[]{180, 180, 220, 220}, topLeftAndBottomRight(sticker), 0.01f);

        // a touch beside it is not taken and selects nothing
        assertFalse(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(selected.isEmpty());
        assertFalse(sticker.isSelected());

        // drag by (50, 30)
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 200));
        touch(MotionEvent.ACTION_MOVE, 250, 230);
        touch(MotionEvent.ACTION_UP, 250, 230);
        assertArrayEquals(new float[]{230, 210, 270, 250}, topLeftAndBottomRight(sticker), 0.01f);
        assertEquals(1, selected.size());
        assertTrue(sticker.isSelected());

        // scale handle from the corner (20, 20) off the centre to (-40, 40): twice the size, a
        // quarter turn clockwise about the centre (250, 230)
        touch(MotionEvent.ACTION_DOWN, 270, 250);
        touch(MotionEvent.ACTION_MOVE, 210, 270);
        touch(MotionEvent.ACTION_UP, 210, 270);
        assertArrayEquals(new float[]{290, 190, 210, 270}, topLeftAndBottomRight(sticker), 0.01f);

        // the remove handle sits on the (turned) top-left corner
        touch(MotionEvent.ACTION_DOWN, 290, 190);
        assertEquals(0, square.getChildCount());
    }
}
