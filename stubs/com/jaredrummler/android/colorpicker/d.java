// Stands in for the colour-picker library's dialog listener under its shrunk name d.
package com.jaredrummler.android.colorpicker;

public interface d {
    /** The colour dialog with this id picked a colour. */
    void a(int dialogId, int color);
}
