package com.bramerel.collage.musically.grid.stickerlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.canvas.CanvasEvent;
import com.bramerel.collage.musically.grid.canvas.CanvasItemView;
import com.bramerel.collage.musically.grid.canvas.listener.ViewSelectionListener;

/**
 * Manager Class for the Sticker
 */
public class StickerManager {
    private static final String TAG = StickerManager.class.getSimpleName();
    StickerGalleryFragment stickerFragment;
    StickerGalleryFragment.StickerSelectionListener stickerListener;
    FragmentActivity listenerActivity;
    ViewGroup listenerParentView;
    Bitmap scaleIcon;
    Bitmap removeIcon;

    /**
     * @param parentview view on which sticker is being added
     * @return an instance of {@link ViewSelectionListener}
     */
    public static ViewSelectionListener createSelectionListener(final ViewGroup parentview) {

        return new ViewSelectionListener() {

            @Override
            public void onItemSelected(CanvasItemView view) {
                view.bringToFront(); //So that when sticker is added it comes on top of all images and texts
                // Below KITKAT, bringToFront() alone does not redraw the new order, so the parent
                // layout is requested again.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    parentview.requestLayout();
                }
            }

            @Override
            public void onEvent(CanvasEvent canvasEvent) {

            }
        };
    }

    /**
     * @param parentview view on which sticker is being added
     * @return number of stickers added to the current view
     */
    int countStickers(ViewGroup parentview) {
        int count = 0;
        int childs = parentview.getChildCount();
        // An empty parent returns 0 without looping.
        if (childs <= 0) {
            return count;
        }

        for (int i = 0; i < childs; i++) {
            // Only StickerView children count; images and text on the same parent are ignored.
            if (parentview.getChildAt(i) instanceof StickerView) {
                count++;
            }
        }
        return count;
    }

    /**
     * @param parentView view on which new sticker needs to be added
     * @param activity   parent activity
     * @return Listener for the sticker selection
     */
    StickerGalleryFragment.StickerSelectionListener getStickerListener(final FragmentActivity activity, final ViewGroup parentView) {
        // Null activity or parent view gives a null listener and leaves any cached one untouched.
        if (activity == null || parentView == null)
            return null;
        if (stickerListener == null || listenerActivity != activity || listenerParentView != parentView) {
            // The listener is cached for the activity and parent view it was built for; a call
            // with another activity or parent view builds a new one for them.
            listenerActivity = activity;
            listenerParentView = parentView;
            stickerListener = new StickerGalleryFragment.StickerSelectionListener() {
                @Override
                public void onSelectionCleared() {
                    activity.getSupportFragmentManager().beginTransaction().hide(stickerFragment).commit();
                }

                @Override
                public void onSelectionConfirmed(StickerItem[] selectedStickers) {
                    // The remove and scale icons are decoded once and shared by every sticker this
                    // manager adds.
                    if (removeIcon == null) {
                        removeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.remove_text);
                    }
                    if (scaleIcon == null) {
                        scaleIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.scale_text);
                    }
                    for (int i = 0; i < selectedStickers.length; i++) {
                        if (!selectedStickers[i].fromFile) {
                            // Resource stickers pass a null file path, so a StickerView records
                            // only the resource id for them.
                            StickerView sticker = new StickerView(activity, BitmapFactory.decodeResource(activity.getResources(),
                                    selectedStickers[i].resourceId),
                                    null, removeIcon, scaleIcon, selectedStickers[i].resourceId, null);
                            // Each sticker gets its own selection listener bound to the same
                            // parent view, so selecting it brings it above images and text.
                            sticker.setTextAndStickerSelectedListner(createSelectionListener(parentView));
                            parentView.addView(sticker);
                        } else {
                            // File-backed stickers are added only when the path is set and decodes
                            // to a bitmap; a missing or unreadable file is skipped without error.
                            if (selectedStickers[i].filePath != null) {
                                Bitmap bitmap = BitmapFactory.decodeFile(selectedStickers[i].filePath);
                                if (bitmap != null) {
                                    StickerView sticker = new StickerView(activity, bitmap,
                                            null, removeIcon, scaleIcon, selectedStickers[i].resourceId, selectedStickers[i].filePath);
                                    sticker.setTextAndStickerSelectedListner(createSelectionListener(parentView));
                                    parentView.addView(sticker);
                                }
                            }
                        }
                    }
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // When the listener comes from refreshStickerFragment, stickerFragment is
                    // already set by the tag lookup; the lookup here covers the case where it is
                    // still null.
                    if (stickerFragment == null) {
                        stickerFragment = (StickerGalleryFragment)
                                fragmentManager.findFragmentByTag("myStickerFragmentTag");
                    }
                    fragmentManager.beginTransaction().hide(stickerFragment).commit();
                }
            };
        }
        return stickerListener;
    }

    /**
     * @param activity activity fragment will be placed
     * @param parentView view on which stickers will be added
     * @param containerResId id of the container on which fragment will be added
     */
    public void showStickerFragment(final FragmentActivity activity, final ViewGroup parentView, int containerResId) {
        if (activity == null || parentView == null)
            return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        stickerFragment = (StickerGalleryFragment)
                fragmentManager.findFragmentByTag("myStickerFragmentTag");
        if (stickerFragment == null) {
            stickerFragment = new StickerGalleryFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(containerResId, stickerFragment, "myStickerFragmentTag");
            fragmentTransaction.commit();
            // The listener is set right after commit(), which is asynchronous, so it is in place
            // before the fragment can deliver a selection.
            stickerFragment.setListener(getStickerListener(activity, parentView));
        } else {
            // An existing fragment is shown again, with the listener for this parent view.
            activity.getSupportFragmentManager().beginTransaction().show(stickerFragment).commit();
            stickerFragment.setListener(getStickerListener(activity, parentView));
        }
        // The base count is taken from the parent's current children, so stickers already on the
        // canvas are counted before the gallery opens.
        stickerFragment.setBaseCount(countStickers(parentView));
    }

    /**
     * @return true if the fragment was handling the back press and its selection was reset
     */
    public boolean handleBackPress() {
        // Only a fragment for which isVisible() returns true consumes the back press; its sticker
        // selection is reset instead of letting the activity go back.
        if (stickerFragment != null && stickerFragment.isVisible()) {
            stickerFragment.resetSelection();
            return true;
        }
        return false;
    }

    /**
     * @param parentView parent view on which new stickers need to be added
     */
    public void refreshStickerFragment(FragmentActivity activity, ViewGroup parentView) {
        if (activity == null || parentView == null)
            return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        stickerFragment = (StickerGalleryFragment)
                fragmentManager.findFragmentByTag("myStickerFragmentTag");
        if (stickerFragment != null) {
            // Refreshing hides the gallery and points its selection at the listener for this
            // parent view.
            fragmentManager.beginTransaction().hide(stickerFragment).commit();
            stickerFragment.setListener(getStickerListener(activity, parentView));
        }
    }




}
