/*
 * Shows a saved image given by the "imagePath" extra and offers sharing it, going home, or viewing
 * it fullscreen. onCreate decodes the file into the preview, reads its EXIF orientation into a
 * single ImageInfo kept for the fullscreen view, and starts loading an interstitial and a banner
 * ad. myClickHandler dispatches on the clicked view's id, mostly building ACTION_SEND intents with
 * a file Uri. After some actions it shows the interstitial, but only when PremiumChecker reports
 * not premium and showAds is true. Back closes a visible fullscreen fragment before leaving, and
 * onDestroy releases the banner.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.ImageInfo;
import com.bramerel.collage.musically.grid.helper.AdDisplayHelper;
import com.bramerel.collage.musically.grid.loader.PremiumChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SaveActivity extends AppCompatActivity {

    String imagePath;
    String twitterMessage;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private ArrayList<ImageInfo> photoItems;

    /**
     * get the name of an application
     */
    public static String getAppName(Context context) {

        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * check whether the target package is installed or not
     */
    public static boolean isPackageInstalled(String targetPackage, Activity context) {

        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is what maps to false.
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Nothing in this class changes showAds; it gates both loading the ads in onCreate and every
     * interstitial call.
     */
    boolean showAds = true;

    /**
     * Tags the share started with startActivityForResult so onActivityResult can tell its return
     * apart from other results.
     */
    int instagramRequestCode = 335;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any return from that share, finished or canceled, can
        // trigger the interstitial.
        if (requestCode == instagramRequestCode) {
            if (!PremiumChecker.isPremium(this) && showAds) {
                AdDisplayHelper.showInterstitial(interstitialAd, this, "SAVED_IMAGE_INSTAGRAM");
            }
        }
    }

    public void myClickHandler(View v) {

        String eMailSpecialCharToEscape = "\n\n";
        // Built on every click, though only the share_image_whatsapp case sends it: a blank line,
        // the created-with text and app name, another blank line, then a store listing link ending
        // in this package name.
        String defaultEMailMessage =
                "" + eMailSpecialCharToEscape
                        + getString(R.string.save_image_created) + " "
                        + getAppName(this) + "." + eMailSpecialCharToEscape
                        + " https://play.google.com/store/apps/details?id="
                        + getPackageName();

        switch (v.getId()) {
            case R.id.share_image_whatsapp:
                try {
                    Intent whatsAppIntent = new Intent();
                    // If no activity in the target package handles the intent, startActivity
                    // throws ActivityNotFoundException, which the catch below turns into the
                    // toast.
                    File myImageFile = new File(imagePath);
                    whatsAppIntent.setType("image/*");
                    whatsAppIntent.setAction(Intent.ACTION_SEND);
                    whatsAppIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myImageFile));
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, defaultEMailMessage);
                    whatsAppIntent.setPackage("com.whatsapp");
                    startActivity(whatsAppIntent);

                    // Here the interstitial is shown right after starting the share, without
                    // waiting for it to return.
                    if (!PremiumChecker.isPremium(this) && showAds) {
                        AdDisplayHelper.showInterstitial(interstitialAd, this, "SAVED_IMAGE_WHATSAPP");
                    }
                } catch (Exception e) {
                    Toast t = Toast.makeText(this, getString(R.string.no_whatsapp_app),
                            Toast.LENGTH_LONG);
                    // Centres the toast and halves its default offsets; the same placement is used
                    // for every failure toast in this method.
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;

            case R.id.share_image_instagram:
                try {
                    Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                    instagramIntent.setType("image/*");
                    instagramIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    instagramIntent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
                    instagramIntent.setPackage("com.instagram.android");
                    // Started for a result, so the interstitial for this path is shown from
                    // onActivityResult when the user comes back.
                    startActivityForResult(instagramIntent, instagramRequestCode);
                } catch (Exception e) {
                    Toast t = Toast.makeText(this, getString(R.string.no_instagram_app),
                            Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;

            case R.id.share_image_facebook:
                try {
                    Intent ifacebook = new Intent(Intent.ACTION_SEND);
                    ifacebook.setType("image/*");
                    ifacebook.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    ifacebook.setPackage("com.facebook.katana");
                    startActivity(ifacebook);
                } catch (Exception e) {
                    Toast t = Toast.makeText(this, getString(R.string.no_face_app),
                            Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;

            case R.id.share_image_more:
                try {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // No package is set, so any app that accepts a JPEG send can answer, and with
                    // a null imagePath nothing is started at all.
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    emailIntent.setType("image/jpeg");
                    if (imagePath != null) {
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                        startActivity(emailIntent);
                    }

                } catch (Exception e) {
                    Toast t = Toast.makeText(this, getString(R.string.no_email_intent),
                            Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;

            case R.id.share_image_twitter:
                // This path checks the install up front instead of relying on a caught exception,
                // and hands the message and path to AdDisplayHelper.
                boolean twPackageIsInstalled =
                        isPackageInstalled(getString(R.string.twitter_package), this);
                if (twPackageIsInstalled) {
                    AdDisplayHelper.shareOnTwitter(this, twitterMessage, imagePath);
                } else {
                    Toast t = Toast.makeText(this, getString(R.string.save_image_no_twitter_app),
                            Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case R.id.menu_back:
                finish();
                break;
            case R.id.menu_home:


                // Finds the app's launcher activity class from its own launch intent, then
                // restarts it with FLAG_ACTIVITY_CLEAR_TOP after finishing this screen.
                Intent launch = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                ComponentName cn = launch.getComponent();
                String className = cn.getClassName();
                try {
                    Class activityClass = Class.forName(className);
                    if (activityClass != null) {
                        finish();
                        Intent intent = new Intent(getApplicationContext(), activityClass);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        if (!PremiumChecker.isPremium(this) && showAds) {
                            AdDisplayHelper.showInterstitial(interstitialAd, this, "SAVED_IMAGE_HOME_BUTTON");
                        }
                    }
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                }
                break;

        }

    }

    private void openFullscreen() {
        // photoItems stays null when the activity started without extras, so the freestyle button
        // then does nothing.
        if (photoItems != null) {
            // Opens the single-item list at index 0 inside the fml_save_fullscreen container.
            GalleryLauncher.showFullscreen(this, R.id.fml_save_fullscreen, photoItems, 0);
        }
    }

    @Override
    public void onBackPressed() {
        FullscreenFragment currentFullscreenFragment = GalleryLauncher.findFullscreen(this);
        // Back first closes an open fullscreen fragment when isVisible() is true; otherwise it falls
        // through to normal back handling.
        if (currentFullscreenFragment != null && currentFullscreenFragment.isVisible()) {
            currentFullscreenFragment.removeSelf();
        } else {
            super.onBackPressed();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ImageView v = (ImageView) findViewById(R.id.imvSaveImage);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            imagePath = extras.getString("imagePath");
            // Without a path the screen closes at once, and the return skips the ad setup and
            // button wiring below.
            if (imagePath == null) {
                finish();
                return;
            }
            twitterMessage = extras.getString("twitter_message");

            File imgFile = new File(imagePath);

            // If the file is missing the preview stays empty, but the orientation read and
            // ImageInfo below still run.
            if (imgFile.exists()) {

                ImagePathHandler.handle(this, imgFile.getAbsolutePath()+"");
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                v.setImageBitmap(myBitmap);

            }

            int orientation = 0;
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                // Orientation stays 0 when the tag is absent or the file cannot be read as EXIF.
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }

            photoItems = new ArrayList<>();
            ImageInfo imageInfo = new ImageInfo(this, orientation, imagePath);
            photoItems.add(imageInfo);

        } else {
            // With no extras the launcher icon is shown instead; inSampleSize 4 cuts each side to
            // a quarter, so a 192×192 icon decodes at 48×48.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher,
                    options);
            if (myBitmap != null) {
                v.setImageBitmap(myBitmap);
            }

        }

        if (showAds) {
            // The interstitial is requested here so it can be ready when a later share or home
            // action calls showInterstitial.
            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));

            interstitialAd.loadAd(new AdRequest.Builder().build());

            adView = (AdView) findViewById(R.id.adv_save_banner);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }

        findViewById(R.id.btn_freestyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullscreen();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // adView is assigned only when showAds is true, so the null check covers screens without a
        // banner.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    }

}
