/*
 * Drives the square-art screen's crop tool on a 400x300 striped JPEG. Cancel and Back both close
 * the tool and keep the same bitmap instance. A ratio button sets its ratio and is the only one
 * drawn in white. After free-mode drags of a corner, an edge and the whole frame, Apply closes the
 * tool, hides its container and replaces the picture with exactly that region of the old one. The
 * start, click and photo helpers are public and static.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivityTest;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareArtCropTest {

    /** The square-art screen on a 400x300 JPEG of 4-pixel black and white stripes. */
    public static SquareArtActivity start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The stripes alternate every 4 pixels in x, and their phase flips every 100 rows in y, so
        // a crop shifted by a few pixels would not match the expected region.
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                photo.setPixel(x, y, (x / 4 + y / 100) % 2 == 0 ? Color.WHITE : Color.BLACK);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return SquareArtActivityTest.start(file);
    }

    /** The tool shown over the screen after the click, or null when none is. */
    public static Fragment click(SquareArtActivity activity, int id) {
        // An id of 0 clicks nothing and only idles, which returns whichever tool is currently
        // shown.
        if (id != 0) activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.square_art_tool_container);
    }

    public static Bitmap photo(SquareArtActivity activity) {
        ImageView image = activity.findViewById(R.id.square_art_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * A drag is one down, one move and one up event dispatched to the view, with all times set to
     * 0.
     */
    private static void drag(View v, float x, float y, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void ratioDragsAndApplyPutThatPartInTheSquareWhileCancelAndBackChangeNothing()
            throws Exception {
        SquareArtActivity activity = start();
        Bitmap before = photo(activity);
        CropFragment crop = (CropFragment) click(activity, R.id.square_art_crop);
        // A ratio mode is chosen before Cancel, so a closed tool is shown to leave the picture
        // alone even after a mode change.
        crop.getView().findViewById(R.id.button2).performClick();
        crop.getView().findViewById(R.id.button_cancel_action).performClick();
        assertNull(click(activity, 0));
        click(activity, R.id.square_art_crop);
        activity.onBackPressed();
        assertNull(click(activity, 0));
        // assertSame checks that neither Cancel nor Back produced a new bitmap.
        assertSame(before, photo(activity));

        crop = (CropFragment) click(activity, R.id.square_art_crop);
        crop.getView().findViewById(R.id.button11).performClick();         // 16:9
        CropView v = crop.cropView;
        assertEquals(16 / 9F, (v.getRightPos() - v.getLeftPos())
                / (float) (v.getBottomPos() - v.getTopPos()), 0.02F);
        for (int i = 0; i < 11; i++) {
            // Button index 10 is the selected 16:9 button and is drawn in white; the other ten use
            // black at half alpha, 0x80000000.
            assertEquals(i == 10 ? Color.WHITE : 0x80000000,
                    crop.cropModeButtons[i].getCurrentTextColor());
        }
        crop.getView().findViewById(R.id.button1).performClick();          // free
        drag(v, v.bottomRight.x, v.bottomRight.y, -60, -30);               // a corner
        drag(v, v.leftMid.x, v.leftMid.y, 30, 40);                         // an edge: x only
        drag(v, 150, 120, 15, 10);                                         // the frame
        // The source-pixel rectangle after the three drags, read before Apply so it can be used to
        // cut the expected region from the old bitmap.
        int[] rect = {v.getLeftPos(), v.getTopPos(), v.getRightPos(), v.getBottomPos()};
        assertArrayEquals(new int[]{60, 51, 340, 236}, rect);

        crop.getView().findViewById(R.id.button_apply_action).performClick();
        assertNull(click(activity, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.square_art_tool_container).getVisibility());
        // sameAs compares the new picture pixel for pixel with the old bitmap cut at the reported
        // source positions.
        assertTrue(photo(activity).sameAs(Bitmap.createBitmap(before, rect[0], rect[1],
                rect[2] - rect[0], rect[3] - rect[1])));
    }
}
