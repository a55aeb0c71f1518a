/*
 * Runs a screen for erasing parts of a photo and then hands the cut-out on. The photo comes from
 * the static currentBitmap or is read from a private file by loadImage. onClick switches the tool
 * by giving eraseView a mode number, showing the matching settings row and tinting the chosen
 * button yellow after resetColors clears all of them. Undo and redo move eraseView's history index
 * and reapply the history. Next waits three seconds, trims the empty border from the final bitmap,
 * then either opens NatureEdit on a cached copy or returns to the caller. The static currentBitmap
 * passes the image between these steps and outlives this instance.
 */
package com.renmelix.naturephotoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.renmelix.naturephotoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AdsUtils;
import unnamed.BaseActivity;
import unnamed.EraseView;
import unnamed.EraseViewSetup;
import unnamed.LoadingDialog;
import unnamed.ZoomTouchListener;
import unnamed.AdRequest;
import unnamed.AdSize;
import unnamed.InitializationStatus;
import unnamed.OnInitializationCompleteListener;

public class NatureEraseActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout natEraserLayout;
    public LinearLayout undoLayout;
    public LinearLayout autoEraseLayout;
    /**
     * Static, so the bitmap is kept across instances: onCreate reads it as is when fromEdit is
     * set, and Next replaces it with the trimmed result.
     */
    public static Bitmap currentBitmap = null;
    public LinearLayout mainLayout;
    /**
     * Set only in onCreate from the "fromEdit" extra, which defaults to false. It chooses both
     * where the image comes from and what Next does with the result.
     */
    public boolean fromEdit;
    public RelativeLayout backgroundLayout;
    public RelativeLayout erasePhotoLayout;
    public LinearLayout widthLayout;
    public LinearLayout thresholdLayout;
    public LinearLayout backgroundOptionsLayout;
    public LinearLayout eraseBackgroundLayout;
    public LinearLayout restoreLayout;
    public LinearLayout redoLayout;
    public LinearLayout zoomLayout;

    public ImageView undoIcon;
    public ImageView redoIcon;
    public ImageView natEraserIcon;
    public ImageView autoEraseIcon;
    public ImageView restoreIcon;
    public ImageView eraseBgIcon;
    public ImageView zoomIcon;

    public TextView eraserText;
    public TextView autoEraserText;
    public TextView restoreText;
    public TextView backgroundText;
    public TextView zoomText;

    public ImageView backIcon;
    public ImageView nextIcon;
    public ImageView transBgIcon;
    public ImageView whiteBgIcon;
    public ImageView blackBgIcon;

    public SeekBar offsetSeekBar;
    public SeekBar sizeSeekBar;
    public SeekBar thresholdSeekBar;
    public EraseView eraseView;
    public EraseView overlayView;

    /**
     * Stays null until Next is pressed. onDestroy uses it to drop the delayed save if the screen
     * closes first.
     */
    public Handler handler;

    public FrameLayout adContainer;
    public AdView adView;

    /**
     * Used for the NatureEdit launch and again in onActivityResult, so only that child's result
     * closes this screen.
     */
    private static final int REQUEST_CODE = 1025;

    /**
     * Adds no extras, so a screen started this way has fromEdit false and loads its image from
     * profile.jpg.
     */
    public static void startForResult(final Activity from, final int reqCode) {
        Intent intent = new Intent(from, NatureEraseActivity.class);
        from.startActivityForResult(intent, reqCode);
    }

    /**
     * Reads profile.jpg from the app-private "temp_image" directory into currentBitmap. A missing
     * or unreadable file is logged and leaves the bitmap null. A file that is not an image also
     * gives null from decodeStream. In both cases the activity is finished.
     */
    public final void loadImage() {
        Log.d("NPE_CHECK", "loadImage");
        Bitmap bitmap = null;

        File directory = getDir("temp_image", MODE_PRIVATE);
        File mypath=new File(directory,"profile.jpg");

        try (FileInputStream in = new FileInputStream(mypath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        currentBitmap = bitmap;
        Log.d("NPE_CHECK", "bitmap loaded");

        if (currentBitmap == null) {
            Log.d("NPE_CHECK", "bitmap is NULL. is Null");
            finish();
        }
    }

    /**
     * Sets all five tool labels and four tool icons back to white. eraseBgIcon is never tinted, so
     * selecting a tool means calling this first and then painting just the chosen button yellow.
     */
    public void resetColors()
    {
        eraserText.setTextColor(getResources().getColor(R.color.white));
        autoEraserText.setTextColor(getResources().getColor(R.color.white));
        restoreText.setTextColor(getResources().getColor(R.color.white));
        backgroundText.setTextColor(getResources().getColor(R.color.white));
        zoomText.setTextColor(getResources().getColor(R.color.white));

        natEraserIcon.setColorFilter(getResources().getColor(R.color.white));
        autoEraseIcon.setColorFilter(getResources().getColor(R.color.white));
        restoreIcon.setColorFilter(getResources().getColor(R.color.white));
        zoomIcon.setColorFilter(getResources().getColor(R.color.white));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Each tool branch repeats the same steps: reset colors, tint one button, show one
            // settings row and hide the others, then set eraseView's mode and redraw.
            case R.id.llEraseAutomatic:
                resetColors();
                autoEraserText.setTextColor(getResources().getColor(R.color.yellow));
                autoEraseIcon.setColorFilter(getResources().getColor(R.color.yellow));
                widthLayout.setVisibility(View.GONE);
                thresholdLayout.setVisibility(View.VISIBLE);
                backgroundOptionsLayout.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                int offset = eraseView.getOffset();
                // The seek bar holds the offset shifted by 300, so an offset of 0 shows as
                // progress 300 and an offset of -300 as progress 0.
                thresholdSeekBar.setProgress(offset + 300);
                eraseView.setTouchEnabled(true);
                // Clearing the listener removes the ZoomTouchListener set by the zoom tool, so
                // touches reach eraseView again.
                erasePhotoLayout.setOnTouchListener(null);
                eraseView.setMode(2);
                eraseView.invalidate();
                break;
            case R.id.llEraseBackground:
                resetColors();
                // Only the label turns yellow here, since resetColors never tints eraseBgIcon. The
                // tool mode stays as it was, and the branch just opens the row of background
                // swatches.
                backgroundText.setTextColor(getResources().getColor(R.color.yellow));
                backgroundOptionsLayout.setVisibility(View.VISIBLE);
                thresholdLayout.setVisibility(View.GONE);
                widthLayout.setVisibility(View.GONE);
                break;
            case R.id.llUndo:
            case R.id.ivUndo:
                resetColors();
                // The dialog cannot be cancelled. The background thread at once posts the real
                // work to the UI thread and then keeps the dialog up for about 500 ms before
                // dismissing it.
                final ProgressDialog undoProgress = ProgressDialog.show(this,"",getString(R.string.undoing)+"...",true);
                undoProgress.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The original bitmap is set before the index check, so it is
                                    // restored even when there is nothing left to undo.
                                    eraseView.setImageBitmap(eraseView.originalBitmap);
                                    Log.i("testings", "Performing UNDO Curindx " + eraseView.currentIndex + "  " + eraseView.history.size());
                                    // An index of 0 can still step down to -1, which means no
                                    // history is applied. Once the index is below 0, undo is
                                    // disabled. Any successful undo turns redo on.
                                    if (eraseView.currentIndex >= 0) {
                                        eraseView.currentIndex--;
                                        eraseView.applyHistory();
                                        Log.i("testings", " Curindx " + eraseView.currentIndex + "  " + eraseView.history.size());
                                        if (eraseView.currentIndex < 0 && eraseView.undoRedoListener != null) {
                                            eraseView.undoRedoListener.setUndoEnabled(false);
                                        }
                                        if (eraseView.undoRedoListener != null) {
                                            eraseView.undoRedoListener.setRedoEnabled(true);
                                        }
                                    }
                                }
                            });

                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        undoProgress.dismiss();
                    }
                }).start();
                break;
            case R.id.llRedo:
            case R.id.ivRedo:
                resetColors();
                final ProgressDialog redoProgress = ProgressDialog.show(this,"",getString(R.string.redoing)+"...",true);
                redoProgress.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Log.i("testings", (eraseView.currentIndex + 1 >= eraseView.history.size()) + " Curindx " + eraseView.currentIndex + " " + eraseView.history.size());
                                    // Redo runs only while a later history entry exists. For
                                    // example, with 3 entries and index 1 it moves to 2, and since
                                    // 2 + 1 >= 3 redo is then disabled. Undo is turned on after
                                    // any step.
                                    if (eraseView.currentIndex + 1 < eraseView.history.size()) {
                                        eraseView.setImageBitmap(eraseView.originalBitmap);
                                        eraseView.currentIndex++;
                                        eraseView.applyHistory();
                                        if (eraseView.currentIndex + 1 >= eraseView.history.size() && eraseView.undoRedoListener != null) {
                                            eraseView.undoRedoListener.setRedoEnabled(false);
                                        }
                                        if (eraseView.undoRedoListener != null) {
                                            eraseView.undoRedoListener.setUndoEnabled(true);
                                        }
                                    }
                                }
                            });

                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        redoProgress.dismiss();
                    }
                }).start();
                break;
            case R.id.llZoom:
                resetColors();
                zoomText.setTextColor(getResources().getColor(R.color.yellow));
                zoomIcon.setColorFilter(getResources().getColor(R.color.yellow));
                widthLayout.setVisibility(View.GONE);
                thresholdLayout.setVisibility(View.GONE);
                backgroundOptionsLayout.setVisibility(View.GONE);
                // This branch checks overlayView for null before hiding it. The other branches
                // call it directly.
                if(overlayView!=null)
                {
                    overlayView.setVisibility(View.GONE);
                }
                // Zoom switches drawing off in eraseView and gives touches on the surrounding
                // layout to a ZoomTouchListener. Mode 0 is set alongside.
                eraseView.setTouchEnabled(false);
                erasePhotoLayout.setOnTouchListener(new ZoomTouchListener());
                eraseView.setMode(0);
                eraseView.invalidate();
                break;
            case R.id.ivEraseBgWhite:
                backgroundLayout.setBackgroundResource(R.drawable.bg_white);
                break;
            case R.id.ivEraseBgBlack:
                backgroundLayout.setBackgroundResource(R.drawable.bg_black);
                break;
            case R.id.ivEraseBgTrans:
                backgroundLayout.setBackgroundResource(R.drawable.bg_trans);
                break;
            case R.id.ivBack:
                resetColors();
                overlayView.setVisibility(View.GONE);
                finish();
                break;
            case R.id.ivNext:
                // The dialog cannot be cancelled and has a transparent window background. It stays
                // up through the fixed 3000 ms delay and is dismissed on every exit path of the
                // delayed work.
                final LoadingDialog dialog = new LoadingDialog(this);
                dialog.show();
                dialog.setCancelable(false);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Kept in a field so that onDestroy can remove this runnable if the screen is
                // destroyed before it runs.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        resetColors();
                        Bitmap bitmap = eraseView.getFinalBitmap();
                        currentBitmap = bitmap;
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        // Measure the empty margins around the non-transparent pixels
                        int left = width;
                        int right = width;
                        int top = height;
                        int bottom = height;
                        int x = 0;
                        // One pass over the columns keeps the smallest margin on each side. left
                        // and top count from the near edge to the first non-zero pixel. right is
                        // width - 1 - x and bottom is height - 1 - y, so both count from the far edge.
                        while (x < width) {
                            int columnBottom = bottom;
                            for (int y = 0; y < height; y++) {
                                // Any pixel whose color int is not 0 counts as content. Example:
                                // in a 100×80 bitmap with content spanning x 10..89 and y 5..69,
                                // the margins are left 10, right 10, top 5 and bottom 10.
                                if (bitmap.getPixel(x, y) != 0) {
                                    int fromLeft = x;
                                    if (fromLeft < left) {
                                        left = fromLeft;
                                    }
                                    int fromRight = width - 1 - x;
                                    if (fromRight < right) {
                                        right = fromRight;
                                    }
                                    int fromTop = y;
                                    if (fromTop < top) {
                                        top = fromTop;
                                    }
                                    int fromBottom = height - 1 - y;
                                    if (fromBottom < columnBottom) {
                                        columnBottom = fromBottom;
                                    }
                                }
                            }
                            x++;
                            // columnBottom starts each column at the running minimum and can only
                            // fall, so bottom ends as the smallest bottom margin across all
                            // columns.
                            bottom = columnBottom;
                        }
                        Log.d("gfg", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
                        // With the example margins this gives 100 - 10 - 10 = 80 columns and 80 -
                        // 5 - 10 = 65 rows, exactly x 10..89 and y 5..69.
                        int cropWidth = (width - left) - right;
                        int cropHeight = (height - top) - bottom;
                        try {
                            // For a fully empty bitmap the margins stay at width and height, so
                            // the size is negative. createBitmap then throws, the exception is
                            // caught, and the untrimmed bitmap is kept.
                            bitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        currentBitmap = bitmap;
                        // When not opened from the editor, the trimmed image is written to the
                        // cache and NatureEdit is opened on it. When opened from the editor, the
                        // result is left only in currentBitmap and this screen returns RESULT_OK.
                        if(!fromEdit) {

                            File appDir = getCacheDir();

                            File file = new File(appDir, "CropImage1.jpg");
                            try {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // The data is PNG even though the file is named .jpg, so the
                                // trimmed transparency is kept in the bytes.
                                currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                byte[] imgData = bos.toByteArray();

                                try (FileOutputStream fos = new FileOutputStream(file)) {
                                    fos.write(imgData);
                                    fos.flush();
                                }

                            } catch (Exception e) {
                                // A failed write opens no editor.
                                Log.i("Photos to Collage", String.valueOf(e.getMessage()));
                                dialog.dismiss();
                                Toast.makeText(NatureEraseActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(overlayView!=null)
                            {
                                overlayView.setVisibility(View.GONE);
                            }
                            dialog.dismiss();
                            // The cached file is passed as a file Uri in the intent data.
                            // NatureEdit's result comes back through onActivityResult under
                            // REQUEST_CODE.
                            startActivityForResult(new Intent(NatureEraseActivity.this,
                                    NatureEdit.class).setData(Uri.fromFile(file)), REQUEST_CODE);
                        }else
                        {
                            overlayView.setVisibility(View.GONE);
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, 3000);

                break;
            case R.id.llRestore:
                resetColors();
                restoreText.setTextColor(getResources().getColor(R.color.yellow));
                restoreIcon.setColorFilter(getResources().getColor(R.color.yellow));


                widthLayout.setVisibility(View.VISIBLE);
                thresholdLayout.setVisibility(View.GONE);
                backgroundOptionsLayout.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                int restoreOffset = eraseView.getOffset();
                // The same +300 shift as the threshold bar, here on the offset bar. Restore and
                // the plain eraser share the width row and differ only in the mode, 4 versus 1.
                offsetSeekBar.setProgress(restoreOffset + 300);
                eraseView.setTouchEnabled(true);
                erasePhotoLayout.setOnTouchListener(null);
                eraseView.setMode(4);
                eraseView.invalidate();
                break;
            case R.id.llNatEraser:
                resetColors();
                eraserText.setTextColor(getResources().getColor(R.color.yellow));
                natEraserIcon.setColorFilter(getResources().getColor(R.color.yellow));
                widthLayout.setVisibility(View.VISIBLE);
                thresholdLayout.setVisibility(View.GONE);
                backgroundOptionsLayout.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                int newOffset = eraseView.getOffset();
                offsetSeekBar.setProgress(newOffset + 300);
                eraseView.setTouchEnabled(true);
                erasePhotoLayout.setOnTouchListener(null);
                eraseView.setMode(1);
                eraseView.invalidate();
                break;

        }
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requesting no title has to happen before setContentView, or the window rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.nature_erase);

        // The completion callback is empty, so nothing here waits for initialization before the
        // banner request below.
        AdsUtils.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);

        adView.setAdUnitId(getString(R.string.admob_banner));

        adContainer.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();


        builder.params.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = new AdRequest(builder);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent units for the adaptive
        // banner. For example, 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        // This is read before loadImage: opened from the editor, the screen keeps the image the
        // editor left in currentBitmap, and profile.jpg is not loaded.
        fromEdit = getIntent().getBooleanExtra("fromEdit",false);
        if (!fromEdit) {
            loadImage();
        }
        mainLayout = findViewById(R.id.llMainView);
        backgroundLayout = findViewById(R.id.rlBackground);
        erasePhotoLayout = findViewById(R.id.rlNatErasePhoto);
        widthLayout = findViewById(R.id.llWidth);
        thresholdLayout = findViewById(R.id.llThreshold);
        // INVISIBLE keeps the row's space in the layout. The tool branches later switch it between
        // VISIBLE and GONE.
        thresholdLayout.setVisibility(View.INVISIBLE);
        backgroundOptionsLayout = findViewById(R.id.llBg);
        natEraserLayout = findViewById(R.id.llNatEraser);
        autoEraseLayout = findViewById(R.id.llEraseAutomatic);
        restoreLayout = findViewById(R.id.llRestore);
        eraseBackgroundLayout = findViewById(R.id.llEraseBackground);
        zoomLayout = findViewById(R.id.llZoom);

        undoLayout = findViewById(R.id.llUndo);
        undoIcon = findViewById(R.id.ivUndo);
        redoLayout = findViewById(R.id.llRedo);
        redoIcon = findViewById(R.id.ivRedo);
        natEraserIcon = findViewById(R.id.ivNatEraser);
        autoEraseIcon = findViewById(R.id.ivEraseAutomatic);
        restoreIcon = findViewById(R.id.ivNatRestore);
        eraseBgIcon = findViewById(R.id.ivEraseBg);
        zoomIcon = findViewById(R.id.ivNatZoom);

        eraserText = findViewById(R.id.tvEraser);
        autoEraserText = findViewById(R.id.tvAutoEraser);
        restoreText = findViewById(R.id.tvRestore);
        backgroundText = findViewById(R.id.tvBackground);
        zoomText = findViewById(R.id.tvZoom);

        backIcon = findViewById(R.id.ivBack);
        nextIcon = findViewById(R.id.ivNext);
        transBgIcon = findViewById(R.id.ivEraseBgTrans);
        whiteBgIcon = findViewById(R.id.ivEraseBgWhite);
        blackBgIcon = findViewById(R.id.ivEraseBgBlack);

        offsetSeekBar = findViewById(R.id.sbEraseOffset);
        sizeSeekBar = findViewById(R.id.sbEraseSize);
        thresholdSeekBar = findViewById(R.id.sbThreshold);
        
        // post queues the setup on the layout's message queue, so it runs after onCreate returns,
        // once the views found above are attached.
        erasePhotoLayout.post(new EraseViewSetup(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback on the handler, including a Next save still waiting out
        // its 3000 ms delay. The check is needed because the handler is only created when Next is
        // pressed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
