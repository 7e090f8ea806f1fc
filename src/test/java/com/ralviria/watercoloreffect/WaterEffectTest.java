/*
 * Checks the water effect strip. Opening it shows the linear11 panel with 19 effects, each pick
 * changes the shown picture, and back closes the panel without leaving the editor.
 */
package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.ralviria.watercoloreffect.Utility.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterEffectTest extends EditorSupport {
    /**
     * The copy freezes each result, so a later pick cannot change a picture already taken.
     */
    private static Bitmap pick(StechEffects editor, HorizontalListView effects, int position) {
        EditorSupport.pick(effects, position);
        return shown(editor).copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void eachEffectShowsItsOwnPicture() throws Exception {
        StechEffects editor = open();
        EditorSupport.tap(editor.findViewById(R.id.ll_WaterEffect));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.linear11).getVisibility());
        HorizontalListView effects = editor.findViewById(R.id.overlay_ga);
        assertEquals(19, effects.getAdapter().getCount());

        Bitmap first = pick(editor, effects, 0);
        Bitmap third = pick(editor, effects, 3);
        Bitmap last = pick(editor, effects, 18);
        // Effect 0 shows a picture equal to StechEffects.effectBitmapA, while effect 18 differs
        // from effectBitmapB; each pick differs from the one before it.
        assertTrue(first.sameAs(StechEffects.effectBitmapA));
        assertFalse(first.sameAs(third));
        assertFalse(third.sameAs(last));
        assertFalse(last.sameAs(StechEffects.effectBitmapB));

        // Back with the panel open hides it and brings back icon_layout instead of finishing the
        // editor.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.linear11).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.icon_layout).getVisibility());
        assertFalse(editor.isFinishing());
    }
}
