/*
 * Exercises the tilt tool of the square-art screen with the start, photo and click helpers from
 * SquareArtCropTest. Cancel and Back must leave the very same photo object. OK with no blur must
 * give a photo equal pixel for pixel. The radial and linear previews must keep their focus area
 * and change pixels outside it, and a drag then moves the focus before OK applies the blur. pick
 * presses a mode button, checks that it alone shows a ColorDrawable background, and renders the
 * tilt view into a bitmap for pixel comparisons.
 */
package com.bramerel.collage.musically.grid.tilt;

import static com.bramerel.collage.musically.grid.crop.SquareArtCropTest.click;
import static com.bramerel.collage.musically.grid.crop.SquareArtCropTest.photo;
import static com.bramerel.collage.musically.grid.crop.SquareArtCropTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareArtTiltTest {

    private TiltFragment tilt;

    private Bitmap pick(int id) {
        tilt.getView().findViewById(id).performClick();
        for (int b : new int[]{R.id.tilt_button_none, R.id.tilt_button_radial, R.id.tilt_button_linear})
            assertEquals(b == id, tilt.getView().findViewById(b).getBackground() instanceof ColorDrawable);
        View view = tilt.tiltView;
        // The shot matches the tilt view's laid-out size, so all three previews share coordinates.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void radialAndLinearBlurOutsideTheFocusOkAppliesItNoneAndCancelChangeNothing()
            throws Exception {
        SquareArtActivity activity = start();
        Bitmap before = photo(activity);
        tilt = (TiltFragment) click(activity, R.id.square_art_tilt);
        pick(R.id.tilt_button_radial);
        tilt.getView().findViewById(R.id.tilt_cancel).performClick();
        // The same null check on click with id 0 follows every close of the tool in this test.
        assertNull(click(activity, 0));
        click(activity, R.id.square_art_tilt);
        activity.onBackPressed();
        assertNull(click(activity, 0));
        // assertSame: Cancel and Back do not even replace the Bitmap object.
        assertSame(before, photo(activity));

        tilt = (TiltFragment) click(activity, R.id.square_art_tilt);
        pick(R.id.tilt_button_radial);
        Bitmap none = pick(R.id.tilt_button_none);
        tilt.getView().findViewById(R.id.tilt_ok).performClick();
        assertNull(click(activity, 0));
        // Only pixel equality is checked here, not identity.
        assertTrue(photo(activity).sameAs(before));

        tilt = (TiltFragment) click(activity, R.id.square_art_tilt);
        // The preview's centre, in the focus area of both modes.
        int cx = none.getWidth() / 2, cy = none.getHeight() / 2;
        Bitmap linear = pick(R.id.tilt_button_linear);
        assertEquals(none.getPixel(1, cy), linear.getPixel(1, cy));       // in the band
        // The corner (1, 1) lies outside the linear band, so the blur changes it.
        assertNotEquals(none.getPixel(1, 1), linear.getPixel(1, 1));
        Bitmap radial = pick(R.id.tilt_button_radial);
        assertEquals(none.getPixel(cx, cy), radial.getPixel(cx, cy));     // in the circle
        // (1, cy) is inside the linear band but outside the radial circle.
        assertNotEquals(none.getPixel(1, cy), radial.getPixel(1, cy));

        // a drag moves the focus to the left edge
        tilt.tiltView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // x = -999 lies far past the left edge, with y held at the centre row.
        tilt.tiltView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -999, cy, 0));
        tilt.getView().findViewById(R.id.tilt_ok).performClick();
        assertNull(click(activity, 0));
        Bitmap after = photo(activity);
        // Near the left edge the focus now sits, so this pixel is unchanged while the middle and
        // top-right pixels below are blurred.
        assertEquals(before.getPixel(2, 150), after.getPixel(2, 150));
        assertNotEquals(before.getPixel(200, 150), after.getPixel(200, 150));
        assertNotEquals(before.getPixel(398, 2), after.getPixel(398, 2));
        // OK closes only the tool, not the screen.
        assertFalse(activity.isFinishing());
    }
}
