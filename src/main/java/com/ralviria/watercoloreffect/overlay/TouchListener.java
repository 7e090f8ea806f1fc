package com.ralviria.watercoloreffect.overlay;

public interface TouchListener {
    /**
     * Takes every overlay out of edit mode.
     */
    void clearEdits();
}
