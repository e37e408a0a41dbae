package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One media-store bucket: its images' ids, orientations and paths in parallel lists, and the
 * items built from them.
 */
public class ImageFolder {
    public int bucketId;
    public String name;
    public long coverImageId;
    /**
     * The three lists are parallel: index i in each describes the same image.
     */
    public List<Long> imageIds = new ArrayList<Long>();
    public List<Integer> orientations = new ArrayList<Integer>();
    public List<String> paths = new ArrayList<String>();
    /**
     * GalleryFragment takes get(0) as the cover, so a listed folder needs at least one image.
     */
    public List<ImageInfo> images = new ArrayList<ImageInfo>();
}
