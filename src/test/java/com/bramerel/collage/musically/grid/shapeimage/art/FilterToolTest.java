/*
 * Exercises the filter tool inside SquareArtActivity on a 60x60 flat-colour photo. It opens the
 * tool and picks list rows, waiting for the preview bitmap to change because filters finish off
 * the main thread. The tests check what apply, cancel, back and reset do to the preview, the title
 * and activity.bitmap. They also check the saved square and the highlight kept on a list that has
 * scrolled.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterToolTest {

    private SquareArtActivity activity;

    /**
     * The photo is written to a real JPEG, so the activity decodes it as a user's photo would.
     * JPEG may shift the colour slightly, so the tests compare against activity.bitmap, not
     * against rgb(90,140,200).
     */
    private void start() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        activity = SquareArtActivityTest.start(file);
        click(R.id.square_art_filter);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
    }

    /**
     * Clicks the list child at an on-screen position, which can differ from an adapter position
     * once the list has scrolled. It then polls up to 500 times at 10 ms, about 5 s, until the
     * preview holds a different Bitmap object. A timeout falls through silently, leaving the
     * assertions after it to fail.
     */
    private void choose(int position) throws InterruptedException {
        Bitmap before = preview();
        ((RecyclerView) activity.findViewById(R.id.filter_list)).getChildAt(position).performClick();
        for (int i = 0; i < 500 && preview() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.txt_fragment_effect_title)).getText().toString();
    }

    /**
     * Both conditions are needed: the container can be visible while no fragment tagged "filter"
     * is added, and the reverse.
     */
    private boolean toolOpen() {
        return activity.findViewById(R.id.square_art_tool_container).getVisibility() == View.VISIBLE
                && activity.getSupportFragmentManager().findFragmentByTag("filter") != null;
    }

    @Test
    public void chosenFilterAppliedTwiceGoesIntoTheSquareAndIsSaved() throws Exception {
        start();
        Bitmap photo = activity.bitmap;
        Bitmap expected = photo.copy(Bitmap.Config.ARGB_8888, true);
        // List row 1 is filter 0 of LightFilterHelper, because row 0 is the no-filter entry titled
        // "Original". The expected pixel is therefore filter 0 applied to a copy.
        new LightFilterHelper(activity).applyFilterAt(expected, 0);
        assertTrue(toolOpen());

        choose(1);
        assertEquals("Autumn", title());
        assertEquals(expected.getPixel(30, 30), preview().getPixel(30, 30));
        // The first apply only confirms the choice and returns to the list titled "Filters", with
        // the tool still open. The second apply closes the tool and commits.
        click(R.id.button_apply_filter);
        assertEquals("Filters", title());
        assertTrue(toolOpen());
        click(R.id.button_apply_filter);
        assertTrue(!toolOpen());
        assertEquals(expected.getPixel(30, 30), activity.bitmap.getPixel(30, 30));
        // Guards against the flat photo coming out of filter 0 unchanged, which would make the
        // equality above prove nothing.
        assertNotEquals(photo.getPixel(30, 30), activity.bitmap.getPixel(30, 30));

        click(R.id.square_art_save);
        String path = shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The centre is sampled because the saved image is a square holding the photo. Only red
        // and blue are compared, each within 8, to allow for JPEG re-encoding.
        int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        int want = expected.getPixel(30, 30);
        assertTrue(Math.abs(Color.red(pixel) - Color.red(want)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(want)) < 8);
    }

    @Test
    public void cancelAndBackLeaveTheFilterThenCloseWithThePhotoUnchanged() throws Exception {
        start();
        Bitmap photo = activity.bitmap;
        choose(1);
        click(R.id.button_lib_cancel);
        // Cancel restores the very same Bitmap object, not an equal copy.
        assertSame(photo, preview());
        assertEquals("Filters", title());
        assertTrue(toolOpen());
        click(R.id.button_lib_cancel);
        assertTrue(!toolOpen());

        click(R.id.square_art_filter);
        choose(2);
        // Back behaves as cancel does: the first press leaves the chosen filter, and the second
        // closes the tool.
        activity.onBackPressed();
        assertSame(photo, preview());
        assertTrue(toolOpen());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!toolOpen());

        click(R.id.square_art_filter);
        click(R.id.button_apply_filter);
        assertTrue(!toolOpen());
        // Applying with no filter chosen closes the tool and keeps the same bitmap object.
        assertSame(photo, activity.bitmap);
    }

    @Test
    public void theChosenFilterTappedAgainOpensItsOptionsAndResetGoesBackToNoFilter() throws Exception {
        start();
        Bitmap photo = activity.bitmap;
        choose(3);
        ((RecyclerView) activity.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        View header = activity.findViewById(R.id.full_fragment_apply_filter_header);
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals("CP 0", ((TextView) activity.findViewById(R.id.filter_options_title)).getText().toString());
        click(R.id.button_filter_reset);
        // Reset is applied off the main thread too, so this polls until the centre pixel matches
        // the photo again, or about 5 s pass.
        for (int i = 0; i < 500 && preview().getPixel(30, 30) != photo.getPixel(30, 30); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.filter_options).getVisibility());
        assertEquals("Original", title());
        assertEquals(photo.getPixel(30, 30), preview().getPixel(30, 30));

        // one filter kept, another dropped: the kept one is highlighted after the list scrolled
        RecyclerView list = activity.findViewById(R.id.filter_list);
        list.scrollBy(list.getWidth(), 0);   // filters 5 to 9 on screen
        choose(2);
        click(R.id.button_apply_filter);
        choose(3);
        click(R.id.button_lib_cancel);
        // Child 2 is the row applied before the scroll-free choice of child 3 was cancelled, so it
        // must still carry the selected colour.
        assertEquals(activity.getColor(R.color.filter_item_selected),
                ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
    }
}
