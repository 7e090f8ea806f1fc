/*
 * Drives the editor's save flow and its back handling under Robolectric, using the EditorSupport
 * helpers. The save test runs in a fixed order. A save tap without storage permission only asks
 * for it. A second tap after the grant writes the picture, sends a media scan and opens
 * ImageSaveFinalActivity. That screen shows StechEffects.screenshot and shares the saved file, and
 * its home result is handed back so the editor finishes with RESULT_OK. The static fields
 * StechEffects.savedImagePath and screenshot carry the save from one activity to the other.
 */
package com.ralviria.watercoloreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ralviria.watercoloreffect.Utility.AppConstants;
import com.ralviria.watercoloreffect.Utility.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveAndBackTest extends EditorSupport {
    /**
     * True when the summed red, green and blue gaps of two colours stay under 30; alpha is
     * ignored. For example, gaps of 10, 10 and 9 give 29 and pass, while 10, 10 and 10 give 30 and
     * fail.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    @Test
    public void saveWritesThePictureAndTheFinalScreenSharesItOrGoesHome() throws Exception {
        StechEffects editor = open();
        EditorSupport.tap(editor.findViewById(R.id.ll_WaterEffect));
        EditorSupport.pick((HorizontalListView) editor.findViewById(R.id.overlay_ga), 5);
        ShadowActivity shadow = shadowOf(editor);
        EditorSupport.tap(editor.findViewById(R.id.setch_downbut));
        // Without WRITE_EXTERNAL_STORAGE granted, the save tap must ask for it with request code
        // 2.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity, so it is the first
        // intent taken from the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        // Nothing else was started, so the final screen does not open before permission is
        // granted.
        assertNull(shadow.getNextStartedActivity());

        // Granting here lets the second tap on the same button reach the actual save.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorSupport.tap(editor.findViewById(R.id.setch_downbut));
        Intent finalScreen = shadow.getNextStartedActivity();
        assertEquals(ImageSaveFinalActivity.class.getName(), finalScreen.getComponent().getClassName());
        View photo = editor.findViewById(R.id.mainfrm);
        // If the file cannot be decoded this is null, and the size checks below end the test with
        // an exception.
        Bitmap saved = BitmapFactory.decodeFile(StechEffects.savedImagePath);
        assertTrue(StechEffects.savedImagePath.contains("/" + AppConstants.FOLDER_NAME + "/"));
        // Index 0 needs the media scan to be the first broadcast the application sent.
        Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(StechEffects.savedImagePath, scan.getData().getPath());
        // The saved picture must be exactly the size of the mainfrm view on screen.
        assertEquals(photo.getWidth(), saved.getWidth());
        assertEquals(photo.getHeight(), saved.getHeight());
        Bitmap shown = EditorSupport.draw(photo);
        // Samples every 60 px from x = 20 (20, 80, 140 and so on) along the row at one third of
        // the height, and needs each saved pixel to be near the on-screen one.
        for (int x = 20; x < saved.getWidth(); x += 60) {
            assertTrue(near(shown.getPixel(x, saved.getHeight() / 3), saved.getPixel(x, saved.getHeight() / 3)));
        }

        ImageSaveFinalActivity done = Robolectric.buildActivity(ImageSaveFinalActivity.class, finalScreen).setup().get();
        // assertSame checks that the final screen displays the very Bitmap object the editor left
        // in StechEffects.screenshot.
        assertSame(StechEffects.screenshot, ((BitmapDrawable) ((ImageView) done.findViewById(R.id.saved_image)).getDrawable()).getBitmap());
        EditorSupport.tap(done.findViewById(R.id.share));
        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // Comparing File objects of the two paths requires the shared stream URI to point at
        // exactly the saved file.
        assertEquals(new File(StechEffects.savedImagePath), new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));

        // A cancelled result from the final screen must leave the editor open.
        shadow.receiveResult(finalScreen, Activity.RESULT_CANCELED, null);
        assertFalse(editor.isFinishing());
        EditorSupport.tap(done.findViewById(R.id.home));
        assertTrue(done.isFinishing());
        // Robolectric does not pass results between these separately built activities, so the
        // final screen's result code and intent are handed back by hand.
        shadow.receiveResult(finalScreen, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(editor.isFinishing());
        // In turn, the editor finishes with RESULT_OK and a ToHome extra set to true.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("ToHome", false));
    }

    @Test
    public void backClosesAnOpenPanelFirstThenTheEditor() throws Exception {
        StechEffects editor = open();
        // The magic brush entry opens the grid_magic panel, which the first back press must hide
        // without closing the editor.
        EditorSupport.tap(editor.findViewById(R.id.ll_magicbrush));
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.grid_magic).getVisibility());
        assertFalse(editor.isFinishing());
        // With no panel left open, the second back press finishes the activity.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        // A fresh editor, with no panel open, checks that the on-screen back button finishes it at
        // once.
        editor = open();
        EditorSupport.tap(editor.findViewById(R.id.back));
        assertTrue(editor.isFinishing());
    }
}
