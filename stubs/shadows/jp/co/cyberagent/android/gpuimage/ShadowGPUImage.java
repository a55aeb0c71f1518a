/*
 * Stand-in for the GPU under Robolectric, which has no OpenGL: GPUImage is told OpenGL ES 2 is
 * there, and a filtered bitmap comes back as an unfiltered copy of the input.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage
{
    @Implementation
    protected boolean supportsOpenGLES2(Context context)
    {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle)
    {
        // Unlike GPUImage, applies no filter and never recycles the input bitmap.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
