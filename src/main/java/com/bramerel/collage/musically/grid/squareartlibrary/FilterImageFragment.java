/*
 * Keeps three bitmaps for the filter panel: the photo as it was handed in, a base that holds the
 * last committed filter, and the newest FilterTask result that is not yet committed. A tap on the
 * strip starts a FilterTask on the photo or on the base. Its result becomes the uncommitted bitmap
 * and goes to the BitmapListener. The host then calls commitFilterChange to keep it or
 * revertFilterChange to drop it, and handleBack drops it too. The host sets the flags and
 * listeners ahead of time; the flags are read when the view is built, and the listeners on taps
 * and task results.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.loldolls.onlinephotoeditor.camera.R;

/**
 * The filter panel: a strip of the filters (Original, then LightFilterHelper's filters). Tapping
 * one filters a copy of the base bitmap in the background and hands the result on; tapping the
 * filter in force again opens its options (reset), which hide the host's header while shown.
 */
public class FilterImageFragment extends Fragment implements FilterAdapter.ClickListener {

    public interface BitmapListener {
        void onBitmapChanged(Bitmap bitmap);
    }

    /**
     * settings is the filter shown now and baseSettings the one last committed; revertFilterChange
     * copies the second back into the first.
     */
    FilterSettings settings = new FilterSettings(0);
    FilterSettings baseSettings = new FilterSettings(0);
    /**
     * originalBitmap stays the photo from setBitmap, baseBitmap carries committed filters, and
     * filteredBitmap is non-null only while a task result waits for commit or revert.
     */
    Bitmap originalBitmap;
    Bitmap baseBitmap;
    Bitmap filteredBitmap;

    LightFilterHelper filterHelper;
    FilterAdapter adapter;
    RecyclerView filterList;
    View optionsView;
    TextView optionsTitle;
    /**
     * Read only in onCreateView, so set them before the view is built; later changes do not reach
     * the back button or the title.
     */
    boolean backEnabled;
    boolean titleEnabled;

    BitmapListener bitmapListener;
    FilterEffectFragment.FilterSelectListener filterSelectListener;
    FilterEffectFragment.VisibilityListener visibilityListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_image, container, false);
        filterHelper = new LightFilterHelper(getActivity());
        optionsView = rootView.findViewById(R.id.filter_options);
        optionsTitle = (TextView) rootView.findViewById(R.id.filter_options_title);
        rootView.findViewById(R.id.button_filter_back).setVisibility(backEnabled ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the title's room in the layout when it is off.
        optionsTitle.setVisibility(titleEnabled ? View.VISIBLE : View.INVISIBLE);
        TypedArray thumbnailArray = getResources().obtainTypedArray(R.array.filter_thumbnails);
        int[] thumbnails = new int[thumbnailArray.length()];
        for (int i = 0; i < thumbnails.length; i++) {
            // An entry that is not a resource gives 0 here; the adapter gets one item per array
            // entry.
            thumbnails[i] = thumbnailArray.getResourceId(i, 0);
        }
        thumbnailArray.recycle();
        adapter = new FilterAdapter(thumbnails, this, R.color.filter_item_normal,
                R.color.filter_item_selected, thumbnails.length, false);
        adapter.setSelectionListener(new FilterAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int position) {
                filterList.scrollToPosition(position);
            }
        });
        filterList = (RecyclerView) rootView.findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(adapter);
        return rootView;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    public void setFilterSelectListener(FilterEffectFragment.FilterSelectListener filterSelectListener) {
        this.filterSelectListener = filterSelectListener;
    }

    public void setBitmapListener(BitmapListener bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    public void setVisibilityListener(FilterEffectFragment.VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public String getFilterName(int position) {
        // The position indexes filter_names directly, so that array must follow the strip's order,
        // with Original first.
        return getResources().getStringArray(R.array.filter_names)[position];
    }

    /** A new base with no filter in force. */
    public void resetBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
        settings = new FilterSettings(0);
        baseSettings = new FilterSettings(0);
        // The adapter exists only after onCreateView, so a reset before that changes only the
        // state and not the strip.
        if (adapter != null) {
            adapter.selectItem(0);
        }
    }

    /** A new base, keeping the filter in force. */
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        baseBitmap = bitmap;
        filteredBitmap = null;
    }

    public void applySettings(FilterSettings filterSettings) {
        settings = new FilterSettings(filterSettings);
        if (adapter != null) {
            adapter.selectItem(settings.filterId);
        }
        // Filters the committed base, not the original, so the filter is applied on top of
        // whatever the base already holds.
        new FilterTask(settings.filterId).execute(baseBitmap);
    }

    @Override
    public void onItemClick(int position) {
        // Only a second tap on the filter in force, and never on Original, opens the options
        // instead of filtering again.
        if (position != 0 && position == settings.filterId) {
            showFilterOptions();
            return;
        }
        settings = new FilterSettings(position);
        // Original shows the photo as it came, before any committed filter.
        new FilterTask(position).execute(position == 0 ? originalBitmap : baseBitmap);
        // filterSelectListener must be set before the first tap; it is told the position at once,
        // before the task's result arrives.
        filterSelectListener.onFilterSelected(position);
    }

    public void commitFilterChange() {
        // With no result yet, the base stays as it was, but the settings are still committed.
        if (filteredBitmap != null) {
            baseBitmap = filteredBitmap;
            filteredBitmap = null;
        }
        baseSettings = new FilterSettings(settings);
    }

    public void revertFilterChange() {
        filteredBitmap = null;
        settings = new FilterSettings(baseSettings);
        adapter.selectItem(settings.filterId);
        // Hands the base back so the host shows the committed image again.
        bitmapListener.onBitmapChanged(baseBitmap);
    }

    void showFilterOptions() {
        optionsTitle.setText(getFilterName(settings.filterId));
        optionsView.setVisibility(View.VISIBLE);
        visibilityListener.onVisibilityChanged(false);
    }

    public void hideFilterOptions() {
        if (optionsView.getVisibility() == View.VISIBLE) {
            optionsView.setVisibility(View.GONE);
            // Only a change from visible tells the listener, so a repeated hide sends no second
            // notice.
            visibilityListener.onVisibilityChanged(true);
        }
    }

    public boolean canHandleBack() {
        // Mirrors the two cases of handleBack, so true here means handleBack will consume the
        // press.
        return optionsView.getVisibility() == View.VISIBLE || filteredBitmap != null;
    }

    /** Back closes the options first, then leaves an uncommitted filter. */
    public boolean handleBack() {
        if (optionsView.getVisibility() == View.VISIBLE) {
            hideFilterOptions();
            return true;
        }
        if (filteredBitmap != null) {
            revertFilterChange();
            return true;
        }
        return false;
    }

    public void myClickHandler(int id) {
        if (id == R.id.button_filter_reset) {
            hideFilterOptions();
            adapter.selectItem(0);
            // Running item 0 as a tap shows the original photo with no filter, as an uncommitted
            // change the host can still commit or revert.
            onItemClick(0);
        } else if (id == R.id.button_filter_back) {
            hideFilterOptions();
        }
    }

    class FilterTask extends AsyncTask<Bitmap, Void, Bitmap> {
        final int position;

        FilterTask(int position) {
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // Works on a mutable ARGB_8888 copy, so the filter never alters the input bitmap.
            Bitmap bitmap = bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
            if (position > 0) {
                // Strip position 0 is Original, so the helper's filters start at 1: position 3
                // applies the helper's filter at index 2.
                filterHelper.applyFilterAt(bitmap, position - 1);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so the field and the listener are only touched there.
            filteredBitmap = bitmap;
            bitmapListener.onBitmapChanged(bitmap);
        }
    }
}
