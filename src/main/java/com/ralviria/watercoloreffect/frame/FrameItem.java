package com.ralviria.watercoloreffect.frame;

/**
 * A frame: the thumbnail shown in the list and the border laid over the photo.
 */
public class FrameItem {
    private final int thumbRes;
    private final int frameRes;

    public FrameItem(int thumbRes, int frameRes) {
        this.thumbRes = thumbRes;
        this.frameRes = frameRes;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public int getFrameRes() {
        return frameRes;
    }
}
