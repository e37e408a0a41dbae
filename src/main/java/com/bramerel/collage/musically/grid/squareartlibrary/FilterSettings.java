package com.bramerel.collage.musically.grid.squareartlibrary;

/**
 * The filter in force: its position in the filter strip, 0 for none.
 */
public class FilterSettings {
    /**
     * 0 is Original; n > 0 is LightFilterHelper's filter n - 1.
     */
    int filterId;

    public FilterSettings(int filterId) {
        this.filterId = filterId;
    }

    public FilterSettings(FilterSettings settings) {
        this.filterId = settings.filterId;
    }

    public int getFilterId() {
        return filterId;
    }
}
