/*
 * Reads two static fields of StechEffects that must be set before this activity starts: screenshot
 * fills the image view, and savedImagePath is what Share sends. Home sets RESULT_OK with the
 * ToHome extra and finishes, so the activity that started this one for a result receives it.
 */
package com.ralviria.watercoloreffect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the picture that the editor has just saved. Share sends the saved JPEG; Home returns
 * "ToHome", so the editor closes back to the start screen.
 */
public class ImageSaveFinalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_save_final);
        ((ImageView) findViewById(R.id.saved_image)).setImageBitmap(StechEffects.screenshot);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // Uri.fromFile makes a file URI from the saved path, so the path must still point
                // at the written JPEG when Share is tapped.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(StechEffects.savedImagePath)));
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Only a caller that used startActivityForResult sees this extra.
                returnIntent.putExtra("ToHome", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
