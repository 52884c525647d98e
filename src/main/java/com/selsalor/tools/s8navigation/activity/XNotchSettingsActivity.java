/*
 * Settings screen for a screen-notch overlay. It loads stored integer preferences into five
 * checkboxes, an enable switch, three seek bars and a color panel, and writes user changes back
 * through NavigationUtils.savePrefInt. After the color, a checkbox or a seek bar is saved, it
 * broadcasts actionUpdateXNotch so a receiver can redraw. The enable row instead broadcasts
 * actionUpdateXNotchAddRemove carrying 0 or 1. Every listener reads and writes preferences through
 * the shared context field, which onCreate assigns before any listener is registered.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.util.NavigationActions;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

/**
 * Registers itself as the checked-change listener for all five checkboxes and as the color
 * picker's result callback.
 */
public class XNotchSettingsActivity extends AppCompatActivity implements
    CompoundButton.OnCheckedChangeListener,
    ColorPickerDialogListener {
  /**
   * Assigned to this activity in onCreate and used by every callback for preference access.
   */
  Context context;
  private SeekBar seekBarRadius, seekBarXnotchWidth, seekBarXnotchHeight;

  private AppCompatCheckBox cbTopLeft, cbTopRight, cbBottomLeft, cbBottomRight, cbShowXnotch;
  private RelativeLayout colorPanel, relaXnotchColor, enableXnotchLayout;
  TextView tvRadius, tvXnotchWidth, tvXnotchHeight;

  SwitchCompat swEnableXnotch;

  /**
   * Only the dialog id that onCreate gives the color picker is handled; results from any other id
   * are ignored without saving or broadcasting.
   */
  @Override public final void onColorSelected(int dialogId, int color) {
    switch (dialogId) {
      // Dialog id of the notch color picker
      case 11123:
        // SRC_ATOP tints the panel's existing background drawable, so its shape is kept and its
        // pixels take the chosen color.
        colorPanel.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        NavigationUtils.savePrefInt(context, NavigationActions.colorNotch, color);
        sendRefreshBroadcast();
        break;
    }
  }

  /**
   * The action string doubles as the extra key. The enable row passes 1 when it turns the notch on
   * and 0 when it turns it off.
   */
  public final void sendXNotchValue(int value) {
    Intent intent = new Intent(NavigationActions.actionUpdateXNotchAddRemove);
    intent.putExtra(NavigationActions.actionUpdateXNotchAddRemove, value);
    sendBroadcast(intent);
  }

  public final void sendRefreshBroadcast() {
    Intent intent = new Intent(NavigationActions.actionUpdateXNotch);
    sendBroadcast(intent);
  }

  /**
   * The corner preferences are inverted: checked stores 0 and unchecked stores 1, matching
   * onCreate, which shows a corner as checked when its value is 0. The show-notch preference uses
   * the direct mapping, so checked stores 1.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()) {
      case R.id.cb_tl:
        if (isChecked) {
          NavigationUtils.savePrefInt(context, NavigationActions.leftTopCorner, 0);
        } else {
          NavigationUtils.savePrefInt(context, NavigationActions.leftTopCorner, 1);
        }
        break;
      case R.id.cb_tr:
        if (isChecked) {
          NavigationUtils.savePrefInt(context, NavigationActions.rightTopCorner, 0);
        } else {
          NavigationUtils.savePrefInt(context, NavigationActions.rightTopCorner, 1);
        }
        break;
      case R.id.cb_bl:
        if (isChecked) {
          NavigationUtils.savePrefInt(context, NavigationActions.leftBottomCorner, 0);
        } else {
          NavigationUtils.savePrefInt(context, NavigationActions.leftBottomCorner, 1);
        }
        break;
      case R.id.cb_br:
        if (isChecked) {
          NavigationUtils.savePrefInt(context, NavigationActions.rightBottomCorner, 0);
        } else {
          NavigationUtils.savePrefInt(context, NavigationActions.rightBottomCorner, 1);
        }
        break;
      case R.id.cb_showxnotch:
        if (isChecked) {
          NavigationUtils.savePrefInt(context, NavigationActions.showXNotch, 1);
        } else {
          NavigationUtils.savePrefInt(context, NavigationActions.showXNotch, 0);
        }
        break;
    }
    // Runs after the switch for every id, so an unmatched view still triggers a refresh.
    sendRefreshBroadcast();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // If any setup step throws, the stack trace is printed and the remaining setup steps are
    // skipped.
    try {
      super.onCreate(savedInstanceState);
      context = this;
      setContentView(R.layout.activity_xnotch_settings);

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      invalidateOptionsMenu();

      cbBottomLeft = (AppCompatCheckBox) findViewById(R.id.cb_bl);
      cbBottomRight = (AppCompatCheckBox) findViewById(R.id.cb_br);
      cbShowXnotch = (AppCompatCheckBox) findViewById(R.id.cb_showxnotch);
      cbTopLeft = (AppCompatCheckBox) findViewById(R.id.cb_tl);
      cbTopRight = (AppCompatCheckBox) findViewById(R.id.cb_tr);

      // The default is 0, so a corner with no stored value appears checked.
      if (0 == NavigationUtils.getPrefInt(context, NavigationActions.leftBottomCorner,
          0)) {
        cbBottomLeft.setChecked(true);
      } else {
        cbBottomLeft.setChecked(false);
      }

      if (0 == NavigationUtils.getPrefInt(context, NavigationActions.rightBottomCorner,
          0)) {
        cbBottomRight.setChecked(true);
      } else {
        cbBottomRight.setChecked(false);
      }

      // Unlike the corners, the default here is 1, so a fresh install shows this box checked.
      if (1 == NavigationUtils.getPrefInt(context, NavigationActions.showXNotch,
          1)) {
        cbShowXnotch.setChecked(true);
      } else {
        cbShowXnotch.setChecked(false);
      }

      if (0 == NavigationUtils.getPrefInt(context, NavigationActions.leftTopCorner,
          0)) {
        cbTopLeft.setChecked(true);
      } else {
        cbTopLeft.setChecked(false);
      }

      if (0 == NavigationUtils.getPrefInt(context, NavigationActions.rightTopCorner,
          0)) {
        cbTopRight.setChecked(true);
      } else {
        cbTopRight.setChecked(false);
      }

      // Listeners are attached only after the initial setChecked calls; attached earlier, loading
      // each box would save its value again and send a refresh broadcast.
      cbBottomLeft.setOnCheckedChangeListener(this);
      cbBottomRight.setOnCheckedChangeListener(this);
      cbShowXnotch.setOnCheckedChangeListener(this);
      cbTopLeft.setOnCheckedChangeListener(this);
      cbTopRight.setOnCheckedChangeListener(this);

      tvRadius = (TextView) findViewById(R.id.tv_radius);
      int radius =
          NavigationUtils.getPrefInt(context, NavigationActions.radiusCorner, 60);
      tvRadius.setText(getString(R.string.xnoth_radius) + ": " + radius);
      seekBarRadius = (SeekBar) findViewById(R.id.seekBar_radius_change);
      // setMax must come before setProgress because SeekBar clamps progress to the current max,
      // which is 100 by default. A stored radius of 150 would show as 100 if the order were
      // swapped.
      seekBarRadius.setMax(200);
      seekBarRadius.setProgress(radius);

      int color = NavigationUtils.getPrefInt(context, NavigationActions.colorNotch,
          Color.BLACK);

      colorPanel = (RelativeLayout) findViewById(R.id.colorPanel);
      relaXnotchColor = (RelativeLayout) findViewById(R.id.rela_xnoth_color);
      colorPanel.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      // The picker opens on the currently stored color. Its id routes the chosen color back to
      // onColorSelected, which saves it and refreshes.
      relaXnotchColor.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
          builder.setDialogType(1);
          builder.setDialogId(11123);
          builder.setColorShape(1);
          builder.setColor(NavigationUtils.getPrefInt(context, NavigationActions.colorNotch,
              Color.BLACK));
          // Lets the user pick a translucent color, since the alpha byte is stored as part of the
          // int.
          builder.setShowAlphaSlider(true);
          builder.create().show(getFragmentManager(), "color-picker-dialog");
        }
      });

      seekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
          // While dragging, only the label changes. The value is saved and broadcast once, when
          // the finger lifts in onStopTrackingTouch.
          tvRadius.setText(getString(R.string.xnoth_radius) + ": " + progress);
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
          // The progress value is stored as the radius with no scaling, in the range 0 to 200.
          NavigationUtils.savePrefInt(context, NavigationActions.radiusCorner,
              seekBar.getProgress());
          sendRefreshBroadcast();
        }
      });

      enableXnotchLayout = (RelativeLayout) findViewById(R.id.enable_xnotch);
      int enableXnotch =
          NavigationUtils.getPrefInt(context, NavigationActions.enableXNotch, 0);
      swEnableXnotch = (SwitchCompat) findViewById(R.id.sw_enable_xnotch);
      if (enableXnotch == 1) {
        swEnableXnotch.setChecked(true);
      } else {
        swEnableXnotch.setChecked(false);
      }

      // The switch has no listener of its own; tapping the row drives it. The row reads the stored
      // value rather than the switch state, writes the opposite value, updates the switch to match
      // and broadcasts the new value. For example, a stored 1 becomes 0, the switch turns off and
      // sendXNotchValue(0) is sent.
      enableXnotchLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

          if (NavigationUtils.getPrefInt(context, NavigationActions.enableXNotch, 0)
              == 1) {
            NavigationUtils.savePrefInt(context, NavigationActions.enableXNotch, 0);
            swEnableXnotch.setChecked(false);
            sendXNotchValue(0);
          } else {
            NavigationUtils.savePrefInt(context, NavigationActions.enableXNotch, 1);
            swEnableXnotch.setChecked(true);
            sendXNotchValue(1);
          }
        }
      });

      tvXnotchWidth = (TextView) findViewById(R.id.tv_xnotch_width);
      int xNotchWidth =
          NavigationUtils.getPrefInt(context, NavigationActions.horizontalBonus, 60);
      tvXnotchWidth.setText(getString(R.string.xnoth_width) + ": " + xNotchWidth);
      seekBarXnotchWidth = (SeekBar) findViewById(R.id.seekbar_xnotch_width);
      seekBarXnotchWidth.setMax(300);
      seekBarXnotchWidth.setProgress(xNotchWidth);

      seekBarXnotchWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
          tvXnotchWidth.setText(getString(R.string.xnoth_width) + ": " + progress);
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
          // Saved on release only, like the radius bar, and followed by the same refresh
          // broadcast.
          NavigationUtils.savePrefInt(context, NavigationActions.horizontalBonus,
              seekBar.getProgress());
          sendRefreshBroadcast();
        }
      });

      tvXnotchHeight = (TextView) findViewById(R.id.tv_xnotch_height);
      int xNotchHeight =
          NavigationUtils.getPrefInt(context, NavigationActions.verticalBonus, 0);
      tvXnotchHeight.setText(getString(R.string.xnoth_height) + ": " + xNotchHeight);
      seekBarXnotchHeight = (SeekBar) findViewById(R.id.seekbar_xnotch_height);
      seekBarXnotchHeight.setMax(200);
      seekBarXnotchHeight.setProgress(xNotchHeight);

      seekBarXnotchHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
          tvXnotchHeight.setText(getString(R.string.xnoth_height) + ": " + progress);
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
          // The height follows the same release-to-save rule as the other two bars.
          NavigationUtils.savePrefInt(context, NavigationActions.verticalBonus,
              seekBar.getProgress());
          sendRefreshBroadcast();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and closes the
   * screen. Preferences are saved as each control changes, so there is nothing left to save on
   * exit.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
