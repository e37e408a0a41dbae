package com.bramerel.collage.musically.grid.canvas;

/**
 * An event that an item on the canvas reports to its {@link com.bramerel.collage.musically.grid.canvas.listener.ViewSelectionListener}.
 */
public class CanvasEvent {
}
