/*
 * Drives the sticker gallery of the square-art screen end to end under Robolectric with native
 * graphics. The test writes a plain 300×300 JPEG, starts the activity on it and opens the sticker
 * drawer. It picks sets, marks stickers up to the limit of 12 and places them on the square, then
 * selects one by touch, saves, and checks pixels of the saved JPEG. The helpers all read the
 * shared activity field, so it must be set before any of them runs. idle advances the main looper
 * and redraws the window, which is what lets the drawer finish moving.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivityTest;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolTest {

    /**
     * Set once the activity starts; grid, tapSticker, header and idle all read it.
     */
    private SquareArtActivity activity;

    // The drawer slides in draw passes (computeScroll), which a test has to drive itself.
    private void idle() {
        // An offscreen 400×600 bitmap only gives the decor view something to draw into; the pixels
        // are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        // 60 rounds of 20 ms give the drawer 1.2 s of looper time and 60 draw passes.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridView);
    }

    private void tapSticker(int position) {
        // Uses the child at the same index as the adapter position and passes the position as the
        // id, so it relies on the grid showing its first item as its first child.
        grid().performItemClick(grid().getChildAt(position), position, position);
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.textView_header)).getText().toString();
    }

    /**
     * Counts only StickerView children, so any other child of the frame leaves the count
     * unchanged.
     */
    private int stickersOn(FrameLayout square) {
        int count = 0;
        for (int i = 0; i < square.getChildCount(); i++) {
            if (square.getChildAt(i) instanceof StickerView) count++;
        }
        return count;
    }

    @Test
    public void pickStickersUpToTheLimitPutThemOnTheSquareAndSaveThem() throws IOException {
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A new RGB_565 bitmap is all black, which is why the edge pixel checked after saving
            // is expected to be dark.
            Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity = SquareArtActivityTest.start(photo);
        FrameLayout square = activity.findViewById(R.id.square_art_frame);
        FrameLayout container = activity.findViewById(R.id.square_art_tool_container);
        View sticker = activity.findViewById(R.id.square_art_sticker);

        sticker.performClick();
        idle();
        DrawerLayout drawer = activity.findViewById(R.id.layout_gallery_fragment_drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ListView nav = activity.findViewById(R.id.sticker_nav_drawer);
        // 14 entries: one header, two sets and eleven more.
        assertEquals(1 + 2 + 11, nav.getCount());
        // entry 6 (after the header and the two sets) is emoji
        nav.performItemClick(nav.getChildAt(6), 6, 0);
        idle();
        // Picking a set also closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(3, grid().getCount());
        assertEquals(R.drawable.sticker_emoji_1, ((StickerItem) grid().getAdapter().getItem(0)).resourceId);
        tapSticker(0);
        tapSticker(2);
        // The header counts marked stickers against the limit: two taps give 2/12.
        assertEquals("2/12 selected", header());
        assertEquals(View.VISIBLE, grid().getChildAt(2).findViewById(R.id.image_view_item_selected).getVisibility());
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        // OK puts the two marked stickers on the square and hides the gallery, which is the
        // container's first child.
        assertEquals(2, stickersOn(square));
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());

        // again: the two on the square count toward the limit of 12
        sticker.performClick();
        idle();
        // Nothing is marked in the grid yet; the 2 is the two stickers already on the square.
        assertEquals("2/12 selected", header());
        nav.performItemClick(nav.getChildAt(1), 1, 0);   // butterfly, 15 stickers
        idle();
        for (int i = 0; i < 10; i++) tapSticker(i);
        // 2 placed plus 10 marked reaches the limit of 12.
        assertEquals("12/12 selected", header());
        // An eleventh mark would make 13, so a dialog appears instead and the count stays at 12.
        tapSticker(10);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("You can choose up to 12 stickers.",
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        limit.dismiss();
        tapSticker(3);   // a marked one is unmarked
        assertEquals("11/12 selected", header());
        // An unmarked cell hides its check as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, grid().getChildAt(3).findViewById(R.id.image_view_item_selected).getVisibility());

        // menu opens the drawer; with it open, it clears the selection and hides the gallery
        activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
        idle();
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        // Closing this way places nothing, so the square still holds only the first two stickers.
        assertEquals(2, stickersOn(square));
        sticker.performClick();
        idle();
        // The 11 marks from before are gone; only the placed stickers count.
        assertEquals("2/12 selected", header());
        assertEquals(View.INVISIBLE, grid().getChildAt(0).findViewById(R.id.image_view_item_selected).getVisibility());

        // Back clears and hides the gallery (its drawer is open); the screen stays
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        assertFalse(activity.isFinishing());

        // a touch selects the top sticker
        float half = square.getWidth() / 2f;
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half, half, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, half, half, 0));
        // The last child is drawn last and is therefore the top sticker.
        StickerView touched = (StickerView) square.getChildAt(square.getChildCount() - 1);
        assertTrue(touched.isSelected());

        // Save: the JPEG holds the yellow emoji stickers in the middle of the black photo, and no
        // border or handle
        activity.findViewById(R.id.square_art_save).performClick();
        // Saving starts another activity whose intent carries the saved file's path under
        // "imagePath".
        Bitmap saved = BitmapFactory.decodeFile(
                shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        int middle = saved.getPixel(150, 150);
        // Yellow means high red and green with lower blue.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) > 200 && Color.blue(middle) < 180);
        assertTrue(Color.red(saved.getPixel(5, 5)) < 30);
        float[] corners = touched.outline(touched.matrix);
        // Converts square coordinates to saved-image pixels; if the square were 600 px wide and
        // the image 300 px, a corner at (400, 200) would be read at (200, 100).
        float scale = saved.getWidth() / (float) square.getWidth();
        // outline returns four x,y pairs; i steps 0, 2, 4, 6 over them.
        for (int i = 0; i < 8; i += 2) {
            int corner = saved.getPixel((int) (corners[i] * scale), (int) (corners[i + 1] * scale));
            // Each corner pixel must be near black, so no border or handle colour was drawn there.
            assertTrue(Color.red(corner) + Color.green(corner) + Color.blue(corner) < 90);
        }

        // a manager that shows the gallery for another view puts the picks there
        FrameLayout other = new FrameLayout(activity);
        StickerManager manager = new StickerManager();
        manager.showStickerFragment(activity, square, R.id.square_art_tool_container);
        // The second call points this manager at the other frame, so the next picks go there
        // instead of the square.
        manager.showStickerFragment(activity, other, R.id.square_art_tool_container);
        idle();
        tapSticker(0);
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        assertEquals(1, stickersOn(other));
        // The square keeps its two stickers, so the new pick went only to the other frame.
        assertEquals(2, stickersOn(square));

        // with the gallery hidden, Back leaves the screen
        activity.onBackPressed();
        // With no gallery open, Back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
