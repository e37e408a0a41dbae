/*
 * Hosts a FilterImageFragment child under the tag MY_FRAGMENT and shows the current bitmap, or the
 * latest filtered one, in its own image view. Clicks are forwarded to myClickHandler. Apply and
 * cancel act in two stages: while filterChanged is set, they commit or revert the pending filter
 * and restore the title. Once no change is pending, apply reports the last filtered bitmap with a
 * copy of the child's settings, or cancels if no filtered bitmap exists. The child reports new
 * bitmaps and header visibility through listeners that this fragment installs in
 * setupFilterFragment, which onCreateView calls.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loldolls.onlinephotoeditor.camera.R;

import java.lang.reflect.Field;

public class FilterEffectFragment extends Fragment {

    Context context;
    Activity activity;
    FilterEffectFragment.ApplyListener applyListener;
    FilterImageFragment filterFragment;

    ImageView imageView;
    View headerView;
    private TextView titleText;
    /**
     * Set by updateBitmap, possibly before the view exists; onActivityCreated shows it once the
     * view is ready.
     */
    Bitmap currentBitmap;
    /**
     * The latest output reported by the child; stays null until the child produces a bitmap, and
     * that null is what turns apply into cancel.
     */
    Bitmap filteredBitmap;
    /**
     * True from a filter selection until the next apply or cancel commits or reverts it.
     */
    private boolean filterChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_effect, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.imageView1);
        headerView = rootView.findViewById(R.id.full_fragment_apply_filter_header);
        titleText = (TextView) rootView.findViewById(R.id.txt_fragment_effect_title);
        setupFilterFragment(true);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * If the incoming settings use the same filter id as the child's current settings, the child
     * only swaps the bitmap. Any other case, including null settings on either side, resets the
     * child to the new bitmap. Non-null settings are then applied. For example, incoming filter 3
     * with child filter 3 takes the setBitmap path.
     */
    public void updateBitmap(Bitmap bitmap, FilterSettings filterSettings) {
        this.currentBitmap = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (filterFragment != null) {
            if (filterSettings == null || filterFragment.settings == null) {
                filterFragment.resetBitmap(currentBitmap);
            } else if (filterSettings.getFilterId() == filterFragment.settings.filterId) {
                filterFragment.setBitmap(currentBitmap);
            } else {
                filterFragment.resetBitmap(currentBitmap);
            }
            if(filterSettings != null) {
                filterFragment.applySettings(filterSettings);
            }
        }
    }

    public void setApplyListener(FilterEffectFragment.ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * Runs only once. An existing child found by its tag is reused, so the flags are set only on a
     * new child, while both paths get the filter-select, bitmap and visibility listeners.
     */
    void setupFilterFragment(boolean showTitle) {
        if (filterFragment == null) {
            filterFragment = (FilterImageFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (filterFragment == null) {
                filterFragment = new FilterImageFragment();
                filterFragment.setBackEnabled(false);
                filterFragment.setTitleEnabled(showTitle);
                filterFragment.setArguments(getArguments());
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, filterFragment, "MY_FRAGMENT")
                        .commit();
            } else {
                filterFragment.setTitleEnabled(showTitle);
            }
            getChildFragmentManager().beginTransaction()
                    .show(filterFragment)
                    .commit();
            filterFragment.setFilterSelectListener(new FilterEffectFragment.FilterSelectListener() {
                @Override
                public void onFilterSelected(int position) {
                    filterChanged = true;
                    titleText.setText(filterFragment.getFilterName(position));
                }
            });
            filterFragment.setBitmapListener(new FilteredBitmapListener());
            filterFragment.setVisibilityListener(new HeaderVisibilityListener());
        }
    }

    /**
     * If the child consumed the back press, the header is shown again.
     */
    public boolean handleBack() {
        boolean handled = false;
        if (filterFragment != null && filterFragment.canHandleBack()) {
            handled = filterFragment.handleBack();
        }
        if (handled) {
            headerView.setVisibility(View.VISIBLE);
        }
        return handled;
    }

    /**
     * Clears the Fragment field mChildFragmentManager by reflection after the parent detach runs. If that
     * field is missing, the RuntimeException makes detach fail.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs imageView from onCreateView, which runs before this callback.
        imageView.setImageBitmap(currentBitmap);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    public void myClickHandler(View v) {
        if (v.getId() == R.id.button_apply_filter) {
            if (filterChanged) {
                titleText.setText(getString(R.string.fragment_effect_title));
                filterFragment.commitFilterChange();
                filterChanged = false;
            } else {
                if (filteredBitmap == null) {
                    filterFragment.hideFilterOptions();
                    applyListener.onCancel();
                } else {
                    // Copies the child's settings so the listener gets a snapshot that later
                    // changes in the child do not alter.
                    FilterSettings settings = new FilterSettings(filterFragment.settings);
                    filterFragment.hideFilterOptions();
                    applyListener.onApply(filteredBitmap, settings);
                }
            }
        } else if (v.getId() == R.id.button_lib_cancel) {
            if (filterChanged) {
                titleText.setText(getString(R.string.fragment_effect_title));
                filterFragment.revertFilterChange();
                filterChanged = false;
            } else {
                filterFragment.hideFilterOptions();
                applyListener.onCancel();
            }
        } else {
            // The header is looked up from the view again if it has not been set.
            if (headerView == null) {
                headerView = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }
            int id = v.getId();
            // These four controls end an adjustment, so the header becomes visible again before
            // the id is forwarded to the child.
            if (id == R.id.tilt_ok || id == R.id.tilt_cancel ||
                    id == R.id.button_auto_set_parameters || id == R.id.button_filter_reset) {
                headerView.setVisibility(View.VISIBLE);
            }
            filterFragment.myClickHandler(id);
        }
    }

    /**
     * Shows each new filtered bitmap and keeps it for the next apply.
     */
    class FilteredBitmapListener implements FilterImageFragment.BitmapListener {

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            filteredBitmap = bitmap;
        }

    }

    /**
     * Hides the header with INVISIBLE rather than GONE, so the layout keeps its space.
     */
    class HeaderVisibilityListener implements FilterEffectFragment.VisibilityListener {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface ApplyListener {
        void onCancel();

        void onApply(Bitmap bitmap, FilterSettings filterSettings);
    }

    public interface FilterSelectListener {
        void onFilterSelected(int filterNumber);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
