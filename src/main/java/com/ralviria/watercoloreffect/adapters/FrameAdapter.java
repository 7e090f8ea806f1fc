/*
 * Shows each FrameItem by its thumbnail id; the border id stays on the item for whoever handles
 * the pick.
 */
package com.ralviria.watercoloreffect.adapters;

import android.content.Context;

import com.ralviria.watercoloreffect.frame.FrameItem;

import java.util.ArrayList;

public class FrameAdapter extends ThumbnailAdapter<FrameItem> {
    public FrameAdapter(Context context, ArrayList<FrameItem> frames) {
        super(context, frames);
    }

    @Override
    protected int thumbOf(FrameItem item) {
        return item.getThumbRes();
    }
}
