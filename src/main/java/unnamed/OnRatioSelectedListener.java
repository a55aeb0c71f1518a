/*
 * A callback for a border colour chosen in the fit screen's colour list.
 */
package unnamed;

/**
 * Receives a border colour picked in the fit screen's colour list, as a "#AARRGGBB" string.
 */
public interface OnRatioSelectedListener
{
    void setBackgroundColorHex(String colorHex);
}
