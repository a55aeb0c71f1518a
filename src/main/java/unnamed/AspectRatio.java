/*
 * Holds a width:height pair. getRatio divides as floats, so 16:9 gives about 1.78 and 4:5 gives
 * 0.8.
 */
package unnamed;

/**
 * A box shape of the fit screen, as width:height (4:5, 16:9...).
 */
public class AspectRatio
{
    public int width;
    public int height;

    public AspectRatio(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public float getRatio()
    {
        return (float) width / height;
    }
}
