/*
 * Editor screen for one photo. It decodes the image at the path in the launching intent and builds
 * watercolour-style variants with GPUImage filters and blurs. The user can then layer brush
 * strokes, text, stickers and a frame over it and save the result. onCreate does the heavy bitmap
 * work once: it reads the EXIF rotation, decodes to about 500 px on the long side, and caches two
 * filtered bases in static fields, recycling intermediates as it goes. Each effect tap rebuilds
 * resultBitmap from those bases. Text and sticker overlays go into stickerContainer and are
 * tracked in stickerViews. Saving draws mainFrame to a JPEG and starts a follow-up screen whose
 * result can close this one.
 */
package com.ralviria.watercoloreffect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralviria.watercoloreffect.Utility.AppConstants;
import com.ralviria.watercoloreffect.Utility.HorizontalListView;
import com.ralviria.watercoloreffect.adapters.FontAdapter;
import com.ralviria.watercoloreffect.adapters.FrameAdapter;
import com.ralviria.watercoloreffect.adapters.StickerListAdapter;
import com.ralviria.watercoloreffect.brush.MagicBrushAdapter;
import com.ralviria.watercoloreffect.brush.MagicBrushView;
import com.ralviria.watercoloreffect.frame.FrameItem;
import com.ralviria.watercoloreffect.overlay.StickerOverlayView;
import com.ralviria.watercoloreffect.overlay.TextOverlayView;
import com.ralviria.watercoloreffect.overlay.TouchListener;
import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Implements the interstitial ad listener, so every ad created by loadInterstitialAd reports its
 * load, display, click and error callbacks to this activity.
 */
public class StechEffects extends Activity implements InterstitialAdListener {
    /**
     * File path from the "imagePath" intent extra. It is read three times: for the EXIF
     * orientation, for the bounds-only decode and for the real decode.
     */
    String imagePath;
    ImageView mainImage;
    ImageView backButton;
    ImageView downloadButton;
    FrameLayout mainFrame;
    /**
     * Rebuilt by loadFrameItems on each frame-menu tap. Each item pairs a thumbnail resource with
     * the full border resource that a click applies.
     */
    ArrayList<FrameItem> frameList;
    FrameAdapter frameAdapter;
    /**
     * Image view that shows the chosen border, stretched over the edited picture.
     */
    ImageView appliedFrame;
    HorizontalListView frameGrid;
    LinearLayout waterPanel;
    LinearLayout iconLayout;
    LinearLayout waterEffectLayout;
    LinearLayout frameMenuLayout;
    LinearLayout magicBrushLayout;
    HorizontalListView magicBrushList;
    MagicBrushAdapter magicBrushAdapter;
    FrameLayout magicBrushContainer;
    /**
     * Brush drawing view. Each brush selection replaces it with a new instance, so this field
     * holds the newest one added to magicBrushContainer.
     */
    MagicBrushView magicBrushView;
    /**
     * The last capture of mainFrame made by saveAndShare. Being static, it outlives this activity
     * instance and can be read without a reference to it.
     */
    public static Bitmap screenshot;
    /**
     * EXIF rotation of the source in degrees, one of 0, 90, 180 or 270, as returned by
     * readExifRotation. It is applied after scaling when the image is decoded.
     */
    public static float rotationDegrees = 0;
    /**
     * Snapshot of the brush container taken just before its brush view is replaced. It becomes the
     * flattened background that keeps earlier strokes visible.
     */
    public static Bitmap brushPreview;
    ImageView magicImageView;
    /**
     * Absolute path of the last JPEG name chosen by saveToGallery. It is set before the write is
     * attempted.
     */
    public static String savedImagePath;

    /**
     * While true, taps on the effect list and on the download button do nothing.
     */
    private boolean isBusy = false;
    private FrameLayout stickerContainer;
    private LinearLayout textMenuLayout;
    private LinearLayout stickerLayout;
    /**
     * Sticker resource ids for the tab shown in the sticker dialog. Each tab tap clears it and
     * refills it.
     */
    private ArrayList<Integer> stickerIds;
    /**
     * Text and sticker overlays in their stacking order, newest last. BringToFront reorders this
     * list; the remove callbacks take entries out of it.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    private ImageView keyboardIcon, fontStyleIcon, colorIcon, gravityIcon, doneIcon;
    private EditText textInput;
    /**
     * Colour applied to the text being typed. It is reset to white each time the text dialog
     * opens.
     */
    private int textColor;
    /**
     * Recycled by recycleImageList when the activity is destroyed.
     */
    Bitmap cachedBitmap;
    private LinearLayout fontListLayout, colorListLayout;
    private GridView fontGrid, colorGrid;
    /**
     * Text alignment cycle: 0 moves to right, 1 moves to left, 2 moves back to centre. The field
     * is not reset when a new text dialog opens, so the cycle continues from the last dialog's
     * state.
     */
    private int gravityState = 0;
    private InputMethodManager inputMethodManager;
    /**
     * The sticker overlay currently in edit mode. setActiveSticker and the sticker onSelect
     * callback switch it; clearEdits takes it out of edit mode.
     */
    private StickerOverlayView activeStickerView;
    /**
     * The text overlay currently in edit mode, handled the same way as activeStickerView.
     */
    private TextOverlayView activeTextView;
    private int selectedStickerRes;
    private StickerListAdapter stickerAdapter;
    /**
     * Typeface picked in the font grid. It is reset to Typeface.DEFAULT each time the text dialog
     * opens.
     */
    private Typeface selectedTypeface;
    /**
     * The most recently created interstitial ad. Each call to loadInterstitialAd replaces it with
     * a new one.
     */
    private InterstitialAd interstitialAd;

    Context context;
    HorizontalListView effectList;
    /**
     * Display size in pixels, read once in onCreate.
     */
    int screenHeight, screenWidth, previewSize = 100;
    /**
     * Length in pixels of the longer side of the decoded working image. onCreate sets it to 500
     * before computeTargetSize reads it.
     */
    float targetSize = 0;
    /**
     * Working size derived from targetSize and the file's aspect ratio. For example, a 4000x3000
     * file gives 500x375.
     */
    int targetWidth, targetHeight;

    //bitmaps
    Bitmap previewBitmap = null;
    /**
     * Shared bitmap cache for the whole editing pipeline. These are static, so they belong to the
     * class rather than one activity instance. Each is cleared and set to null in onDestroy or
     * right after its last use in onCreate.
     */
    static Bitmap blurBitmap = null, softBitmap = null, scaledBitmap = null, rotatedBitmap = null, overlayBitmap = null, resultBitmap, sourceBitmap = null, effectBitmapA = null, effectBitmapB = null;

    /**
     * Thumbnail ids for the brush list. A list position is also the selectedBrushIndex that picks
     * a brush family.
     */
    ArrayList<Integer> brushIds;
    /**
     * Index of the brush family last tapped. Only 0 to 7 are handled, matching the eight entries
     * loadBrushIds adds.
     */
    public static int selectedBrushIndex = 0;
    /**
     * Random non-negative seed drawn on each brush selection. Most branches append it to
     * brush_history.
     */
    private int brushSeed;
    /**
     * Brush stamp bitmaps for the selected family, decoded and rotated on each selection. brushTwo
     * stays unrotated; brushSmall is its rotated copy.
     */
    public static Bitmap brushOne, brushTwo, brushThree, brushFour, brushSmall;
    /**
     * Angle table in degrees with 15 entries. The calls in this class use indexes 0 to 12 only,
     * through randomInRange(0, 12).
     */
    public static Integer[] rotationAngles = {0, 30, 60, 90, 150, 180, 210, 240, 270, 300, 330, 360, 150, 180, 200};
    /**
     * Rotation matrix shared by every brush selection. postRotate adds to it and nothing here
     * resets it, so each selection's rotations stack on those of earlier selections.
     */
    public static Matrix transformMatrix = new Matrix();
    /**
     * Side length in pixels of each colour swatch in the text dialog's colour grid.
     */
    private static int thumbSize = 80;
    /**
     * Bitmap and canvas from the last captureView call. Each call replaces both.
     */
    private static Bitmap drawCache;
    private static Canvas drawCanvas;
    /**
     * Last random index into rotationAngles. Some steps also rotate by this index value itself,
     * used as degrees in the range 0 to 12.
     */
    public static int randomAngleIndex = 0;
    /**
     * Returns a value from min to max, both ends included: nextInt((max - min) + 1) gives
     * 0..max-min, and adding min shifts it. For (0, 12), nextInt(13) returns 0..12. A new Random
     * is created on every call.
     */
    public static int randomInRange(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }
    /*------------------------------------------fan code start ----------------------------------------------*/
    @Override
    public void onInterstitialDismissed(Ad ad) {


    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    /**
     * Shows the ad as soon as it finishes loading. Because loadInterstitialAd runs in onCreate and
     * on every water-effect tap, each of those can lead to an ad being shown.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }
    /*------------------------------------------fan code end ----------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or they would return null.
        setContentView(R.layout.activity_stech_effects);
        /*------------------------------------------fan code start ----------------------------------------------*/
        loadInterstitialAd();
        /*------------------------------------------fan code end ----------------------------------------------*/
        mainFrame = (FrameLayout) findViewById(R.id.mainfrm);
        mainImage = (ImageView) findViewById(R.id.imag1);
        // Everything in this try block after here fails as a whole. Any exception, such as an
        // unreadable file or a null decode result, ends up in the catch below, which shows the
        // toast and closes the screen.
        imagePath = getIntent().getStringExtra("imagePath");
        Display mDisplay = getWindowManager().getDefaultDisplay();
        screenHeight = mDisplay.getHeight();
        screenWidth = mDisplay.getWidth();
        // Must be set before computeTargetSize, which derives targetWidth and targetHeight from
        // it.
        targetSize = 500;
        try {
            // Read before decoding, because decodeScaledImage uses rotationDegrees in its matrix.
            rotationDegrees = readExifRotation(imagePath);
            // Fixes targetWidth and targetHeight from the file's bounds. decodeScaledImage needs
            // them for its sample size and scale.
            computeTargetSize();
            /*-------------------------------------------- bitmap & blur code start ---------------------------------------------------------*/
            sourceBitmap = decodeScaledImage();
            // Mutable copy, so the first image shown as the result is the untouched source and
            // later effects can replace it without touching sourceBitmap.
            resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            // Filter B output. It is the input for filter C and for both filter A calls below, so
            // it is kept until both effect bases exist.
            scaledBitmap = applyGpuFilterB(sourceBitmap);
            // Filter C output. It feeds both blurs.
            previewBitmap = applyGpuFilterC(scaledBitmap);
            // Two blurs of the same preview: a standard blur with 5 and a soft blur with 12. Both
            // must be made before previewBitmap is recycled just below.
            blurBitmap = BlurHelper.blur(previewBitmap, 5);
            softBitmap = BlurHelper.softBlur(previewBitmap, 12);
            // The preview is no longer needed once both blurs exist. Recycling it frees its pixel
            // memory before the next filter runs.
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
                System.gc();
            }
            // overlayBitmap holds a copy of the standard blur while filter A makes effectBitmapA.
            // The two filter A calls pass the same scaledBitmap and differ only in what
            // overlayBitmap holds at that moment.
            overlayBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
            // First effect base. Effect position 0 copies it for display.
            effectBitmapA = applyGpuFilterA(scaledBitmap);
            // The blur copy is dropped before the soft copy takes its place, so only one overlay
            // is alive at a time.
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
                System.gc();
            }
            // Now the soft blur copy sits in overlayBitmap while filter A makes effectBitmapB.
            // This copy stays in overlayBitmap until the first effect tap at position 1 or higher
            // recycles it.
            overlayBitmap = softBitmap.copy(softBitmap.getConfig(), true);
            // Second effect base. Positions 1 to 18 all run filter D on this bitmap, so it must
            // live until onDestroy.
            effectBitmapB = applyGpuFilterA(scaledBitmap);
            // Only after both filter A calls can scaledBitmap go. Recycling it earlier would leave
            // the second call with a recycled input.
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
                scaledBitmap = null;
                System.gc();
            }
            // The blur and soft originals are no longer referenced once their copies have been
            // used.
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
                System.gc();
            }
            if (softBitmap != null && !softBitmap.isRecycled()) {
                softBitmap.recycle();
                softBitmap = null;
                System.gc();
            }
            // Until an effect is tapped, the screen shows the decoded and rotated source.
            mainImage.setImageBitmap(sourceBitmap);
            /*----------------------------------------- bitmap & blur code end----------------------------------------------------------*/

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Effect strip with one thumbnail per entry in effectIcons, 19 in all. A tapped
            // position maps directly to the branches below.
            effectList = (HorizontalListView) findViewById(R.id.overlay_ga);
            effectList.setAdapter(new EffectAdapter(this));
            effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position,
                                        long id) {
                    // Each tap recomputes resultBitmap from the cached bases; nothing carries over
                    // from the previously chosen effect.
                    if (!isBusy) {
                        // Position 0 shows a mutable copy of effectBitmapA, keeping effectBitmapA
                        // itself intact for later taps.
                        if (position == 0) {
                            resultBitmap = effectBitmapA.copy(effectBitmapA.getConfig(), true);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        // Positions 1 to 18 share one pattern. The displayed result and the
                        // current overlay are recycled first, the numbered overlay drawable is
                        // decoded into the static overlayBitmap, and then filter D runs on
                        // effectBitmapB. The overlay must be assigned before filter D runs, since
                        // that assignment is the only thing that differs between these positions.
                        if (position == 1) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay1);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 2) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay2);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 3) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay3);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 4) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay4);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 5) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay5);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }
                        if (position == 6) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay6);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 7) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay7);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 8) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay8);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 9) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay9);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 10) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay10);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 11) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay11);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }
                        if (position == 12) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay12);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 13) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay13);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 14) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay14);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 15) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay15);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }
                        if (position == 16) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay16);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }

                        if (position == 17) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay17);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }


                        // Position 18 is the last, matching low18, the 19th and final entry in
                        // effectIcons.
                        if (position == 18) {
                            recycleResult();
                            recycleOldOverlay();
                            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.overlay18);
                            resultBitmap = applyGpuFilterD(effectBitmapB);
                            mainImage.setImageBitmap(resultBitmap);
                        }
                    }
                }
            });

            // Starts with touch off. Only the magic-brush menu turns it on.
            magicBrushView = new MagicBrushView(this);
            magicBrushView.setIs_touch("false");
            // Tapping the empty sticker area takes any text or sticker overlay out of edit mode.
            stickerContainer = (FrameLayout) findViewById(R.id.fl_Sticker);
            stickerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touchListener.clearEdits();
                }
            });

            backButton = (ImageView) findViewById(R.id.back);
            // Unlike the system back key, which first closes an open panel, this button closes the
            // screen at once.
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Bottom icon row. onBackPressed makes it visible again when it closes a panel.
            iconLayout = (LinearLayout) findViewById(R.id.icon_layout);
            downloadButton = (ImageView) findViewById(R.id.setch_downbut);
            // Saving first turns off brush touch and clears overlay edit mode, so neither shows up
            // in the capture made by saveAndShare.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isBusy) {
                        magicBrushView.setIs_touch("false");
                        touchListener.clearEdits();
                        // From Android 6.0, storage write access is a runtime permission. If it is
                        // already granted, the save runs straight away.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                saveAndShare();
                            } else {
                                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    // Asks for the permission with request code 2. This tap does
                                    // not save anything; the user has to tap download again once
                                    // access is granted.
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                }
                            }
                        } else {
                            // Below Android 6.0 the permission is granted at install time, so the
                            // save runs directly.
                            saveAndShare();

                        }

                    }
                }
            });
            magicBrushList = (HorizontalListView) findViewById(R.id.grid_magic);
            frameGrid = (HorizontalListView) findViewById(R.id.grid_frame);
            waterPanel = (LinearLayout) findViewById(R.id.linear11);
            waterEffectLayout = (LinearLayout) findViewById(R.id.ll_WaterEffect);
            // The three panels (water effects, brush list and frame grid) share the space above
            // the icon row. Each menu tap shows its own panel and hides the other two.
            waterEffectLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Creates and loads a fresh interstitial. onAdLoaded shows it when ready.
                    loadInterstitialAd();
                    magicBrushView.setIs_touch("false");
                    touchListener.clearEdits();
                    // Shows the effect strip and hides the brush list and frame grid.
                    waterPanel.setVisibility(View.VISIBLE);
                    magicBrushList.setVisibility(View.GONE);
                    frameGrid.setVisibility(View.GONE);

                }
            });

            magicBrushLayout = (LinearLayout) findViewById(R.id.ll_magicbrush);
            // The only menu that turns brush touch on. Every other menu and the download button
            // turn it off.
            magicBrushLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    magicBrushView.setIs_touch("true");
                    touchListener.clearEdits();
                    magicBrushList.setVisibility(View.VISIBLE);
                    waterPanel.setVisibility(View.GONE);
                    frameGrid.setVisibility(View.GONE);

                }
            });


            // Text mode hides all three panels and opens the full-screen text dialog.
            textMenuLayout = (LinearLayout) findViewById(R.id.ll_text);
            textMenuLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    magicBrushView.setIs_touch("false");
                    touchListener.clearEdits();
                    magicBrushList.setVisibility(View.GONE);
                    waterPanel.setVisibility(View.GONE);
                    frameGrid.setVisibility(View.GONE);
                    showTextDialog();
                }
            });

            // Sticker mode hides all three panels and opens the sticker picker dialog.
            stickerLayout = (LinearLayout) findViewById(R.id.ll_sticker);
            stickerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    magicBrushView.setIs_touch("false");
                    touchListener.clearEdits();
                    magicBrushList.setVisibility(View.GONE);
                    waterPanel.setVisibility(View.GONE);
                    frameGrid.setVisibility(View.GONE);
                    showStickerDialog();
                }
            });

            appliedFrame = (ImageView) findViewById(R.id.apply_frame);
            frameMenuLayout = (LinearLayout) findViewById(R.id.ll_frame);
            // Each tap rebuilds the frame list and its adapter before showing the grid.
            frameMenuLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    magicBrushView.setIs_touch("false");
                    touchListener.clearEdits();
                    setupFrameOptions();
                    frameGrid.setVisibility(View.VISIBLE);
                    magicBrushList.setVisibility(View.GONE);
                    waterPanel.setVisibility(View.GONE);
                }
            });


            // Needs magicBrushList, which is found above. It builds the brush list adapter and its
            // click handling.
            setupMagicBrushTools();
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            parms.width = (mDisplay.getWidth() / 10);
            parms.height = (mDisplay.getWidth() / 10);

        } catch (Exception e) {

            // Reached for any exception in the setup above, including a failed decode or filter
            // step. The screen then closes.
            Toast.makeText(getApplicationContext(), "unsupported image file",
                    Toast.LENGTH_SHORT).show();
            finish();

        }
    }


    /**
     * Runs filter A from FilterAssets on the input through a new GPUImage instance and returns the
     * filtered bitmap. The input is left unchanged, so onCreate can pass scaledBitmap to it twice.
     */
    private Bitmap applyGpuFilterA(Bitmap sourceBitmap) {
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setFilter(FilterAssets.getFilterA(context));
        gpuImage.setImage(sourceBitmap);
        return gpuImage.getBitmapWithFilterApplied(sourceBitmap);
    }


    /**
     * Same steps as applyGpuFilterA, using filter B.
     */
    private Bitmap applyGpuFilterB(Bitmap sourceBitmap) {
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setFilter(FilterAssets.getFilterB(context));
        gpuImage.setImage(sourceBitmap);
        return gpuImage.getBitmapWithFilterApplied(sourceBitmap);
    }

    /**
     * Same steps as applyGpuFilterA, using filter C.
     */
    private Bitmap applyGpuFilterC(Bitmap sourceBitmap) {
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setFilter(FilterAssets.getFilterC(context));
        gpuImage.setImage(sourceBitmap);
        return gpuImage.getBitmapWithFilterApplied(sourceBitmap);
    }

    /**
     * Same steps as applyGpuFilterA, using filter D. Effect taps call it after setting
     * overlayBitmap.
     */
    private Bitmap applyGpuFilterD(Bitmap sourceBitmap) {
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setFilter(FilterAssets.getFilterD(context));
        gpuImage.setImage(sourceBitmap);
        return gpuImage.getBitmapWithFilterApplied(sourceBitmap);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Normal, missing and mirrored
     * orientations all give 0. An unreadable path makes the ExifInterface constructor throw
     * IOException, which onCreate catches.
     */
    protected int readExifRotation(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        int rotation = 0;
        // ORIENTATION_NORMAL is the default when the tag is absent, so a file without EXIF data
        // falls through to 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
        }
        return rotation;
    }

    /**
     * Reads only the file's bounds and fits the longer side to targetSize, keeping the aspect
     * ratio. For example, 4000x3000 gives ratio 1.33 and 500x375; 3000x4000 gives 0.75 and
     * 375x500. A square image takes the else branch and gives 500x500. The bounds are the stored
     * ones, before EXIF rotation.
     */
    private void computeTargetSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float ratio = (float) options.outWidth / (float) options.outHeight;
        // Landscape: the width takes the full target. Portrait and square take the else branch,
        // where the height does.
        if (ratio > 1) {
            targetWidth = (int) targetSize;
            targetHeight = (int) (targetSize / ratio);
        } else {
            targetWidth = (int) (targetSize * ratio);
            targetHeight = (int) targetSize;
        }
    }

    /**
     * Decodes imagePath at a reduced size, then scales and rotates it to targetWidth x
     * targetHeight. It returns null on an IOException. The result is also kept in the static
     * rotatedBitmap, so that field and onCreate's sourceBitmap refer to the same bitmap.
     */
    private Bitmap decodeScaledImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds. The stream is closed and a new one is opened
            // for the real decode.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(boundsStream, null,
                    options);
            boundsStream.close();
            int currWidth = options.outWidth;
            int currHeight = options.outHeight;
            int dstWidth = targetWidth;
            int dstHeight = targetHeight;
            int inSampleSize = 1;
            // Halves the size while the halved width still exceeds the target. For a width of 4000
            // and a target of 500: 4000 becomes 2000 (sample 2), then 1000 (sample 4), and stops
            // because 500 is not greater than 500. Only the width drives the loop.
            while (currWidth / 2 > dstWidth) {
                currWidth /= 2;
                currHeight /= 2;
                inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // The decoder subsamples by this power of two, so a 4000x3000 file decodes to about
            // 1000x750.
            options.inSampleSize = inSampleSize;
            // inScaled false stops density scaling, so the decoded size depends only on
            // inSampleSize.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream imageStream = new FileInputStream(imagePath);
            Bitmap bm = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            Matrix m = new Matrix();
            // Scales the subsampled size to the target exactly. In the example, 500/1000 and
            // 375/750 are both 0.5, giving 500x375.
            m.postScale((float) dstWidth / (float) currWidth, (float) dstHeight
                    / (float) currHeight);
            // Rotation is applied after scaling. For 90 or 270 degrees the output dimensions are
            // therefore swapped: 500x375 becomes 375x500.
            m.postRotate(rotationDegrees);

            // createBitmap with a matrix builds a new bitmap sized to the transformed bounds. The
            // final true asks for filtered, smoother scaling.
            rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), m, true);
            return rotatedBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Recycles every bitmap in the shared cache. The fields are static, so each helper also sets
     * its field to null to stop a later instance seeing a recycled bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleImageList();
        recycleScaled();
        recyclePreview();
        recycleOldBlur();
        recycleSoft();
        recycleEffectA();
        recycleEffectB();
        recycleSource();
        recycleOldOverlay();
        recycleResult();


    }

    /**
     * Each recycle helper checks for null and for an already recycled bitmap, then sets the field
     * to null. Calling one twice therefore does nothing the second time.
     */
    private void recycleImageList() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
            System.gc();
        }

    }

    /**
     * recycleScaled: frees scaledBitmap if it is still alive. onCreate normally recycles it
     * already.
     */
    private void recycleScaled() {

        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
            System.gc();
        }

    }

    /**
     * recycleResult: frees the displayed result. Effect taps call it before computing a new one.
     */
    private void recycleResult() {

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
            System.gc();
        }

    }

    /**
     * recycleOldOverlay: frees the current overlay texture. Effect taps call it before decoding
     * the next one.
     */
    private void recycleOldOverlay() {
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
            System.gc();
        }

    }

    /**
     * recycleSource: frees the decoded source shown at start. Only onDestroy calls it.
     */
    private void recycleSource() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
            System.gc();
        }

    }

    /**
     * recycleEffectA: frees the base that position 0 copies.
     */
    private void recycleEffectA() {
        if (effectBitmapA != null && !effectBitmapA.isRecycled()) {
            effectBitmapA.recycle();
            effectBitmapA = null;
            System.gc();
        }

    }

    /**
     * recycleEffectB: frees the base that positions 1 to 18 filter.
     */
    private void recycleEffectB() {
        if (effectBitmapB != null && !effectBitmapB.isRecycled()) {
            effectBitmapB.recycle();
            effectBitmapB = null;
            System.gc();
        }

    }

    /**
     * recycleOldBlur: frees the standard blur if onCreate did not get to recycle it.
     */
    private void recycleOldBlur() {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
            System.gc();
        }

    }

    /**
     * recyclePreview: frees the filter C preview if onCreate did not get to recycle it.
     */
    private void recyclePreview() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
            System.gc();
        }

    }

    /**
     * recycleSoft: frees the soft blur if onCreate did not get to recycle it.
     */
    private void recycleSoft() {

        if (softBitmap != null && !softBitmap.isRecycled()) {
            softBitmap.recycle();
            softBitmap = null;
            System.gc();
        }

    }

    /**
     * Sets up the brush list. Each selection flattens what has been painted so far into
     * magicImageView, replaces the drawing view with a fresh one, and loads four stamp bitmaps for
     * the chosen family at randomized rotations.
     */
    private void setupMagicBrushTools() {


        // Tapping the brush container clears overlay edit mode, in the same way as the sticker
        // container.
        magicBrushContainer = (FrameLayout) findViewById(R.id.fl_Magic_Brush_Container);
        magicBrushContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchListener.clearEdits();
            }
        });
        // Holds the flattened snapshot of earlier strokes beneath the live brush view.
        magicImageView = (ImageView) findViewById(R.id.magic_image);
        // brushIds must be filled before the adapter is built from it.
        loadBrushIds();
        magicBrushAdapter = new MagicBrushAdapter(StechEffects.this, brushIds);
        magicBrushList.setAdapter(magicBrushAdapter);


        // Every branch below follows one shape: take a snapshot, swap the view, decode, scale,
        // rotate, then add the view. The branches differ in the drawables they decode and in a few
        // rotation steps.
        magicBrushList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
                magicBrushContainer.invalidate();
                // Highlights the tapped thumbnail, then redraws the list so the highlight shows.
                magicBrushAdapter.setSelectedPosition(pos);
                magicBrushAdapter.notifyDataSetChanged();
                selectedBrushIndex = pos;

                // Resets the shared offsets in MagicBrushView, so the new view starts from zero
                // offsets.
                MagicBrushView.offsetX = 0;
                MagicBrushView.offsetY = 0;
                // Random number for brush
                Random rand = new Random();
                // Negative seeds are negated below. For example, -7 becomes -7 - (-14) = 7.
                brushSeed = rand.nextInt();
                if (brushSeed < 0) {
                    brushSeed = brushSeed - (brushSeed * 2);
                }

                // Family 0. The snapshot is taken while the old view is still attached, so its
                // strokes end up in brushPreview before the view is removed.
                if (selectedBrushIndex == 0) {

                    MagicBrushView.offsetY = 0;
                    brush_history.add(brushSeed);
                    // Draws the whole container, including the current strokes and the earlier
                    // snapshot, into one bitmap that becomes the new background.
                    brushPreview = viewToBitmap(magicBrushContainer);
                    magicImageView.setImageBitmap(brushPreview);
                    magicBrushContainer.invalidate();
                    // The old drawing view leaves the container. Only the latest view receives
                    // touches.
                    magicBrushContainer.removeView(magicBrushView);
                    // Rotates the shared matrix by the previous random index value, used as
                    // degrees from 0 to 12, before brushOne is transformed.
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushView = new MagicBrushView(StechEffects.this);

                    // Four stamp images for this family. The small one is decoded as brushTwo and
                    // later rotated into brushSmall.
                    brushOne = BitmapFactory.decodeResource(getResources(), R.drawable.h2);
                    brushTwo = BitmapFactory.decodeResource(getResources(), R.drawable.h1);
                    brushThree = BitmapFactory.decodeResource(getResources(), R.drawable.h3);
                    brushFour = BitmapFactory.decodeResource(getResources(), R.drawable.h4);

                    // Fixed stamp sizes in pixels: 70, 45, 60 and 40. Rotating by an angle that is
                    // not a multiple of 90 makes the later bitmaps larger than these, to fit the
                    // turned bounds.
                    brushOne = Bitmap.createScaledBitmap(brushOne, 70, 70, true);
                    brushTwo = Bitmap.createScaledBitmap(brushTwo, 45, 45, true);
                    brushThree = Bitmap.createScaledBitmap(brushThree, 60, 60, true);
                    brushFour = Bitmap.createScaledBitmap(brushFour, 40, 40, true);

                    // brushOne gets the matrix as it stands now, before the new random angles are
                    // added.
                    brushOne = Bitmap.createBitmap(brushOne, 0, 0, brushOne.getWidth(), brushOne.getHeight(), transformMatrix, true);
                    // Draws an index from 0 to 12. The matrix then gains a half turn plus that
                    // table angle; for index 2 that is 180 + 60.
                    randomAngleIndex = randomInRange(0, 12);
                    int angle = rotationAngles[randomAngleIndex];
                    transformMatrix.postRotate(180);
                    transformMatrix.postRotate(angle);


                    // brushSmall and brushThree share the matrix after the half turn and the table
                    // angle, so their rotations match.
                    brushSmall = Bitmap.createBitmap(brushTwo, 0, 0, brushTwo.getWidth(), brushTwo.getHeight(), transformMatrix, true);
                    brushThree = Bitmap.createBitmap(brushThree, 0, 0, brushThree.getWidth(), brushThree.getHeight(), transformMatrix, true);

                    // A second independent table angle is added only before brushFour, so
                    // brushFour differs from the others.
                    int angle1 = rotationAngles[randomInRange(0, 12)];
                    transformMatrix.postRotate(angle1);

                    brushFour = Bitmap.createBitmap(brushFour, 0, 0, brushFour.getWidth(), brushFour.getHeight(), transformMatrix, true);
                    // The matrix also takes the new index value, as degrees, and keeps all of this
                    // for the next selection.
                    transformMatrix.postRotate(randomAngleIndex);
                    // The fresh view is added last, so it draws above magicImageView and the
                    // snapshot.
                    magicBrushContainer.addView(magicBrushView);
                } else if (selectedBrushIndex == 1) {

                    // Family 1: the same steps as family 0, with the c1 to c4 drawables.
                    MagicBrushView.offsetY = 0;
                    brush_history.add(brushSeed);
                    brushPreview = viewToBitmap(magicBrushContainer);
                    magicImageView.setImageBitmap(brushPreview);
                    magicBrushContainer.invalidate();
                    magicBrushContainer.removeView(magicBrushView);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushView = new MagicBrushView(StechEffects.this);

                    brushOne = BitmapFactory.decodeResource(getResources(), R.drawable.c1);
                    brushTwo = BitmapFactory.decodeResource(getResources(), R.drawable.c2);
                    brushThree = BitmapFactory.decodeResource(getResources(), R.drawable.c3);
                    brushFour = BitmapFactory.decodeResource(getResources(), R.drawable.c4);

                    brushOne = Bitmap.createScaledBitmap(brushOne, 70, 70, true);
                    brushTwo = Bitmap.createScaledBitmap(brushTwo, 45, 45, true);
                    brushThree = Bitmap.createScaledBitmap(brushThree, 60, 60, true);
                    brushFour = Bitmap.createScaledBitmap(brushFour, 40, 40, true);

                    brushOne = Bitmap.createBitmap(brushOne, 0, 0, brushOne.getWidth(), brushOne.getHeight(), transformMatrix, true);
                    randomAngleIndex = randomInRange(0, 12);
                    int angle = rotationAngles[randomAngleIndex];
                    transformMatrix.postRotate(180);
                    transformMatrix.postRotate(angle);


                    brushSmall = Bitmap.createBitmap(brushTwo, 0, 0, brushTwo.getWidth(), brushTwo.getHeight(), transformMatrix, true);
                    brushThree = Bitmap.createBitmap(brushThree, 0, 0, brushThree.getWidth(), brushThree.getHeight(), transformMatrix, true);

                    int angle1 = rotationAngles[randomInRange(0, 12)];
                    transformMatrix.postRotate(angle1);

                    brushFour = Bitmap.createBitmap(brushFour, 0, 0, brushFour.getWidth(), brushFour.getHeight(), transformMatrix, true);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushContainer.addView(magicBrushView);
                } else if (selectedBrushIndex == 2) {

                    // Family 2 differs from the others. It adds no seed to brush_history, does not
                    // rotate by the old index before the swap, and picks a new random index first,
                    // rotating by that value before brushOne is transformed.
                    MagicBrushView.offsetY = 0;
                    brushPreview = viewToBitmap(magicBrushContainer);
                    magicImageView.setImageBitmap(brushPreview);
                    magicBrushContainer.invalidate();
                    magicBrushContainer.removeView(magicBrushView);
                    magicBrushView = new MagicBrushView(StechEffects.this);

                    randomAngleIndex = randomInRange(0, 12);
                    brushOne = BitmapFactory.decodeResource(getResources(), R.drawable.but1);
                    brushTwo = BitmapFactory.decodeResource(getResources(), R.drawable.but2);
                    brushThree = BitmapFactory.decodeResource(getResources(), R.drawable.but3);
                    brushFour = BitmapFactory.decodeResource(getResources(), R.drawable.but4);
                    transformMatrix.postRotate(randomAngleIndex);

                    brushOne = Bitmap.createScaledBitmap(brushOne, 70, 70, true);
                    brushTwo = Bitmap.createScaledBitmap(brushTwo, 45, 45, true);
                    brushThree = Bitmap.createScaledBitmap(brushThree, 60, 60, true);
                    brushFour = Bitmap.createScaledBitmap(brushFour, 40, 40, true);

                    brushOne = Bitmap.createBitmap(brushOne, 0, 0, brushOne.getWidth(), brushOne.getHeight(), transformMatrix, true);
                    // A second random index then sets the table angle for brushSmall and
                    // brushThree, as in the other families.
                    randomAngleIndex = randomInRange(0, 12);
                    int angle = rotationAngles[randomAngleIndex];
                    transformMatrix.postRotate(180);
                    transformMatrix.postRotate(angle);


                    brushSmall = Bitmap.createBitmap(brushTwo, 0, 0, brushTwo.getWidth(), brushTwo.getHeight(), transformMatrix, true);
                    brushThree = Bitmap.createBitmap(brushThree, 0, 0, brushThree.getWidth(), brushThree.getHeight(), transformMatrix, true);

                    int angle1 = rotationAngles[randomInRange(0, 12)];
                    transformMatrix.postRotate(angle1);

                    brushFour = Bitmap.createBitmap(brushFour, 0, 0, brushFour.getWidth(), brushFour.getHeight(), transformMatrix, true);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushContainer.addView(magicBrushView);
                } else if (selectedBrushIndex == 3) {

                    // Family 3: the same steps as family 0, with the f1 to f4 drawables.
                    MagicBrushView.offsetY = 0;
                    brush_history.add(brushSeed);
                    brushPreview = viewToBitmap(magicBrushContainer);
                    magicImageView.setImageBitmap(brushPreview);
                    magicBrushContainer.invalidate();
                    magicBrushContainer.removeView(magicBrushView);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushView = new MagicBrushView(StechEffects.this);

                    brushOne = BitmapFactory.decodeResource(getResources(), R.drawable.f1);
                    brushTwo = BitmapFactory.decodeResource(getResources(), R.drawable.f2);
                    brushThree = BitmapFactory.decodeResource(getResources(), R.drawable.f3);
                    brushFour = BitmapFactory.decodeResource(getResources(), R.drawable.f4);

                    brushOne = Bitmap.createScaledBitmap(brushOne, 70, 70, true);
                    brushTwo = Bitmap.createScaledBitmap(brushTwo, 45, 45, true);
                    brushThree = Bitmap.createScaledBitmap(brushThree, 60, 60, true);
                    brushFour = Bitmap.createScaledBitmap(brushFour, 40, 40, true);

                    brushOne = Bitmap.createBitmap(brushOne, 0, 0, brushOne.getWidth(), brushOne.getHeight(), transformMatrix, true);
                    randomAngleIndex = randomInRange(0, 12);
                    int angle = rotationAngles[randomAngleIndex];
                    transformMatrix.postRotate(180);
                    transformMatrix.postRotate(angle);


                    brushSmall = Bitmap.createBitmap(brushTwo, 0, 0, brushTwo.getWidth(), brushTwo.getHeight(), transformMatrix, true);
                    brushThree = Bitmap.createBitmap(brushThree, 0, 0, brushThree.getWidth(), brushThree.getHeight(), transformMatrix, true);

                    int angle1 = rotationAngles[randomInRange(0, 12)];
                    transformMatrix.postRotate(angle1);

                    brushFour = Bitmap.createBitmap(brushFour, 0, 0, brushFour.getWidth(), brushFour.getHeight(), transformMatrix, true);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushContainer.addView(magicBrushView);
                } else if (selectedBrushIndex == 4) {

                    // Family 4: the same steps as family 0. As in family 0, the first two
                    // drawables are swapped, b2 going to brushOne and b1 to brushTwo.
                    MagicBrushView.offsetY = 0;
                    brush_history.add(brushSeed);
                    brushPreview = viewToBitmap(magicBrushContainer);
                    magicImageView.setImageBitmap(brushPreview);
                    magicBrushContainer.invalidate();
                    magicBrushContainer.removeView(magicBrushView);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushView = new MagicBrushView(StechEffects.this);

                    brushOne = BitmapFactory.decodeResource(getResources(), R.drawable.b2);
                    brushTwo = BitmapFactory.decodeResource(getResources(), R.drawable.b1);
                    brushThree = BitmapFactory.decodeResource(getResources(), R.drawable.b3);
                    brushFour = BitmapFactory.decodeResource(getResources(), R.drawable.b4);

                    brushOne = Bitmap.createScaledBitmap(brushOne, 70, 70, true);
                    brushTwo = Bitmap.createScaledBitmap(brushTwo, 45, 45, true);
                    brushThree = Bitmap.createScaledBitmap(brushThree, 60, 60, true);
                    brushFour = Bitmap.createScaledBitmap(brushFour, 40, 40, true);

                    brushOne = Bitmap.createBitmap(brushOne, 0, 0, brushOne.getWidth(), brushOne.getHeight(), transformMatrix, true);
                    randomAngleIndex = randomInRange(0, 12);
                    int angle = rotationAngles[randomAngleIndex];
                    transformMatrix.postRotate(180);
                    transformMatrix.postRotate(angle);


                    brushSmall = Bitmap.createBitmap(brushTwo, 0, 0, brushTwo.getWidth(), brushTwo.getHeight(), transformMatrix, true);
                    brushThree = Bitmap.createBitmap(brushThree, 0, 0, brushThree.getWidth(), brushThree.getHeight(), transformMatrix, true);

                    int angle1 = rotationAngles[randomInRange(0, 12)];
                    transformMatrix.postRotate(angle1);

                    brushFour = Bitmap.createBitmap(brushFour, 0, 0, brushFour.getWidth(), brushFour.getHeight(), transformMatrix, true);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushContainer.addView(magicBrushView);
                } else if (selectedBrushIndex == 5) {

                    // Family 5: the same steps as family 0, with the s1 to s4 drawables.
                    MagicBrushView.offsetY = 0;
                    brush_history.add(brushSeed);
                    brushPreview = viewToBitmap(magicBrushContainer);
                    magicImageView.setImageBitmap(brushPreview);
                    magicBrushContainer.invalidate();
                    magicBrushContainer.removeView(magicBrushView);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushView = new MagicBrushView(StechEffects.this);

                    brushOne = BitmapFactory.decodeResource(getResources(), R.drawable.s1);
                    brushTwo = BitmapFactory.decodeResource(getResources(), R.drawable.s2);
                    brushThree = BitmapFactory.decodeResource(getResources(), R.drawable.s3);
                    brushFour = BitmapFactory.decodeResource(getResources(), R.drawable.s4);

                    brushOne = Bitmap.createScaledBitmap(brushOne, 70, 70, true);
                    brushTwo = Bitmap.createScaledBitmap(brushTwo, 45, 45, true);
                    brushThree = Bitmap.createScaledBitmap(brushThree, 60, 60, true);
                    brushFour = Bitmap.createScaledBitmap(brushFour, 40, 40, true);

                    brushOne = Bitmap.createBitmap(brushOne, 0, 0, brushOne.getWidth(), brushOne.getHeight(), transformMatrix, true);
                    randomAngleIndex = randomInRange(0, 12);
                    int angle = rotationAngles[randomAngleIndex];
                    transformMatrix.postRotate(180);
                    transformMatrix.postRotate(angle);


                    brushSmall = Bitmap.createBitmap(brushTwo, 0, 0, brushTwo.getWidth(), brushTwo.getHeight(), transformMatrix, true);
                    brushThree = Bitmap.createBitmap(brushThree, 0, 0, brushThree.getWidth(), brushThree.getHeight(), transformMatrix, true);

                    int angle1 = rotationAngles[randomInRange(0, 12)];
                    transformMatrix.postRotate(angle1);

                    brushFour = Bitmap.createBitmap(brushFour, 0, 0, brushFour.getWidth(), brushFour.getHeight(), transformMatrix, true);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushContainer.addView(magicBrushView);
                } else if (selectedBrushIndex == 6) {

                    // Family 6: the same steps as family 0, with the ss1 to ss4 drawables.
                    MagicBrushView.offsetY = 0;
                    brush_history.add(brushSeed);
                    brushPreview = viewToBitmap(magicBrushContainer);
                    magicImageView.setImageBitmap(brushPreview);
                    magicBrushContainer.invalidate();
                    magicBrushContainer.removeView(magicBrushView);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushView = new MagicBrushView(StechEffects.this);

                    brushOne = BitmapFactory.decodeResource(getResources(), R.drawable.ss1);
                    brushTwo = BitmapFactory.decodeResource(getResources(), R.drawable.ss2);
                    brushThree = BitmapFactory.decodeResource(getResources(), R.drawable.ss3);
                    brushFour = BitmapFactory.decodeResource(getResources(), R.drawable.ss4);

                    brushOne = Bitmap.createScaledBitmap(brushOne, 70, 70, true);
                    brushTwo = Bitmap.createScaledBitmap(brushTwo, 45, 45, true);
                    brushThree = Bitmap.createScaledBitmap(brushThree, 60, 60, true);
                    brushFour = Bitmap.createScaledBitmap(brushFour, 40, 40, true);

                    brushOne = Bitmap.createBitmap(brushOne, 0, 0, brushOne.getWidth(), brushOne.getHeight(), transformMatrix, true);
                    randomAngleIndex = randomInRange(0, 12);
                    int angle = rotationAngles[randomAngleIndex];
                    transformMatrix.postRotate(180);
                    transformMatrix.postRotate(angle);


                    brushSmall = Bitmap.createBitmap(brushTwo, 0, 0, brushTwo.getWidth(), brushTwo.getHeight(), transformMatrix, true);
                    brushThree = Bitmap.createBitmap(brushThree, 0, 0, brushThree.getWidth(), brushThree.getHeight(), transformMatrix, true);

                    int angle1 = rotationAngles[randomInRange(0, 12)];
                    transformMatrix.postRotate(angle1);

                    brushFour = Bitmap.createBitmap(brushFour, 0, 0, brushFour.getWidth(), brushFour.getHeight(), transformMatrix, true);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushContainer.addView(magicBrushView);
                } else if (selectedBrushIndex == 7) {

                    // Family 7: the same steps as family 0. brushOne comes from flower1 and the
                    // other three from m2 to m4.
                    MagicBrushView.offsetY = 0;
                    brush_history.add(brushSeed);
                    brushPreview = viewToBitmap(magicBrushContainer);
                    magicImageView.setImageBitmap(brushPreview);
                    magicBrushContainer.invalidate();
                    magicBrushContainer.removeView(magicBrushView);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushView = new MagicBrushView(StechEffects.this);

                    brushOne = BitmapFactory.decodeResource(getResources(), R.drawable.flower1);
                    brushTwo = BitmapFactory.decodeResource(getResources(), R.drawable.m2);
                    brushThree = BitmapFactory.decodeResource(getResources(), R.drawable.m3);
                    brushFour = BitmapFactory.decodeResource(getResources(), R.drawable.m4);

                    brushOne = Bitmap.createScaledBitmap(brushOne, 70, 70, true);
                    brushTwo = Bitmap.createScaledBitmap(brushTwo, 45, 45, true);
                    brushThree = Bitmap.createScaledBitmap(brushThree, 60, 60, true);
                    brushFour = Bitmap.createScaledBitmap(brushFour, 40, 40, true);

                    brushOne = Bitmap.createBitmap(brushOne, 0, 0, brushOne.getWidth(), brushOne.getHeight(), transformMatrix, true);
                    randomAngleIndex = randomInRange(0, 12);
                    int angle = rotationAngles[randomAngleIndex];
                    transformMatrix.postRotate(180);
                    transformMatrix.postRotate(angle);


                    brushSmall = Bitmap.createBitmap(brushTwo, 0, 0, brushTwo.getWidth(), brushTwo.getHeight(), transformMatrix, true);
                    brushThree = Bitmap.createBitmap(brushThree, 0, 0, brushThree.getWidth(), brushThree.getHeight(), transformMatrix, true);

                    int angle1 = rotationAngles[randomInRange(0, 12)];
                    transformMatrix.postRotate(angle1);

                    brushFour = Bitmap.createBitmap(brushFour, 0, 0, brushFour.getWidth(), brushFour.getHeight(), transformMatrix, true);
                    transformMatrix.postRotate(randomAngleIndex);
                    magicBrushContainer.addView(magicBrushView);
                }


            }
        });
    }

    /**
     * Eight thumbnails whose order defines selectedBrushIndex 0 to 7. Reordering them changes
     * which family each thumbnail loads in the click handler above.
     */
    private void loadBrushIds() {
        brushIds = new ArrayList<Integer>();

        brushIds.add(R.drawable.brush2);
        brushIds.add(R.drawable.brush8);
        brushIds.add(R.drawable.brush7);
        brushIds.add(R.drawable.brush5);

        brushIds.add(R.drawable.barush1);
        brushIds.add(R.drawable.brush3);
        brushIds.add(R.drawable.brush4);

        brushIds.add(R.drawable.brush6);


    }

    /**
     * Asset file names for the font grid. A grid position indexes this list when the typeface is
     * loaded.
     */
    private ArrayList<String> fontNames = new ArrayList<>();

    /**
     * Clears before adding, so repeated dialog opens do not duplicate entries. The names go
     * unchanged to Typeface.createFromAsset, so their case, such as .TTF and .OTF, must match the
     * asset files.
     */
    private void loadFontNames() {
        fontNames.clear();
        fontNames.add("font1.ttf");
        fontNames.add("font2.ttf");
        fontNames.add("font3.ttf");
        fontNames.add("font4.ttf");
        fontNames.add("font5.ttf");
        fontNames.add("font6.ttf");
        fontNames.add("font7.TTF");
        fontNames.add("font8.ttf");
        fontNames.add("font9.ttf");
        fontNames.add("font10.otf");
        fontNames.add("font11.ttf");
        fontNames.add("font12.ttf");
        fontNames.add("font13.ttf");
        fontNames.add("font14.TTF");
        fontNames.add("font15.TTF");
        fontNames.add("font16.OTF");
        fontNames.add("font17.ttf");
        fontNames.add("font18.otf");

    }

    /**
     * Full-screen dialog for typing styled text. On done, the text is rendered to a bitmap,
     * trimmed to its visible pixels and added as a new TextOverlayView over the image. Typeface
     * and colour reset on each open; alignment does not.
     */
    protected void showTextDialog() {

        final Dialog textdialog = new Dialog(StechEffects.this);
        textdialog.getWindow();
        textdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textdialog.setContentView(R.layout.text_layout);
        textdialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog appears, so the user can type at once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Each dialog starts with the default typeface and white text, whatever the previous
        // dialog used.
        selectedTypeface = Typeface.DEFAULT;
        textColor = Color.WHITE;
        // Off-screen text view that mirrors every typeface, colour and alignment change made to
        // the input below.
        final TextView txtentertext = new TextView(StechEffects.this);
        // The names must be loaded before FontAdapter is built over the same list.
        loadFontNames();
        textInput = (EditText) textdialog.findViewById(R.id.edittext);
        textInput.requestFocus();
        fontListLayout = (LinearLayout) textdialog.findViewById(R.id.lyfontlist);
        // The font and colour panels start hidden. The icons below switch between them and the
        // keyboard.
        fontListLayout.setVisibility(View.GONE);
        fontGrid = (GridView) textdialog.findViewById(R.id.gvfontlist);
        fontGrid.setAdapter(new FontAdapter(StechEffects.this, fontNames));
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads the typeface for the tapped name and applies it to both the input and the
                // mirror view.
                selectedTypeface = Typeface.createFromAsset(getAssets(), fontNames.get(position));
                textInput.setTypeface(selectedTypeface);
                txtentertext.setTypeface(selectedTypeface);
            }
        });
        colorListLayout = (LinearLayout) textdialog.findViewById(R.id.lycolorlist);
        colorListLayout.setVisibility(View.GONE);
        colorGrid = (GridView) textdialog.findViewById(R.id.gvcolorlist);
        // Palette of opaque colours, one per grid cell. The click handler reads the tapped colour
        // back as the Integer item.
        final ArrayList<Integer> list = buildColorPalette();
        // Each cell becomes a blank swatch of its colour, thumbSize px square.
        final ArrayAdapter<Integer> itemsAdapter = new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, list) {
            // The base adapter inflates or reuses simple_list_item_1, whose root is a TextView,
            // which is why the cast works. The text is cleared so each cell shows only its
            // background colour.
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setBackgroundColor(list.get(position));
                v.setText("");
                // MATCH_PARENT is set first and then replaced with a fixed thumbSize square. The
                // final size is 80x80 pixels.
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                final AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) v.getLayoutParams();
                layoutParams.width = StechEffects.thumbSize;
                layoutParams.height = StechEffects.thumbSize;
                v.setLayoutParams(layoutParams);
                v.requestLayout();
                return v;
            }
        };
        colorGrid.setAdapter(itemsAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid item is the boxed colour int from the palette list.
                textColor = (Integer) parent.getItemAtPosition(position);
                textInput.setTextColor(textColor);
                txtentertext.setTextColor(textColor);
            }
        });
        keyboardIcon = (ImageView) textdialog.findViewById(R.id.iv_keyboard);
        // Shows the keyboard for the input and hides both style panels, so only one input surface
        // is open at a time.
        keyboardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                fontListLayout.setVisibility(View.GONE);
                colorListLayout.setVisibility(View.GONE);
            }
        });
        fontStyleIcon = (ImageView) textdialog.findViewById(R.id.iv_fontstyle);
        // Opens the font panel, closes the colour panel and hides the keyboard so the grid has
        // room.
        fontStyleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontListLayout.setVisibility(View.VISIBLE);
                colorListLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        });
        colorIcon = (ImageView) textdialog.findViewById(R.id.iv_color);
        // Opens the colour panel, closes the font panel and hides the keyboard.
        colorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                colorListLayout.setVisibility(View.VISIBLE);
                fontListLayout.setVisibility(View.GONE);
            }
        });
        gravityIcon = (ImageView) textdialog.findViewById(R.id.iv_gravity);
        // Each tap moves to the next alignment and shows the icon for the one now applied: first
        // right, then left, then centre again.
        gravityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gravityState == 0) {
                    gravityState = 1;
                    gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_align_right));
                    textInput.setGravity(Gravity.RIGHT);
                    txtentertext.setGravity(Gravity.RIGHT);
                } else if (gravityState == 1) {
                    gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_align_left));
                    textInput.setGravity(Gravity.LEFT);
                    txtentertext.setGravity(Gravity.LEFT);
                    gravityState = 2;
                } else if (gravityState == 2) {
                    gravityState = 0;
                    gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_aligncenter));
                    textInput.setGravity(Gravity.CENTER);
                    txtentertext.setGravity(Gravity.CENTER);
                }
            }
        });
        doneIcon = (ImageView) textdialog.findViewById(R.id.iv_done);
        final TextView enteredTextView = (TextView) textdialog.findViewById(R.id.txtEnteredText);
        // On done, the text is turned into an overlay bitmap and the dialog closes. Empty input
        // only shows a toast and leaves the dialog open.
        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for the exact empty string, so text made only of spaces
                // passes this check.
                if (textInput.getText().toString().matches("")) {
                    Toast.makeText(StechEffects.this, "Please enter text First", Toast.LENGTH_SHORT).show();
                }
                else {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String enteredText = textInput.getText().toString();
                    if (!enteredText.isEmpty()) {
                        // The layout's text view takes the chosen text and style, so it can be
                        // drawn exactly as it looks.
                        enteredTextView.setText(enteredText);
                        enteredTextView.setTypeface(selectedTypeface);
                        enteredTextView.setTextColor(textColor);
                        enteredTextView.setGravity(textInput.getGravity());
                        ImageView textImageView = new ImageView(StechEffects.this);
                        // Draws the styled text view at its current size into a bitmap, then wraps
                        // that bitmap in a detached ImageView.
                        textImageView.setImageBitmap(viewToBitmap(enteredTextView));
                        // The ImageView is not attached and has no measured height, so captureView
                        // measures and lays it out itself before drawing it.
                        BitmapHolder.bitmap = captureView(textImageView);
                        // Trims the transparent margin, so the overlay bitmap is only as large as
                        // the visible text. cropToContent returns null if no pixel is visible.
                        BitmapHolder.bitmap = cropToContent(BitmapHolder.bitmap);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);


                    } else {
                        Toast.makeText(StechEffects.this, "text empty", Toast.LENGTH_SHORT).show();
                    }
                    // A new overlay is created on every done tap, so each text entry becomes a
                    // separate layer.
                    final TextOverlayView overlayView = new TextOverlayView(StechEffects.this);
                    overlayView.setBitmap(BitmapHolder.bitmap);
                    // The overlay covers the whole sticker area. It is appended to stickerViews as
                    // the newest entry.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    // Added last, so it draws above earlier overlays in the container.
                    stickerContainer.addView(overlayView, params);
                    stickerViews.add(overlayView);
                    // Makes the new text the one in edit mode and takes the previous text overlay
                    // out of it.
                    setActiveText(overlayView);
                    overlayView.setOperationListener(new TextOverlayView.TextOperationListener() {
                        @Override
                        public void onRemove() {
                            // Removes the overlay from both the tracking list and the container.
                            stickerViews.remove(overlayView);
                            stickerContainer.removeView(overlayView);
                        }

                        @Override
                        public void onSelect(TextOverlayView view) {
                            // activeTextView is non-null here, because setActiveText ran when this
                            // overlay was added. Selecting text also takes any active sticker out
                            // of edit mode.
                            activeTextView.setInEdit(false);
                            activeTextView = view;
                            activeTextView.setInEdit(true);
                            if (activeStickerView != null) {
                                activeStickerView.setInEdit(false);
                            }
                        }

                        @Override
                        public void onBringToFront(TextOverlayView view) {
                            // Moves the overlay to the end of stickerViews, the newest position.
                            BringToFront(view);
                        }
                    });
                    // Dismisses only after the overlay is wired up, so it is already on screen
                    // when the dialog closes.
                    textdialog.dismiss();

                }
            }
        });
        textdialog.show();
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = textdialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // These are set after show() on the dialog's live window, so the dialog fills the
        // screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Makes overlayView the single active text: the previous one, if any, leaves edit mode before
     * the new one enters it.
     */
    private void setActiveText(final TextOverlayView overlayView) {
        if (activeTextView != null) {
            this.activeTextView.setInEdit(false);
        }
        this.activeTextView = overlayView;
        this.activeTextView.setInEdit(true);
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if all are transparent
    Bitmap cropToContent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;
        int i = 0;
        int j = 0;
        // Minimums start at the far edges and maximums at 0, so the first visible pixel sets all
        // four bounds.
        smallX = imgWidth;
        smallY = imgHeight;
        j = 0;
        while (j < imgHeight) {
            i = 0;
            while (i < imgWidth) {
                // Shifting right by 24 and masking with 0xff gives the alpha byte. For pixel
                // 0x80FF0000 the alpha is 0x80, which is 128 and counts as visible. Every pixel is
                // read with getPixel, so the cost grows with width times height.
                if ((bmp.getPixel(i, j) >> 24 & 0xff) > 0) {
                    smallX = ((i < smallX) ? i : smallX);
                    largeX = ((i > largeX) ? i : largeX);
                    smallY = ((j < smallY) ? j : smallY);
                    largeY = ((j > largeY) ? j : largeY);
                }
                i++;
            }
            j++;
        }
        // With no visible pixel, largeX is still 0 and smallX is still the width, so this test is
        // true and null is returned.
        if ((largeX < smallX) || (largeY < smallY)) {
            return null;
        }
        // The crop is inclusive at both ends. Visible pixels spanning x 10 to 89 and y 5 to 34
        // give an 80x30 bitmap at (10, 5). A single visible pixel gives 1x1.
        bmp = Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);

        return bmp;
    }

    /**
     * Draws a view into a new ARGB bitmap. A view with no measured height is measured and laid out
     * at the origin first. Otherwise its current size and position are used. The bitmap also stays
     * in the static drawCache until the next call.
     */
    public static Bitmap captureView(View view) {
        // Detached views, such as the ImageView built for text, come here because nothing has
        // measured them yet.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            StechEffects.drawCache = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            StechEffects.drawCanvas = new Canvas(StechEffects.drawCache);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(StechEffects.drawCanvas);
            return StechEffects.drawCache;
        }
        // An already measured view is drawn at its current width and height. Both must be above
        // zero for createBitmap to succeed.
        StechEffects.drawCache = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        StechEffects.drawCanvas = new Canvas(StechEffects.drawCache);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(StechEffects.drawCanvas);
        return StechEffects.drawCache;
    }

    /**
     * Builds the swatch list in a fixed order: full colours, then lighter pastels, then darker
     * shades, then a grey ramp.
     */
    public static ArrayList<Integer> buildColorPalette() {
        final ArrayList<Integer> colors = new ArrayList<Integer>();
        // j runs 0, 20, …, 360, giving 19 hues per loop, so this loop adds 19 full-saturation,
        // full-brightness colours.
        for (int j = 0; j <= 360; j += 20) {
            colors.add(hsvToColor(j, 1.0f, 1.0f));
        }
        // Three lower saturations per hue, 0.25, 0.5 and 0.75, give 57 lighter colours.
        for (int j = 0; j <= 360; j += 20) {
            colors.add(hsvToColor(j, 0.25f, 1.0f));
            colors.add(hsvToColor(j, 0.5f, 1.0f));
            colors.add(hsvToColor(j, 0.75f, 1.0f));
        }
        // Two lower brightness values per hue, 0.5 and 0.75, give 38 darker colours.
        for (int j = 0; j <= 360; j += 20) {
            colors.add(hsvToColor(j, 1.0f, 0.5f));
            colors.add(hsvToColor(j, 1.0f, 0.75f));
        }
        // With zero saturation the hue has no effect, so these are greys that rise from black in
        // steps of 0.1 in brightness.
        for (float i = 0.0f; i <= 1.0f; i += 0.1f) {
            colors.add(hsvToColor(0.0f, 0.0f, i));
        }
        return colors;
    }

    /**
     * Converts hue in degrees, saturation and value in 0..1 to an opaque colour int. Alpha is
     * fixed at 255.
     */
    public static int hsvToColor(final float h, final float s, final float v) {
        final float[] mHSVResult = new float[]{h, s, v};
        return Color.HSVToColor(255, mHSVResult);
    }

    /**
     * Moves the text overlay to the end of stickerViews. Only the list order changes; the
     * container's child order is not touched here. For the list [A, B, C], bringing A gives [B, C,
     * A], and bringing C, already last, changes nothing. The view must be in the list, since an
     * index of -1 makes remove throw.
     */
    private void BringToFront(TextOverlayView textOverlayView) {
        int index = stickerViews.indexOf(textOverlayView);
        if (index != stickerViews.size() - 1) {
            textOverlayView = (TextOverlayView) stickerViews.remove(index);
            stickerViews.add(stickerViews.size(), textOverlayView);
        }
    }

    /**
     * Makes overlayView the single active sticker: the previous one, if any, leaves edit mode
     * before the new one enters it.
     */
    private void setActiveSticker(final StickerOverlayView overlayView) {
        if (activeStickerView != null) {
            this.activeStickerView.setInEdit(false);
        }
        this.activeStickerView = overlayView;
        this.activeStickerView.setInEdit(true);
    }

    /**
     * Created with the activity instance, before onCreate runs, so the click listeners set up
     * there can call it. clearEdits takes both the active sticker and the active text out of edit
     * mode.
     */
    TouchListener touchListener = new TouchListener() {
        public void clearEdits() {
            if (activeStickerView != null) {
                activeStickerView.setInEdit(false);
            }
            if (activeTextView != null) {
                activeTextView.setInEdit(false);
            }

        }
    };

    /**
     * Seeds from brush selections, appended in order. Family 2 adds none.
     */
    ArrayList<Integer> brush_history = new ArrayList<Integer>();

    /**
     * Sticker picker with three tabs over one shared id list. Tapping a sticker adds a
     * StickerOverlayView over the image, makes it the active sticker and closes the dialog.
     */
    protected void showStickerDialog() {

        final Dialog dlg = new Dialog(StechEffects.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.sticker_layout);
        dlg.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside the dialog closes it without adding a sticker.
        dlg.setCanceledOnTouchOutside(true);
        ImageView btn_backdig = (ImageView) dlg.findViewById(R.id.back_dialog);
        btn_backdig.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Tab images c1 to c3. Each tab clears stickerIds, loads its own set and attaches a new
        // adapter, so the grid shows only that set.
        final ImageView setOneTab = (ImageView) dlg.findViewById(R.id.c1);
        final ImageView setTwoTab = (ImageView) dlg.findViewById(R.id.c2);
        final ImageView setThreeTab = (ImageView) dlg.findViewById(R.id.c3);
        // A new list is made on each open, and set one is shown first.
        stickerIds = new ArrayList<>();
        final GridView stickerGridView = (GridView) dlg.findViewById(R.id.grid_sticker);
        loadStickerSetOne();
        stickerAdapter = new StickerListAdapter(StechEffects.this, stickerIds);
        stickerGridView.setAdapter(stickerAdapter);
        setOneTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerIds.clear();
                loadStickerSetOne();
                stickerAdapter = new StickerListAdapter(StechEffects.this, stickerIds);
                stickerGridView.setAdapter(stickerAdapter);
            }
        });

        setTwoTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerIds.clear();
                loadStickerSetTwo();
                stickerAdapter = new StickerListAdapter(StechEffects.this, stickerIds);
                stickerGridView.setAdapter(stickerAdapter);

            }
        });

        setThreeTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerIds.clear();
                loadStickerSetThree();
                stickerAdapter = new StickerListAdapter(StechEffects.this, stickerIds);
                stickerGridView.setAdapter(stickerAdapter);

            }
        });

        stickerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                final StickerOverlayView stickerView = new StickerOverlayView(StechEffects.this);
                // Reads the resource id for the tapped cell from whichever set is loaded at the
                // time.
                selectedStickerRes = stickerIds.get(position);
                stickerView.setImageResource(selectedStickerRes);
                // Listener that ties this sticker's remove, select and bring-to-front actions to
                // the shared overlay state.
                stickerView.setOperationListener(new StickerOverlayView.StickerOperationListener() {
                    public void onRemove() {
                        stickerViews.remove(stickerView);
                        stickerContainer.removeView(stickerView);
                    }

                    public void onSelect(StickerOverlayView view) {
                        // activeStickerView is non-null here, because setActiveSticker ran when
                        // this sticker was added. Selecting a sticker also takes any active text
                        // out of edit mode.
                        activeStickerView.setInEdit(false);
                        activeStickerView = view;
                        activeStickerView.setInEdit(true);
                        if (activeTextView != null) {
                            activeTextView.setInEdit(false);
                        }
                    }

                    public void onBringToFront(StickerOverlayView view) {
                        BringToFront(view);
                    }
                });
                // addView with params replaces the 250x250 layout params set on the line before,
                // so the sticker view is given MATCH_PARENT inside the container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                stickerView.setLayoutParams(new FrameLayout.LayoutParams(250, 250, Gravity.CENTER));
                stickerContainer.addView(stickerView, params);
                // Tracked last in stickerViews, then made the only sticker in edit mode.
                stickerViews.add(stickerView);
                setActiveSticker(stickerView);
                // The id list is cleared as the dialog closes. The next open builds a new list.
                stickerIds.clear();
                dlg.dismiss();
            }

            // Same list move as the activity's BringToFront, but for stickers: the view goes to
            // the end of stickerViews when it is not already there. The view must be in the list
            // for remove to work.
            private void BringToFront(StickerOverlayView stickerOverlayView) {
                int index = stickerViews.indexOf(stickerOverlayView);
                if (index != stickerViews.size() - 1) {
                    stickerOverlayView = (StickerOverlayView) stickerViews.remove(index);
                    stickerViews.add(stickerViews.size(), stickerOverlayView);
                }
            }
        });

        dlg.show();
    }

    /**
     * Set one: 20 stickers, sti1 to sti20.
     */
    private void loadStickerSetOne() {
        stickerIds.add(R.drawable.sti1);
        stickerIds.add(R.drawable.sti2);
        stickerIds.add(R.drawable.sti3);
        stickerIds.add(R.drawable.sti4);
        stickerIds.add(R.drawable.sti5);
        stickerIds.add(R.drawable.sti6);
        stickerIds.add(R.drawable.sti7);
        stickerIds.add(R.drawable.sti8);
        stickerIds.add(R.drawable.sti9);
        stickerIds.add(R.drawable.sti10);

        stickerIds.add(R.drawable.sti11);
        stickerIds.add(R.drawable.sti12);
        stickerIds.add(R.drawable.sti13);
        stickerIds.add(R.drawable.sti14);
        stickerIds.add(R.drawable.sti15);
        stickerIds.add(R.drawable.sti16);
        stickerIds.add(R.drawable.sti17);
        stickerIds.add(R.drawable.sti18);
        stickerIds.add(R.drawable.sti19);
        stickerIds.add(R.drawable.sti20);


    }

    /**
     * Set two: 20 stickers, sti21 to sti40.
     */
    private void loadStickerSetTwo() {
        stickerIds.add(R.drawable.sti21);
        stickerIds.add(R.drawable.sti22);
        stickerIds.add(R.drawable.sti23);
        stickerIds.add(R.drawable.sti24);
        stickerIds.add(R.drawable.sti25);
        stickerIds.add(R.drawable.sti26);
        stickerIds.add(R.drawable.sti27);
        stickerIds.add(R.drawable.sti28);
        stickerIds.add(R.drawable.sti29);

        stickerIds.add(R.drawable.sti30);
        stickerIds.add(R.drawable.sti31);
        stickerIds.add(R.drawable.sti32);
        stickerIds.add(R.drawable.sti33);
        stickerIds.add(R.drawable.sti34);
        stickerIds.add(R.drawable.sti35);
        stickerIds.add(R.drawable.sti36);
        stickerIds.add(R.drawable.sti37);
        stickerIds.add(R.drawable.sti38);
        stickerIds.add(R.drawable.sti39);
        stickerIds.add(R.drawable.sti40);


    }

    /**
     * Set three: 23 stickers, sti38 to sti60. sti38 to sti40 therefore appear in both set two and
     * set three.
     */
    private void loadStickerSetThree() {
        stickerIds.add(R.drawable.sti38);
        stickerIds.add(R.drawable.sti39);
        stickerIds.add(R.drawable.sti40);
        stickerIds.add(R.drawable.sti41);
        stickerIds.add(R.drawable.sti42);
        stickerIds.add(R.drawable.sti43);
        stickerIds.add(R.drawable.sti44);
        stickerIds.add(R.drawable.sti45);
        stickerIds.add(R.drawable.sti46);
        stickerIds.add(R.drawable.sti47);
        stickerIds.add(R.drawable.sti48);
        stickerIds.add(R.drawable.sti49);
        stickerIds.add(R.drawable.sti50);
        stickerIds.add(R.drawable.sti51);
        stickerIds.add(R.drawable.sti52);
        stickerIds.add(R.drawable.sti53);
        stickerIds.add(R.drawable.sti54);
        stickerIds.add(R.drawable.sti55);
        stickerIds.add(R.drawable.sti56);
        stickerIds.add(R.drawable.sti57);
        stickerIds.add(R.drawable.sti58);
        stickerIds.add(R.drawable.sti59);
        stickerIds.add(R.drawable.sti60);

    }


    /**
     * Attaches a new FrameAdapter and click handler to frameGrid each time the frame menu is
     * tapped.
     */
    private void setupFrameOptions() {

        loadFrameItems();
        frameAdapter = new FrameAdapter(StechEffects.this, frameList);
        frameGrid.setAdapter(frameAdapter);
        frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each item holds two resources. The grid shows the thumbnail, and the full border
                // resource is what gets applied.
                int resId = frameList.get(position).getFrameRes();
                appliedFrame.setImageDrawable(getResources().getDrawable(resId));
                // FIT_XY stretches the border to fill appliedFrame exactly, whatever the border's
                // own aspect ratio.
                appliedFrame.setScaleType(ImageView.ScaleType.FIT_XY);
                // The grid stays open, so other borders can be tried one after another.
                frameGrid.setVisibility(View.VISIBLE);
            }
        });

    }

    private void loadFrameItems() {
        frameList = new ArrayList<FrameItem>();
        frameList.add(new FrameItem(R.drawable.border_thumb1, R.drawable.border1));
        frameList.add(new FrameItem(R.drawable.border_thumb2, R.drawable.border2));
        frameList.add(new FrameItem(R.drawable.border_thumb3, R.drawable.border3));
        frameList.add(new FrameItem(R.drawable.border_thumb4, R.drawable.border4));
        frameList.add(new FrameItem(R.drawable.border_thumb5, R.drawable.border5));
        frameList.add(new FrameItem(R.drawable.border_thumb6, R.drawable.border6));
        frameList.add(new FrameItem(R.drawable.border_thumb7, R.drawable.border7));
        frameList.add(new FrameItem(R.drawable.border_thumb8, R.drawable.border8));
        frameList.add(new FrameItem(R.drawable.border_thumb9, R.drawable.border9));
        frameList.add(new FrameItem(R.drawable.border_thumb10, R.drawable.border10));

        frameList.add(new FrameItem(R.drawable.border_thumb11, R.drawable.border11));
        frameList.add(new FrameItem(R.drawable.border_thumb12, R.drawable.border12));
        frameList.add(new FrameItem(R.drawable.border_thumb13, R.drawable.border13));
        frameList.add(new FrameItem(R.drawable.border_thumb14, R.drawable.border14));
        frameList.add(new FrameItem(R.drawable.border_thumb15, R.drawable.border15));
        frameList.add(new FrameItem(R.drawable.border_thumb16, R.drawable.border16));
        frameList.add(new FrameItem(R.drawable.border_thumb17, R.drawable.border17));
        frameList.add(new FrameItem(R.drawable.border_thumb18, R.drawable.border18));
        frameList.add(new FrameItem(R.drawable.border_thumb19, R.drawable.border19));
        frameList.add(new FrameItem(R.drawable.border_thumb20, R.drawable.border20));

    }

    /**
     * Captures mainFrame exactly as it is drawn now and saves it. The capture is kept in the
     * static screenshot. Once the file is written, the next screen is started with request code
     * 1, which onActivityResult handles; if writing fails, a toast says so and the editor stays.
     */
    private void saveAndShare() {
        screenshot = viewToBitmap(mainFrame);
        if (!saveToGallery(screenshot)) {
            Toast.makeText(getApplicationContext(), "image not saved", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ImageSaveFinalActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Draws the view at its current size into a new ARGB bitmap. The view must already be laid out
     * with a non-zero width and height, or createBitmap throws.
     */
    private Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes a JPEG at quality 100 into a folder under the external storage root. The name is the
     * time to the second, so two saves in the same second share a name and the later one
     * overwrites the earlier. savedImagePath is set before the write and keeps the path even if
     * writing fails. Write errors are printed, the stream is closed and false is returned. The
     * media scan broadcast lets gallery apps list the new file.
     */
    private boolean saveToGallery(Bitmap bitmap) {

        Log.v("TAG", "saveImageInCache is called");
        File storageDir = Environment.getExternalStorageDirectory();
        File folder = new File(storageDir.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME);
        // mkdirs creates any missing parent folders. If the folder already exists, the call does
        // nothing.
        folder.mkdirs();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date now = new Date();
        // The name follows the pattern yyyyMMdd_HHmmss plus ".jpeg", built from the device clock
        // at the time of the save.
        String fileName = formatter.format(now) + ".jpeg";
        File file = new File(folder, fileName);
        file.renameTo(file);
        String uri = "file://" + storageDir.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/" + fileName;
        savedImagePath = storageDir.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/" + fileName;
        Log.d("cache uri=", uri);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);

            // compress returns false when it cannot write. Turning that into an IOException sends
            // it to the catch, where the stream is closed and false is returned.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("JPEG not written to " + file);
            }
            out.flush();
            out.close();

            // Sent only after the stream has been flushed and closed, so the file is complete when
            // the media scanner reads it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Handles the result of the save screen started with code 1. An OK result with "ToHome" set to
     * true is passed up to this activity's caller, and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // data and its extras are read without a null check, so an OK result from the
                    // save screen is expected to carry the extras.
                    Bundle homebundle = data.getExtras();
                    boolean goto_home = homebundle.getBoolean("ToHome");
                    if (goto_home) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("ToHome", true);
                        // Gives the same "ToHome" flag back to whoever started this screen, so the
                        // request to go home can keep passing up the chain.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes whichever of the three panels is open and shows the icon row
        // again. A back press with no panel open closes the screen.
        if (waterPanel.getVisibility() == View.VISIBLE || magicBrushList.getVisibility() == View.VISIBLE || frameGrid.getVisibility() == View.VISIBLE) {
            waterPanel.setVisibility(View.GONE);
            magicBrushList.setVisibility(View.GONE);
            frameGrid.setVisibility(View.GONE);
            iconLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Adapter for the effect strip. Each cell shows the thumbnail at the same index in
     * effectIcons, and the item and item id are just the position.
     */
    public class EffectAdapter extends BaseAdapter {
        private Context context;
        /**
         * Used as the background of every cell. It is 0 unless assigned, and a resource id of 0
         * removes the background.
         */
        int backgroundRes;

        public EffectAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count follows effectIcons, so adding a thumbnail adds a position that the effect
            // click handler must also cover.
            return effectIcons.length;
        }

        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * View-holder pattern: a new cell is inflated only when there is no view to reuse.
         * Otherwise the holder stored in the tag is used, and only the image and background are
         * reset.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            LayoutInflater inflater = getLayoutInflater();
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.item, parent, false);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.thumbView.setImageResource(effectIcons[position]);
            holder.thumbView.setBackgroundResource(backgroundRes);
            return convertView;
        }

        class ItemHolder {
            ImageView thumbView;
        }

    }

    /**
     * 19 thumbnails, low0 to low18. Index n is the effect that click position n applies.
     */
    Integer[] effectIcons = new Integer[]{R.drawable.low0, R.drawable.low1,
            R.drawable.low2, R.drawable.low3, R.drawable.low4, R.drawable.low5,
            R.drawable.low6, R.drawable.low7, R.drawable.low8, R.drawable.low9,
            R.drawable.low10, R.drawable.low11, R.drawable.low12,
            R.drawable.low13, R.drawable.low14, R.drawable.low15,
            R.drawable.low16, R.drawable.low17, R.drawable.low18};


    /**
     * Creates a new interstitial from the placement id in the fb_interstitial string, registers
     * this activity as its listener and starts loading it. onAdLoaded shows it once it arrives.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }
}
