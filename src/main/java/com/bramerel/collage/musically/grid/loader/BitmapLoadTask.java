/*
 * Loads an ImageInfo's thumbnail or full bitmap on a background thread and puts it into an
 * ImageView. The task expects the view to hold an AsyncDrawable that references it, because both
 * cancelPotentialWork and onPostExecute find the task through that drawable. A finished bitmap is
 * applied only if the view still points to this task.
 */
package com.bramerel.collage.musically.grid.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.gallery.ImageInfo;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<Long, Void, Bitmap> {

    private Context context;
    /**
     * The weak reference lets the ImageView be collected while a load is still running;
     * onPostExecute then gets null and skips it.
     */
    private final WeakReference<ImageView> imageViewRef;
    private ImageInfo source;
    private boolean thumbnail;
    /**
     * Stays 0 until doInBackground stores the requested id, and cancelPotentialWork compares
     * against it.
     */
    private long imageId = 0;
    private int size;

    public BitmapLoadTask(Context context, ImageView view, ImageInfo source, boolean thumbnail, int size) {
        this.imageViewRef = new WeakReference<ImageView>(view);
        this.source = source;
        this.thumbnail = thumbnail;
        this.context = context;
        this.size = size;
    }

    /**
     * The view's drawable identifies a task only when it is an AsyncDrawable. Any other drawable,
     * or a null view, yields null.
     */
    private static BitmapLoadTask getLoadTask(ImageView view) {
        if (view != null) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * Returns true when the caller should start a new load for the view. Returns false when a task
     * already started for the same id is still attached.
     */
    public static boolean cancelPotentialWork(long id, ImageView view) {
        BitmapLoadTask task = getLoadTask(view);
        if (task != null) {
            long tid = task.imageId;
            // imageId stays 0 until doInBackground runs, so a task that has not started is always
            // cancelled, even for the same id.
            if ((tid == 0L) || tid != id) {
                task.cancel(true);
            } else return false;
        }
        return true;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        long id = params[0];
        Bitmap bitmap = null;
        imageId = id;
        try {
            // A thumbnail is used only when requested and the source has a thumbnail path;
            // otherwise the full bitmap loads. Any exception or OutOfMemoryError gives null.
            if (thumbnail && source.getThumbnailPath() != null) bitmap = source.getThumbnail(size);
            else bitmap = source.getBitmap();
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap v) {
        if (v == null) Toast.makeText(context, context.getString(R.string.exception_load_bitmap),
                Toast.LENGTH_SHORT).show();
        if (isCancelled()) v = null;
        if (imageViewRef != null && v != null && !v.isRecycled()) {
            ImageView view = imageViewRef.get();
            BitmapLoadTask task = getLoadTask(view);
            // Only the task that the view's AsyncDrawable still points to may set the image, so a
            // view reassigned to a newer task ignores this result.
            if ((this == task) && (view != null)) view.setImageBitmap(v);
        }
    }

    /**
     * Links a view to its loading task through a weak reference, so the drawable does not keep the
     * task alive.
     */
    public static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference<BitmapLoadTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapLoadTask>(task);
        }

        public BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }
}
