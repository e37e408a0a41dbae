/*
 * Adapts an array of drawable resource ids into a RecyclerView list of filter thumbnails, with one
 * selected position highlighted. selectedIndex and selectedView are shared between bindItem, which
 * sets the background of rebound rows, and the click and selectItem paths, which change it
 * directly on visible rows. Every item view uses the adapter as its click handler. A click records
 * the new position, calls the selection listener and then the click listener, so both must be set
 * before the first click. When proBannerOn is set, positions strictly after proStartPosition show
 * a pro badge.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loldolls.onlinephotoeditor.camera.R;

@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Holds the thumbnail and pro-badge views found in the item layout.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView filterImage;
        public ImageView proImage;

        ClickListener clickListener;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.filter_image);
            proImage = (ImageView) itemView.findViewById(R.id.pro_imageview);
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * The pro badge is set for a pro item and cleared otherwise, so a recycled holder does not
         * keep it.
         */
        public void bind(int imageResource, boolean pro) {
            filterImage.setImageResource(imageResource);
            if (pro) {
                proImage.setImageResource(R.drawable.pro);
            } else {
                proImage.setImageDrawable(null);
            }
        }
    }

    public interface ClickListener {
        void onItemClick(int position);
    }

    public interface SelectionListener {
        void onItemSelected(int position);
    }

    public int[] filterIds;
    FilterAdapter.ClickListener clickListener;

    int normalBackground;
    int selectedBackground;

    RecyclerView recyclerView;
    FilterAdapter.SelectionListener selectionListener;

    View selectedView;
    private int selectedIndex;

    int proStartPosition;
    boolean proBannerOn;

    public FilterAdapter(int[] filterIds, FilterAdapter.ClickListener clickListener, int normalBackground,
                         int selectedBackground, int proStartPosition, boolean proBannerOn) {
        super();
        // Both fields are assigned again from the constructor arguments below.
        this.proStartPosition = 1000;
        this.proBannerOn = false;
        this.filterIds = filterIds;
        this.clickListener = clickListener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.proStartPosition = proStartPosition;
        this.proBannerOn = proBannerOn;
    }

    @Override
    public int getItemCount() {
        // The list has one row per entry in filterIds; a null array fails here.
        return filterIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder) holder, position);
    }

    /**
     * Stored for the position lookups in onClick and selectItem, which therefore need the adapter
     * to be attached first.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSelectionListener(FilterAdapter.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Example: with proStartPosition 5 and proBannerOn true, positions 6 and above get the badge
     * and position 5 does not. selectedIndex starts at 0, so the first row is highlighted until
     * something else is selected.
     */
    public void bindItem(FilterViewHolder holder, int position) {
        boolean showProBanner = false;
        if (proBannerOn && position > proStartPosition) {
            showProBanner = true;
        }
        holder.bind(filterIds[position], showProBanner);
        if (selectedIndex == position) {
            holder.itemView.setBackgroundResource(selectedBackground);
        } else {
            holder.itemView.setBackgroundResource(normalBackground);
        }
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater
                .from(parent.getContext());
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View v = inflater.inflate(R.layout.layout_library_viewitem, null);
        FilterViewHolder holder = new FilterViewHolder(v);
        holder.setClickListener(clickListener);
        // Item clicks go to this adapter's onClick, not to the holder, whose stored listener is
        // not called here.
        v.setOnClickListener(this);
        return holder;
    }

    /**
     * Calls selectionListener immediately, so the listener must be set before this is called.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        selectionListener.onItemSelected(this.selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Highlights the view shown for adapter position index, if it is on screen; bindItem gives it
     * the right background otherwise.
     */
    public void selectItem(int index) {
        if (selectedView != null) {
            selectedView.setBackgroundResource(normalBackground);
        }
        // This lookup needs an attached RecyclerView with a layout manager.
        selectedView = recyclerView.getLayoutManager().findViewByPosition(index);
        if (selectedView != null) {
            selectedView.setBackgroundResource(selectedBackground);
        }
        setSelectedIndex(index);
    }

    /**
     * The previous highlight is cleared through the holder at the old selectedIndex, so it is
     * found even if selectedView points at a view that has since been recycled.
     */
    @Override
    public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            RecyclerView.ViewHolder lastHolder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
            if (lastHolder != null && lastHolder.itemView != null) {
                lastHolder.itemView.setBackgroundResource(normalBackground);
            }
            if (selectedView != null) {
                selectedIndex = position;
                selectionListener.onItemSelected(selectedIndex);
                v.setBackgroundResource(selectedBackground);
                selectedView = v;
                clickListener.onItemClick(position);
            } else {
                selectedIndex = position;
                selectionListener.onItemSelected(selectedIndex);
                v.setBackgroundResource(selectedBackground);
                selectedView = v;
                clickListener.onItemClick(position);
            }
    }
}
