/*
 * Checks the crop view's frame geometry on a 320x470 view, with a final argument of 1. Each of
 * modes 1 to 10 sets the largest centred frame of its ratio inside the fitted image, and
 * out-of-range modes are ignored. Handle drags and frame moves stay inside the image and above the
 * minimum size. Positions map back to pixels of the full-size file, which is decoded with a sample
 * size. A file that does not decode leaves a frameless view that draws without error and refuses
 * touches.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

    private static CropView view(String path, Bitmap bitmap) {
        return new CropView(RuntimeEnvironment.getApplication(), path, 320, 470, bitmap, 1);
    }

    private static float width(CropView v) {
        return v.bottomRight.x - v.topLeft.x;
    }

    private static float height(CropView v) {
        return v.bottomRight.y - v.topLeft.y;
    }

    private static void assertInImage(CropView v) {
        assertTrue(v.topLeft.x >= v.insetLeft && v.topLeft.y >= v.insetTop);
        assertTrue(v.bottomRight.x <= v.rightBound && v.bottomRight.y <= v.bottomBound);
    }

    @Test
    public void eachModeSetsTheLargestCentredFrameOfItsRatioAndFreeKeepsIt() {
        // Width-to-height ratios of modes 1 to 10, in mode order; mode 0 is free.
        float[] ratios = {1F, 2F, 1 / 2F, 3 / 2F, 2 / 3F, 4 / 3F, 3 / 4F, 4 / 5F, 5 / 7F, 16 / 9F};
        CropView v = view(null, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        for (int mode = 1; mode <= 10; mode++) {
            v.setMode(mode);
            assertEquals("mode " + mode, ratios[mode - 1], width(v) / height(v), 0.01F);
            assertInImage(v);
            // Being the largest frame means it spans either the full scaled width or the full
            // scaled height of the image.
            assertTrue(width(v) == v.scaledWidth || height(v) == v.scaledHeight);
            // Being centred means left plus right of the frame equals left plus right of the
            // image, within one pixel, and likewise top plus bottom.
            assertEquals(v.insetLeft + v.rightBound, v.topLeft.x + v.bottomRight.x, 1F);
            assertEquals(v.insetTop + v.bottomBound, v.topLeft.y + v.bottomRight.y, 1F);
        }
        float left = v.topLeft.x;
        // Mode 0 keeps the current frame, and 11 is out of range, so the mode stays 0 and the left
        // edge does not move.
        v.setMode(0);
        v.setMode(11);
        assertEquals(0, v.mode);
        assertEquals(left, v.topLeft.x, 0F);
    }

    @Test
    public void dragsStayInTheImageAndAboveTheMinimumSize() {
        CropView v = view(null, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        v.dragHandle(v.bottomRight, 150, 120);
        v.dragHandle(v.topLeft, 140, 110);                 // would leave less than the minimum
        assertEquals(v.insetLeft, v.topLeft.x, 0F);
        // Moving the frame keeps its size: it stops with its right edge on rightBound and its top
        // on insetTop, still 140 wide.
        v.moveCrop(1000, -1000);                           // slides along the edges
        assertEquals(v.rightBound, v.bottomRight.x, 0F);
        assertEquals(v.insetTop, v.topLeft.y, 0F);
        assertEquals(140F, width(v), 0F);
        v.dragHandle(v.topLeft, -50, -50);                 // clamped to the image
        assertEquals(v.insetLeft, v.topLeft.x, 0F);
        assertInImage(v);

        v.setMode(2);                                      // 2:1 keeps its ratio while dragged
        v.dragHandle(v.bottomRight, v.bottomRight.x - 100, 0);
        assertEquals(2F, width(v) / height(v), 0.01F);
        v.dragHandle(v.topLeft, -500, 0);
        assertEquals(2F, width(v) / height(v), 0.01F);
        assertInImage(v);
        // Pulling topRight onto topLeft's x would collapse the width, but the frame stays at least
        // minCropSize each way.
        v.dragHandle(v.topRight, v.topLeft.x, 0);
        assertTrue(width(v) >= v.minCropSize && height(v) >= v.minCropSize);
    }

    @Test
    public void positionsAreSourcePixelsOfTheDecodedFile() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CropView v = view(file.getPath(), null);
        // A 1000x800 file loads with sample size 4, so 1000 / 4 = 250. Positions scale back to
        // source pixels, so the free frame spans 0 to 1000 by 0 to 800. The 1:1 mode then gives an
        // 800 square centred horizontally, from (1000 - 800) / 2 = 100 to 900.
        assertEquals(4, v.sampleSize);
        assertEquals(250, v.loadedSize);
        assertEquals(1000, v.getRightPos());
        assertEquals(800, v.getBottomPos());
        v.setMode(1);
        assertEquals(100, v.getLeftPos());
        assertEquals(0, v.getTopPos());
        assertEquals(900, v.getRightPos());

        // a file that does not decode leaves the view without a frame, drawn and touched as such
        CropView none = view(file.getPath() + ".missing", null);
        none.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        none.setMode(2);
        // onTouchEvent returns false, so a frameless view does not consume the touch.
        assertFalse(none.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0)));
    }
}
