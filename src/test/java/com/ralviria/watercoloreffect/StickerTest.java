/*
 * Checks that stickers picked from the sticker dialog become overlay views in the fl_Sticker
 * container, and that touch can move, scale, select and remove them. openEditor sets the shared
 * editor and overlays fields and must run before addSticker. Selection is judged by blue pixels in
 * an overlay's own drawing. Placement is judged by comparing single pixels with a drawing made
 * before any sticker was added.
 */
package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ralviria.watercoloreffect.overlay.StickerOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerTest extends EditorSupport {
    private StechEffects editor;
    private ViewGroup overlays;

    /**
     * Opens the sticker dialog, switches to the set tab with the given id and picks a sticker; set
     * c3 holds 23 stickers, and the other sets used here hold 20. The dialog must close on the
     * pick. The new overlay is read as the last child, so stickers must be appended.
     */
    private StickerOverlayView addSticker(int set, int position) {
        EditorSupport.tap(editor.findViewById(R.id.ll_sticker));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditorSupport.tap(dialog.findViewById(set));
        GridView stickers = dialog.findViewById(R.id.grid_sticker);
        assertEquals(set == R.id.c3 ? 23 : 20, stickers.getAdapter().getCount());
        EditorSupport.pick(stickers, position);
        assertFalse(dialog.isShowing());
        return (StickerOverlayView) overlays.getChildAt(overlays.getChildCount() - 1);
    }

    private void openEditor() throws Exception {
        editor = open();
        overlays = editor.findViewById(R.id.fl_Sticker);
    }

    /**
     * Any pure blue pixel in the overlay's own drawing counts as its edit frame being shown, that
     * is, the overlay is selected.
     */
    private static boolean inEdit(View overlay) {
        return count(EditorSupport.draw(overlay), Color.BLUE) > 0;
    }

    @Test
    public void tappedStickerIsAddedSelected() throws Exception {
        openEditor();
        Bitmap before = EditorSupport.draw(overlays);
        StickerOverlayView sticker = addSticker(R.id.c2, 4);
        assertTrue(inEdit(sticker));
        int middle = EditorSupport.draw(overlays).getPixel(overlays.getWidth() / 2, overlays.getHeight() / 2);
        // The centre pixel changes, which shows that a new sticker is placed at the middle of the
        // container.
        assertNotEquals(before.getPixel(overlays.getWidth() / 2, overlays.getHeight() / 2), middle);
    }

    @Test
    public void overlaysMoveScaleSelectAndGo() throws Exception {
        openEditor();
        int cx = overlays.getWidth() / 2, cy = overlays.getHeight() / 2;
        Bitmap bare = EditorSupport.draw(overlays);
        StickerOverlayView first = addSticker(R.id.c3, 0);
        EditorSupport.drag(overlays, cx, cy, cx - 90, cy);
        // its scale handle, at the bottom-right corner of the 96 px sticker, pulled outwards
        EditorSupport.drag(overlays, cx - 90 + 48, cy + 48, cx - 90 + 60, cy + 60);
        Bitmap moved = EditorSupport.draw(overlays);
        // After the move, the centre shows the bare background again.
        assertEquals(bare.getPixel(cx, cy), moved.getPixel(cx, cy));
        // 142 px left of centre lies outside the unscaled sticker (90 + 48) but inside the scaled
        // one, so a change there proves the pull enlarged it.
        assertNotEquals(bare.getPixel(cx - 90 - 52, cy), moved.getPixel(cx - 90 - 52, cy));

        StickerOverlayView second = addSticker(R.id.c1, 0);
        // Adding a sticker deselects the one before it.
        assertFalse(inEdit(first));
        // A drag of zero length acts as a tap; cx - 120 lies on the moved first sticker only.
        EditorSupport.drag(overlays, cx - 120, cy, cx - 120, cy);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));
        // cx - 150, cy - 60 is the first sticker's top-left corner after it grew by 12 px (90 + 60
        // to the left, 60 up), and a tap there removes it from the container.
        EditorSupport.drag(overlays, cx - 150, cy - 60, cx - 150, cy - 60);
        assertEquals(-1, overlays.indexOfChild(first));

        EditorSupport.drag(overlays, cx, cy, cx, cy);
        assertTrue(inEdit(second));
        // A tap on empty space at (5, 5) clears the selection.
        EditorSupport.drag(overlays, 5, 5, 5, 5);
        assertFalse(inEdit(second));
        Bitmap left = EditorSupport.draw(overlays);
        // The first sticker's old place is bare again, while the second still covers the centre.
        assertEquals(bare.getPixel(cx - 120, cy), left.getPixel(cx - 120, cy));
        assertNotEquals(bare.getPixel(cx, cy), left.getPixel(cx, cy));
    }
}
