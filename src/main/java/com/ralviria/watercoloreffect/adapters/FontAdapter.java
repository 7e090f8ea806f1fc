/*
 * Each item is an asset path handed to Typeface.createFromAsset. A cell is the recycled TextView
 * when one is given, otherwise a new one.
 */
package com.ralviria.watercoloreffect.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A cell per font in the assets, showing a sample word in that font.
 */
public class FontAdapter extends ThumbnailAdapter<String> {
    public FontAdapter(Context context, ArrayList<String> fontNames) {
        super(context, fontNames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cell is fully restyled on every call, so a recycled cell keeps none of its previous
        // font or settings.
        TextView sample = convertView != null ? (TextView) convertView : new TextView(context);
        sample.setText("Text");
        sample.setTextSize(20);
        sample.setTextColor(Color.WHITE);
        sample.setGravity(Gravity.CENTER);
        sample.setPadding(8, 16, 8, 16);
        // The font is loaded from the assets again on each call.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), getItem(position)));
        return sample;
    }
}
