/*
 * Opens the editor through EditorSupport, shows the frame list and compares drawings of the photo
 * view: bare, after picking the first of its 20 frames, and after picking the last.
 */
package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.View;

import com.ralviria.watercoloreffect.Utility.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameTest extends EditorSupport {
    @Test
    public void chosenBorderLiesOverThePhotoWithThePhotoInside() throws Exception {
        StechEffects editor = open();
        View photo = editor.findViewById(R.id.mainfrm);
        Bitmap bare = EditorSupport.draw(photo);
        EditorSupport.tap(editor.findViewById(R.id.ll_frame));
        HorizontalListView frames = editor.findViewById(R.id.grid_frame);
        assertEquals(20, frames.getAdapter().getCount());

        EditorSupport.pick(frames, 0);
        Bitmap first = EditorSupport.draw(photo);
        EditorSupport.pick(frames, 19);
        Bitmap last = EditorSupport.draw(photo);
        // Three pixels in from the bottom-right corner, compared against (2, 2), checks that the
        // border reaches both opposite corners in one colour.
        int right = photo.getWidth() - 3, bottom = photo.getHeight() - 3;
        // The first frame changes the corner, the last frame colours it differently from the
        // first, and the centre stays as in the bare photo.
        assertNotEquals(bare.getPixel(2, 2), first.getPixel(2, 2));
        assertEquals(first.getPixel(2, 2), first.getPixel(right, bottom));
        assertNotEquals(first.getPixel(2, 2), last.getPixel(2, 2));
        assertEquals(last.getPixel(2, 2), last.getPixel(right, bottom));
        assertEquals(bare.getPixel(right / 2, bottom / 2), last.getPixel(right / 2, bottom / 2));
    }
}
