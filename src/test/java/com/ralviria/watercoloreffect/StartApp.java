package com.ralviria.watercoloreffect;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not part of the test suite: starts the app in Robolectric, picks the photo named by
 * -Dphoto (default src/test/resources/sample.jpg) and writes the editor's screen to
 * target/editor-screen.png. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StechEffects editor = EditorSupport.open(new File(System.getProperty("photo", "src/test/resources/sample.jpg")));
        Bitmap screen = EditorSupport.draw(editor.getWindow().getDecorView());
        File png = new File("target/editor-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Editor screen written to " + png);
    }
}
