/*
 * Starts the gallery, document or camera pickers and routes their results back as files through a
 * PickerCallback. Each picker has its own request-code base in the upper bits; the caller's type,
 * from 0 to 255, is added to that base. handleActivityResult splits the code again and ignores
 * codes from other screens. The camera's target file path is kept in shared preferences between
 * the two calls. The decode helpers read image bounds first, then decode at a power-of-two sample
 * size.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Opens the gallery, the document picker or the camera, turns their result into a file of the
 * app's, and decodes, scales and masks bitmaps for the photo screens. The low byte of a picker's
 * request code carries the caller's type, which the callback gets back.
 */
public class PhotoPicker
{
    /**
     * The bases are multiples of 0x100 with a clear low byte, so any type from 0 to 255 can be
     * added without colliding; a type above 255 would spill into the base.
     */
    private static final int GALLERY = 0x7100;
    private static final int DOCUMENTS = 0x7200;
    private static final int CAMERA = 0x7300;

    public static boolean canHandleGallery(Activity activity)
    {
        // Returns false when no installed app answers the gallery intent, so callers can offer
        // another picker instead.
        return galleryIntent().resolveActivity(activity.getPackageManager()) != null;
    }

    public static void openGallery(Activity activity, int type)
    {
        activity.startActivityForResult(galleryIntent(), GALLERY + type);
    }

    public static void openDocuments(Activity activity, int type)
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, DOCUMENTS + type);
    }

    public static void openCamera(Activity activity, int type) throws IOException
    {
        // The photo goes into a fresh temp file under cache/camera, and the camera app gets write
        // access to it through the FileProvider URI.
        File dir = new File(activity.getCacheDir(), "camera");
        dir.mkdirs();
        File file = File.createTempFile("camera", ".jpg", dir);
        // The path is stored in preferences rather than a field, so it can still be read after the
        // activity that started the camera is gone.
        activity.getSharedPreferences("photo_picker", Context.MODE_PRIVATE).edit()
                .putString("camera_file", file.getAbsolutePath()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, "com.renmelix.naturephotoeditor.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, CAMERA + type);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, PickerCallback callback)
    {
        PickerSource source;
        // Masking the low byte leaves the base: for 0x7103, 0x7103 & ~0xFF is 0x7100, the gallery,
        // and the type is 0x7103 & 0xFF, which is 3.
        switch (requestCode & ~0xFF)
        {
            case GALLERY:
                source = PickerSource.GALLERY;
                break;
            case DOCUMENTS:
                source = PickerSource.DOCUMENTS;
                break;
            case CAMERA:
                source = PickerSource.CAMERA;
                break;
            default:
                // Codes that match no base return without calling the callback, so other results
                // passing through the same handler are left alone.
                return;
        }
        int type = requestCode & 0xFF;
        if (resultCode != Activity.RESULT_OK)
        {
            callback.onCanceled(source, type);
            return;
        }
        try
        {
            File file;
            if (source == PickerSource.CAMERA)
            {
                file = getLastCameraFile(activity);
                // A missing or empty file means the camera wrote nothing; the exception is caught
                // below and reported as a pick error.
                if (file == null || file.length() == 0)
                {
                    throw new FileNotFoundException("The camera wrote no photo");
                }
            } else
            {
                // Any failure here, such as an Intent with no data or a failed copy, also ends in
                // onPickError.
                file = new File(resolve(activity, data.getData()));
            }
            callback.onImagesPicked(Collections.singletonList(file), source, type);
        } catch (Exception e)
        {
            callback.onPickError(e, source, type);
        }
    }

    public static File getLastCameraFile(Context context)
    {
        String path = context.getSharedPreferences("photo_picker", Context.MODE_PRIVATE).getString("camera_file", null);
        return path == null ? null : new File(path);
    }

    /**
     * Decodes with the power-of-two sample size that keeps the bitmap within maxWH, or null.
     */
    public static Bitmap decodeFile(Context context, int[] maxWH, String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds are read first with inJustDecodeBounds, then the real decode uses the sample
        // size; for example, 4000x3000 within 1080x1920 gives a sample of 4 and a 1000x750 bitmap.
        options.inSampleSize = sampleSize(options, maxWH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeAsset(Context context, int[] maxWH, String assetPath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass consumes the first one; a missing
        // asset gives null rather than an exception.
        try (InputStream in = context.getAssets().open(assetPath))
        {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e)
        {
            return null;
        }
        options.inSampleSize = sampleSize(options, maxWH);
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getAssets().open(assetPath))
        {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Decodes the file within the screen's size.
     */
    public static Bitmap decode(Context context, String path)
    {
        return decodeFile(context, new int[]{context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels}, path);
    }

    /**
     * The path of a file: URI; a content: URI's data is copied into a new file in the cache.
     */
    public static String resolve(Context context, Uri uri) throws IOException
    {
        if ("file".equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        // A content URI may have no file path behind it, so its bytes are copied in 8 KB chunks
        // into a new file in the cache, whose path is returned.
        File file = File.createTempFile("picked", ".jpg", context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    public static Bitmap resize(Bitmap bitmap, int w, int h)
    {
        // Filtering is on, which gives smoother results when scaling.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The mask-sized piece of the bitmap at x, y, kept where the mask is opaque.
     */
    public static Bitmap cropWithMask(Bitmap bitmap, Bitmap mask, int x, int y)
    {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The bitmap is drawn shifted by -x, -y, so point (x, y) lands at the origin; with x 100,
        // y 50 and a 200x200 mask, source pixels 100 to 300 across and 50 to 250 down are kept.
        canvas.drawBitmap(bitmap, -x, -y, null);
        Paint paint = new Paint();
        // DST_IN keeps the drawn pixels only where the mask has alpha, scaling their alpha by the
        // mask's.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    private static Intent galleryIntent()
    {
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    private static int sampleSize(BitmapFactory.Options options, int[] maxWH)
    {
        int sample = 1;
        // The sample doubles until both sides fit, so it is always a power of two and never below
        // 1.
        while (options.outWidth > maxWH[0] * sample || options.outHeight > maxWH[1] * sample)
        {
            sample *= 2;
        }
        return sample;
    }
}
