package com.ralviria.watercoloreffect;

import android.graphics.Bitmap;

/**
 * Box blurs on the pixels of a bitmap. Each returns a new bitmap of the same size and leaves the
 * source as it is.
 */
public class BlurHelper {

    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = blurPass(blurPass(pixels, width, height, radius, true), width, height, radius, false);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * A gentler blur: the blurred picture mixed half and half with the source.
     */
    public static Bitmap softBlur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        blur(source, radius).getPixels(blurred, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int mixed = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                mixed |= ((((pixels[i] >>> shift) & 0xff) + ((blurred[i] >>> shift) & 0xff)) / 2) << shift;
            }
            pixels[i] = mixed;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each channel over 2 * radius + 1 pixels along one axis; pixels past an edge count
     * as the edge pixel.
     */
    private static int[] blurPass(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[pixels.length];
        int count = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sums = new int[4];
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? Math.min(width - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(height - 1, Math.max(0, y + k));
                    int color = pixels[sy * width + sx];
                    for (int c = 0; c < 4; c++) {
                        sums[c] += (color >>> (8 * c)) & 0xff;
                    }
                }
                int color = 0;
                for (int c = 0; c < 4; c++) {
                    color |= (sums[c] / count) << (8 * c);
                }
                out[y * width + x] = color;
            }
        }
        return out;
    }
}
