// Stands in for the colour-picker library's colour dialog: a plain choice among a few colours.
package com.jaredrummler.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reports the picked colour to its listener, or else to its host activity when that is a ColorPickerDialogListener. */
public class ColorPickerDialog extends DialogFragment {
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.TRANSPARENT};

    ColorPickerDialogListener listener;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int dialogId = getArguments().getInt("id");
        int current = getArguments().getInt("color");
        final List<Integer> colors = new ArrayList<Integer>();
        for (int color : COLORS) {
            colors.add(color);
        }
        if (!colors.contains(current)) {
            colors.add(0, current);
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(),
                android.R.layout.select_dialog_singlechoice, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int color = getItem(position);
                view.setText(String.format("#%08X", color));
                ColorDrawable swatch = new ColorDrawable(color);
                int size = (int) (view.getTextSize() * 1.5f);
                swatch.setBounds(0, 0, size, size);
                view.setCompoundDrawables(swatch, null, null, null);
                view.setCompoundDrawablePadding(size / 2);
                return view;
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(adapter, colors.indexOf(current), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ColorPickerDialogListener target = listener != null ? listener
                                : getActivity() instanceof ColorPickerDialogListener ? (ColorPickerDialogListener) getActivity() : null;
                        if (target != null) {
                            target.onColorSelected(dialogId, colors.get(which));
                        }
                        dismiss();
                    }
                })
                .create();
    }

    /** Builds the dialog. */
    public static class Builder {
        /** The colour selected at first. */
        int color = Color.BLACK;
        /** The id the listener is told. */
        int dialogId;

        /** Dialog type; the plain choice here is the same for every type. */
        public Builder setDialogType(int dialogType) {
            return this;
        }

        public Builder setDialogId(int dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        /** Swatch shape; the plain choice shows square swatches. */
        public Builder setColorShape(int colorShape) {
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /** Whether transparency can be chosen; the plain choice always offers a transparent colour. */
        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            return this;
        }

        public ColorPickerDialog create() {
            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle args = new Bundle();
            args.putInt("id", dialogId);
            args.putInt("color", color);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
