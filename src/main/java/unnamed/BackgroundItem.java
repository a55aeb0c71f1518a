/*
 * Holds one background choice as three public fields set by the constructor. BackgroundAdapter
 * builds its fixed list from these and hands the tapped one on.
 */
package unnamed;

/**
 * One entry of the fit screen's background list: a plain colour (isColor, value a colour int), a
 * drawable (value its resource id), or the "Blur" / "Gallery" actions, told apart by label.
 */
public class BackgroundItem
{
    public boolean isColor;
    public int value;
    public String label;

    public BackgroundItem(boolean isColor, int value, String label)
    {
        this.isColor = isColor;
        this.value = value;
        this.label = label;
    }
}
