/*
 * Turns a tap in the font list into a text-style change on the editor.
 */
package unnamed;

import android.view.View;

import com.renmelix.naturephotoeditor.activity.NatureEdit;

/**
 * Applies the tapped font of the editor's font list to the text preview.
 */
public class FontSelectListener implements FontAdapter.OnFontClickListener
{
    public NatureEdit edit;

    public FontSelectListener(NatureEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onFontClick(View itemView, int position)
    {
        // Position indexes edit.fontNames, so that array must match the order of the adapter's
        // fontPaths; the other two arguments are passed empty.
        edit.applyTextStyle("", edit.fontNames[position], "");
    }
}
