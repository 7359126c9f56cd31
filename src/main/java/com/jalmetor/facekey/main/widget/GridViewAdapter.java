/*
 * Adapts an array of GridViewItemBean into grid cells built from grid_view_item, each showing the
 * item's icon resource and its text. A view holder kept in the cell's tag lets recycled cells skip
 * the view lookups.
 */
package com.jalmetor.facekey.main.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.bean.GridViewItemBean;

public class GridViewAdapter extends ArrayAdapter<GridViewItemBean> {
    private LayoutInflater mInflater;

    public GridViewAdapter(Context context, GridViewItemBean[] data) {
        super(context, R.layout.grid_view_item, data);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its views are looked up once, then the holder is stored in
        // the tag. A recycled cell takes its holder back from the tag.
        if(convertView == null) {
            // The parent supplies layout params, but the cell is not attached to it, because the
            // grid adds it itself.
            convertView = mInflater.inflate(R.layout.grid_view_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.grid_view_icon);
            holder.text = convertView.findViewById(R.id.grid_view_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getIcon is treated as a drawable resource id.
        holder.icon.setImageResource(getItem(position).getIcon());
        holder.text.setText(getItem(position).getText());
        return convertView;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView text;
    }
}
