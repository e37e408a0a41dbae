/*
 * Inflates one full-size page per ImageInfo and fills its image view through BitmapLoadTask,
 * showing a shared placeholder until the decode finishes. The ViewPager creates and drops pages as
 * the user swipes. Each page's root view is the key object that the pager tracks, which is why
 * destroyItem removes it and isViewFromObject compares against it.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;

import java.util.ArrayList;

public class FullscreenPagerAdapter extends PagerAdapter {
    private final Context context;
    private Bitmap placeholderBitmap;
    private ArrayList<ImageInfo> items;
    private int thumbnailSize;

    public FullscreenPagerAdapter(Context context, ArrayList<ImageInfo> items) {
        this.context = context;
        this.items = items;
        this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.thumbnailSize = CollageUtils.getMaxSize(context, 1, 1500.0f);
    }

    /**
     * Follows the same load flow as the grid adapter but passes true as the flag. instantiateItem
     * passes the page position as the key.
     */
    private void loadImage(long id, ImageView imageView, ImageInfo info) {
        if (BitmapLoadTask.cancelPotentialWork(id, imageView)) {
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(this.context, imageView, info, true, this.thumbnailSize);
            imageView.setImageDrawable(new BitmapLoadTask.AsyncDrawable(this.context.getResources(), this.placeholderBitmap, bitmapLoadTask));
            bitmapLoadTask.execute(new Long[]{id});
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup viewGroup, final int position) {
        View inflate = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_fullscreen, viewGroup, false);
        // For a position outside the list, the page is inflated and returned but never added to
        // the container.
        if (position < this.items.size()) {
            loadImage(position, (ImageView) inflate.findViewById(R.id.imv_fullscreen_content), this.items.get(position));
            viewGroup.addView(inflate);
        }
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // The cast expects layout_fullscreen's root to be a RelativeLayout, as isViewFromObject
        // does.
        viewGroup.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        final RelativeLayout relativeLayout = (RelativeLayout) object;
        return view == relativeLayout;
    }
}
