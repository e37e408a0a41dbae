/*
 * Lists the media store's photos in a GridView, first as one cover cell per folder and then, once
 * a folder is tapped, as that folder's photos, with page choosing which of the two the adapter
 * serves. loadFolders rebuilds folders on every resume. onItemClick either moves from a folder to
 * its photos or marks a photo as chosen. showBars keeps the header, title and footer in step with
 * the flags and the choice. onOk turns the chosen photo into a file Uri and passes it to the
 * hosting MainCollageActivity's image source.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-app photo gallery: the folders of the device's photos, then a folder's photos; OK hands
 * the chosen photo to the home screen.
 */
public class GalleryFragment extends Fragment {

    public static final int DEFAULT_PAGE = 0;
    static final int PHOTO_PAGE = 1;

    /**
     * DEFAULT_PAGE serves folder covers and PHOTO_PAGE serves openFolder's images;
     * setPage(PHOTO_PAGE) needs openFolder set first, as onItemClick does, or the adapter
     * dereferences null.
     */
    int page = DEFAULT_PAGE;
    boolean showHeader, showFooter, showTitle;
    List<ImageFolder> folders = new ArrayList<>();
    ImageFolder openFolder;
    ImageInfo chosen;
    View header, footer;
    TextView title;
    ImageView chosenView;
    GridView grid;
    ItemAdapter adapter;
    Bitmap placeholderBitmap;
    int thumbnailSize;

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        showBars();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        showBars();
    }

    /**
     * Whether the footer shows from the start; choosing a photo shows it in any case.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        showBars();
    }

    public void setPage(int page) {
        this.page = page;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean canHandleBack() {
        return isVisible();
    }

    /**
     * Back goes from a folder's photos to the folder list, then hides the gallery.
     */
    public void handleBack() {
        if (page == PHOTO_PAGE) {
            setPage(DEFAULT_PAGE);
        } else {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    void showBars() {
        // header is null until onCreateView runs, so setters called earlier only store their
        // flags, and onCreateView applies them through its own showBars call.
        if (header != null) {
            header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the title's space in the header while it is hidden.
            title.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
            footer.setVisibility(showFooter || chosen != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Groups the media store's images by folder, newest first, so a folder's cover is its newest
     * photo.
     */
    void loadFolders() {
        // Insertion order is kept and rows arrive newest first, so folders end up ordered by their
        // newest photo, and each folder's first image is that photo.
        Map<Integer, ImageFolder> byBucket = new LinkedHashMap<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "bucket_id", "bucket_display_name", "orientation", "_data"},
                null, null, "date_modified DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 _id, 1 bucket_id, 2 bucket_display_name,
                // 3 orientation, 4 _data.
                ImageFolder folder = byBucket.get(cursor.getInt(1));
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.bucketId = cursor.getInt(1);
                    folder.name = cursor.getString(2);
                    folder.coverImageId = cursor.getLong(0);
                    folder.images = new ArrayList<>();
                    byBucket.put(folder.bucketId, folder);
                }
                folder.images.add(new ImageInfo(getActivity(), "", 0, false, cursor.getLong(0),
                        cursor.getInt(3), cursor.getString(4)));
            }
            cursor.close();
        }
        // A folder is created only when a row adds an image to it, so every folder holds at least
        // one image, which items() relies on for its cover.
        folders = new ArrayList<>(byBucket.values());
    }

    void onItemClick(int position) {
        if (page == DEFAULT_PAGE) {
            // On the folder page the position indexes folders directly, since items() builds the
            // covers in the order of folders.
            openFolder = folders.get(position);
            setPage(PHOTO_PAGE);
        } else {
            chosen = openFolder.images.get(position);
            // getBitmap decodes the file on this thread at no more than half the screen width,
            // turned by its orientation.
            chosenView.setImageBitmap(chosen.getBitmap());
            showBars();
        }
    }

    /**
     * Hands the chosen photo to the home screen as a picked file Uri.
     */
    void onOk() {
        if (chosen == null) {
            Toast.makeText(getActivity(), R.string.gallery_no_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        // The host activity must be a MainCollageActivity, or the cast below throws
        // ClassCastException.
        Intent data = new Intent();
        // With a file Uri, ImageSource.loadFromIntent takes the path straight from it, checks that
        // the file exists and then tells its listener.
        data.setData(Uri.fromFile(new File(chosen.getPath())));
        ((MainCollageActivity) getActivity()).imageSource.loadFromIntent(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        header = rootView.findViewById(R.id.gallery_header);
        title = (TextView) rootView.findViewById(R.id.gallery_header_title);
        footer = rootView.findViewById(R.id.gallery_footer);
        chosenView = (ImageView) rootView.findViewById(R.id.gallery_footer_image);
        grid = (GridView) rootView.findViewById(R.id.gallery_grid);
        // Decoded once and shared by every cell as the image shown while that cell's load runs.
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
        // The side is min(1500, sqrt(memoryClass MB / 4 / 4 bytes)): with a 64 MB class the budget
        // is 16 MiB, sqrt(4194304) is 2048 and 1500 wins; with 16 MB the result is sqrt(1048576),
        // so 1024.
        thumbnailSize = CollageUtils.getMaxSize(getActivity(), 1, 1500.0f);
        rootView.findViewById(R.id.gallery_header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        rootView.findViewById(R.id.gallery_footer_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryFragment.this.onItemClick(position);
            }
        });
        adapter = new ItemAdapter();
        grid.setAdapter(adapter);
        showBars();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up photos added while the fragment was away, such as
        // saved images recorded in the media store; adapter already exists because onCreateView
        // runs first.
        loadFolders();
        adapter.notifyDataSetChanged();
    }

    /**
     * The folder list (cover and count) or the open folder's photos, by page.
     */
    class ItemAdapter extends BaseAdapter {

        /**
         * Rebuilt on every call, so getCount, getItem and getView always see the current page and
         * folders.
         */
        List<ImageInfo> items() {
            if (page == PHOTO_PAGE) {
                return openFolder.images;
            }
            List<ImageInfo> covers = new ArrayList<>();
            for (ImageFolder folder : folders) {
                // The cover is a folder's first image, which is its newest one given the order
                // loadFolders uses.
                covers.add(folder.images.get(0));
            }
            return covers;
        }

        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public Object getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are recycled, so every field below is set on each call, including the
                // text's visibility.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.gallery_item_image);
            TextView text = (TextView) convertView.findViewById(R.id.gallery_item_text);
            ImageInfo info = items().get(position);
            if (page == PHOTO_PAGE) {
                text.setVisibility(View.GONE);
            } else {
                text.setVisibility(View.VISIBLE);
                // The cover list lines up with folders, so the same position gives that folder's
                // name and image count, for example Camera (12).
                text.setText(folders.get(position).name + " (" + folders.get(position).images.size() + ")");
            }
            // The path's hash keys the load, so a cell keeps a running load of the same photo.
            long key = info.getPath().hashCode();
            // A new task starts only when cancelPotentialWork returns true; the drawable holding
            // the placeholder and the task is set before execute, so the cell shows the
            // placeholder while the load runs.
            if (BitmapLoadTask.cancelPotentialWork(key, image)) {
                BitmapLoadTask task = new BitmapLoadTask(getActivity(), image, info, false, thumbnailSize);
                image.setImageDrawable(new BitmapLoadTask.AsyncDrawable(getResources(), placeholderBitmap, task));
                task.execute(key);
            }
            return convertView;
        }
    }
}
