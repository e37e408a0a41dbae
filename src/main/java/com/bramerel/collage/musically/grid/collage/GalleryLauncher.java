/*
 * Adds, reshows and looks up three fragments in an activity container through support fragment
 * transactions, finding each again by the tag it was added under. launchCollection and
 * launchGallery look for an existing fragment first, so a hidden one is shown again instead of a
 * second copy being added, while showFullscreen adds a new viewer on every call. Each transaction
 * uses commitAllowingStateLoss, so it can be issued after the activity has saved its state, at the
 * price of that change being dropped if the state is later restored.
 */
package com.bramerel.collage.musically.grid.collage;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.gallery.ImageInfo;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * Puts the My collages screen and the fullscreen viewer into a container of the activity, each
 * under its own tag so it can be found again.
 */
public class GalleryLauncher {

    /**
     * The tags are the only link between an add and the later find calls; after a tag changes, a
     * fragment added under the old value is no longer found.
     */
    private static final String COLLECTION_TAG = "collection_fragment";
    private static final String FULLSCREEN_TAG = "fullscreen_fragment";
    private static final String GALLERY_TAG = "gallery_fragment";

    /**
     * Adds the collection to the container, or shows it again when it is already there; closing it
     * removes it.
     */
    public static void launchCollection(final FragmentActivity activity, int containerId, InterstitialAd interstitialAd, boolean flag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        CollectionFragment collection = findCollection(activity);
        if (collection == null) {
            collection = new CollectionFragment();
            transaction.add(containerId, collection, COLLECTION_TAG);
        } else {
            transaction.show(collection);
        }
        // The anonymous listener needs an effectively final reference, and collection is
        // reassigned above.
        final CollectionFragment closing = collection;
        collection.setCloseListener(new CollectionFragment.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing removes rather than hides, so the next launch finds nothing by tag and
                // builds a fresh collection.
                activity.getSupportFragmentManager().beginTransaction().remove(closing).commitAllowingStateLoss();
            }
        });
        transaction.commitAllowingStateLoss();
    }

    public static CollectionFragment findCollection(FragmentActivity activity) {
        return (CollectionFragment) activity.getSupportFragmentManager().findFragmentByTag(COLLECTION_TAG);
    }

    /**
     * Adds the photo gallery to the container, or shows it again when it is already there.
     */
    public static GalleryFragment launchGallery(FragmentActivity activity, int containerId, InterstitialAd interstitialAd, boolean flag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        GalleryFragment gallery = findGallery(activity);
        if (gallery == null) {
            gallery = new GalleryFragment();
            transaction.add(containerId, gallery, GALLERY_TAG);
        } else {
            transaction.show(gallery);
        }
        transaction.commitAllowingStateLoss();
        // The gallery is returned before the queued transaction has run, so its views may not
        // exist yet; GalleryFragment's setters then only store their flags, and its onCreateView
        // applies them.
        return gallery;
    }

    public static GalleryFragment findGallery(FragmentActivity activity) {
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
    }

    public static void showFullscreen(FragmentActivity activity, int containerId, ArrayList<ImageInfo> list, int position) {
        // A new viewer is added on every call under the same tag, so repeated calls can leave more
        // than one fullscreen fragment in the container.
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, FullscreenFragment.newInstance(list, position), FULLSCREEN_TAG)
                .commitAllowingStateLoss();
    }

    public static FullscreenFragment findFullscreen(FragmentActivity activity) {
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag(FULLSCREEN_TAG);
    }
}
