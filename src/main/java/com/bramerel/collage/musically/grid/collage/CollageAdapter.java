/*
 * Shows an array of drawable resource ids as RecyclerView cells and reports taps to an
 * ItemSelectListener. createCollageViewHolder inflates each cell and registers this adapter as its
 * click listener, and bindItem sets the image and paints the background from selectedPosition.
 * onClick needs the RecyclerView saved in onAttachedToRecyclerView to turn the tapped view into a
 * position. It then repaints the old selection with defaultColor, notifies the listener and, when
 * highlightSelection is set, records and paints the new one.
 */
package com.bramerel.collage.musically.grid.collage;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.adapter.BaseItemAdapter;

@SuppressLint("InflateParams")
public class CollageAdapter extends BaseItemAdapter implements
        View.OnClickListener {

    private static final String TAG =
            CollageAdapter.class.getSimpleName();

    RecyclerView recyclerView;
    
    /**
     * The int passed here depends on multiSelect: the cell's resource id from ids when it is true,
     * the adapter position otherwise.
     */
    public interface ItemSelectListener {
        void onItemSelected(int item);
    }
    
    public static class CollageViewHolder extends ViewHolder {

        private static final String TAG =
                CollageViewHolder.class.getSimpleName();

        private int imageResId;

        /**
         * When reDimImages is true the thumbnail switches to CENTER_CROP; createCollageViewHolder
         * passes the adapter's multiSelect flag as this value.
         */
        public CollageViewHolder(View itemView, boolean reDimImages) {
            super(itemView);
            
            thumbnail = (ImageView) itemView.findViewById(R.id.image_view_collage_icon);
            if(reDimImages)
            {
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        
        public ImageView thumbnail;

        public void setImage(int imageResId) {
            this.imageResId = imageResId;
            thumbnail.setImageResource(this.imageResId);
        }
        
       
    }

    View selectedView;
    /**
     * selectedPosition starts at 0 by Java default, so item 0 binds with selectedColor until a
     * click moves it or clearSelection sets NO_POSITION.
     */
    int selectedPosition;

    int defaultColor;
    int selectedColor;
    boolean multiSelect = false;
    boolean highlightSelection = true;

    /**
     * Adapter positions index straight into this array, and getItemCount reports its length.
     */
    public int[] ids;
    ItemSelectListener listener;

    public CollageAdapter(int[] items, ItemSelectListener listener, int defaultColor, int selectedColor,
            boolean multiSelect, boolean highlightSelection) {
        this.ids = items;
        this.listener = listener;
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;
        this.multiSelect = multiSelect;
        this.highlightSelection = highlightSelection;
    }

    @Override
    public int getItemCount()
    {
        return ids.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createCollageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        bindItem((CollageViewHolder) holder, position);
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    	this.recyclerView  = recyclerView;
    }

    public void bindItem(CollageViewHolder holder, int position)
    {
        holder.setImage(ids[position]);
        // Both branches set a colour because recycled holders keep their last background; a cell
        // that was highlighted and is rebound at another position is reset to defaultColor.
        if(selectedPosition == position) {
        	 holder.itemView.setBackgroundColor(selectedColor);
        } else {
        	holder.itemView.setBackgroundColor(defaultColor);
        }
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public CollageViewHolder createCollageViewHolder(final ViewGroup parent, final int viewType)
    {
        // Inflating with a null parent means the layout root's layout_ attributes from the parent
        // are not applied, which the InflateParams suppression on the class covers.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_view, null);
        CollageViewHolder holder = new CollageViewHolder(itemView, multiSelect);
        itemView.setOnClickListener(this);
        return holder;
    }
    
    @Override
    public void clearSelection() {
    	selectedView = null;
    	selectedPosition = RecyclerView.NO_POSITION;
    }
    
    @Override
    public void onClick(View view) {
        // Maps the tapped cell view back to its adapter position; this is why recyclerView must be
        // set by onAttachedToRecyclerView before any click.
        int pos = this.recyclerView.getChildAdapterPosition(view);
        
        //unselect the previous view
        ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if(holder != null) {
        	View childView = holder.itemView;
        	if(childView != null) {
        		childView.setBackgroundColor(defaultColor);
        	}
        }
        if(selectedView != null) {
        	
        }
        
        // Example: with ids {a, b, c} and a tap on the third cell, the listener gets c when
        // multiSelect is true and 2 otherwise.
        if(multiSelect) {
        	 listener.onItemSelected(ids[pos]);
        } else {
        	listener.onItemSelected(pos);
        }
        
        //select the target view
        if(highlightSelection) {
        	selectedPosition = pos;
        	view.setBackgroundColor(selectedColor);
        	selectedView = view;
        }
    }

}
