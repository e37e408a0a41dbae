package com.bramerel.collage.musically.grid.canvas.listener;

import com.bramerel.collage.musically.grid.canvas.CanvasEvent;
import com.bramerel.collage.musically.grid.canvas.CanvasItemView;

/**
 * Told when an item on the canvas is touched, and of the events it reports.
 */
public interface ViewSelectionListener {

    /**
     * Receives the touched view itself, so the listener can act on that item directly.
     */
    void onItemSelected(CanvasItemView view);

    void onEvent(CanvasEvent canvasEvent);
}
