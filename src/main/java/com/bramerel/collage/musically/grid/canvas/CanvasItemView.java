package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.view.View;

/**
 * A view placed on the editing canvas, such as a sticker.
 */
public abstract class CanvasItemView extends View {

    /**
     * Only a Context is taken, so subclasses pass no XML attributes up to View.
     */
    public CanvasItemView(Context context) {
        super(context);
    }
}
