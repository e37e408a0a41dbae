package com.bramerel.collage.musically.grid.helper;

import android.content.Context;
import android.view.View;

/**
 * The home screen's select panel: shown over the screen for a new photo, closed once a choice is
 * made or its background is tapped.
 */
public class SelectDialog {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEMPLATE = 1;

    public SelectDialog(Context context) {
    }

    public void show(View container) {
        container.setVisibility(View.VISIBLE);
        // Raised above its siblings so that it draws over the screen.
        container.bringToFront();
    }

    public void showForSelection(View container, View button, int id) {
        // Closes whichever button and id were chosen.
        container.setVisibility(View.GONE);
    }

    public boolean isOpen(View container) {
        // INVISIBLE counts as closed too.
        return container.getVisibility() == View.VISIBLE;
    }
}
