/*
 * Tests StickerView touch handling inside a plain 400×400 FrameLayout holding two 40×40 stickers
 * with 20×20 handle icons. Each sticker gets the selection listener that StickerManager builds for
 * that frame. The test reads geometry through outline(matrix) and checks, in order, centring, hit
 * testing, dragging, bringing a sticker to the front on selection, the scale handle and the remove
 * handle. Each step starts from the state the one before it leaves.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private FrameLayout square;

    /**
     * Returns whether the frame consumed the event, so false means no sticker took the touch.
     */
    private boolean touch(int action, float x, float y) {
        return square.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private float[] topLeftAndBottomRight(StickerView sticker) {
        // The eight values are four x,y corners; indices 0,1 and 4,5 are the first and third
        // corners. Because the matrix moves these corners with the sticker, after a turn they are
        // no longer the smallest and largest points.
        float[] p = sticker.outline(sticker.matrix);
        return new float[]{p[0], p[1], p[4], p[5]};
    }

    @Test
    public void dragMovesScaleHandleScalesAndTurnsRemoveHandleRemoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        square = new FrameLayout(activity);
        // A 400×400 frame puts the centre at (200, 200).
        activity.setContentView(square, new ViewGroup.LayoutParams(400, 400));
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        StickerView a = new StickerView(activity,
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), null, icon, icon, 7, null);
        StickerView b = new StickerView(activity,
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), null, icon, icon, 8, null);
        a.setTextAndStickerSelectedListner(StickerManager.createSelectionListener(square));
        b.setTextAndStickerSelectedListner(StickerManager.createSelectionListener(square));
        square.addView(a);
        square.addView(b);
        // Lets posted layout and placement run before any geometry is read; the centre 200 ± 20
        // gives 180 to 220.
        shadowOf(Looper.getMainLooper()).idle();
        // both placed in the middle of the square, b on top
        assertArrayEquals(new float[]{180, 180, 220, 220}, topLeftAndBottomRight(a), 0.01f);

        // a touch beside them is taken by neither
        assertFalse(touch(MotionEvent.ACTION_DOWN, 10, 10));

        // drag the top one by (50, 30)
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 200));
        touch(MotionEvent.ACTION_MOVE, 250, 230);
        touch(MotionEvent.ACTION_UP, 250, 230);
        // The drag adds (50, 30) to each corner: 180+50=230, 180+30=210, 220+50=270, 220+30=250.
        assertArrayEquals(new float[]{230, 210, 270, 250}, topLeftAndBottomRight(b), 0.01f);
        assertArrayEquals(new float[]{180, 180, 220, 220}, topLeftAndBottomRight(a), 0.01f);
        assertTrue(b.isSelected());

        // touching a selects it alone and brings it to the front
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertTrue(a.isSelected());
        assertFalse(b.isSelected());
        // Index 1 is the last child, the front one.
        assertSame(a, square.getChildAt(1));

        // scale handle from the corner (20, 20) off the centre to (-40, 40): twice the size, a
        // quarter turn clockwise about the centre (200, 200)
        touch(MotionEvent.ACTION_DOWN, 220, 220);
        touch(MotionEvent.ACTION_MOVE, 160, 240);
        touch(MotionEvent.ACTION_UP, 160, 240);
        // The corner offset grows from 20√2 to 40√2, a factor of 2. With y pointing down, the
        // top-left offset (-20, -20) doubled to (-40, -40) and turned a quarter clockwise becomes
        // (40, -40), giving (240, 160); the bottom-right corner likewise gives (160, 240).
        assertArrayEquals(new float[]{240, 160, 160, 240}, topLeftAndBottomRight(a), 0.01f);

        // the remove handle sits on the (turned) top-left corner
        touch(MotionEvent.ACTION_DOWN, 240, 160);
        // Only a was removed; b stays.
        assertEquals(1, square.getChildCount());
        assertSame(b, square.getChildAt(0));
    }
}
