/*
 * Opens the magic brush list and draws one stroke with brush 0 along y = 40 and one with brush 5
 * along y = 190, in view coordinates. It checks that both strokes change the photo view and differ
 * from each other. It then taps the water effect tab and drags again, expecting the drawing to
 * stay identical.
 */
package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.ralviria.watercoloreffect.Utility.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicBrushTest extends EditorSupport {
    @Test
    public void strokesOfTwoBrushesStayAndTouchOffDrawsNothing() throws Exception {
        StechEffects editor = open();
        View photo = editor.findViewById(R.id.mainfrm);
        Bitmap before = EditorSupport.draw(photo);
        EditorSupport.tap(editor.findViewById(R.id.ll_magicbrush));
        HorizontalListView brushes = editor.findViewById(R.id.grid_magic);
        assertEquals(View.VISIBLE, brushes.getVisibility());
        assertEquals(8, brushes.getAdapter().getCount());

        EditorSupport.pick(brushes, 0);
        EditorSupport.drag(photo, 40, 40, 200, 40);
        EditorSupport.pick(brushes, 5);
        EditorSupport.drag(photo, 40, 190, 200, 190);
        Bitmap after = EditorSupport.draw(photo);
        assertNotEquals(before.getPixel(120, 40), after.getPixel(120, 40));
        assertNotEquals(before.getPixel(120, 190), after.getPixel(120, 190));
        // The two brushes are expected to leave different colours at the middles of their strokes.
        assertNotEquals(after.getPixel(120, 40), after.getPixel(120, 190));

        EditorSupport.tap(editor.findViewById(R.id.ll_WaterEffect));
        EditorSupport.drag(photo, 40, 120, 200, 120);
        // sameAs compares every pixel, so any stamp from the third drag would fail here.
        assertTrue(after.sameAs(EditorSupport.draw(photo)));
    }
}
