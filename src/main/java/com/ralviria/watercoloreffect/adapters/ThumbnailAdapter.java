/*
 * Holds the given list itself rather than a copy, so changes to it show once the list view
 * redraws. getView inflates R.layout.item only when no cell is recycled, then fills its iv image
 * from thumbOf, which subclasses override for items that are not ids.
 */
package com.ralviria.watercoloreffect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralviria.watercoloreffect.R;

import java.util.List;

/**
 * A cell per item, showing the item's thumbnail drawable in the item layout. Items are drawable
 * ids unless a subclass says otherwise.
 */
public class ThumbnailAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final List<T> items;

    public ThumbnailAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Without an override, an item that is not an Integer throws ClassCastException here, and a
     * null item throws on unboxing.
     */
    protected int thumbOf(T item) {
        return (Integer) item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item, parent, false);
        ((ImageView) view.findViewById(R.id.iv)).setImageResource(thumbOf(getItem(position)));
        return view;
    }
}
