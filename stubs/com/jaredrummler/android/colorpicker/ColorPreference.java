// Stands in for the colour-picker library's ColorPreference: shows its colour and opens the colour dialog.
package com.jaredrummler.android.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** The picked colour goes to the change listener as an Integer and, if accepted, is persisted. */
public class ColorPreference extends Preference implements ColorPickerDialogListener {
    private int color = Color.BLACK;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            color = getPersistedInt(color);
        } else {
            color = (Integer) defaultValue;
            persistInt(color);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.removeAllViews();
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
            frame.addView(swatch, new ViewGroup.LayoutParams(size, size));
            frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        // The library's preference passes its dialog type, presets and alpha setting from its XML
        // attributes to the dialog; this stub reads none of them, so every preference opens the
        // same plain list of colours.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setColor(color).create();
        dialog.listener = this;
        dialog.show(((Activity) getContext()).getFragmentManager(), "color_" + getKey());
    }

    @Override
    public void onColorSelected(int dialogId, int newColor) {
        if (callChangeListener(Integer.valueOf(newColor))) {
            color = newColor;
            persistInt(newColor);
            notifyChanged();
        }
    }
}
