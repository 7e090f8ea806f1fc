package com.ralviria.watercoloreffect.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The stickers of one set, by drawable id.
 */
public class StickerListAdapter extends ThumbnailAdapter<Integer> {
    public StickerListAdapter(Context context, ArrayList<Integer> stickerIds) {
        super(context, stickerIds);
    }
}
