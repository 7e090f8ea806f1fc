package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the editor the way a user does (start screen, picker, editor) and drives it by touch.
 */
abstract class EditorSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The editor opened on an 800x600 photo.
     */
    StechEffects open() throws IOException {
        return open(photo(folder.getRoot(), 800, 600, ExifInterface.ORIENTATION_NORMAL));
    }

    /**
     * A JPEG of stripes and a disc, so that blurs and blends change it, with the given EXIF
     * orientation.
     */
    static File photo(File dir, int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int x = 0; x < width; x += width / 10) {
            paint.setColor(Color.HSVToColor(new float[]{x * 360f / width, 0.7f, 0.9f}));
            canvas.drawRect(x, 0, x + width / 10, height, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(width / 2f, height / 2f, height / 4f, paint);
        File file = new File(dir, "photo" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /**
     * Taps the start screen's button, answers the picker with the file and opens the editor
     * that the start screen asks for.
     */
    static StechEffects open(File picked) {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        start.findViewById(R.id.pick_photo).performClick();
        Intent pick = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = shadowOf(start).getNextStartedActivity();
        StechEffects editor = Robolectric.buildActivity(StechEffects.class, edit).setup().get();
        idle();
        return editor;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * A finger put down on the view at (x0, y0), moved in steps to (x1, y1) and lifted, sent
     * through the window as the screen sends it.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + x0 + (x1 - x0) * step / 10;
            float y = at[1] + y0 + (y1 - y0) * step / 10;
            MotionEvent event = MotionEvent.obtain(down, down + step * 20, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * How many pixels of the bitmap are exactly this colour.
     */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The picture that the editor's photo view shows now.
     */
    static Bitmap shown(StechEffects editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imag1)).getDrawable()).getBitmap();
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
