/*
 * Queries the media store for images whose path contains the app's directory string, groups them
 * by bucket and shows the first group in a two-column grid. Every resume rebuilds the folders from
 * a fresh query, installs a new adapter and restores the earlier scroll state. Tapping an item
 * opens a fullscreen pager over the same list. Delete asks for confirmation, removes the file's
 * media-store row and drops the item. Share sends the file with ACTION_SEND. Back closes the
 * fullscreen view if one is showing, otherwise it tells the OnCloseListener. Ads load unless
 * PremiumChecker reports premium.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.collage.GalleryLauncher;
import com.bramerel.collage.musically.grid.loader.PremiumChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {
    private static final String TAG = CollectionFragment.class.getSimpleName();

    /**
     * Set in onAttach and read by loadFolders and buildFolderItems, which run from onResume, after
     * the fragment is attached.
     */
    Activity activity;

    /**
     * Filled by loadFolders with one ImageFolder per bucket in query order, followed by a trailing
     * entry whose images hold one summary item per bucket. Entry 0 feeds both the grid and the
     * fullscreen pager.
     */
    List<ImageFolder> folders;
    OnCloseListener closeListener;
    CollectionAdapter adapter;
    View collectionBackButton;
    /**
     * Layout manager state saved at the start of onResume and applied again once the new adapter
     * is in place.
     */
    Parcelable layoutState;
    View.OnClickListener backClickListener = new BackButtonListener();
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog alertDialog;
    private AdView adView;

    /**
     * Deletes media-store rows whose _data column equals the file's path. The canonical path is
     * tried first, and the absolute path is tried only when it differs and the first delete
     * matched no row.
     */
    private void removeFromMediaStore(ContentResolver contentResolver, File imageFile) {
        String canonical;
        try {
            canonical = imageFile.getCanonicalPath();
        } catch (IOException e) {
            canonical = imageFile.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        if (contentResolver.delete(uri, "_data=?", new String[]{canonical}) == 0) {
            // No row matched the canonical path; retry with the absolute one.
            String absolute = imageFile.getAbsolutePath();
            if (!absolute.equals(canonical)) {
                contentResolver.delete(uri, "_data=?", new String[]{absolute});
            }
        }
    }

    /**
     * folders.get(0) is the bucket of the newest matching image, because the query sorts by
     * date_modified descending. When nothing matched, it is the empty summary entry. The adapter
     * holds entry 0's own list, so its removals show up in folders as well.
     */
    private void setupAdapter() {
        if (folders.size() <= 0) {
            this.adapter = new CollectionAdapter(getActivity(), new ArrayList());
        } else {
            this.adapter = new CollectionAdapter(getActivity(), folders.get(0).images);
        }
        this.adapter.setListener(new GridActionHandler());
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Groups the rows by bucket_id. bucketIds keeps the same order as folders, so indexOf finds a
     * bucket's folder. For example, rows from buckets A, B, A give folders A with two images and B
     * with one, followed by a summary entry with two items. The method always returns true, and
     * the cursor is closed on both paths.
     */
    private boolean loadFolders() {
        this.folders = new ArrayList();
        List<Integer> bucketIds = new ArrayList<Integer>();
        Cursor imageCursor = this.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "bucket_display_name", "bucket_id", "_id", "orientation", "_data"}, "_data like ? ", new String[]{"%" + getString(R.string.directory) + "%"}, "date_modified DESC");
        // With no cursor or no rows, folders is still empty, so both loops do nothing and folders
        // ends up as a single summary entry with an empty list.
        if (imageCursor == null || !imageCursor.moveToFirst()) {
            List<ImageInfo> allFolderInfo = new ArrayList<ImageInfo>();
            for (int j = 0; j < this.folders.size(); j++) {
                allFolderInfo.add(new ImageInfo(this.activity, this.folders.get(j).name, this.folders.get(j).imageIds.size(), true, this.folders.get(j).coverImageId, this.folders.get(j).orientations.get(0)));
            }
            // An extra last entry holds one summary item per folder.
            this.folders.add(new ImageFolder());
            this.folders.get(this.folders.size() - 1).images = allFolderInfo;
            for (int i = 0; i < this.folders.size() - 1; i++) {
                this.folders.get(i).images = buildFolderItems(i);
            }
        } else {
            int titleIndex = imageCursor.getColumnIndex("bucket_display_name");
            int bucketIndex = imageCursor.getColumnIndex("bucket_id");
            int imageIdIndex = imageCursor.getColumnIndex("_id");
            int orientationIndex = imageCursor.getColumnIndex("orientation");
            int pathIndex = imageCursor.getColumnIndex("_data");
            do {
                ImageFolder folder = new ImageFolder();
                folder.bucketId = imageCursor.getInt(bucketIndex);
                // For a bucket already seen, the row's id, orientation and path are appended to
                // its parallel lists. These lists stay the same length, so buildFolderItems can
                // read them with one index.
                if (bucketIds.contains(folder.bucketId)) {
                    ImageFolder tmpFolder = this.folders.get(bucketIds.indexOf(folder.bucketId));
                    tmpFolder.imageIds.add(imageCursor.getLong(imageIdIndex));
                    tmpFolder.orientations.add(imageCursor.getInt(orientationIndex));
                    tmpFolder.paths.add(imageCursor.getString(pathIndex));
                } else {
                    // The first row of a bucket supplies its name and its cover image, which is
                    // the bucket's newest image under the descending sort.
                    String folderName = imageCursor.getString(titleIndex);
                    bucketIds.add(folder.bucketId);
                    folder.name = folderName;
                    folder.coverImageId = imageCursor.getLong(imageIdIndex);
                    folder.imageIds.add(folder.coverImageId);
                    this.folders.add(folder);
                    folder.orientations.add(imageCursor.getInt(orientationIndex));
                    folder.paths.add(imageCursor.getString(pathIndex));
                }
            } while (imageCursor.moveToNext());
            List<ImageInfo> allFolderInfo = new ArrayList<ImageInfo>();
            // Each summary item carries the folder's name, image count, a true flag, cover id and
            // cover orientation. orientations.get(0) always exists, because every folder added in
            // the loop received an entry.
            for (int j = 0; j < this.folders.size(); j++) {
                allFolderInfo.add(new ImageInfo(this.activity, this.folders.get(j).name, this.folders.get(j).imageIds.size(), true, this.folders.get(j).coverImageId, this.folders.get(j).orientations.get(0)));
            }
            this.folders.add(new ImageFolder());
            this.folders.get(this.folders.size() - 1).images = allFolderInfo;
            // The loop stops before the summary entry so that its list is not overwritten.
            for (int i = 0; i < this.folders.size() - 1; i++) {
                this.folders.get(i).images = buildFolderItems(i);
            }
        }
        if (imageCursor != null) {
            imageCursor.close();
        }
        return true;
    }

    private void openFullscreen(int position) {
        // The cast relies on folders.get(0).images being an ArrayList, which both loadFolders and
        // buildFolderItems create. The position indexes that same list.
        GalleryLauncher.showFullscreen(this.getActivity(), R.id.fml_collection_fullscreen, (ArrayList) this.folders.get(0).images, position);
    }

    private int dpToPx(int dp) {
        // For example 10 dp at density 2.0 gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics()));
    }

    /**
     * Reads the folder's parallel id, orientation and path lists at the same index. Each single
     * image gets an empty name, a zero count and a false flag, unlike the summary items.
     */
    private List<ImageInfo> buildFolderItems(int position) {
        List<ImageInfo> media = new ArrayList<ImageInfo>();
        List<Long> imageIds = this.folders.get(position).imageIds;
        List<Integer> orientations = this.folders.get(position).orientations;
        List<String> fullPaths = this.folders.get(position).paths;
        for (int i = 0; i < imageIds.size(); i++) {
            media.add(new ImageInfo(this.activity, "", 0, false, imageIds.get(i), orientations.get(i), fullPaths.get(i)));
        }
        return media;
    }

    /**
     * Always returns true. A visible fullscreen fragment is removed first. Only when none is
     * showing is the close listener told, if one is set.
     */
    boolean handleBackPress() {
        FullscreenFragment fullscreen = GalleryLauncher.findFullscreen(getActivity());
        if (fullscreen == null || !fullscreen.isVisible()) {
            if (this.closeListener != null) {
                this.closeListener.onClose();
            }
            return true;
        } else {
            fullscreen.removeSelf();
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collection, container, false);
        // A single builder is kept for the fragment, and onDeleteClick sets its positive button on
        // every click before creating the dialog. The negative button only dismisses.
        this.dialogBuilder = new AlertDialog.Builder(this.getActivity());
        this.dialogBuilder.setMessage(R.string.collage_lib_delete_message);
        this.dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        this.collectionBackButton = rootView.findViewById(R.id.gallery_header_back_button);
        this.collectionBackButton.setOnClickListener(this.backClickListener);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_collection);
        this.layoutManager = new GridLayoutManager(this.getActivity(), 2);
        // The decoration's two columns match the layout manager's span count, and 10 dp of spacing
        // is converted with dpToPx.
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adView = (AdView) rootView.findViewById(R.id.adv_collection_fragment);
        if (PremiumChecker.isPremium(this.getActivity())) {
            this.adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();

            this.adView.loadAd(adRequest);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = this.getActivity();
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public boolean handleBack() {
        return handleBackPress();
    }

    public boolean canHandleBack() {
        return isVisible();
    }

    @Override
    public void onDestroy() {
        // The ad view is released here, before the fragment itself is destroyed.
        if (this.adView != null) {
            this.adView.removeAllViews();
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scroll is restored only when the first visible position was above 0. Any exception while
        // saving the state is ignored, and the previously saved state is kept.
        int currentPosition = this.layoutManager.findFirstVisibleItemPosition();
        if (this.layoutManager != null) {
            try {
                this.layoutState = this.layoutManager.onSaveInstanceState();
            } catch (Exception e) {
            }
        }
        loadFolders();
        setupAdapter();
        if (this.folders != null && currentPosition > 0 && this.recyclerView != null) {
            // Posted to the view's queue so that the saved state is applied after the new adapter
            // has been set.
            this.recyclerView.post(new ScrollRestoreTask());
        }
        this.adapter.notifyDataSetChanged();
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Reapplies the state saved in onResume, and does nothing if no state was saved.
     */
    class ScrollRestoreTask implements Runnable {
        @Override
        public void run() {
            if (CollectionFragment.this.layoutState != null) {
                CollectionFragment.this.layoutManager.onRestoreInstanceState(CollectionFragment.this.layoutState);
            }
        }
    }

    class GridActionHandler implements CollectionAdapter.ItemActionListener {
        @Override
        public void onItemClick(View view, int position) {
            CollectionFragment.this.openFullscreen(position);
        }

        @Override
        public void onDeleteClick(View view, final int position, final String path) {
            // The clicked position and path are captured here. setPositiveButton replaces the
            // previous listener on the shared builder, so each dialog acts on its own click. If
            // the file no longer exists, confirming does nothing.
            CollectionFragment.this.dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File removedFile = new File(path);
                    if (removedFile.exists()) {
                        CollectionFragment.this.removeFromMediaStore(CollectionFragment.this.getActivity().getContentResolver(), removedFile);
                        // The removed list is folders' entry 0, so the next fullscreen open no
                        // longer sees the item. notifyDataSetChanged then rebinds every cell.
                        CollectionFragment.this.adapter.removeItem(position);
                        CollectionFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            });
            CollectionFragment.this.alertDialog = CollectionFragment.this.dialogBuilder.create();
            CollectionFragment.this.alertDialog.show();
        }

        @Override
        public void onShareClick(View view, int position, String path) {
            try {
                // The intent shares one image/jpeg file stream. A null path sends nothing, and any
                // exception while building or starting the intent shows a toast.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setType("image/jpeg");
                if (path != null) {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    CollectionFragment.this.startActivity(sharingIntent);
                }
            } catch (Exception e) {
                Toast.makeText(CollectionFragment.this.getActivity(), CollectionFragment.this.getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reacts only to the header back button, which is the one view this listener is
            // attached to.
            if (v.getId() == R.id.gallery_header_back_button) {
                CollectionFragment.this.handleBackPress();
            }
        }
    }
}
