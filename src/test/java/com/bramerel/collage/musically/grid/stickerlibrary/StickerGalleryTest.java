package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryTest {

    private FragmentActivity activity;

    // The drawer slides in draw passes (computeScroll), which a test has to drive itself.
    private void idle() {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(400, 600, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridView);
    }

    private void tapSticker(int position) {
        grid().performItemClick(grid().getChildAt(position), position, position);
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.textView_header)).getText().toString();
    }

    private int stickersOn(FrameLayout square) {
        int count = 0;
        for (int i = 0; i < square.getChildCount(); i++) {
            if (square.getChildAt(i) instanceof StickerView) count++;
        }
        return count;
    }

    @Test
    public void pickStickersUpToTheLimitAndPutThemOnTheSquare() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout square = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.toggle_button);
        root.addView(square, 300, 300);
        root.addView(container);
        activity.setContentView(root);
        StickerManager manager = new StickerManager();

        manager.showStickerFragment(activity, square, container.getId());
        idle();
        DrawerLayout drawer = activity.findViewById(R.id.layout_gallery_fragment_drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ListView nav = activity.findViewById(R.id.sticker_nav_drawer);
        assertEquals(1 + 2 + 11, nav.getCount());
        // entry 6 (after the header and the two sets) is emoji
        nav.performItemClick(nav.getChildAt(6), 6, 0);
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(3, grid().getCount());
        assertEquals(R.drawable.sticker_emoji_1, ((StickerItem) grid().getAdapter().getItem(0)).resourceId);
        tapSticker(0);
        tapSticker(2);
        assertEquals("2/12 selected", header());
        assertEquals(View.VISIBLE, grid().getChildAt(2).findViewById(R.id.image_view_item_selected).getVisibility());
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        assertEquals(2, stickersOn(square));
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());

        // again: the two on the square count toward the limit of 12
        manager.showStickerFragment(activity, square, container.getId());
        idle();
        assertEquals("2/12 selected", header());
        nav.performItemClick(nav.getChildAt(1), 1, 0);   // butterfly, 15 stickers
        idle();
        for (int i = 0; i < 10; i++) tapSticker(i);
        assertEquals("12/12 selected", header());
        tapSticker(10);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("You can choose up to 12 stickers.",
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        limit.dismiss();
        tapSticker(3);   // a marked one is unmarked
        assertEquals("11/12 selected", header());
        assertEquals(View.INVISIBLE, grid().getChildAt(3).findViewById(R.id.image_view_item_selected).getVisibility());

        // menu opens the drawer; with it open, it clears the selection and hides the gallery
        activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
        idle();
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        assertEquals(2, stickersOn(square));
        manager.showStickerFragment(activity, square, container.getId());
        idle();
        assertEquals("2/12 selected", header());
        assertEquals(View.INVISIBLE, grid().getChildAt(0).findViewById(R.id.image_view_item_selected).getVisibility());
    }
}
