/*
 * Static source of the sticker categories and their frame drawables: two categories, butterfly and
 * heart, both marked locked. The rows of getStickerFrameIds follow the order of the array from
 * loadStickerSets, so index i in one matches index i in the other.
 */
package com.bramerel.collage.musically.grid.sticker;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerCategory;

public class StickerResources {
    public static StickerCategory[] loadStickerSets(Context context) {
        // Each category takes its name from a string resource, an icon drawable and a number
        // passed through as given. setLocked(true) is applied to both categories.
        StickerCategory sticker_list_butterfly = new StickerCategory(context.getString(R.string.sticker_navigation_name_list_butterfly), R.drawable.list_sticker_butterfly, 112);
        sticker_list_butterfly.setLocked(true);
        StickerCategory sticker_list_heart = new StickerCategory(context.getString(R.string.sticker_navigation_name_list_heart), R.drawable.list_sticker_heart, 113);
        sticker_list_heart.setLocked(true);
        return new StickerCategory[]{sticker_list_butterfly, sticker_list_heart};
    }

    public static View createPlaceholderView(Activity activity) {
        // Always returns null, so callers must cope with having no view.
        return null;
    }

    public static Class getStickerClass() {
        // Always returns null as well.
        return null;
    }

    public static int[][] getStickerFrameIds() {
        // Row 0 holds fifteen butterfly frames and row 1 holds sixteen heart frames. A new array
        // is built on each call, so callers may change it without affecting later calls.
        return new int[][]{new int[]{R.drawable.sticker_butterfly_001, R.drawable.sticker_butterfly_002, R.drawable.sticker_butterfly_003, R.drawable.sticker_butterfly_004, R.drawable.sticker_butterfly_005, R.drawable.sticker_butterfly_006, R.drawable.sticker_butterfly_007, R.drawable.sticker_butterfly_008, R.drawable.sticker_butterfly_009, R.drawable.sticker_butterfly_010, R.drawable.sticker_butterfly_011, R.drawable.sticker_butterfly_012, R.drawable.sticker_butterfly_013, R.drawable.sticker_butterfly_014, R.drawable.sticker_butterfly_015}, new int[]{R.drawable.sticker_heart_001, R.drawable.sticker_heart_002, R.drawable.sticker_heart_003, R.drawable.sticker_heart_004, R.drawable.sticker_heart_005, R.drawable.sticker_heart_006, R.drawable.sticker_heart_007, R.drawable.sticker_heart_008, R.drawable.sticker_heart_009, R.drawable.sticker_heart_010, R.drawable.sticker_heart_011, R.drawable.sticker_heart_012, R.drawable.sticker_heart_013, R.drawable.sticker_heart_014, R.drawable.sticker_heart_015, R.drawable.sticker_heart_016}};
    }
}
