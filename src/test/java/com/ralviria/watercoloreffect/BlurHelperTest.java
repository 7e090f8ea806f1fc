/*
 * Checks BlurHelper with radius 2 on a 20x10 picture that is black for x below 10 and white from x
 * = 10.
 */
package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurHelperTest {

    @Test
    public void blurSpreadsAnEdgeAndSoftBlurStaysBetweenItAndTheSource() {
        Bitmap edge = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        for (int x = 10; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                edge.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = BlurHelper.blur(edge, 2);
        Bitmap soft = BlurHelper.softBlur(edge, 2);
        assertEquals(Color.BLACK, blurred.getPixel(2, 5));
        assertEquals(Color.WHITE, blurred.getPixel(17, 5));
        // The horizontal window at x = 9 covers x 7 to 11, two white pixels of five, so 255 * 2 /
        // 5 = 102. The vertical pass keeps this value because every row is the same.
        assertEquals(Color.rgb(102, 102, 102), blurred.getPixel(9, 5));
        // Halfway between source and blur: (0 + 102) / 2 = 51. At x = 10 the blur is 255 * 3 / 5 =
        // 153, and (255 + 153) / 2 = 204.
        assertEquals(Color.rgb(51, 51, 51), soft.getPixel(9, 5));
        assertEquals(Color.rgb(204, 204, 204), soft.getPixel(10, 5));
        // Neither call writes into the source bitmap.
        assertEquals(Color.BLACK, edge.getPixel(9, 5));
    }
}
