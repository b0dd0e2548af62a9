/*
 * Supplies spinner rows from two parallel arrays matched by position: the string items handed to
 * ArrayAdapter and an array of drawable ids. The closed view and the drop-down rows both come from
 * getCustomView. It reuses a recycled row when one is given and otherwise inflates rowLayout.
 */
package com.quasavan.heartup.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavan.heartup.R;

/**
 * Gender spinner adapter: each row, closed and dropped down, shows the gender's icon and word.
 * The items are the words, so the selected item's toString() is the word.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
    private int rowLayout;
    /**
     * Drawable resource ids indexed like the items. It must be at least as long as the items
     * array, or binding a later row throws.
     */
    private Integer[] images;

    public SpinnerAdapter(Context context, int rowLayout, String[] genders, Integer[] images) {
        super(context, rowLayout, genders);
        this.rowLayout = rowLayout;
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView skips an inflate. The row is still rebound below, since it may hold
        // another position's icon and word.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        ((ImageView) row.findViewById(R.id.gender_icon)).setImageResource(images[position]);
        ((TextView) row.findViewById(R.id.gender_name)).setText(getItem(position));
        return row;
    }
}
