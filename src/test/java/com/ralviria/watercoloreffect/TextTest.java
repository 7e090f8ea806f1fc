/*
 * Checks the text dialog. Empty text is refused with a toast, styled text becomes a
 * TextOverlayView in fl_Sticker, and only the newest overlay shows the blue selection frame.
 * addText types into the dialog's edittext and taps done, then returns the dialog so callers can
 * inspect it or keep using it.
 */
package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.ralviria.watercoloreffect.overlay.TextOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextTest extends EditorSupport {
    private static Dialog addText(StechEffects editor, String text) {
        EditorSupport.tap(editor.findViewById(R.id.ll_text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        EditorSupport.tap(dialog.findViewById(R.id.iv_done));
        return dialog;
    }

    @Test
    public void styledTextIsAddedAndTheNewestIsSelected() throws Exception {
        StechEffects editor = open();
        ViewGroup overlays = editor.findViewById(R.id.fl_Sticker);
        // Empty text is refused: the toast appears, the dialog stays open and the container keeps
        // only the child at index 0, which is there before any text is added.
        Dialog dialog = addText(editor, "");
        assertEquals("Please enter text First", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, overlays.getChildCount());

        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hello");
        EditorSupport.tap(dialog.findViewById(R.id.iv_fontstyle));
        GridView fonts = dialog.findViewById(R.id.gvfontlist);
        assertEquals(18, fonts.getAdapter().getCount());
        // Font 6 of the 18 listed and colour 0 are chosen; the red count below shows that colour 0
        // paints red text.
        EditorSupport.pick(fonts, 6);
        EditorSupport.tap(dialog.findViewById(R.id.iv_color));
        EditorSupport.pick(dialog.findViewById(R.id.gvcolorlist), 0);
        EditorSupport.tap(dialog.findViewById(R.id.iv_gravity));
        // The same open dialog is reused, and done now adds the overlay as child 1.
        EditorSupport.tap(dialog.findViewById(R.id.iv_done));
        assertFalse(dialog.isShowing());
        TextOverlayView hello = (TextOverlayView) overlays.getChildAt(1);
        assertTrue(count(EditorSupport.draw(editor.findViewById(R.id.mainfrm)), Color.RED) > 20);
        assertTrue(count(EditorSupport.draw(hello), Color.BLUE) > 0);

        addText(editor, "Two");
        TextOverlayView two = (TextOverlayView) overlays.getChildAt(2);
        // Adding the second text takes the selection away from the first.
        assertEquals(0, count(EditorSupport.draw(hello), Color.BLUE));
        assertTrue(count(EditorSupport.draw(two), Color.BLUE) > 0);
    }

    @Test
    public void textOfOnlySpacesAddsAnOverlayThatDrawsNothing() throws Exception {
        StechEffects editor = open();
        Bitmap before = EditorSupport.draw(editor.findViewById(R.id.mainfrm));
        addText(editor, "   ");
        // Text of three spaces passes the empty check and adds an overlay as the second child.
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.fl_Sticker)).getChildCount());

        // sameAs needs every pixel to be equal, so the new overlay draws neither visible text nor
        // its selection frame.
        assertTrue(before.sameAs(EditorSupport.draw(editor.findViewById(R.id.mainfrm))));
    }
}
