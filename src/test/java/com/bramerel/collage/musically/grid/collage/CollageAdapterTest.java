/*
 * Checks the collage adapter inside a RecyclerView on a bare activity. A tap paints one row in the
 * selected colour, repaints the previous row in the normal colour and reports to the listener;
 * clearSelection returns every row to normal. With multi-select on, the listener gets the drawable
 * resource id instead of the position.
 */
package com.bramerel.collage.musically.grid.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageAdapterTest {

    private final List<Integer> picked = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Three rows share one drawable, with white as the normal and red as the selected colour; the
     * last argument is passed as true. Every value the listener reports is appended to picked, in
     * order. Idling the main looper lets layout create all three rows.
     */
    private CollageAdapter show(boolean multiSelect) {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        CollageAdapter adapter = new CollageAdapter(
                new int[]{R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher},
                new CollageAdapter.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int item) {
                        picked.add(item);
                    }
                }, Color.WHITE, Color.RED, multiSelect, true);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    /**
     * The cast assumes the adapter paints rows with a ColorDrawable background; any other drawable
     * type fails here.
     */
    private int color(int position) {
        View row = recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void tapMovesTheHighlightAndReportsThePosition() {
        CollageAdapter adapter = show(false);
        assertEquals(3, recyclerView.getChildCount());
        recyclerView.getChildAt(2).performClick();
        assertEquals(Color.RED, color(2));
        recyclerView.getChildAt(1).performClick();
        assertEquals(Color.WHITE, color(2));
        assertEquals(Color.RED, color(1));
        assertEquals(List.of(2, 1), picked);

        adapter.clearSelection();
        // Notifying, idling and then measuring and laying out by hand rebinds the visible rows, so
        // color reads the backgrounds set after clearing.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 100, 1000);
        for (int i = 0; i < 3; i++) {
            assertEquals(Color.WHITE, color(i));
        }
    }

    @Test
    public void multiSelectHandsOnTheDrawableId() {
        show(true);
        recyclerView.getChildAt(0).performClick();
        // All three items use the same resource, so the reported value is that id rather than the
        // position 0.
        assertEquals(List.of(R.mipmap.ic_launcher), picked);
    }
}
