/*
 * Reuses ThumbnailAdapter's cell and colours its background from selectedPosition.
 * setSelectedPosition only stores the value, so the list must redraw, for example after
 * notifyDataSetChanged, before the highlight moves.
 */
package com.ralviria.watercoloreffect.brush;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.ralviria.watercoloreffect.adapters.ThumbnailAdapter;

import java.util.ArrayList;

/**
 * The brush thumbnails; the selected brush has a highlighted background.
 */
public class MagicBrushAdapter extends ThumbnailAdapter<Integer> {
    /**
     * -1 matches no position, so no cell is highlighted until a brush is chosen.
     */
    private int selectedPosition = -1;

    public MagicBrushAdapter(Context context, ArrayList<Integer> brushIds) {
        super(context, brushIds);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The background is set both ways on every call, so a recycled cell that was highlighted
        // is cleared.
        view.setBackgroundColor(position == selectedPosition ? Color.YELLOW : Color.TRANSPARENT);
        return view;
    }
}
