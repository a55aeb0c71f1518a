/*
 * Runs the photo-editing screen for the image whose file path arrives as the launching intent's
 * data. It decodes that image into the GPU view and the edited image view, then lets the user add
 * frames, backgrounds, stickers, captions, lookup effects, blur, tone adjustments and free text,
 * all stacked as children of photoLayout. The editMode field decides what the toolbar's confirm
 * item and the back key do, and every path out of a sub-mode returns to MODE_SAVE and re-enables
 * the tools. Static fields (gpuView, previewBitmap, frameMode, imagePath, appContext) and
 * SavedPathHolder share state with other screens and helper listeners. Saving first checks the
 * write permission, then draws photoLayout into previewBitmap, writes it as a JPEG and opens the
 * share screen.
 */
package com.renmelix.naturephotoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

import unnamed.AdInterstitialManager;
import unnamed.BaseActivity;
import unnamed.BlurUtils;
import unnamed.ColorAdapter;
import unnamed.ColorPickerAdapter;
import unnamed.DragTouchListener;
import unnamed.FilterLayoutListener;
import unnamed.FontAdapter;
import unnamed.FontSelectListener;
import unnamed.InterstitialListener;
import unnamed.ItemAdapter;
import unnamed.LoadingDialog;
import unnamed.PhotoPicker;
import unnamed.SavedPathHolder;
import unnamed.ScreenUtils;
import unnamed.SliderListener;
import unnamed.StickerView;
import unnamed.ToolAdapter;
import unnamed.ViewUtils;
import unnamed.AdRequest;

/**
 * requestPermission, used for the storage check, is not declared here and comes from the
 * superclass chain, BaseActivity or above.
 */
public class NatureEdit extends BaseActivity {

    /**
     * Values of editMode. MODE_SAVE is the idle state, where the toolbar's menu_save item saves
     * the whole composition instead of confirming a sub-edit.
     */
    private static final int MODE_SAVE = 0;
    private static final int MODE_ADD_TEXT = 1;
    private static final int MODE_BLUR = 2;
    private static final int MODE_ADJUST = 3;
    /**
     * Request codes for startActivityForResult. EDIT_CODE is used when the blur button opens the
     * erase screen. A RESULT_OK under NEXT_CODE only passes RESULT_OK on to this activity's caller
     * and closes it.
     */
    private static final int EDIT_CODE = 1023;
    private static final int NEXT_CODE = 1025;
    /**
     * Passed to requestPermission and matched in onRequestPermissionsResult, so a grant re-enters
     * checkStoragePermissionAndSave.
     */
    private static final int PERMISSION_REQUEST_CODE_SAVE = 102;

    /**
     * Snapshot of photoLayout from captureBitmap. It is set just before NaturePreview starts and
     * again just before SaveTask runs, and SaveTask writes this bitmap to disk.
     */
    public static Bitmap previewBitmap;
    /**
     * Static so that code outside this instance can reach the same view. Its input image is
     * replaced by the blur confirm, by the erase result and by a frame click.
     */
    public static GPUImageView gpuView;
    /**
     * Decides where applyFilters shows its result. At 0 it filters previewSourceBitmap into
     * editedPhotoView. At 1 it filters the asset named by SavedPathHolder.selectedTag into the
     * view that carries that tag. onCreate resets it to 0, and the effect and frame clicks set it
     * to 1.
     */
    public static int frameMode;
    /**
     * The path part of the intent's data URI, read as a local file path.
     */
    public static String imagePath;
    /**
     * Set to this activity in onCreate. The frame view's click handler uses it to decode assets.
     */
    public static Context appContext;

    public MenuItem saveMenuItem;
    public MenuItem previewMenuItem;
    public ImageView adjustButton;
    public ImageView blurButton;
    public ImageView effectButton;
    public ImageView emojiButton;
    public ImageView stickersButton;
    public ImageView textButton;
    public ImageView stickerButton;
    public ItemAdapter listAdapter;
    public RecyclerView mainRecycler;
    public ToolAdapter editorAdapter;
    public Bitmap originalBitmap;
    public RelativeLayout photoLayout;
    public ImageView photoView;
    public ImageView editedPhotoView;
    public ImageView framePhotoView;
    public ImageView blurPhotoView;
    public LinearLayout overlayLayout;
    public ImageView effectCheckIcon;
    public RecyclerView textRecycler;
    public String textColor;
    public EditText editText;
    public AutofitTextView autofitText;
    public ImageView alignButton;
    public ImageView circleButton;
    /**
     * Toolbar icons tinted with toolbarColor. doneDrawable replaces the save icon while text
     * editing is open, and the save icon is restored whenever the mode returns to MODE_SAVE.
     */
    public Drawable saveDrawable, doneDrawable, previewDrawable;
    public RelativeLayout editTextLayout;
    public RelativeLayout editBlurLayout;
    public ColorPickerAdapter textAdapter;
    public String title;
    /**
     * Shared by every tool button and by showBackgrounds. Each one overwrites it with the asset
     * list of its own folder, with the folder prefixed to each name.
     */
    public String[] assetNames;
    /**
     * Palette indexed by adapter position. Both colour pickers call applyTextStyle with
     * colorHexes[position], so the order here is the order the user sees.
     */
    public String[] colorHexes = {
            "#ffffff", "#000000", "#e60012", "#499157", "#f44444",
            "#d38f23", "#0099cc", "#f9d1fa", "#c3e2cc", "#50e3c2",
            "#f24c4c", "#ffa0f5", "#3ebde0", "#f8d9f7", "#e3ac55",
            "#00cc9e", "#cc5200", "#8b00cc", "#cc008b", "#a3cc00"
    };
    public String[] fontNames;
    /**
     * Asset path of the font last applied through applyTextStyle. It is copied onto the text
     * StickerView when text editing is confirmed.
     */
    public String fontPath;
    /**
     * True only while no BlurTask is running, and first set once maskBitmap is loaded. The blur
     * touch listener starts a task only while it is true.
     */
    public boolean blurReady;
    /**
     * Blur mask sized to a square of two fifths of the screen width. Half its width and height are
     * subtracted from the touch point so the mask is centred under the finger.
     */
    public Bitmap maskBitmap;
    /**
     * Result of the latest BlurTask. Confirming blur mode makes it the input of gpuView and the
     * image of editedPhotoView.
     */
    public Bitmap blurredBitmap;
    public int blurX;
    public int blurY;
    public boolean saving;
    public String savedPath;
    /**
     * List indexes of the frame items currently placed on the photo. Membership decides whether a
     * click adds or removes a frame, and the frames list adapter receives the same list.
     */
    public ArrayList<Integer> selectedStickers = new ArrayList<>();
    /**
     * Last clicked position in each list, handed to ItemAdapter when that list is rebuilt.
     */
    public int frameIndex = 0;
    public int textIndex = 0;
    public int stickerIndex = 0;
    public LoadingDialog progressDialog;
    public RelativeLayout effectLayout;
    public int backgroundIndex = 0;
    public ImageView effectOneView;
    public Bitmap previewSourceBitmap;
    public int primaryColor, toolbarColor;
    /**
     * Asset name of the lookup effect. applyFilters adds no lookup filter while the name contains
     * "nat_filter_01".
     */
    public String filterName = "nat_filter_01";

    public ImageView exposureButton, contrastButton, sharpenButton, temperatureButton,
            highlightButton, shadowButton, vignetteButton;
    public LinearLayout adjustLayout;
    public LinearLayout controlLayout;
    public RelativeLayout sliderLayout;
    public SeekBar intensitySeekBar;
    public TextView sliderValueView, titleView;
    /**
     * Which tone control the slider edits: 1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5
     * shadow, 6 temperature, 7 vignette, and 0 for none. updateSliderValue and updateAdjustTitle
     * branch on it.
     */
    public int adjustMode = 0;
    /**
     * One of the MODE_ constants. onOptionsItemSelected, onKeyDown and the touch dispatch all
     * branch on it.
     */
    public int editMode = 0;
    /**
     * Screen centre in pixels, set in onCreate. updateSliderValue uses it to place the value label
     * over the neutral slider position.
     */
    public int centerX;
    public int exposureLevel = 6; // 6 is 0 add
    /**
     * The levels are seek bar progress values. Contrast, highlight, shadow, sharpen and vignette
     * are neutral at 0, so applyFilters skips their filters at 0.
     */
    public int contrastLevel = 0;
    public int highlightLevel = 0;
    public int shadowLevel = 0;
    public int sharpenLevel = 0;
    public int temperatureLevel = 6; // 6 is 0 add
    public int vignetteLevel = 0;
    /**
     * Pixel distance between slider tick marks, (screenWidth − 2 × thumbSize) / 12, so thirteen
     * ticks span levels 0 to 12.
     */
    public int sliderStep;
    public int thumbSize;
    /**
     * Level values as they stood at the last confirm of adjust mode. Cancelling through the menu
     * or the back key copies them back into the live levels and re-renders.
     */
    public int savedContrast = 0;
    public int savedExposure = 6;
    public int savedHighlight = 0;
    public int savedShadow = 0;
    public int savedSharpen = 0;
    public int savedTemperature = 6;
    public int savedVignette = 0;
    public int screenWidth;

    public AdInterstitialManager interstitialAd;

    //Edit Text
    public boolean touchHandled;
    /**
     * Text taken from autofitText when text editing is confirmed, or from an existing sticker when
     * it is reopened.
     */
    public String editedText;

    /**
     * The preview item works in any mode. Every other item acts by editMode: in MODE_SAVE,
     * menu_save saves and home closes the screen. In a sub-mode, menu_save confirms the edit and
     * any other item cancels it, and both paths then return to MODE_SAVE with the tools enabled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Preview does not change editMode. The icon reset at the end still runs afterwards.
        if (item.getItemId() == R.id.menu_preview) {
            previewBitmap = captureBitmap();
            startActivity(new Intent(this, NaturePreview.class));
        } else if (editMode == MODE_SAVE) {
            if (item.getItemId() == R.id.menu_save) {
                checkStoragePermissionAndSave();
            } else if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } else if (editMode == MODE_ADD_TEXT) {

            if (item.getItemId() == R.id.menu_save) {

                // autofitText mirrors editText through the TextWatcher set in onCreate, so it
                // holds what the user typed.
                editedText = autofitText.getText().toString();


                // With empty text nothing is added or changed, but the panel still closes below.
                if (!editedText.equals("")) {
                    // The drawing cache renders the autofit view with its current font, colour,
                    // gravity and shadow. Bitmap.createBitmap copies it, so the result no longer
                    // depends on the cache once the cache is turned off.
                    autofitText.setDrawingCacheEnabled(true);
                    autofitText.setDrawingCacheQuality(AutofitTextView.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap bitmap = Bitmap.createBitmap(autofitText.getDrawingCache());
                    autofitText.setDrawingCacheEnabled(false);

                    // Now we have bitmap
                    boolean stickerUpdated = false;
                    // Looks for a StickerView flagged selected, the one opened for editing, and
                    // rewrites its text, style and bitmap. The loop stops at the first such
                    // sticker. If none is found, a new sticker is created below.
                    for (int i = 0; i < photoLayout.getChildCount(); i++) {
                        try {
                            if (photoLayout.getChildAt(i) instanceof StickerView) {
                                if (((StickerView) photoLayout.getChildAt(i)).selected) {
                                    // The align and circle tags are Integers set by the align and
                                    // circle buttons: align is 1 for centre, 2 for left, 3 for
                                    // right, and circle is 0 for off, 1 for on.
                                    stickerUpdated = true;
                                    ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                                    ((StickerView) photoLayout.getChildAt(i)).setText(editedText);
                                    ((StickerView) photoLayout.getChildAt(i)).setColor(textColor);
                                    ((StickerView) photoLayout.getChildAt(i)).setFont(fontPath);
                                    ((StickerView) photoLayout.getChildAt(i)).setAlign((Integer) alignButton.getTag());
                                    ((StickerView) photoLayout.getChildAt(i)).setCircle((Integer) circleButton.getTag());
                                    ((StickerView) photoLayout.getChildAt(i)).setBitmap(bitmap, false);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // Each child is handled in its own try, so a failure on one child is
                            // logged and the loop moves on to the next.
                            Log.i("Photos to Collage", e.getMessage());
                        }
                    }

                    // The new text sticker fills the layout and is aligned top and bottom to
                    // R.id.image, the same placement the list handlers use for stickers and
                    // captions.
                    if (!stickerUpdated) {
                        StickerView newEditTextView = new StickerView(this, true);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
                        photoLayout.addView(newEditTextView, params);
                        newEditTextView.setBitmap(bitmap, true);
                        newEditTextView.setTag("text");
                        newEditTextView.setColor(textColor);
                        newEditTextView.setFont(fontPath);
                        newEditTextView.setText(editedText);
                        newEditTextView.setAlign((Integer) alignButton.getTag());
                        newEditTextView.setCircle((Integer) circleButton.getTag());
                    }
                }
            }

            // Runs on both confirm and cancel, so no sticker stays in edit state once the panel is
            // gone.
            clearEditState();
            editTextLayout.setVisibility(View.GONE);
            editMode = MODE_SAVE;
            titleView.setText(getResources().getString(R.string.editphoto));
            setToolsClickable(true);
            hideKeyboard();
        } else if (editMode == MODE_BLUR) {

            // Only confirm commits the blurred bitmap. Cancel simply hides the blur panel and
            // view, leaving the image as it was.
            if (item.getItemId() == R.id.menu_save) {
                gpuView.setImage(blurredBitmap);
                editedPhotoView.setImageBitmap(blurredBitmap);
            }

            editBlurLayout.setVisibility(View.GONE);
            blurPhotoView.setVisibility(View.GONE);
            editMode = MODE_SAVE;
            titleView.setText(getResources().getString(R.string.editphoto));
            setToolsClickable(true);
        } else if (editMode == MODE_ADJUST) {
            // Confirm snapshots the live levels, so a later cancel returns to these values.
            if (item.getItemId() == R.id.menu_save) {

                savedExposure = exposureLevel;
                savedContrast = contrastLevel;
                savedHighlight = highlightLevel;
                savedShadow = shadowLevel;
                savedSharpen = sharpenLevel;
                savedTemperature = temperatureLevel;
                savedVignette = vignetteLevel;

            } else {
                // Cancel restores the snapshot and re-renders, because the slider has been
                // applying filters live while the user dragged it.
                exposureLevel = savedExposure;
                contrastLevel = savedContrast;
                highlightLevel = savedHighlight;
                shadowLevel = savedShadow;
                sharpenLevel = savedSharpen;
                temperatureLevel = savedTemperature;
                vignetteLevel = savedVignette;
                applyFilters();
            }

            // Swaps the adjust panel and slider back for the main controls and tool list.
            controlLayout.setVisibility(View.VISIBLE);
            mainRecycler.setVisibility(View.VISIBLE);
            adjustLayout.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);
            editMode = MODE_SAVE;
            adjustMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setToolsClickable(true);
        }

        // Resets the toolbar icons for MODE_SAVE. This also runs after preview, where it has no
        // visible effect.
        saveMenuItem.setIcon(saveDrawable);
        previewMenuItem.setVisible(true);
        previewMenuItem.setIcon(previewDrawable);

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // On EDIT_CODE, the static bitmap left by the erase activity replaces the working image in
        // the GPU view, the edited view and the filters' source.
        if (resultCode == RESULT_OK && requestCode == EDIT_CODE) {
            gpuView.setImage(NatureEraseActivity.currentBitmap);
            gpuView.requestRender();
            editedPhotoView.setImageBitmap(NatureEraseActivity.currentBitmap);
            previewSourceBitmap = NatureEraseActivity.currentBitmap;
        } else if (resultCode == RESULT_OK && requestCode == NEXT_CODE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * In this activity it is called with false only when text editing opens, and with true
     * whenever a sub-mode closes. photoLayout is included so it cannot be clicked while a panel is
     * open.
     */
    public final void setToolsClickable(boolean clickable) {
        emojiButton.setClickable(clickable);
        effectButton.setClickable(clickable);
        stickersButton.setClickable(clickable);
        textButton.setClickable(clickable);
        stickerButton.setClickable(clickable);
        blurButton.setClickable(clickable);
        adjustButton.setClickable(clickable);
        photoLayout.setClickable(clickable);
    }

    /**
     * Lists the "bg" asset folder and makes those entries the main tool list, with backgroundIndex
     * as the marked item. It runs at the end of onCreate and again from the adjust button.
     */
    public final void showBackgrounds() {


        try {
            assetNames = getAssets().list("bg");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any files
        if (assetNames != null) {

            // Each entry becomes folder plus name, for example "bg/nature_bg_01.jpg". That is the
            // asset-path form the handlers in setItemClickListener decode and match against.
            List<String> strings = new ArrayList<>();
            for (String str : assetNames) {
                strings.add("bg/" + str);

            }

            assetNames = strings.toArray(new String[strings.size()]);

            listAdapter = new ItemAdapter(assetNames, this, backgroundIndex, 1);
            mainRecycler.setAdapter(listAdapter);
            setItemClickListener();
        }
    }


    /**
     * Switches edit state off on every StickerView in photoLayout. Other children are skipped.
     */
    public final void clearEditState() {

        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            try {
                if (photoLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Order matters here. Window features go before setContentView, and the image is decoded
     * before any view is touched so that a failed decode can exit early. Views and listeners come
     * next, and showBackgrounds runs last, once mainRecycler exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.nature_edit);
        // Each editor starts sending the filters to the photo, not to a frame of an earlier one.
        frameMode = 0;
        // SavedPathHolder is static, so a tag left by an earlier editor session is cleared here.
        SavedPathHolder.selectedTag = null;

        // The interstitial ad starts loading now. SaveTask shows it only if it has finished
        // loading by the time a save succeeds.
        this.interstitialAd = new AdInterstitialManager(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter));
        this.interstitialAd.setAdListener(new InterstitialListener(this));
        if (this.interstitialAd != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            this.interstitialAd.loadAd(new AdRequest(builder));
        }



        appContext = this;
        Intent intent = getIntent();

        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        toolbarColor = ContextCompat.getColor(this, R.color.toolbar_widget);
        // title has not been set earlier in onCreate, so this falls back to the edit-photo string.
        title = !TextUtils.isEmpty(title) ? title : getResources().getString(R.string.editphoto);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(primaryColor);
        toolbar.setTitleTextColor(toolbarColor);


        titleView = toolbar.findViewById(R.id.toolbarTitle);
        titleView.setTextColor(toolbarColor);
        titleView.setText(title);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Comfortaa-Bold.ttf"));


        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource. The same pattern is used for the three icons below.
        Drawable upArrow = getDrawable(R.drawable.ic_cross4).mutate();
        upArrow.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        // Install the toolbar as the support action bar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The intent's data must be non-null. Its path is used directly as a file path here and
        // again below.
        imagePath = intent.getData().getPath();
        screenWidth = ScreenUtils.getScreenWidth(this);
        File originalFile = new File(intent.getData().getPath());
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. Those full
        // dimensions are requested for originalBitmap, while previewSourceBitmap asks PhotoPicker
        // for at most about 1440 × 1440.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

        originalBitmap = PhotoPicker.decodeFile(this, new int[]{options.outWidth, options.outHeight}, originalFile.getAbsolutePath());
        previewSourceBitmap = PhotoPicker.decodeFile(this, new int[]{1440, 1440}, originalFile.getAbsolutePath());

        // If decoding fails, the editor closes before any view lookup or listener setup below.
        if (originalBitmap == null) {
            try {
                Toast.makeText(this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }

        // Images wider than the screen are scaled to screen width with the aspect ratio kept. For
        // example, 3000 × 2000 on a 1080 px screen becomes 1080 × (1080 × 2000 / 3000) = 1080 ×
        // 720, with integer division.
        if (originalBitmap.getWidth() > screenWidth) {
            originalBitmap = PhotoPicker.resize(originalBitmap, screenWidth, screenWidth * originalBitmap.getHeight() / originalBitmap.getWidth());
        }

        Drawable drawable = getDrawable(R.drawable.ic_done);
        drawable.mutate();
        drawable.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_ATOP);
        doneDrawable = drawable;

        drawable = getDrawable(R.drawable.ic_save2);
        drawable.mutate();
        drawable.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_ATOP);
        saveDrawable = drawable;

        drawable = getDrawable(R.drawable.preview);
        drawable.mutate();
        drawable.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_ATOP);
        previewDrawable = drawable;

        photoLayout = findViewById(R.id.rlPhoto);
        // gpuView's input is originalBitmap. applyFilters later sets its filter and renders
        // separate filtered copies for the visible image views.
        gpuView = findViewById(R.id.gpuView);
        gpuView.setImage(originalBitmap);
        photoView = findViewById(R.id.ivPhoto);



        editedPhotoView = findViewById(R.id.ivNatEditPhoto);

        effectLayout = findViewById(R.id.rlNatPhotoEffect);

        // The first effect starts out marked, with its selection background, overlay and check
        // icon all shown.
        effectLayout.setBackground(getResources().getDrawable(R.drawable.effect_select_bg));

        overlayLayout = findViewById(R.id.llOverlay);
        overlayLayout.setVisibility(View.VISIBLE);

        effectCheckIcon = findViewById(R.id.ivNatEffectCheck);
        effectCheckIcon.setVisibility(View.VISIBLE);

        effectOneView = findViewById(R.id.ivNatEffectOne);
        // Storing the view in SavedPathHolder lets the frame view's click handler set its image
        // without going through this activity.
        SavedPathHolder.effectImageView = effectOneView;

        effectOneView.setImageBitmap(originalBitmap);

        // Switches applyFilters to frame mode and marks this effect as selected. The view that
        // later receives filters is whichever one carries SavedPathHolder.selectedTag.
        effectOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameMode = 1;
                overlayLayout.setVisibility(View.VISIBLE);
                effectCheckIcon.setVisibility(View.VISIBLE);
                effectLayout.setBackground(getResources().getDrawable(R.drawable.effect_select_bg));
            }
        });

        // The tag holds the photo file's name. DragTouchListener makes the edited photo movable by
        // touch.
        editedPhotoView.setImageBitmap(originalBitmap);
        editedPhotoView.setTag(new File(intent.getData().getPath()).getName());
        editedPhotoView.setOnTouchListener(new DragTouchListener());

        // Preload mask
        int[] wh = new int[]{300, 300};
        BitmapFactory.Options maskOptions = new BitmapFactory.Options();
        maskOptions.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
        maskOptions.inScaled = false;
        try {
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask, maskOptions);
        } catch (OutOfMemoryError e) {
        }

        // find the best scaling factor for the desired dimensions
        int originalWidth = maskOptions.outWidth;
        int originalHeight = maskOptions.outHeight;
        int desiredWidth = wh[0];
        int desiredHeight = wh[1];
        int sample = 1;
        // The sample size doubles while both halved dimensions, divided by the sample, still
        // exceed the target. For a 1200 × 1200 mask, half is 600: with sample 1, 600 > 300, so the
        // sample becomes 2; then 300 > 300 fails, and the mask decodes at 600 × 600.
        if (originalHeight > desiredHeight || originalWidth > desiredWidth) {
            int halfHeight = originalHeight / 2;
            int halfWidth = originalWidth / 2;
            while ((halfHeight / sample) > desiredHeight && (halfWidth / sample) > desiredWidth) {
                sample *= 2;
            }
        }

        maskOptions.inSampleSize = sample;
        maskOptions.inJustDecodeBounds = false; // decode the actual image
        try {
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask, maskOptions);
        } catch (OutOfMemoryError e) {

        }

        // The mask becomes a square of two fifths of the screen width, for example 432 × 432 on a
        // 1080 px screen.
        int newWidth = screenWidth * 2 / 5;
        int newHeight = newWidth;
        maskBitmap = PhotoPicker.resize(maskBitmap, newWidth, newHeight);

        // Touches can start a blur only from this point, now that maskBitmap exists.
        blurReady = true;

        mainRecycler = findViewById(R.id.rvEditSelect);

        framePhotoView = findViewById(R.id.ivNatFrame);
        // Default background asset. The view's tag keeps its asset path, and both the click
        // handler below and the background list handler read or update that tag.
        Bitmap tempBitmap = PhotoPicker.decodeAsset(this, new int[]{1440, 1440},
                "bg/nature_bg_01.jpg");
        framePhotoView.setImageBitmap(tempBitmap);
        framePhotoView.setTag("bg/nature_bg_01.jpg");
        // Clicking the background decodes the asset named by its tag and shows it in the effect
        // view. It also makes that asset gpuView's input and switches applyFilters to frame mode,
        // which targets the view carrying the same tag.
        framePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("devTAG", "TAG .1... " + v.getTag());
                SavedPathHolder.selectedTag = v.getTag();
                Bitmap frameBitmap = PhotoPicker.decodeAsset(appContext, new int[]{1440, 1440}, String.valueOf(SavedPathHolder.selectedTag));
                SavedPathHolder.effectImageView.setImageBitmap(frameBitmap);
                gpuView.setImage(frameBitmap);
                frameMode = 1;


            }
        });

        // A single horizontal layout manager serves every list that the tool buttons load into
        // mainRecycler.
        mainRecycler.setLayoutManager(new LinearLayoutManager(NatureEdit.this, LinearLayoutManager.HORIZONTAL, false));

        emojiButton = findViewById(R.id.ivNatEmoji);

        // Loads the "nature" asset folder as the frames list. The adapter receives
        // selectedStickers, so several frames can be marked at once.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText(getResources().getString(R.string.frames));

                try {
                    assetNames = getAssets().list("nature");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any files
                if (assetNames != null) {

                    List<String> strings = new ArrayList<>();
                    for (String string : assetNames) {
                        strings.add("nature/" + string);
                    }

                    assetNames = strings.toArray(new String[strings.size()]);

                    listAdapter = new ItemAdapter(assetNames, NatureEdit.this, selectedStickers);
                    mainRecycler.setAdapter(listAdapter);
                    setItemClickListener();
                }
            }
        });

        // Despite its name, this button only retitles the toolbar and shows the background list.
        adjustButton = findViewById(R.id.ivNatAdjust);
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText(getResources().getString(R.string.frames));

                showBackgrounds();

            }
        });
        // Resets adjustMode and builds the effects list from the "filters" assets. Only names
        // containing "nat_" are kept.
        effectButton = findViewById(R.id.ivNatEffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 0;
                titleView.setText(getResources().getString(R.string.effects));
                try {
                    assetNames = getAssets().list("filters");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any files
                if (assetNames != null) {

                    List<String> strings = new ArrayList<>();
                    for (String string : assetNames) {
                        if (string.contains("nat_"))
                            strings.add("filters/" + string);
                    }

                    assetNames = strings.toArray(new String[strings.size()]);

                    // FilterLayoutListener receives this activity and is registered on the list's
                    // view tree observer, so it runs on the next global layout pass.
                    mainRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new FilterLayoutListener(NatureEdit.this));
                }
            }
        });


        // Loads the "stickers" assets, marking stickerIndex.
        stickersButton = findViewById(R.id.ivNatStickers);
        stickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText(getResources().getString(R.string.stickers));
                try {
                    assetNames = getAssets().list("stickers");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any files
                if (assetNames != null) {
                    List<String> strings = new ArrayList<>();
                    for (String string : assetNames) {
                        strings.add("stickers/" + string);
                    }

                    assetNames = strings.toArray(new String[strings.size()]);

                    listAdapter = new ItemAdapter(assetNames, NatureEdit.this, stickerIndex, 1);
                    mainRecycler.setAdapter(listAdapter);
                    setItemClickListener();
                }


            }
        });
        // Loads the "texts" assets as the captions list, marking textIndex.
        stickerButton = findViewById(R.id.ivNatSicker);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText(getResources().getString(R.string.captions));
                try {
                    assetNames = getAssets().list("texts");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any files
                if (assetNames != null) {
                    List<String> strings = new ArrayList<>();
                    for (String string : assetNames) {
                        strings.add("texts/" + string);
                    }

                    assetNames = strings.toArray(new String[strings.size()]);


                    listAdapter = new ItemAdapter(assetNames, NatureEdit.this, textIndex, 1);
                    mainRecycler.setAdapter(listAdapter);
                    setItemClickListener();

                }


            }
        });
        // Opens text editing from scratch: empty text, centre alignment (tag 1), no shadow (tag
        // 0), white colour and the Comfortaa-Bold font. It also disables the tools, hides preview
        // and switches the save icon to done.
        textButton = findViewById(R.id.icText);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = MODE_ADD_TEXT;
                titleView.setText(getResources().getString(R.string.addtext));
                editTextLayout.setVisibility(View.VISIBLE);
                textRecycler.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                autofitText.setText("");
                editText.setText("");
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.ic_centertextalignment);
                autofitText.setGravity(Gravity.CENTER);
                circleButton.setTag(0);
                circleButton.setImageResource(R.drawable.ic_circle);
                // A radius of 0 removes the shadow.
                autofitText.setShadowLayer(0, 0, 0, Color.WHITE);
                setToolsClickable(false);
                // The empty text argument leaves the text as is, since applyTextStyle skips empty
                // values. The text was already cleared a few lines above.
                applyTextStyle(("#ffffff"), "fonts/Comfortaa-Bold.ttf", "");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                previewMenuItem.setVisible(false);
                saveMenuItem.setIcon(doneDrawable);
            }
        });

        blurButton = findViewById(R.id.ivNatBlur);
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Renders gpuView's input with its current filter, crops the result to its
                // non-transparent area, and hands it to the erase screen through
                // NatureEraseActivity.currentBitmap. The result comes back in onActivityResult
                // under EDIT_CODE.
                GPUImage gpuImage = gpuView.getGPUImage();
                Bitmap bitmapTemp = gpuImage.getBitmapWithFilterApplied();
                NatureEraseActivity.currentBitmap = bitmapTemp;

                // Crop to the bounds of the non-transparent pixels
                int hotMinX = bitmapTemp.getWidth();
                // The box starts inverted, with each minimum at the full size and each maximum at
                // −1, so the first opaque pixel sets all four bounds.
                int hotMaxX = -1;
                int hotMinY = bitmapTemp.getHeight();
                int hotMaxY = -1;

                for (int py = 0; py < bitmapTemp.getHeight(); py++) {
                    for (int px = 0; px < bitmapTemp.getWidth(); px++) {
                        // Alpha is the top byte of an ARGB int. 0x80FF0000 shifted right by 24 and
                        // masked with 0xFF gives 128, which counts as opaque here, while only
                        // alpha 0 is skipped.
                        if (((bitmapTemp.getPixel(px, py) >> 24) & 0xFF) > 0) {
                            if (px < hotMinX) hotMinX = px;
                            if (px > hotMaxX) hotMaxX = px;
                            if (py < hotMinY) hotMinY = py;
                            if (py > hotMaxY) hotMaxY = py;
                        }
                    }
                }

                // With no opaque pixel the maximums stay below the minimums and null is passed on.
                // Otherwise the size is inclusive: opaque x from 10 to 19 gives a width of 10.
                NatureEraseActivity.currentBitmap = (hotMaxX < hotMinX || hotMaxY < hotMinY) ? null
                        : Bitmap.createBitmap(bitmapTemp, hotMinX, hotMinY, hotMaxX - hotMinX + 1, hotMaxY - hotMinY + 1);
                // The extra "fromEdit" is set to true on this launch.
                startActivityForResult(new Intent(NatureEdit.this, NatureEraseActivity.class).putExtra("fromEdit", true), EDIT_CODE);

            }
        });

        editTextLayout = findViewById(R.id.rlEditText);
        textRecycler = findViewById(R.id.rvEditText);
        autofitText = findViewById(R.id.afTextEdit);
        editText = findViewById(R.id.etNatEditor);

        // Returns from the font or colour list to text entry and raises the keyboard.
        ImageView changeTextButton = findViewById(R.id.ivChangeText);
        changeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textRecycler.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        editText.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        // Each edit is copied into autofitText, the view that gets captured as a bitmap when text
        // editing is confirmed.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autofitText.setText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //don't do anything
            }

            @Override
            public void afterTextChanged(Editable s) {
                //don't do anything
            }
        });

        // Shows the font list in place of the text field. It lists the "fonts" assets and prefixes
        // each name in place, and FontSelectListener receives this activity to handle the choice.
        ImageView fontButton = findViewById(R.id.ivChangeFont);
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textRecycler.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                hideKeyboard();
                textRecycler.setLayoutManager(new LinearLayoutManager(NatureEdit.this, LinearLayoutManager.HORIZONTAL, false));

                try {
                    fontNames = getAssets().list("fonts");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If listing throws, fontNames keeps whatever it held before, and that is only
                // null on the first use.
                if (fontNames != null) {
                    for (int i = 0; i < fontNames.length; i++) {
                        fontNames[i] = "fonts/" + fontNames[i];
                    }

                    FontAdapter fontAdapter = new FontAdapter(fontNames, NatureEdit.this);
                    textRecycler.setAdapter(fontAdapter);
                    fontAdapter.fontClickListener = new FontSelectListener(NatureEdit.this);
                }
            }
        });

        // Shows colorHexes as swatches. A tap changes only the text colour, since the empty font
        // and text arguments are skipped by applyTextStyle.
        ImageView colorButton = findViewById(R.id.ivChangeColor);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textRecycler.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                hideKeyboard();
                textRecycler.setLayoutManager(new LinearLayoutManager(NatureEdit.this, LinearLayoutManager.HORIZONTAL, false));
                ColorAdapter colorAdapter = new ColorAdapter(colorHexes, NatureEdit.this);
                textRecycler.setAdapter(colorAdapter);
                colorAdapter.colorClickListener = new ColorAdapter.OnColorClickListener() {
                    @Override
                    public void onColorClick(View itemView, int position) {
                        applyTextStyle(colorHexes[position], "", "");
                    }
                };
            }
        });

        // Cycles the tag 1 → 2 → 3 → 1, giving centre → left → right → centre. The gravity and
        // icon change together with the tag.
        alignButton = findViewById(R.id.ivNatTxtAlign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alignButton.getTag().equals(1)) {
                    autofitText.setGravity(Gravity.LEFT);
                    alignButton.setImageResource(R.drawable.ic_alignleft);
                    alignButton.setTag(2);
                } else if (alignButton.getTag().equals(2)) {
                    autofitText.setGravity(Gravity.RIGHT);
                    alignButton.setImageResource(R.drawable.ic_alignright);
                    alignButton.setTag(3);
                } else if (alignButton.getTag().equals(3)) {
                    autofitText.setGravity(Gravity.CENTER);
                    alignButton.setImageResource(R.drawable.ic_centertextalignment);
                    alignButton.setTag(1);
                }
            }
        });

        // Toggles the tag between 0 and 1. At 1 the text gets a white shadow with radius 1.6 and
        // offset 4, 4.
        circleButton = findViewById(R.id.ivNatCircle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (circleButton.getTag().equals(0)) {
                    circleButton.setImageResource(R.drawable.ic_circlepressed);
                    circleButton.setTag(1);
                    // These shadow values are repeated when an existing sticker is reopened in
                    // dispatchTouchEvent, so the two places must be changed together.
                    autofitText.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                } else if (circleButton.getTag().equals(1)) {
                    circleButton.setTag(0);
                    circleButton.setImageResource(R.drawable.ic_circle);
                    autofitText.setShadowLayer(0, 0, 0, Color.WHITE);

                }
            }
        });

        editBlurLayout = findViewById(R.id.rlEditBlur);
        blurPhotoView = findViewById(R.id.ivPhotoBlur);

        // Turns each touch into the top-left corner of the mask, keeps it within the image, and
        // starts a BlurTask only while blurReady is true. The listener always returns true, so it
        // consumes the whole gesture.
        blurPhotoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                blurX = (int) event.getX();
                blurY = (int) event.getY();

                if (blurX != -1 && blurY != -1 && blurReady) {
                    blurX = blurX - maskBitmap.getWidth() / 2;
                    blurY = blurY - maskBitmap.getHeight() / 2;

                    // Negative corners are pinned to 0. A touch at (100, 50) with a 432 px mask
                    // gives (100 − 216, 50 − 216), which becomes (0, 0).
                    if (blurX < 0) {
                        blurX = 0;
                    }

                    if (blurY < 0) {
                        blurY = 0;
                    }

                    // A corner past the image width or height is moved to 10 px inside that edge.
                    if (blurX > originalBitmap.getWidth()) {
                        blurX = originalBitmap.getWidth() - 10;
                    }

                    if (blurY > originalBitmap.getHeight()) {
                        blurY = originalBitmap.getHeight() - 10;
                    }

                    // onPreExecute clears blurReady on the main thread, so moves that arrive while
                    // the task runs are ignored.
                    new BlurTask(blurX, blurY).execute();
                }

                return true;
            }
        });

        exposureButton = findViewById(R.id.ivNatExposure);
        contrastButton = findViewById(R.id.ivNatContrast);
        sharpenButton = findViewById(R.id.ivNatSharpen);
        temperatureButton = findViewById(R.id.ivNatTemperature);
        highlightButton = findViewById(R.id.ivNatHighlight);
        shadowButton = findViewById(R.id.ivNatShadow);
        vignetteButton = findViewById(R.id.ivNatVignette);
        controlLayout = findViewById(R.id.llControl);
        adjustLayout = findViewById(R.id.llNatChange);
        sliderLayout = findViewById(R.id.rlEditSlider);
        intensitySeekBar = findViewById(R.id.sbEditSlider);
        sliderValueView = findViewById(R.id.tvEditSlider);

        // Builds the slider: a 30 dp thumb and thirteen tick images spaced sliderStep apart. With
        // a 90 px thumb the ticks are 30 px, start at x = 90 − 15 = 75 and sit at y = 120. On a
        // 1080 px screen the step is 75, so the ticks fall at 75, 150, …, 975.
        try {
            Bitmap grayTick = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slidersmall);
            thumbSize = ScreenUtils.dpToPx(this, 30.0F);

            BitmapDrawable newThumb = new BitmapDrawable(getResources(), PhotoPicker.resize(grayTick, thumbSize, thumbSize));
            intensitySeekBar.setThumb(newThumb);

            int smallSize = thumbSize / 3;
            int padding = smallSize / 2;
            int topMargin = thumbSize + smallSize;
            int leftMargin = thumbSize - padding;

            centerX = screenWidth / 2;
            // Integer division drops the remainder, so the last tick can fall a few pixels short
            // of the track's end.
            sliderStep = (screenWidth - thumbSize * 2) / 12;

            // Tick marks under the slider, one per step
            for (int i = 0; i < 13; i++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(smallSize, smallSize);
                layoutParams.setMargins(leftMargin, topMargin, 0, 0);

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(grayTick);

                sliderLayout.addView(imageView);
                leftMargin += sliderStep;
            }

            intensitySeekBar.bringToFront();
            // The seek bar is brought in front of the ticks so it draws over them, and
            // SliderListener handles its changes. If any step here throws, the rest of the slider
            // setup is skipped and onCreate continues.
            intensitySeekBar.setOnSeekBarChangeListener(new SliderListener(this));
        } catch (Exception e) {

        }

        // Each of the seven adjust buttons sets adjustMode to its own code and then syncs the
        // slider position, value label and title with that control's stored level.
        exposureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 1;
                updateSliderValue(NatureEdit.this, exposureLevel);
                updateAdjustTitle(NatureEdit.this);
            }
        });

        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 2;
                updateSliderValue(NatureEdit.this, contrastLevel);
                updateAdjustTitle(NatureEdit.this);
            }
        });

        sharpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 3;
                updateSliderValue(NatureEdit.this, sharpenLevel);
                updateAdjustTitle(NatureEdit.this);
            }
        });

        highlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 4;
                updateSliderValue(NatureEdit.this, highlightLevel);
                updateAdjustTitle(NatureEdit.this);
            }
        });

        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 5;
                updateSliderValue(NatureEdit.this, shadowLevel);
                updateAdjustTitle(NatureEdit.this);
            }
        });

        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 6;
                updateSliderValue(NatureEdit.this, temperatureLevel);
                updateAdjustTitle(NatureEdit.this);
            }
        });

        vignetteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 7;
                updateSliderValue(NatureEdit.this, vignetteLevel);
                updateAdjustTitle(NatureEdit.this);
            }
        });
        // Runs last, once mainRecycler and its layout manager exist, so the background list is the
        // first list shown.
        showBackgrounds();
    }

    /**
     * Draws photoLayout and every child into a new ARGB_8888 bitmap: the photo, frames and
     * stickers. The layout must already be measured, because Bitmap.createBitmap throws when
     * either size is 0.
     */
    public final Bitmap captureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(photoLayout.getWidth(), photoLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        photoLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Keeps references to the save and preview items. Other methods change their icons and
     * visibility, and those references stay null until this runs.
     */
    @Override
    @SuppressLint("PrivateResource")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity, menu);

        // Both icons are the tinted drawables built in onCreate.
        saveMenuItem = menu.findItem(R.id.menu_save);
        saveMenuItem.setIcon(saveDrawable);

        previewMenuItem = menu.findItem(R.id.menu_preview);
        previewMenuItem.setIcon(previewDrawable);
        return true;
    }


    /**
     * Only delegates. The items' state is set directly through saveMenuItem and previewMenuItem
     * instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Back in a sub-mode cancels it, the same way a non-confirm menu item does. Returning false
     * without calling super keeps the default back handling from running, so the screen stays
     * open. Other keys, and back in a mode outside the four constants, go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In the idle mode back closes the editor directly.
            if (editMode == MODE_SAVE) {
                finish();
            } else if (editMode == MODE_ADD_TEXT) {
                clearEditState();
                editMode = MODE_SAVE;
                editTextLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setToolsClickable(true);
                previewMenuItem.setVisible(true);
                saveMenuItem.setIcon(saveDrawable);
                // Unlike the menu cancel, this path does not hide the keyboard.
                return false;
            } else if (editMode == MODE_BLUR) {
                editMode = MODE_SAVE;
                editBlurLayout.setVisibility(View.GONE);
                blurPhotoView.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setToolsClickable(true);
                previewMenuItem.setVisible(true);
                saveMenuItem.setIcon(saveDrawable);
                return false;
            } else if (editMode == MODE_ADJUST) {
                // The same restore-and-re-render steps as the menu cancel for adjust mode.
                exposureLevel = savedExposure;
                contrastLevel = savedContrast;
                highlightLevel = savedHighlight;
                shadowLevel = savedShadow;
                sharpenLevel = savedSharpen;
                temperatureLevel = savedTemperature;
                vignetteLevel = savedVignette;
                applyFilters();
                editMode = MODE_SAVE;
                adjustMode = 0;
                controlLayout.setVisibility(View.VISIBLE);
                mainRecycler.setVisibility(View.VISIBLE);
                adjustLayout.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setToolsClickable(true);
                previewMenuItem.setVisible(true);
                saveMenuItem.setIcon(saveDrawable);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Double-tap state: whether a first tap on a sticker is pending, and when it happened in
     * milliseconds.
     */
    public boolean touched = false;
    public long lastTap;

    /**
     * Hit-tests StickerViews only while the text, blur and adjust panels are all hidden. Every
     * event is then passed to super inside the same null check. If any of the three panels is
     * still null, as after the early exit in onCreate, nothing is dispatched and false is
     * returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean stopEvent = false;
        // All three layouts are found after the decode check in onCreate, so this guards the time
        // before they exist.
        if (editTextLayout != null && editBlurLayout != null && adjustLayout != null) {
            if (editTextLayout.getVisibility() == View.GONE
                    && editBlurLayout.getVisibility() == View.GONE
                    && adjustLayout.getVisibility() == View.GONE) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    touchHandled = false;
                    // Converts the screen-relative event position into photoLayout's coordinates
                    // using the offsets from ViewUtils, since the StickerView hit tests work in
                    // layout coordinates.
                    int x = (int) ev.getX() - ViewUtils.getOffsetX(photoLayout);
                    int y = (int) ev.getY() - ViewUtils.getOffsetY(photoLayout);
                    // Walks the children from last to first, so the sticker drawn on top is tested
                    // first. The first sticker that is hit stops the loop.
                    for (int i = photoLayout.getChildCount() - 1; i >= 0; i--) {
                        try {
                            if (photoLayout.getChildAt(i) instanceof StickerView) {
                                StickerView stv = (StickerView) photoLayout.getChildAt(i);
                                // Icon hits count only on the focused sticker. Delete, scale and
                                // flip just set touchHandled here, which stops the ACTION_UP step
                                // below from clearing focus.
                                if (stv.isOnDeleteIcon(x, y) && stv.isFocusable()) {
                                    touchHandled = true;
                                    break;
                                } else if (stv.isOnScaleIcon(x, y) && stv.isFocusable()) {
                                    touchHandled = true;
                                    break;
                                } else if (stv.isOnEditIcon(x, y) && stv.isFocusable()) {
                                    touchHandled = true;
                                    // On a sticker with empty text, the edit icon swaps the main
                                    // list for a colour picker sized to the list's height. On a
                                    // sticker with text, it opens text editing preloaded with that
                                    // sticker's style.
                                    if (stv.getText().equals("")) {
                                        textAdapter = new ColorPickerAdapter(colorHexes, this, mainRecycler.getHeight());
                                        mainRecycler.setAdapter(textAdapter);
                                        textAdapter.colorClickListener = new ColorPickerAdapter.OnColorClickListener() {
                                            @Override
                                            public void onColorClick(View v, int position) {
                                                applyTextStyle(colorHexes[position], "", "");
                                            }
                                        };
                                    } else {
                                        // Restores the panel from the sticker: the mode and icons,
                                        // the align and circle tags with their gravity, icon and
                                        // shadow, then colour, font and text through
                                        // applyTextStyle.
                                        titleView.setText(getResources().getString(R.string.edittext));
                                        editMode = MODE_ADD_TEXT;
                                        stv.setEdit(true);
                                        previewMenuItem.setVisible(false);
                                        saveMenuItem.setIcon(doneDrawable);
                                        editTextLayout.setVisibility(View.VISIBLE);
                                        textRecycler.setVisibility(View.GONE);
                                        editText.setVisibility(View.VISIBLE);
                                        alignButton.setTag(stv.getAlign());
                                        editText.requestFocus();
                                        if (alignButton.getTag().equals(1)) {
                                            autofitText.setGravity(Gravity.CENTER);
                                            alignButton.setImageResource(R.drawable.ic_centertextalignment);
                                        } else if (alignButton.getTag().equals(2)) {
                                            autofitText.setGravity(Gravity.LEFT);
                                            alignButton.setImageResource(R.drawable.ic_alignleft);
                                        } else if (alignButton.getTag().equals(3)) {
                                            autofitText.setGravity(Gravity.RIGHT);
                                            alignButton.setImageResource(R.drawable.ic_alignright);
                                        }
                                        circleButton.setTag(stv.getCircle());
                                        if (circleButton.getTag().equals(0)) {
                                            circleButton.setImageResource(R.drawable.ic_circle);
                                            autofitText.setShadowLayer(0, 0, 0, Color.WHITE);
                                        } else if (circleButton.getTag().equals(1)) {
                                            circleButton.setImageResource(R.drawable.ic_circlepressed);
                                            autofitText.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                        }
                                        applyTextStyle(stv.getColor(), stv.getFont(), stv.getText());
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                    break;
                                } else if (stv.isOnFlipIcon(x, y) && stv.isFocusable()) {
                                    touchHandled = true;
                                    break;
                                } else if (stv.getContentRect().contains(x, y)) {
                                    touchHandled = true;
                                    // An unfocused sticker becomes the only focused one and moves
                                    // to the top. bringToFront reorders the children, which
                                    // changes the walk order on the next touch.
                                    if (!stv.isFocusable()) {
                                        clearFocus();
                                        stv.setFocusable(true);
                                        stv.bringToFront();
                                    }
                                    // A second tap within 300 ms opens the text for editing
                                    if (touched && (System.currentTimeMillis() - lastTap) <= 300) {
                                        touched = false;
                                        if (!stv.getText().equals("")) {
                                            titleView.setText(getResources().getString(R.string.edittext));
                                            editMode = MODE_ADD_TEXT;
                                            stv.setEdit(true);
                                            previewMenuItem.setVisible(false);
                                            saveMenuItem.setIcon(doneDrawable);
                                            editTextLayout.setVisibility(View.VISIBLE);
                                            textRecycler.setVisibility(View.GONE);
                                            editText.setVisibility(View.VISIBLE);
                                            alignButton.setTag(stv.getAlign());
                                            editText.requestFocus();
                                            if (alignButton.getTag().equals(1)) {
                                                autofitText.setGravity(Gravity.CENTER);
                                                alignButton.setImageResource(R.drawable.ic_centertextalignment);
                                            } else if (alignButton.getTag().equals(2)) {
                                                autofitText.setGravity(Gravity.LEFT);
                                                alignButton.setImageResource(R.drawable.ic_alignleft);
                                            } else if (alignButton.getTag().equals(3)) {
                                                autofitText.setGravity(Gravity.RIGHT);
                                                alignButton.setImageResource(R.drawable.ic_alignright);
                                            }
                                            circleButton.setTag(stv.getCircle());
                                            if (circleButton.getTag().equals(0)) {
                                                circleButton.setImageResource(R.drawable.ic_circle);
                                                autofitText.setShadowLayer(0, 0, 0, Color.WHITE);
                                            } else if (circleButton.getTag().equals(1)) {
                                                circleButton.setImageResource(R.drawable.ic_circlepressed);
                                                autofitText.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                            }
                                            applyTextStyle(stv.getColor(), stv.getFont(), stv.getText());
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    } else {
                                        // A first tap, or a second one that comes too late, starts
                                        // a new pending tap. Taps at 1000 ms and 1250 ms are 250
                                        // ms apart, within 300, so the second one opens editing;
                                        // at 1400 ms the gap is 400 and the tap starts a new pair
                                        // instead.
                                        touched = true;
                                        lastTap = System.currentTimeMillis();
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {

                            Log.i("Photos to Collage", e.getMessage());
                        }
                    }
                }

                // A release that hit no sticker clears focus from all stickers. While the colour
                // picker list is showing, releases inside its row keep focus, so the chosen colour
                // applies to the focused sticker.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // The rectangle spans the full screen width and the list's vertical extent,
                    // taken from getTop relative to the list's parent.
                    Rect viewRect = new Rect(0, mainRecycler.getTop(), screenWidth, mainRecycler.getTop() + mainRecycler.getHeight());
                    if (!touchHandled) {
                        // Compares adapter identity: only the adapter set by the edit-icon branch
                        // counts as the colour picker.
                        if (mainRecycler.getAdapter() != textAdapter) {
                            clearFocus();
                        } else if (!viewRect.contains((int) ev.getX(), (int) ev.getY())) {
                            clearFocus();
                        }
                    }
                }
            }
            // If super throws, the exception is dropped and stopEvent stays false.
            try {
                stopEvent = super.dispatchTouchEvent(ev);
            } catch (Exception e) {

            }

        }
        // This is the result of super's dispatch, or false when dispatch did not run or threw.
        return stopEvent;
    }

    /**
     * Makes every StickerView unfocusable. Because icon hits in dispatchTouchEvent need a focused
     * sticker, this also turns their icons off as touch targets.
     */
    public final void clearFocus() {
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            try {
                if (photoLayout.getChildAt(i) instanceof StickerView) {
                    photoLayout.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Only the save request code is handled here; every other code is forwarded to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_SAVE:
                // A denial, or an interrupted request with no result, ends the save without a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissionAndSave();
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Without the write permission it asks through requestPermission with a rationale string and
     * stops, and a grant calls this method again. With the permission it shows a loading dialog
     * with a transparent window background, then captures and saves after a delay.
     */
    public final void checkStoragePermissionAndSave() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.permission_write_storage_rationale), PERMISSION_REQUEST_CODE_SAVE);
            return;
        }
        // progressDialog is dismissed by SaveTask on both success and failure.
        this.progressDialog = new LoadingDialog(this);
        this.progressDialog.show();

        this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A no-argument Handler posts to the calling thread's looper, the main thread here. The
        // capture therefore runs on the UI thread 3000 ms later, after the dialog has appeared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                previewBitmap = captureBitmap();
                new SaveTask().execute();
            }
        }, 3000);
    }


    /**
     * Blurs the whole photo while keeping the masked area around the touch sharp. Instances are
     * single-use, one per accepted touch, and the touch position is fixed when the task is
     * created.
     */
    public class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        public int touchX;
        public int touchY;

        public BlurTask(int touchX, int touchY) {
            this.touchX = touchX;
            this.touchY = touchY;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts, so the touch listener
            // sees the task as busy at once.
            blurReady = false;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // cropWithMask takes the unblurred area of originalBitmap at the mask's position.
                // It is drawn back at the same corner onto the blurred copy.
                Bitmap copy = PhotoPicker.cropWithMask(originalBitmap, maskBitmap, touchX, touchY);
                // The blur radius is fixed at 8. Canvas needs a mutable bitmap, so BlurUtils.blur
                // must return one, or the Canvas constructor throws and the task returns null.
                blurredBitmap = BlurUtils.blur(originalBitmap, 8);
                Canvas canvas = new Canvas(blurredBitmap);
                canvas.drawBitmap(copy, touchX, touchY, new Paint());
                // The crop is only needed for this single draw, so it is recycled right away.
                copy.recycle();
                return blurredBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A null result from a failed task clears the blur preview, and blurReady is restored
         * either way.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            blurPhotoView.setImageBitmap(result);
            blurReady = true;
        }
    }

    /**
     * Writes previewBitmap as a JPEG under a fixed folder at the external storage root, then opens
     * the share screen. The file work happens in onPostExecute, on the main thread, while
     * doInBackground only returns an empty string.
     */
    public class SaveTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            saving = true;
        }

        /**
         * The returned empty string is passed to onPostExecute, which ignores it.
         */
        @Override
        protected String doInBackground(Void... voids) {
            return "";

        }

        /**
         * saving is true only from onPreExecute until this method has finished the write.
         */
        @Override
        protected void onPostExecute(String str) {
            File folder;
            File root = Environment.getExternalStorageDirectory();


            String path = root.getAbsolutePath();
            folder = new File(path + "/Nature Photo Editor");
            folder.mkdirs();

            // The file name follows the pattern yyyyMMdd_HHmmss, 15 characters plus ".jpeg". Two
            // saves within the same second get the same name, and FileOutputStream overwrites the
            // earlier file.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageName = name + ".jpeg";

            File file = new File(folder, imageName);
            file.renameTo(file);

            String uri = "file://" + root.getAbsolutePath() + "/" + "Nature Photo Editor" + "/" + imageName;
            // The absolute file path is stored in static SavedPathHolder state before the share
            // screen starts.
            SavedPathHolder.path = root.getAbsolutePath() + "/Nature Photo Editor/" + imageName;

            savedPath = folder.getAbsolutePath() + File.separator + file.getName();
            Log.d("devTAG=", savedPath);
            Log.d("devTAG uri=", uri);

            // Write output result; a failed write empties savedPath.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 is the highest JPEG setting, and JPEG keeps no alpha channel.
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();

                // The media scanner broadcast lets gallery apps index the new file.
                getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            } catch (Exception e) {
                e.printStackTrace();
                savedPath = "";
            }

            saving = false;
            // savedPath is empty only when the catch above ran.
            if (savedPath.equals("")) {
                progressDialog.dismiss();
                Toast.makeText(NatureEdit.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                // FLAG_ACTIVITY_CLEAR_TOP is set on the share intent, which clears any activities
                // above an existing NatureShare instance.
                Intent intent = new Intent(NatureEdit.this, NatureShare.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                progressDialog.dismiss();
                // The ad is shown only after a successful save, and only if it has finished
                // loading.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    /**
     * Hiding the keyboard needs a window token, so with no focused view it does nothing.
     */
    public final void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Puts the handler on the current listAdapter, so it must be called again after each new
     * ItemAdapter is created. The clicked item's path chooses the action by substring, checked in
     * order, and the first match wins.
     */
    public final void setItemClickListener() {
        listAdapter.itemClickListener = new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String path, int index) {
                // Clicks are ignored while the text, blur or adjust panel is visible.
                if (editTextLayout.getVisibility() != View.GONE || editBlurLayout.getVisibility() != View.GONE || adjustLayout.getVisibility() != View.GONE) {
                    return;
                }

                // Frame items toggle on and off. They are plain draggable ImageViews tagged with
                // their asset path, which is how they are found again for removal.
                if ((path.contains("nature_stick_"))) {

                    // indexOf finds the position of the Integer value. That stops remove(int) from
                    // treating the item index itself as a list position.
                    if (selectedStickers.contains(index)) {
                        selectedStickers.remove(selectedStickers.indexOf(index));
                        View rem = photoLayout.findViewWithTag(path);
                        photoLayout.removeView(rem);
                    } else {
                        selectedStickers.add(index);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                        ImageView imageView = new ImageView(NatureEdit.this);
                        // The path tag is what both findViewWithTag here and applyFilters in frame
                        // mode look up.
                        imageView.setTag(path);
                        imageView.setImageBitmap(PhotoPicker.decodeAsset(NatureEdit.this, new int[]{1440, 1440}, path));
                        imageView.setLayoutParams(params);
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setOnTouchListener(new DragTouchListener());
                        // Making the newest frame the selected tag points applyFilters' frame mode
                        // at it.
                        SavedPathHolder.selectedTag = path;
                        photoLayout.addView(imageView);
                    }
                } else if ((path.contains("nature_bg_"))) {
                    // A background click changes only the frame view's image and tag. The frame
                    // click handler reads that tag the next time it runs.
                    backgroundIndex = index;

                    framePhotoView.setImageBitmap(PhotoPicker.decodeAsset(NatureEdit.this, new int[]{1440, 1440}, path));
                    framePhotoView.setTag(path);
                } else if ((path.contains("nature_sticker_"))) {
                    stickerIndex = index;
                    // Stickers and captions are StickerViews that fill the layout, aligned top and
                    // bottom to R.id.image.
                    StickerView sticker = new StickerView(NatureEdit.this, false);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
                    photoLayout.addView(sticker, params);

                    // The asset decoded is the list path with every "nat_" removed, at up to 720 ×
                    // 720.
                    Bitmap bitmap = PhotoPicker.decodeAsset(NatureEdit.this, new int[]{720, 720}, path.replace("nat_", ""));
                    // The longer side is scaled to half the screen width with the aspect ratio
                    // kept. On a 1080 px screen, 720 × 480 becomes 540 × 360 and 400 × 800 becomes
                    // 270 × 540.
                    if (bitmap.getWidth() >= bitmap.getHeight()) {
                        int width = screenWidth / 2;
                        bitmap = PhotoPicker.resize(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth());
                    } else {
                        int height = screenWidth / 2;
                        bitmap = PhotoPicker.resize(bitmap, height * bitmap.getWidth() / bitmap.getHeight(), height);
                    }

                    sticker.setBitmap(bitmap, true);
                    sticker.setTag(path);
                } else if ((path.contains("nature_text_"))) {
                    textIndex = index;
                    // Captions use the same scaling and placement as stickers, but the StickerView
                    // is built with true as its second argument.
                    StickerView sticker = new StickerView(NatureEdit.this, true);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
                    photoLayout.addView(sticker, params);

                    Bitmap bitmap = PhotoPicker.decodeAsset(NatureEdit.this, new int[]{720, 720}, path.replace("nat_", ""));
                    if (bitmap.getWidth() >= bitmap.getHeight()) {
                        int width = screenWidth / 2;
                        bitmap = PhotoPicker.resize(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth());
                    } else {
                        int height = screenWidth / 2;
                        bitmap = PhotoPicker.resize(bitmap, height * bitmap.getWidth() / bitmap.getHeight(), height);
                    }

                    sticker.setBitmap(bitmap, true);
                    sticker.setTag(path);
                } else if ((path.contains("snap_"))) {
                    stickerIndex = index;
                    // "snap_" items are decoded from the path unchanged, at up to 512 × 512, and
                    // then scaled the same way.
                    StickerView sticker = new StickerView(NatureEdit.this, false);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
                    photoLayout.addView(sticker, params);

                    // The rule above applies here too: the longer side ends at half the screen
                    // width.
                    Bitmap bitmap = PhotoPicker.decodeAsset(NatureEdit.this, new int[]{512, 512}, path);
                    if (bitmap.getWidth() >= bitmap.getHeight()) {
                        int width = screenWidth / 2;
                        bitmap = PhotoPicker.resize(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth());
                    } else {
                        int height = screenWidth / 2;
                        bitmap = PhotoPicker.resize(bitmap, height * bitmap.getWidth() / bitmap.getHeight(), height);
                    }

                    sticker.setBitmap(bitmap, true);
                    sticker.setTag(path);
                }
            }
        };
    }

    /**
     * Static, with the activity passed in. It moves the seek bar to the level and updates the
     * value label's text and position for the current adjustMode. Any exception is swallowed, so a
     * missing view leaves the slider as it was.
     */
    public static void updateSliderValue(NatureEdit edit, int level) {
        try {
            edit.intensitySeekBar.setProgress(level);

            if (edit.adjustMode == 1) {
                // Exposure and temperature show level − 6, so the neutral level 6 reads 0 and the
                // range 0–12 reads −6 to 6. The other modes show the level itself.
                edit.sliderValueView.setText(String.valueOf(level - 6));
            } else if (edit.adjustMode == 2) {
                edit.sliderValueView.setText(String.valueOf(level));
            } else if (edit.adjustMode == 3) {
                edit.sliderValueView.setText(String.valueOf(level));
            } else if (edit.adjustMode == 4) {
                edit.sliderValueView.setText(String.valueOf(level));
            } else if (edit.adjustMode == 5) {
                edit.sliderValueView.setText(String.valueOf(level));
            } else if (edit.adjustMode == 6) {
                edit.sliderValueView.setText(String.valueOf(level - 6));
            } else if (edit.adjustMode == 7) {
                edit.sliderValueView.setText(String.valueOf(level));
            }

            // Place the value label above the slider thumb
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edit.sliderValueView.getLayoutParams();
            // The label's left margin follows the thumb. It is centerX − thumbSize + sliderStep ×
            // (level − 6). For example, with a 1080 px screen and a 90 px thumb, centerX is 540
            // and the step is 75, so level = 8 gives 600.
            params.setMargins(edit.centerX - edit.thumbSize + edit.sliderStep * (level - 6), ScreenUtils.dpToPx(edit, 5.0F), 0, 0);
            edit.sliderValueView.setLayoutParams(params);
        } catch (Exception e) {

        }
    }


    /**
     * An empty argument means "leave unchanged", so callers pass "" for the parts they are not
     * setting. Setting editText's text also fires the TextWatcher, which copies it into
     * autofitText once more.
     */
    public final void applyTextStyle(String textColor, String textFont, String text) {
        // The text is stored in editedText, the same field that is read when editing is confirmed.
        if (!text.equals("")) {
            autofitText.setText(text);
            editText.setText(text);
            editedText = text;
        }

        if (!textColor.equals("")) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
            // nothing here catches it.
            autofitText.setTextColor(Color.parseColor(textColor));
            this.textColor = textColor;
        }

        if (!textFont.equals("")) {
            autofitText.setTypeface(Typeface.createFromAsset(getAssets(), textFont));
            fontPath = textFont;
        }
    }

    /**
     * Static. It sets the toolbar title for adjustMode 1 to 7, and mode 0 leaves the title
     * unchanged.
     */
    public static void updateAdjustTitle(NatureEdit edit) {
        try {

            if (edit.adjustMode == 1) {
                edit.titleView.setText(edit.getResources().getString(R.string.editexposure));
            } else if (edit.adjustMode == 2) {
                edit.titleView.setText(edit.getResources().getString(R.string.editcontrast));
            } else if (edit.adjustMode == 3) {
                edit.titleView.setText(edit.getResources().getString(R.string.editsharpen));
            } else if (edit.adjustMode == 4) {
                edit.titleView.setText(edit.getResources().getString(R.string.edithightlightsave));
            } else if (edit.adjustMode == 5) {
                edit.titleView.setText(edit.getResources().getString(R.string.editshadowsave));
            } else if (edit.adjustMode == 6) {
                edit.titleView.setText(edit.getResources().getString(R.string.edittemperature));
            } else if (edit.adjustMode == 7) {
                edit.titleView.setText(edit.getResources().getString(R.string.editvignette));
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Rebuilds one filter group from all seven levels and filterName, applies it to gpuView and
     * renders a filtered copy into the view that frameMode picks. Any exception ends the call
     * quietly, leaving the views as they were at that point.
     */
    public final void applyFilters() {
        try {
            // changed records whether any setting differs from its neutral value. Neutral values
            // are 6 for exposure and temperature, 0 for the rest, and the default filter name.
            boolean changed = false;
            // Filters are added in a fixed order: exposure, contrast, sharpen, highlight/shadow,
            // temperature, vignette, lookup.
            GPUImageFilterGroup adjustFilter = new GPUImageFilterGroup();


            if (exposureLevel != 6) {
                changed = true;
                // The exposure value is 1 − (level − 6) × 0.1, so a higher level gives a smaller
                // value. Level 8 gives 0.8, and level 4 gives 1.2.
                float value = (exposureLevel - 6) * 0.1f;
                float maxValue = 2.0f;
                float finalValue = maxValue - (1.0f + value);
                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                exposureFilter.setExposure(finalValue);
                adjustFilter.addFilter(exposureFilter);
            }

            if (contrastLevel != 0) {
                changed = true;
                // Contrast is 1 + level × 0.1, so level 5 gives 1.5.
                float value = contrastLevel * 0.1f;
                float finalValue = value + 1.0f;
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(finalValue);
                adjustFilter.addFilter(contrastFilter);
            }

            if (sharpenLevel != 0) {
                changed = true;
                // Sharpness is level × 0.1, so level 3 gives 0.3.
                float finalValue = sharpenLevel * 0.1f;
                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                sharpenFilter.setSharpness(finalValue);
                adjustFilter.addFilter(sharpenFilter);
            }

            // A single filter carries both values and is added when either level is non-zero.
            // Highlight 5 gives 1 − 0.4 = 0.6, and shadow 5 gives 0.4.
            if (highlightLevel != 0 || shadowLevel != 0) {
                changed = true;
                float hValue = 1.0f - (highlightLevel * 0.08f);
                float sValue = shadowLevel * 0.08f;
                GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter();
                highlightShadowFilter.setHighlights(hValue);
                highlightShadowFilter.setShadows(sValue);
                adjustFilter.addFilter(highlightShadowFilter);
            }

            if (temperatureLevel != 6) {
                changed = true;
                // Below 6 each step is 200, above 6 each step is 400, both around 5000. Level 3
                // gives 5000 − 600 = 4400, and level 9 gives 5000 + 1200 = 6200.
                int multiplier = temperatureLevel < 6 ? 200 : 400;
                float temperatureFilterTemp = (temperatureLevel - 6) * multiplier + 5000.0f;
                GPUImageWhiteBalanceFilter temperatureFilter = new GPUImageWhiteBalanceFilter();
                temperatureFilter.setTemperature(temperatureFilterTemp);
                adjustFilter.addFilter(temperatureFilter);
            }

            if (vignetteLevel != 0) {

                changed = true;
                // The vignette is black, centred, starts at 0.3 and ends at 1 − level × 0.01, so
                // level 10 ends at 0.9.
                PointF center = new PointF();
                center.x = 0.5f;
                center.y = 0.5f;
                float[] vignetteColor = {0.0f, 0.0f, 0.0f};
                adjustFilter.addFilter(new GPUImageVignetteFilter(center, vignetteColor, 0.3f, 1.0f - (vignetteLevel * 0.01f)));
            }

            // The lookup image path is filterName with every "nat_" removed and "jpg" changed to
            // "png". For example, "filters/nat_filter_03.jpg" becomes "filters/filter_03.png". It
            // is decoded at up to 512 × 512.
            if (!filterName.contains("nat_filter_01")) {
                changed = true;
                GPUImageTwoInputFilter lookup = new GPUImageLookupFilter();
                lookup.setBitmap(PhotoPicker.decodeAsset(this, new int[]{512, 512}, filterName.replace("nat_", "").replace("jpg", "png")));
                adjustFilter.addFilter(lookup);
            }


            // gpuView renders its own input with the group. A separate filtered copy is made for
            // the visible image view.
            if (changed) {
                gpuView.setFilter(adjustFilter);
                gpuView.requestRender();
                // In frame mode, the asset named by selectedTag is decoded at up to 720 × 720,
                // filtered, and shown in the view that carries that tag.
                if (frameMode == 1) {
                    Bitmap frameBitmap = PhotoPicker.decodeAsset(NatureEdit.this, new int[]{720, 720}, String.valueOf(SavedPathHolder.selectedTag));
                    ImageView frameView = photoLayout.findViewWithTag(SavedPathHolder.selectedTag);
                    frameView.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied(frameBitmap));
                } else {
                    // Outside frame mode the source is previewSourceBitmap, the 1440-bounded
                    // decode or the erase screen's result, so this view is not filtered from
                    // originalBitmap.
                    editedPhotoView.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied(previewSourceBitmap));
                }
                return;
            }
            // When every setting is neutral, a new GPUImageFilter is set in place of the empty group.
            gpuView.setFilter(new GPUImageFilter());
            gpuView.requestRender();
            if (frameMode == 1) {
                Bitmap frameBitmap = PhotoPicker.decodeAsset(NatureEdit.this, new int[]{720, 720}, String.valueOf(SavedPathHolder.selectedTag));
                ImageView frameView = photoLayout.findViewWithTag(SavedPathHolder.selectedTag);
                frameView.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied(frameBitmap));
            } else {
                editedPhotoView.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied(previewSourceBitmap));
            }
        } catch (Exception e) {

        }
    }

}
