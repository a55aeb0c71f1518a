/*
 * Receives the outcome of a pick; the int named requestCode holds only the caller's type, for
 * example 3 for 0x7103.
 */
package unnamed;

import java.io.File;
import java.util.List;

/**
 * Receives what PhotoPicker.handleActivityResult makes of a picker's result.
 */
public interface PickerCallback
{
    void onPickError(Exception e, PickerSource source, int requestCode);

    void onImagesPicked(List<File> files, PickerSource source, int requestCode);

    void onCanceled(PickerSource source, int requestCode);
}
