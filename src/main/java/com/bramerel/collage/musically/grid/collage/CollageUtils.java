package com.bramerel.collage.musically.grid.collage;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.loldolls.onlinephotoeditor.camera.R;

public class CollageUtils {

    /**
     * The largest bitmap side the app allows: base, or less when count ARGB bitmaps of that side
     * would not fit in a quarter of the app's memory class.
     */
    public static int getMaxSize(Context context, int count, float base) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A quarter of the memory class, split over count bitmaps at 4 bytes a pixel. With a 64 MB
        // class and count 1 this is 16,777,216 bytes, or 4,194,304 pixels, which gives side 2048,
        // so base 1500 wins. count must be above zero, or the long division throws.
        long budget = activityManager.getMemoryClass() * 1024L * 1024L / 4 / count;
        int side = (int) Math.sqrt(budget / 4.0);
        return (int) Math.min(base, side);
    }

    public static void setupTitle(FragmentActivity activity, TextView titleText) {
        titleText.setText(R.string.app_name);
    }

    /**
     * Closes what led to the square-art screen: the gallery and the select panel.
     */
    public static void prepareLaunch(FragmentActivity activity) {
        GalleryFragment gallery = GalleryLauncher.findGallery(activity);
        if (gallery != null) {
            // Hidden, not removed, so launchGallery finds and shows the same instance again.
            activity.getSupportFragmentManager().beginTransaction().hide(gallery).commitAllowingStateLoss();
        }
        View panel = activity.findViewById(R.id.select_image_container);
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }
}
