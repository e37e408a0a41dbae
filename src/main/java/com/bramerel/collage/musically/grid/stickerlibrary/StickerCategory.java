package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One entry of the sticker drawer: its name, icon and id.
 */
public class StickerCategory {

    public String name;
    public int iconResId;
    public int id;
    public boolean showNewBadge;
    boolean locked;

    /**
     * showNewBadge and locked start false; the constructor does not set them.
     */
    public StickerCategory(String name, int iconResId, int id) {
        this.name = name;
        this.iconResId = iconResId;
        this.id = id;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
