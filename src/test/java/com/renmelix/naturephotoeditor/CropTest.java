/*
 * Robolectric tests of the crop screen, which receives a photo as a file URI string extra. They
 * check that dragging a corner crops and saves the right region before erase is started for a
 * result, that erase's OK result is passed back, that an unreadable photo closes the screen with a
 * toast, and that back cancels.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.renmelix.naturephotoeditor.activity.NatureCrop;
import com.renmelix.naturephotoeditor.activity.NatureEraseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * A 320 dp wide mdpi screen has density 1, so the 320-pixel test photo is drawn 1:1 across the
 * width.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class CropTest
{
    private static NatureCrop open(File photo)
    {
        Context app = RuntimeEnvironment.getApplication();
        // The photo travels as a URI string under the key uri_img, not as intent data.
        Intent intent = new Intent(app, NatureCrop.class).putExtra("uri_img", Uri.fromFile(photo).toString());
        return Robolectric.buildActivity(NatureCrop.class, intent).setup().get();
    }

    private static void touch(View view, int action, float x, float y)
    {
        // A single-pointer event in view coordinates. The time values are zero because the crop
        // view is only given positions here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void movedCornerCropGoesToEraseAndItsOkComesBack() throws Exception
    {
        // 320 x 160: red where the crop will end (x < 220, y < 100), blue beyond; drawn 1:1 on a
        // 320 px wide screen
        Bitmap bitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, 220, 100, red);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        NatureCrop crop = open(PickerTest.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), png.toByteArray()));

        View view = crop.findViewById(R.id.cropView);
        // x is the photo's right edge. y assumes the photo is centred vertically at scale 1, so
        // (height + 160) / 2 - 1 is its bottom row. The touch therefore lands on the bottom-right
        // crop corner.
        float x = 319, y = (view.getHeight() + 160) / 2f - 1;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Pulling the corner in by 100 and 60 leaves a crop 320 - 100 = 220 wide and 160 - 60 =
        // 100 tall.
        touch(view, MotionEvent.ACTION_MOVE, x - 100, y - 60);
        touch(view, MotionEvent.ACTION_UP, x - 100, y - 60);
        crop.findViewById(R.id.ivDone).performClick();

        // The crop is saved as profile.jpg in the app's private temp_image directory. The erase
        // screen reads the photo from there.
        Bitmap out = BitmapFactory.decodeFile(new File(crop.getDir("temp_image", Context.MODE_PRIVATE), "profile.jpg").getPath());
        assertEquals(220, out.getWidth());
        assertEquals(100, out.getHeight());
        // Thresholds are used rather than exact equality because of JPEG loss. Pixel 215, 95 lies
        // just inside the red block, so blue from beyond the crop must not leak in.
        assertTrue(Color.red(out.getPixel(215, 95)) > 200 && Color.blue(out.getPixel(215, 95)) < 60);

        // Erase is started for a result, which lets the crop screen close once erase reports
        // success.
        Intent erase = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(NatureEraseActivity.class.getName(), erase.getComponent().getClassName());
        // An OK result from erase finishes the crop screen with OK, passing success back along the
        // chain.
        shadowOf(crop).receiveResult(erase, Activity.RESULT_OK, null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    @Test
    public void unreadablePhotoClosesWithToast() throws Exception
    {
        // Bytes that decode to no bitmap make the screen show a toast and finish during setup.
        NatureCrop crop = open(PickerTest.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.jpg"), "not a photo".getBytes()));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void backClosesWithoutResult() throws Exception
    {
        NatureCrop crop = open(PickerTest.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), PickerTest.png(40, 30)));
        crop.findViewById(R.id.ivBack).performClick();
        assertTrue(crop.isFinishing());
        // Back leaves the default result, RESULT_CANCELED, so the caller knows nothing was
        // cropped.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
