/*
 * Runs the start screen and the editor on real files: a 2000x1500 JPEG, once with normal EXIF
 * orientation and once turned 90 degrees, and a text file that is no image.
 */
package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OpenPhotoTest extends EditorSupport {
    @Test
    public void pickedPhotoOpensFittedAndTurnedWithItsEffectsComputed() throws Exception {
        StechEffects editor = EditorSupport.open(EditorSupport.photo(folder.getRoot(), 2000, 1500, ExifInterface.ORIENTATION_NORMAL));
        assertFalse(editor.isFinishing());
        // The editor is expected to show the photo at 500x375, a quarter of each side, with both
        // effect bitmaps differing from it and from each other.
        assertEquals(500, shown(editor).getWidth());
        assertEquals(375, shown(editor).getHeight());
        assertFalse(StechEffects.effectBitmapA.sameAs(shown(editor)));
        assertFalse(StechEffects.effectBitmapB.sameAs(shown(editor)));
        assertFalse(StechEffects.effectBitmapA.sameAs(StechEffects.effectBitmapB));

        // The same pixels tagged ORIENTATION_ROTATE_90 are expected to show with the sides
        // swapped, 375x500.
        editor = EditorSupport.open(EditorSupport.photo(folder.getRoot(), 2000, 1500, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(375, shown(editor).getWidth());
        assertEquals(500, shown(editor).getHeight());
    }

    @Test
    public void fileThatIsNoImageIsRefused() throws Exception {
        File text = folder.newFile("notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        // The start screen copies the text file like any other pick. The editor is expected to
        // report it in a toast and finish.
        StechEffects editor = EditorSupport.open(text);
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
