/*
 * Supplies the drawer's category rows, one per StickerCategory, each showing its name and icon
 * plus a new badge when showNewBadge is set; row views are reused through a holder kept in the
 * view tag.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loldolls.onlinephotoeditor.camera.R;

public class StickerNavAdapter extends BaseAdapter {

    Context context;
    StickerCategory[] items;

    public StickerNavAdapter(Context context, StickerCategory[] items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavItemHolder holder;
        if (convertView == null) {
            // Casts the context to Activity to get its inflater, so the adapter must be built with
            // an Activity context, as the gallery fragment does.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.layout_sticker_nav_list,
                    parent, false);
            holder = new NavItemHolder();
            holder.label = (TextView) convertView
                    .findViewById(R.id.nav_list_text);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.nav_list_image);
            holder.newBadge = (ImageView) convertView
                    .findViewById(R.id.nav_list_new_badge);
            convertView.setTag(holder);
        } else {
            holder = (NavItemHolder) convertView.getTag();
        }
        holder.label.setText(items[position].name);
        holder.icon.setImageResource(items[position].iconResId);
        if ("FiltersForSelfie".equals("FontStudioOverlay")) {
            // set the first item as black-filtered in Font Studio mode
            if (position == 0) {
                int layerColor = ContextCompat.getColor(context, R.color.black_30);
                holder.icon.setColorFilter(layerColor, PorterDuff.Mode.MULTIPLY);
            }
        }
        // Visibility is set either way because a reused row may still carry the badge of the
        // category it showed before.
        if (items[position].showNewBadge)
            holder.newBadge.setVisibility(View.VISIBLE);
        else
            holder.newBadge.setVisibility(View.INVISIBLE);
        return convertView;
    }

    static class NavItemHolder {
        ImageView icon;
        TextView label;
        ImageView newBadge;
    }

}
