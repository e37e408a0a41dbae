package com.bramerel.collage.musically.grid.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter whose current selection can be cleared.
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implementations leave no item of the adapter selected once this returns.
     */
    public abstract void clearSelection();
}
