package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the media store (or a folder entry standing for a bucket), with its orientation in
 * degrees.
 */
public class ImageInfo implements Parcelable {

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    /**
     * Not parcelled, so an instance read from a parcel has no context and getBitmap can't be
     * called on it.
     */
    private Context context;
    private String name;
    private int count;
    private boolean folder;
    private long id;
    private int orientation;
    private String path;

    /**
     * A file with its EXIF orientation tag (ExifInterface.ORIENTATION_*).
     */
    public ImageInfo(Context context, int exifOrientation, String path) {
        this.context = context;
        this.path = path;
        // Only the three rotations are kept; other values, including the mirrored ones, give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;
            default:
                orientation = 0;
        }
    }

    /**
     * A folder (isFolder) named name holding count images, or an image, by its media-store id and
     * orientation in degrees.
     */
    public ImageInfo(Context context, String name, int count, boolean isFolder, long id, int orientation) {
        // No path is set here; only the seven-argument form gives getThumbnail a file.
        this.context = context;
        this.name = name;
        this.count = count;
        this.folder = isFolder;
        this.id = id;
        this.orientation = orientation;
    }

    public ImageInfo(Context context, String name, int count, boolean isFolder, long id, int orientation, String path) {
        this(context, name, count, isFolder, id, orientation);
        this.path = path;
    }

    /**
     * Fields are read in the order writeToParcel writes them, so the two must change together.
     */
    private ImageInfo(Parcel in) {
        name = in.readString();
        count = in.readInt();
        // The boolean travels as an int, 1 for true.
        folder = in.readInt() != 0;
        id = in.readLong();
        orientation = in.readInt();
        path = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /**
     * The file the thumbnail is decoded from; null for a folder entry.
     */
    public String getThumbnailPath() {
        return path;
    }

    /**
     * The file decoded with its longer side no larger than size, turned by its orientation.
     */
    public Bitmap getThumbnail(int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // The sampled side is rounded up before comparing. With a longer side of 1081 and size
        // 540, factor 2 gives 541, which is over 540, so the factor is 4. size must be at least 1,
        // as the sampled side never drops below 1.
        while ((longer + options.inSampleSize - 1) / options.inSampleSize > size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file can't be decoded; an upright image is returned without the extra
        // copy.
        if (bitmap == null || orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // Filtering smooths the rotated pixels; at 90 or 270 degrees width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A bitmap for a cell of the two-column grid: no larger than half the screen width.
     */
    public Bitmap getBitmap() {
        // A screen 1080 pixels wide gives size 540.
        return getThumbnail(context.getResources().getDisplayMetrics().widthPixels / 2);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(folder ? 1 : 0);
        dest.writeLong(id);
        dest.writeInt(orientation);
        dest.writeString(path);
    }
}
