/*
 * Shows a list of ImageInfo entries as grid cells, each with a thumbnail, a share button and a
 * delete button. Thumbnails are decoded through BitmapLoadTask, and a shared placeholder bitmap
 * fills each cell until its load finishes. Clicks go to the single ItemActionListener set through
 * setListener, along with the cell's adapter position and, for share and delete, the item's path.
 * The item list is kept by reference, so removeItem changes the caller's list too, and the caller
 * must notify the adapter afterwards.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder has to cast each holder to
 * ViewHolder. newViewHolder is the only place holders are created, which keeps that cast valid.
 */
public class CollectionAdapter extends RecyclerView.Adapter {
    private ItemActionListener listener;
    /**
     * Decoded once per adapter and shared by the placeholder drawable of every cell.
     */
    private final Bitmap placeholderBitmap;
    private Context context;
    private List<ImageInfo> items;
    /**
     * Worked out once in the constructor and passed to every load task, so all thumbnails in the
     * grid share one target size.
     */
    private int thumbnailSize;

    public CollectionAdapter(Context context, List<ImageInfo> items) {
        this.items = items;
        this.context = context;
        this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.thumbnailSize = CollageUtils.getMaxSize(context, 1, 1500.0f);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    /**
     * A new load starts only when cancelPotentialWork returns true for this id and view. The
     * placeholder drawable is built around the new task, so later calls on the same view can find
     * the task. The flag passed as false here is what separates grid loads from the fullscreen
     * pager, which passes true.
     */
    public void loadThumbnail(long id, ImageView imageView, ImageInfo info) {
        if (BitmapLoadTask.cancelPotentialWork(id, imageView)) {
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(this.context, imageView, info, false, this.thumbnailSize);
            imageView.setImageDrawable(new BitmapLoadTask.AsyncDrawable(this.context.getResources(), this.placeholderBitmap, bitmapLoadTask));
            bitmapLoadTask.execute(id);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * The image's media-store id is the load key, so after a removal shifts positions a recycled
     * view's pending load for another image is not taken for this one.
     */
    public void bindItem(ViewHolder viewHolder, int position) {
        loadThumbnail(this.items.get(position).getId(), viewHolder.thumbnail, this.items.get(position));
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public ViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_collection, viewGroup, false));
    }

    /**
     * Removes the item from the shared list but does not notify the adapter, so the caller must
     * refresh the view. Every later item's position shifts down by one.
     */
    public void removeItem(int position) {
        this.items.remove(position);
    }

    public interface ItemActionListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position, String path);

        void onShareClick(View view, int position, String path);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageButton shareButton;
        ImageButton deleteButton;

        public ViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.item_collection_thumbnail);
            this.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks that arrive before setListener has been called are dropped.
                    if (CollectionAdapter.this.listener != null) {
                        CollectionAdapter.this.listener.onItemClick(view, ViewHolder.this.getAdapterPosition());
                    }
                }
            });
            this.shareButton = (ImageButton) view.findViewById(R.id.imb_collection_share);
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CollectionAdapter.this.listener != null) {
                        // getAdapterPosition returns -1 while the holder has no bound position,
                        // and a position from before a removal can fall past the end of the list.
                        // The range check keeps items.get from throwing in both cases.
                        int position = ViewHolder.this.getAdapterPosition();
                        if (position >= 0 && position < CollectionAdapter.this.items.size()) {
                            CollectionAdapter.this.listener.onShareClick(view, ViewHolder.this.getAdapterPosition(), CollectionAdapter.this.items.get(position).getPath());
                        }
                    }
                }
            });
            this.deleteButton = (ImageButton) view.findViewById(R.id.imb_collection_delete);
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CollectionAdapter.this.listener != null) {
                        // This is the same range check as for share, so a stale or unbound holder
                        // never asks to delete a path.
                        int position = ViewHolder.this.getAdapterPosition();
                        if (position >= 0 && position < CollectionAdapter.this.items.size()) {
                            CollectionAdapter.this.listener.onDeleteClick(view, ViewHolder.this.getAdapterPosition(), CollectionAdapter.this.items.get(position).getPath());
                        }
                    }
                }
            });
        }
    }
}
