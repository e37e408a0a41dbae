/*
 * Binds an array of sticker items to grid cells, decoding each cell's image off the main thread at
 * half size. getView reuses cell views through a holder kept in the view tag, starts a load for
 * items whose loaded flag is false, and shows the selected badge when selectionCount is above
 * zero. Each load puts a placeholder AsyncDrawable on the ImageView that refers to its task. A
 * later load for the same view can then find the earlier task, cancel it, and make sure only the
 * newest result is shown.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.loldolls.onlinephotoeditor.camera.R;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

    static class GridItemHolder {
        ImageView image;
        ImageView selectedBadge;
    }

    LayoutInflater inflater;
    Context context;
    Bitmap placeholder;

    StickerItem[] items;
    GridView gridView;

    GridItemHolder holder;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Decides whether imageView needs a new load for taskId. A task with the same nonzero id keeps
     * the view, so this returns false; any other task is cancelled and this returns true. taskId
     * is stored only when doInBackground starts, so a task that has not started has id 0 and is
     * always replaced: a pending load for position 5, asked again for 5, is cancelled and
     * restarted.
     */
    public static boolean shouldReload(long taskId,
            ImageView imageView) {
        boolean reload = true;
        BitmapLoadTask loadTask = getLoadTask(imageView);
        if (loadTask != null) {
            long id = loadTask.taskId;
            if (id != 0 && id == taskId) {
                reload = false;
            } else {
                loadTask.cancel(true);
            }
        }

        return reload;
    }

    /**
     * Placeholder drawable that links an ImageView to its loading task; the weak reference leaves
     * the task free to be collected once nothing else holds it.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapLoadTask> taskRef;

        public AsyncDrawable(Resources resources,
                Bitmap bitmap, BitmapLoadTask task) {
            super(resources, bitmap);
            taskRef = new WeakReference<BitmapLoadTask>(task);
        }

        public BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * Returns null for a null view or for one whose drawable is not a placeholder, such as after a
     * finished load has set a plain bitmap.
     */
    private static BitmapLoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public StickerGridAdapter(Context context,
            StickerItem[] items, GridView gridView) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        placeholder = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.empty_photo);
        this.context = context;
        // inSampleSize 2 halves width and height, so a 200x200 resource decodes to 100x100, a
        // quarter of the pixels.
        decodeOptions.inSampleSize = 2;
        this.items = items;
    }

    public StickerItem getStickerItem(int position) {
        return items[position];
    }

    /**
     * taskId is the grid position passed by getView. The placeholder goes on the view before
     * execute so the task can later check that it still owns the view.
     */
    public void loadBitmap(long taskId, ImageView imageView, int resId) {
        if (shouldReload(taskId, imageView)) {
            final BitmapLoadTask task = new BitmapLoadTask(imageView,
                    this.context.getResources(), resId);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(this.context.getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(new Long[] {
                    taskId
            });
        }
    }

    class BitmapLoadTask extends AsyncTask<Long, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewRef;
        private int resId;
        private Resources resources;

        private long taskId = 0;

        public BitmapLoadTask(ImageView imageView, Resources resources,
                Integer resId) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.resId = resId;
            this.resources = resources;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Long... params) {
            this.taskId = params[0];
            final Bitmap bitmap = BitmapFactory.decodeResource(resources,
                    resId,
                    decodeOptions);
            return bitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A cancelled task's result is dropped. Otherwise the bitmap is set only if the view
            // still exists and its drawable still points at this task, so a recycled cell now
            // loading another item is not overwritten.
            if (isCancelled() == true)
                bitmap = null;
            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final BitmapLoadTask bitmapTask = getLoadTask(imageView);
                if (this == bitmapTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public void setItems(StickerItem[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getStickerItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker_grid,
                    null);
            // holder is an adapter field reassigned on every call, so it only stays valid within
            // this call.
            holder = new GridItemHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);

            holder.selectedBadge = (ImageView) convertView
                    .findViewById(R.id.image_view_item_selected);

            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        if (items[position].loaded == false)
            loadBitmap(position, holder.image, items[position].resourceId);

        // Both branches are needed because a recycled cell keeps the badge state of the item it
        // showed before.
        if (items[position].selectionCount > 0) {
            if (holder.selectedBadge.getVisibility() == View.INVISIBLE) {
                holder.selectedBadge.setVisibility(View.VISIBLE);
            }
        } else if (holder.selectedBadge.getVisibility() == View.VISIBLE) {
            holder.selectedBadge.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
