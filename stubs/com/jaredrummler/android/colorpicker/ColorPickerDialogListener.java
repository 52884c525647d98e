// Stands in for the colour-picker library's dialog listener.
package com.jaredrummler.android.colorpicker;

public interface ColorPickerDialogListener {
    /** The colour dialog with this id picked a colour. */
    void onColorSelected(int dialogId, int color);
}
