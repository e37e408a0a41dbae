package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker in the gallery: its drawable, or the file it comes from, and whether it is picked.
 */
public class StickerItem {

    int resourceId;
    /**
     * selectionCount 0 means the sticker is not picked.
     */
    int selectionCount = 0;
    boolean loaded = false;
    /**
     * When fromFile is true, filePath is the source and not resourceId.
     */
    boolean fromFile = false;
    String filePath;

    public StickerItem(int resourceId) {
        this.resourceId = resourceId;
    }
}
