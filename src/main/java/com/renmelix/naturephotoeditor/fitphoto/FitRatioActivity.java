/*
 * Loads a photo from a content URI passed in the launching intent and scales it in 10% steps to
 * fit the screen. It then shows the photo over a blurred copy inside a frame container. Ratio,
 * background and border choices from three horizontal lists resize that container, change what is
 * behind the photo, or set a colored padding around it. Saving draws the container into a bitmap
 * and hands it through the static NatureEdit.previewBitmap to SaveImageTask. That task writes a
 * timestamped JPEG to external storage, records the result in savedPath and opens the share
 * screen. A photo picked from the gallery later replaces only the blurred background, reusing the
 * same fields and scaling steps as the first load.
 */
package com.renmelix.naturephotoeditor.fitphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.R;
import com.renmelix.naturephotoeditor.activity.NatureEdit;
import com.renmelix.naturephotoeditor.activity.NatureShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.AdInterstitialManager;
import unnamed.AdRequest;
import unnamed.AspectRatio;
import unnamed.BackgroundAdapter;
import unnamed.BackgroundItem;
import unnamed.BaseActivity;
import unnamed.BlurSeekListener;
import unnamed.ColorAdapter;
import unnamed.DelayedUpdateTask;
import unnamed.InterstitialListener;
import unnamed.OnRatioSelectedListener;
import unnamed.PaddingSeekListener;
import unnamed.PhotoPicker;
import unnamed.PickerCallback;
import unnamed.PickerSource;
import unnamed.RatioAdapter;
import unnamed.SavedPathHolder;

/**
 * The three adapters are built with this activity as their listener, so a tap in a list calls back
 * into onRatioSelected, onBackgroundSelected or setBackgroundColorHex on the main thread.
 */
public class FitRatioActivity extends BaseActivity implements RatioAdapter.RatioSelectionListener, OnRatioSelectedListener, BackgroundAdapter.BackgroundSelectionListener, View.OnClickListener {

    public ImageView photoView;
    public ImageView blurView;
    public ImageView ratioIcon;
    public ImageView backgroundIcon;
    public ImageView borderIcon;
    public TextView ratioLabel;
    public RelativeLayout mainView;
    public FrameLayout fitContainer;

    public LinearLayout seekLayout;
    public LinearLayout blurSeekLayout;
    public RecyclerView ratioList;
    public RecyclerView backgroundList;
    public RecyclerView colorList;
    public ImageView backIcon;
    public ImageView saveIcon;
    public LinearLayout backgroundButton;
    public LinearLayout borderButton;
    public LinearLayout ratioButton;
    public LinearLayout noneButton;
    public TextView fitBgLabel;
    public TextView fitBorderLabel;
    /**
     * Set by saveBitmap to the written file's path, or to an empty string when the write throws;
     * onPostExecute checks it right after that call. It is null until the first save.
     */
    public String savedPath;
    public CardView progressCard;
    /**
     * imageWidth and imageHeight are the working size during the fit loops and end up as the size
     * of the scaled currentBitmap.
     */
    public int imageWidth;
    public int imageHeight;
    public int screenWidth;
    public int screenHeight;
    public RelativeLayout loadingView;
    /**
     * Holds the last decoded bitmap after fitting; both the intent load and a gallery pick
     * overwrite it.
     */
    public Bitmap currentBitmap;

    /**
     * onClick does nothing but show a toast while this is false.
     */
    public boolean imageLoaded=false;
    public Uri selectedUri;
    public AdInterstitialManager interstitialAd;

    /**
     * Builds a copy through an int array of width × height pixels, so a 1000x1000 source needs a
     * temporary 4 MB array besides the new ARGB_8888 bitmap. The copy shares no pixel memory with
     * the source.
     */
    public final Bitmap copyBitmap(Bitmap bitmap) {
        int[] allpixels = new int[bitmap.getHeight() * bitmap.getWidth()];
        bitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap copy =  Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        copy.setPixels(allpixels, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
        return  copy;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1032) {
                setResult(RESULT_OK);
                finish();
            } else {
                PhotoPicker.handleActivityResult(requestCode, resultCode, data, this, new PickerCallback() {
                    @Override
                    public void onPickError(Exception e, PickerSource source, int requestCode) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onImagesPicked(List<File> files, PickerSource source, int requestCode) {
                        // loadImageFromFiles uses only the first file of the list.
                        loadImageFromFiles(FitRatioActivity.this, files);
                    }

                    @Override
                    public void onCanceled(PickerSource source, int requestCode) {
                        // A cancelled camera capture can leave an empty file behind, so the
                        // picker's last camera file is deleted when present.
                        if (source == PickerSource.CAMERA) {
                            // 相机图片拍摄取消
                            File imageFile = PhotoPicker.getLastCameraFile(FitRatioActivity.this);
                            if (imageFile != null) {
                                imageFile.delete();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(imageLoaded==true)
        {
            switch (v.getId()){

                case R.id.ivBack:
                    onBackPressed();
                    break;
                case R.id.ivSave:
                    // The output bitmap is exactly the container's current pixel size, and drawing
                    // it captures all of its children, including the blurred view, background and
                    // border padding. A zero width or height makes createBitmap throw.
                    Bitmap bitmap = Bitmap.createBitmap(fitContainer.getWidth(), fitContainer.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    fitContainer.draw(canvas);

                    // The bitmap travels through a static field because SaveImageTask reads it
                    // from there in onPostExecute.
                    NatureEdit.previewBitmap = bitmap;
                    new SaveImageTask().execute();
                    break;
                // Each tab shows its own panels, hides the others and turns its label and icon
                // yellow while turning the other two white.
                case R.id.llRatio:
                    ratioList.setVisibility(View.VISIBLE);

                    noneButton.setVisibility(View.GONE);
                    backgroundList.setVisibility(View.GONE);
                    seekLayout.setVisibility(View.GONE);
                    blurSeekLayout.setVisibility(View.GONE);

                    colorList.setVisibility(View.GONE);
                    ratioLabel.setTextColor(getResources().getColor(R.color.yellow));
                    fitBgLabel.setTextColor(getResources().getColor(R.color.white));
                    fitBorderLabel.setTextColor(getResources().getColor(R.color.white));
                    fitBgLabel.setBackgroundResource(0);
                    fitBorderLabel.setBackgroundResource(0);
                    ratioIcon.setColorFilter(getResources().getColor(R.color.yellow));
                    backgroundIcon.setColorFilter(getResources().getColor(R.color.white));
                    borderIcon.setColorFilter(getResources().getColor(R.color.white));
                    break;
                case R.id.llBackground:
                    noneButton.setVisibility(View.GONE);
                    ratioList.setVisibility(View.GONE);
                    backgroundList.setVisibility(View.VISIBLE);
                    seekLayout.setVisibility(View.GONE);
                    // The blur seek bar appears along with the background list;
                    // onBackgroundSelected hides it again for plain colors and drawables.
                    blurSeekLayout.setVisibility(View.VISIBLE);

                    colorList.setVisibility(View.GONE);
                    fitBgLabel.setTextColor(getResources().getColor(R.color.yellow));
                    ratioLabel.setTextColor(getResources().getColor(R.color.white));
                    fitBorderLabel.setTextColor(getResources().getColor(R.color.white));
                    ratioLabel.setBackgroundResource(0);
                    fitBorderLabel.setBackgroundResource(0);
                    ratioIcon.setColorFilter(getResources().getColor(R.color.white));
                    backgroundIcon.setColorFilter(getResources().getColor(R.color.yellow));
                    borderIcon.setColorFilter(getResources().getColor(R.color.white));
                    break;
                case R.id.llFitBorder:
                    // The border tab is the only one that shows the None button, the padding seek
                    // bar and the color list.
                    noneButton.setVisibility(View.VISIBLE);
                    blurSeekLayout.setVisibility(View.GONE);

                    seekLayout.setVisibility(View.VISIBLE);
                    colorList.setVisibility(View.VISIBLE);
                    ratioList.setVisibility(View.GONE);
                    backgroundList.setVisibility(View.GONE);
                    fitBorderLabel.setTextColor(getResources().getColor(R.color.yellow));
                    fitBgLabel.setTextColor(getResources().getColor(R.color.white));
                    ratioLabel.setTextColor(getResources().getColor(R.color.white));
                    fitBgLabel.setBackgroundResource(0);
                    ratioLabel.setBackgroundResource(0);
                    ratioIcon.setColorFilter(getResources().getColor(R.color.white));
                    backgroundIcon.setColorFilter(getResources().getColor(R.color.white));
                    borderIcon.setColorFilter(getResources().getColor(R.color.yellow));
                    break;
				// Gives the same result as setBackgroundColorHex("#00000000"): transparent border
				// color and zero padding.
				case R.id.llNone:
                    photoView.setBackgroundColor(Color.parseColor("#00000000"));
                    photoView.setPadding(0,0,0,0);
				    break;
            }
        } else {
            Toast.makeText(this, "please wait image not load, It has large size!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws; the fullscreen
        // flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ratio);
        // The interstitial is requested here, long before a save, so isLoaded() has a chance to be
        // true when SaveImageTask shows it.
        interstitialAd = new AdInterstitialManager(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new InterstitialListener(this));

        if (interstitialAd != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            interstitialAd.loadAd(new AdRequest(builder));
        }
        progressCard = findViewById(R.id.progressBarr);
        RatioAdapter aspectRatioAdapter = new RatioAdapter();
        aspectRatioAdapter.ratioSelectionListener = this;
        loadingView=findViewById(R.id.loadingView);
        ratioList = findViewById(R.id.rvFitSizeList);
        // All three lists scroll horizontally.
        ratioList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(aspectRatioAdapter);

        backgroundList = findViewById(R.id.rvBackground);
        backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(new BackgroundAdapter(this, this));
        backgroundList.setVisibility(View.GONE);

        ratioLabel=findViewById(R.id.tvRatio);
        ratioLabel.setTextColor(getResources().getColor(R.color.white));
        colorList = findViewById(R.id.rvColors);
        fitBgLabel=findViewById(R.id.tvFitBg);
        seekLayout=findViewById(R.id.llSeek);
        seekLayout.setVisibility(View.GONE);

        blurSeekLayout=findViewById(R.id.llblurseek);
        blurSeekLayout.setVisibility(View.GONE);
        fitBorderLabel=findViewById(R.id.tvFitBorder);

        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setHasFixedSize(true);
        colorList.setAdapter(new ColorAdapter(this, this));

        // The padding and blur seek listeners receive the activity and act on its public views.
        SeekBar seekBar = findViewById(R.id.sbFitPadding);
        seekBar.setOnSeekBarChangeListener(new PaddingSeekListener(this));

        SeekBar blurSeekBar = findViewById(R.id.sbblur);
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener(this));

        photoView = findViewById(R.id.ivFitPhoto);
        photoView.setAdjustViewBounds(true);
        Display display = getWindowManager().getDefaultDisplay();
        Point imageSize = new Point();
        display.getSize(imageSize);
        mainView = findViewById(R.id.rlMainView);
        blurView = findViewById(R.id.ivBlurView);

        fitContainer = findViewById(R.id.flFit);
        // Until a ratio is chosen the container is a square as wide as the screen, for example
        // 1080x1080 on a 1080 px wide display.
        fitContainer.setLayoutParams(new RelativeLayout.LayoutParams(imageSize.x, imageSize.x));

        saveIcon = findViewById(R.id.ivSave);
        backIcon = findViewById(R.id.ivBack);
        backgroundButton = findViewById(R.id.llBackground);
        borderButton = findViewById(R.id.llFitBorder);
        ratioButton = findViewById(R.id.llRatio);

        noneButton = findViewById(R.id.llNone);

        saveIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        noneButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        ratioIcon = findViewById(R.id.ivRatio);
        backgroundIcon = findViewById(R.id.ivBackground);
        borderIcon = findViewById(R.id.ivBorder);
        // The load is posted to the main looper 100 ms later, so decoding and scaling still run on
        // the UI thread, but after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = null;

                    Bundle bundle=getIntent().getExtras();
                    // The extra holds the image URI as a string.
                    if (bundle != null && bundle.containsKey("uri_select_img")) {
                        selectedUri  = Uri.parse(bundle.getString("uri_select_img"));
                    } else {
                        Toast.makeText(FitRatioActivity.this,"Null ...",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // try-with-resources closes the stream. Only FileNotFoundException is caught
                    // here; any other failure falls to the outer catch, which just prints it.
                    try (InputStream in = getContentResolver().openInputStream(selectedUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        finish();
                    }

                    if (bitmap != null) {
                        currentBitmap = bitmap;
                        imageWidth = currentBitmap.getWidth();
                        imageHeight = currentBitmap.getHeight();
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        screenWidth = metrics.widthPixels;
                        screenHeight = metrics.heightPixels;
                        // The width limit is the screen width less one density unit (3 px at
                        // density 3), and the height limit is the screen height less 60 dp (180 px
                        // at density 3).
                        int width = screenWidth - (int) getResources().getDisplayMetrics().density;
                        int height = screenHeight - (int) (60 * getResources().getDisplayMetrics().density);

                        // Grow or shrink the image in 10% steps until it fits the screen
                        if (imageWidth < width && imageHeight < height) {
                            // The integer cast truncates each 10% step. With width 1077
                            // (1080 px screen at density 3), a 600x450 image goes 660x495,
                            // 726x544, 798x598, 877x657, 964x722 and stops at 1060x794, because
                            // the check runs before each step. Rounding lets the aspect ratio
                            // drift slightly. A side under ten pixels, where 10% truncates to
                            // nothing, grows by one pixel a step.
                            while (imageWidth < (width - 20) && imageHeight < (height)) {
                                imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1));
                                imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1));
                                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                            }
                            currentBitmap = Bitmap.createScaledBitmap(currentBitmap, imageWidth, imageHeight, true);
                            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                        } else {
                            // Any image that is not smaller than both limits lands here, and each
                            // compound assignment truncates to int. With limits 1077x2160, a
                            // 4000x3000 photo needs thirteen steps: 3600x2700, 3240x2430, and so
                            // on down to 1013x760. An image exactly as wide as the limit takes
                            // this branch but is not shrunk, because the loop tests with >.
                            while (imageWidth > width || imageHeight > height) {
                                imageWidth *= 0.90;
                                imageHeight *= 0.90;
                                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                            }
                            currentBitmap = Bitmap.createScaledBitmap(currentBitmap, imageWidth, imageHeight, true);
                            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                        }
                        // The fitted bitmap is re-encoded as lossless PNG so that two independent
                        // bitmaps can be decoded from the same bytes, one shown as the photo and
                        // one blurred.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        // The requested size equals the bitmap's own size, so decodeSampledBitmap
                        // keeps inSampleSize at 1 and decodes at full size.
                        photoView.setImageBitmap(decodeSampledBitmap(byteArray, currentBitmap.getWidth(), currentBitmap.getHeight()));
                        blurView.setImageBitmap(blurBitmap(decodeSampledBitmap(byteArray, currentBitmap.getWidth(), currentBitmap.getHeight())));

                        loadingView.setVisibility(View.GONE);
                        // DelayedUpdateTask runs 500 ms after both image views have been filled.
                        new Handler().postDelayed(new DelayedUpdateTask(FitRatioActivity.this), 500);
                    }
                    else {
                        Toast.makeText(FitRatioActivity.this,"Couldn't handle this image, It has large size!",Toast.LENGTH_SHORT).show();
                    }
                }

                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }
    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(data, 0, data.length, options);


        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (((halfHeight / inSampleSize) > reqHeight)
                    && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public Bitmap blurBitmap(Bitmap bitmap) {

        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        try {
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            //Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(getApplicationContext());

            //Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

            //Set the radius of the blur
            blurScript.setRadius(21.f);

            //Perform the Renderscript
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            //Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(outBitmap);

            //After finishing everything, we destroy the Renderscript.
            rs.destroy();

            return outBitmap;
        }
        catch(Exception e){
            // On any failure the unblurred input is returned, so callers always get a bitmap,
            // though it may be sharp.
            return bitmap;
        }

    }

    @Override
    public void onRatioSelected(AspectRatio aspectRatio) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // getHeight() is 0 before mainView has been laid out, which would make every computed
        // height 0.
        int maxHeight = mainView.getHeight();

        int[] sizes;

        // Equal width and height fall to the else branch and give a square as wide as the screen
        // when it fits the height.
        if (aspectRatio.height > aspectRatio.width) {
            int width = (int) (maxHeight * aspectRatio.getRatio());
            if (width < size.x) {
                sizes = new int[] {width, maxHeight};
            } else {
                sizes = new int[] {size.x, (int) (size.x / aspectRatio.getRatio())};
            }
        } else {
            int height = (int) (size.x / aspectRatio.getRatio());
            if (height > maxHeight) {
                sizes = new int[] {(int) (maxHeight * aspectRatio.getRatio()), maxHeight};
            } else {
                sizes = new int[] {size.x, height};
            }
        }
        // The new params carry only the size, with none of the layout rules or margins set in the
        // XML.
        fitContainer.setLayoutParams(new RelativeLayout.LayoutParams(sizes[0], sizes[1]));
    }

    @Override
    public void onBackgroundSelected(BackgroundItem backgroundItem) {
        if (backgroundItem.isColor) {
            fitContainer.setBackgroundColor(backgroundItem.value);
            blurSeekLayout.setVisibility(View.GONE);
            blurView.setVisibility(View.GONE);
        } else {
            if(backgroundItem.label.equals("Blur")){
                blurSeekLayout.setVisibility(View.VISIBLE);
                blurView.setVisibility(View.VISIBLE);
            }
            else if(backgroundItem.label.equals("Gallery"))
            {
                // Request code 0 is not 1032, so the picked image comes back through
                // PhotoPicker.handleActivityResult and loadImageFromFiles.
                PhotoPicker.openGallery(FitRatioActivity.this, 0);
                blurSeekLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                fitContainer.setBackgroundResource(backgroundItem.value);
                blurSeekLayout.setVisibility(View.GONE);
                blurView.setVisibility(View.GONE);



            }
        }
        // Forces a redraw so the new background appears at once.
        fitContainer.invalidate();
    }

    @Override
    public void setBackgroundColorHex(String colorHex) {
        photoView.setBackgroundColor(Color.parseColor(colorHex));
        if(!colorHex.equals("#00000000"))
        {
            int paddingDp = 3;
            float density = getResources().getDisplayMetrics().density;
            int paddingPixel = (int)(paddingDp * density);
            photoView.setPadding(paddingPixel,paddingPixel,paddingPixel,paddingPixel);
        } else {
            photoView.setPadding(0,0,0,0);
        }
    }

    /**
     * Raw AsyncTask; the file is written in onPostExecute, which runs on the main thread once
     * doInBackground returns.
     */
    public class SaveImageTask extends AsyncTask {


        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] objects) {



            return "";

        }

        @Override
        public void onPostExecute(Object o) {
            saveBitmap(FitRatioActivity.this,NatureEdit.previewBitmap);

            // savedPath is read right after saveBitmap sets it, so the check sees the outcome of
            // this save.
            if (savedPath.equals("")) {
                Toast.makeText(FitRatioActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(FitRatioActivity.this, NatureShare.class);
                // With CLEAR_TOP, an existing share screen in the task is reused and anything
                // above it is closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // The ad is shown only if it has finished loading; otherwise the share screen
                // opens without one.
                if (interstitialAd != null && interstitialAd.isLoaded()){
                    interstitialAd.show();

                }

            }
        }
    }

    public static void saveBitmap(FitRatioActivity activity,Bitmap bitmap) {
        // Files go to a folder under the external storage root, and mkdirs is harmless if it
        // already exists.
        File myDir = Environment.getExternalStorageDirectory();
        String path = myDir.getAbsolutePath();
        myDir = new File(path + "/Nature Photo Editor");
        myDir.mkdirs();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String timeStamp = dateFormat.format(date);

        // The name has one-second resolution, so two saves within the same second write to the
        // same file.
        String fname = timeStamp + ".jpeg";

        File file = new File(myDir, fname);
        file.renameTo(file);

        // The path is recorded before the write; a failed write empties savedPath again.
        SavedPathHolder.path = path + "/Nature Photo Editor/" + fname;
        activity.savedPath = myDir.getAbsolutePath() + File.separator + file.getName();

        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG keeps no alpha, so transparent areas of the container are written without
            // transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

            // The media scanner broadcast makes the new file show up in gallery apps.
            activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (Exception e) {
            e.printStackTrace();
            activity.savedPath = "";
        }


    }

    public static void loadImageFromFiles(FitRatioActivity activity, List files) {
        // Decodes the first picked file and fits it with the same rules as the intent load, but
        // only the blurred background view gets the result; the sharp photo stays as it was.
        Bitmap bitmap = null;
        try {
            // An empty list makes get(0) throw inside this try, leaving bitmap null and leading to
            // the toast below.
            bitmap = PhotoPicker.decode(activity, PhotoPicker.resolve(activity, Uri.parse(Uri.fromFile((File) files.get(0)).toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            // The picked image replaces the activity's fitted bitmap and sizes, so later reads of
            // these fields see the background image, not the photo.
            activity.currentBitmap = bitmap;
            activity.imageWidth = activity.currentBitmap.getWidth();
            activity.imageHeight = activity.currentBitmap.getHeight();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            activity.screenWidth = metrics.widthPixels;
            activity.screenHeight = metrics.heightPixels;
            int width = activity.screenWidth - (int) activity.getResources().getDisplayMetrics().density;
            int height = activity.screenHeight - (int) (60 * activity.getResources().getDisplayMetrics().density);

            // Grow or shrink the image in 10% steps until it fits the screen
            if (activity.imageWidth < width && activity.imageHeight < height) {
                while (activity.imageWidth < (width - 20) && activity.imageHeight < (height)) {
                    activity.imageWidth = Math.max(activity.imageWidth + 1, (int) (activity.imageWidth * 1.1));
                    activity.imageHeight = Math.max(activity.imageHeight + 1, (int) (activity.imageHeight * 1.1));
                    System.out.println("mImageWidth" + activity.imageWidth + "mImageHeight" + activity.imageHeight);
                }
                // The grow loop adds at least one pixel per step, so even a 1x1 image reaches the
                // limits and the loop ends.
                activity.currentBitmap = Bitmap.createScaledBitmap(activity.currentBitmap, activity.imageWidth, activity.imageHeight, true);
                System.out.println("mImageWidth" + activity.imageWidth + "mImageHeight" + activity.imageHeight);
            } else {
                while (activity.imageWidth > width || activity.imageHeight > height) {
                    activity.imageWidth *= 0.90;
                    activity.imageHeight *= 0.90;
                    System.out.println("mImageWidth" + activity.imageWidth + "mImageHeight" + activity.imageHeight);
                }
                activity.currentBitmap = Bitmap.createScaledBitmap(activity.currentBitmap, activity.imageWidth, activity.imageHeight, true);
                System.out.println("mImageWidth" + activity.imageWidth + "mImageHeight" + activity.imageHeight);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            activity.currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            // As in the intent load, decodeSampledBitmap decodes at full size here because the
            // request equals the bitmap's own size.
            activity.blurView.setImageBitmap(activity.blurBitmap(decodeSampledBitmap(byteArray, activity.currentBitmap.getWidth(), activity.currentBitmap.getHeight())));


            // The blurred view is made visible even when the Blur background was not the last one
            // chosen.
            activity.blurView.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(activity, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
        }
    }
}
