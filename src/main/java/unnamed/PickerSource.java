/*
 * The picker a result came from, decoded from the request code's upper bits.
 */
package unnamed;

/**
 * Where a picked photo came from.
 */
public enum PickerSource
{
    GALLERY, DOCUMENTS, CAMERA
}
