package com.bramerel.collage.musically.grid.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;
import com.loldolls.onlinephotoeditor.camera.R;

import java.io.File;

public class AdDisplayHelper {

    /**
     * Shows the interstitial when one has loaded; does nothing otherwise.
     */
    public static void showInterstitial(InterstitialAd interstitialAd, Activity activity, String tag) {
        // When the ad is null or not yet loaded the call simply returns; nothing is kept to show
        // later.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Sends the message and the image at path to the Twitter app.
     */
    public static void shareOnTwitter(Activity activity, String message, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Limited to the package in twitter_package; when that app is missing, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage(activity.getString(R.string.twitter_package));
        activity.startActivity(intent);
    }

    /**
     * Records the named event in the log.
     */
    public static void logEvent(InterstitialAd interstitialAd, Activity activity, String event) {
        Log.i("AdDisplayHelper", event);
    }
}
