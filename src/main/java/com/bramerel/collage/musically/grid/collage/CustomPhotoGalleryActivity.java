/*
 * Lets the user tick images from the device's external media store in a grid and returns the
 * ticked ones to the caller. onCreate queries the store once and copies each row's id, orientation
 * and file path into parallel arrays indexed by cursor position, next to a checked array of the
 * same length. GalleryAdapter draws one cell per index, loads thumbnails off the UI thread and
 * flips checked entries on taps. The select button packs the checked ids and orientations into
 * "photoId" and "photoOri" extras and finishes with RESULT_OK, while back finishes with
 * RESULT_CANCELED.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.loldolls.onlinephotoeditor.camera.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPhotoGalleryActivity extends Activity {

    /**
     * count is the cursor's row count, and it sizes photoIds, orientations, paths and checked,
     * which all share the same index.
     */
    private int count;
    private int[] photoIds;
    private int[] orientations;
    private String[] paths;
    private boolean[] checked;

    private GridView gridView;

    private Button selectButton;

    private GalleryAdapter adapter;

    /**
     * Loads the micro thumbnail off the UI thread and sets it when done. The view's tag holds the
     * photo it shows now, so a late bitmap for a recycled view's earlier photo is dropped.
     */
    private void loadThumbnail(final ImageView imageView, final int photoId) {
        // The tag is set before the task starts, so a later call on the same recycled view
        // overwrites it and the earlier task's result no longer matches.
        imageView.setTag(photoId);

        AsyncTask<Void, Void, Bitmap> asyncTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {

                return loadBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                showBitmap(bitmap);
            }

            protected Bitmap loadBitmap() {

                // Fetches the small MICRO_KIND thumbnail for the media id on the background
                // thread, with no bitmap options.
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext()
                        .getContentResolver(), photoId,
                        MediaStore.Images.Thumbnails.MICRO_KIND, null);

                return bitmap;
            }

            protected void showBitmap(Bitmap bitmap) {

                super.onPostExecute(bitmap);

                // Example: a view that showed photo 7 is recycled for photo 9; when 7's bitmap
                // arrives the tag holds 9, so it is dropped.
                if (Integer.valueOf(photoId).equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };

        asyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Sets the canceled result explicitly before the default back handling finishes the
        // activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_gallery);

        gridView = (GridView) findViewById(R.id.grdImages);

        selectButton = (Button) findViewById(R.id.btnSelect);

        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.ORIENTATION};
        // Sorting by _ID makes grid order follow ascending media id, and the returned arrays keep
        // that order.
        final String orderBy = MediaStore.Images.Media._ID;

        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, orderBy);

        // The id column index is looked up once; the orientation and data indices are looked up
        // again for each row inside the loop.
        int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
        this.count = imagecursor.getCount();
        this.paths = new String[this.count];
        this.photoIds = new int[this.count];
        this.orientations = new int[this.count];

        // A new boolean array is all false, so nothing starts ticked.
        this.checked = new boolean[this.count];

        for (int i = 0; i < this.count; i++) {
            imagecursor.moveToPosition(i);
            this.photoIds[i] = imagecursor.getInt(image_column_index);
            int orientationColumnIdx = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            this.orientations[i] = imagecursor.getInt(orientationColumnIdx);

            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

            this.paths[i] = imagecursor.getString(dataColumnIndex);
        }

        this.adapter = new GalleryAdapter();

        this.gridView.setAdapter(this.adapter);

        // The cursor can be closed after setAdapter because the adapter reads only the copied
        // arrays and count.
        imagecursor.close();

        this.selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int len = checked.length;

                String selectedImages = "";
                int cnt = 0;
                List<Long> listPhotoIds = new ArrayList<>();
                List<Integer> listPhotoOris = new ArrayList<>();

                // Walks indices in ascending order, so the k-th entry of both lists belongs to the
                // same photo.
                for (int i = 0; i < len; i++) {
                    if (checked[i]) {

                        listPhotoIds.add((long) photoIds[i]);
                        listPhotoOris.add(orientations[i]);

                        cnt++;
                        selectedImages = selectedImages + paths[i] + "|";
                    }
                }
                // With nothing ticked a toast is shown and the activity stays open with no result
                // set.
                if (cnt == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one image",
                            Toast.LENGTH_LONG).show();
                } else {

                    // The boxed lists are copied into primitive arrays, which is the form these
                    // extras carry. Example: ticks at indices 2 and 5 give {photoIds[2],
                    // photoIds[5]} and {orientations[2], orientations[5]}.
                    long[] pids = new long[listPhotoIds.size()];

                    for (int j = 0; j < listPhotoIds.size(); j++) {
                        pids[j] = listPhotoIds.get(j);
                    }

                    int[] pOrs = new int[listPhotoOris.size()];
                    for (int j = 0; j < listPhotoOris.size(); j++) {
                        pOrs[j] = listPhotoOris.get(j);
                    }

                    Intent data = new Intent();
                    data.putExtra("photoId", pids);
                    data.putExtra("photoOri", pOrs);

                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

    }

    /**
     * Stored as the cell view's tag so recycled cells reuse their child lookups instead of calling
     * findViewById again.
     */
    class GalleryItemHolder {
        int position;
        ImageView thumbnail;
        CheckBox checkBox;
    }

    public class GalleryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        GalleryAdapter() {

            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return count;
        }

        /**
         * Both the item and its id are just the position, as all state lives in the activity's
         * arrays.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            GalleryItemHolder galleryItemHolder;

            if (convertView == null) {

                galleryItemHolder = new GalleryItemHolder();
                convertView = inflater.inflate(R.layout.custom_gallery_item, null);
                galleryItemHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumb);
                galleryItemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chkImage);

                convertView.setTag(galleryItemHolder);

            } else {

                galleryItemHolder = (GalleryItemHolder) convertView.getTag();
            }
            // The view ids are overwritten with the position so the click listeners can index
            // checked; this runs on every getView because a recycled cell moves to new positions.
            galleryItemHolder.checkBox.setId(position);
            galleryItemHolder.thumbnail.setId(position);
            // A new listener is attached on each bind. It decides from checked[id] rather than the
            // box's own state, then sets both, so the box and the array end up matching.
            galleryItemHolder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CheckBox cb = (CheckBox) v;

                    int id = cb.getId();

                    if (checked[id]) {
                        cb.setChecked(false);
                        checked[id] = false;

                    } else {
                        cb.setChecked(true);
                        checked[id] = true;
                    }
                }
            });

            // A final copy lets the anonymous listener reach this holder; a thumbnail tap toggles
            // the same entry through the checkbox's id.
            final GalleryItemHolder holderCopy = galleryItemHolder;
            galleryItemHolder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int id = holderCopy.checkBox.getId();

                    if (checked[id]) {
                        holderCopy.checkBox.setChecked(false);
                        checked[id] = false;

                    } else {
                        holderCopy.checkBox.setChecked(true);
                        checked[id] = true;
                    }
                }
            });

            // Any error thrown while starting the thumbnail load is ignored, so the cell still
            // gets its checkbox state and is returned.
            try {
                loadThumbnail(galleryItemHolder.thumbnail, photoIds[position]);
            } catch (Throwable e) {
                // do nothing
            }

            // Restores the tick from the array, since a recycled cell may still show the state of
            // its previous position.
            galleryItemHolder.checkBox.setChecked(checked[position]);
            galleryItemHolder.position = position;

            return convertView;
        }

    }

}
