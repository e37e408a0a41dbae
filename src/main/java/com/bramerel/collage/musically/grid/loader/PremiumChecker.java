package com.bramerel.collage.musically.grid.loader;

import android.content.Context;

/**
 * The paid state of the user. The app has no billing, so nothing in it sets the state and it
 * answers unpaid.
 */
public class PremiumChecker {

    private static final String PREFS = "premium";
    private static final String KEY_PREMIUM = "is_premium";

    /**
     * A key that was never stored reads as false, so the answer is unpaid until setPremium writes
     * true.
     */
    public static boolean isPremium(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PREMIUM, false);
    }

    /**
     * apply writes in the background, and isPremium sees the new value at once.
     */
    public static void setPremium(Context context, boolean premium) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }
}
