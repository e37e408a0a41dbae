package com.bramerel.collage.musically.grid.collage;

import android.app.ActivityManager;
import android.content.Context;

public class CollageUtils {

    /**
     * The largest bitmap side the app allows: base, or less when count ARGB bitmaps of that side
     * would not fit in a quarter of the app's memory class.
     */
    public static int getMaxSize(Context context, int count, float base) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long budget = activityManager.getMemoryClass() * 1024L * 1024L / 4 / count;
        int side = (int) Math.sqrt(budget / 4.0);
        return (int) Math.min(base, side);
    }
}
