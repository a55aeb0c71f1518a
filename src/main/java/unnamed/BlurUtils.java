/*
 * Applies a separable box blur. It makes one pass along the rows and one along the columns, each a
 * running-sum average per 8-bit channel, alpha included. Each pass costs the same per pixel
 * whatever the radius.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A box blur: each channel is averaged over a (2 radius + 1) window along the rows, then along
 * the columns, with the edge pixels repeated past the border.
 */
public class BlurUtils
{
    public static Bitmap blur(Bitmap source, int radius)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass runs along rows: each line is width pixels with neighbours 1 apart, and
        // lines start width apart. The second pass swaps these values so that it runs down the
        // columns of the row-blurred result.
        int[] rows = average(pixels, width, height, 1, width, radius);
        int[] done = average(rows, height, width, width, 1, radius);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(done, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages every line of length pixels with a running sum, one channel (byte) at a time. step
     * is the index distance between neighbours of a line, lineStride the distance between lines.
     */
    private static int[] average(int[] in, int length, int lines, int step, int lineStride, int radius)
    {
        int[] out = new int[in.length];
        // The window holds 2 × radius + 1 samples. For radius 2 that is 5, and at i = 0 the
        // clamped samples are pixels 0, 0, 0, 1 and 2.
        int size = radius * 2 + 1;
        for (int line = 0; line < lines; line++)
        {
            int start = line * lineStride;
            for (int shift = 0; shift < 32; shift += 8)
            {
                int sum = 0;
                for (int i = -radius; i <= radius; i++)
                {
                    // The unsigned shift and mask take one channel byte, at shifts of 0, 8, 16 and
                    // 24.
                    sum += in[start + clamp(i, length) * step] >>> shift & 0xFF;
                }
                for (int i = 0; i < length; i++)
                {
                    // out starts zeroed, so each channel's average, at most 255 after integer
                    // division, is ORed into its own byte without disturbing the others.
                    out[start + i * step] |= sum / size << shift;
                    // The window slides one step by adding the sample entering at i + radius + 1
                    // and removing the one leaving at i − radius. Both indices are clamped, so
                    // edge pixels count again past the border.
                    sum += (in[start + clamp(i + radius + 1, length) * step] >>> shift & 0xFF)
                            - (in[start + clamp(i - radius, length) * step] >>> shift & 0xFF);
                }
            }
        }
        return out;
    }

    private static int clamp(int i, int length)
    {
        // clamp pins an index into 0 to length − 1. With length 10, index −3 becomes 0 and index
        // 12 becomes 9.
        return Math.min(Math.max(i, 0), length - 1);
    }
}
