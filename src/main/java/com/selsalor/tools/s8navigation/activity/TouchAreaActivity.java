/*
 * A settings screen for the touch areas: a checkbox toggles whether their background shows, two
 * radio groups choose the bottom and left positions, and four seek bars set the widths and
 * heights. Each control change saves an int preference and broadcasts the same int, using one
 * string as the preference key, the intent action and the extra key, so a listener elsewhere can
 * apply it at once. onCreate wires every listener first and then restores the saved values into
 * the controls. An AdManager is created at the end of onCreate and asked to show an ad when the
 * screen is left by back or the toolbar.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.util.AdManager;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

public class TouchAreaActivity extends AppCompatActivity {

    /**
     * View references found in onCreate; the anonymous listeners read them and the restore steps
     * write to them, so they must be assigned before either runs.
     */
    AppCompatCheckBox touchSettingCheckbox;
    RadioGroup centerRadioGroup, leftRadioGroup;
    AppCompatSeekBar widthSeekBar, heightSeekBar, leftWidthSeekBar, leftHeightSeekBar;
    /**
     * Set to this in onCreate so the anonymous listeners can pass the activity to NavigationUtils
     * without writing TouchAreaActivity.this.
     */
    Context context;

    /**
     * Created only at the end of onCreate, so onBackPressed and onOptionsItemSelected rely on
     * onCreate having finished.
     */
    private AdManager adManager;

    /**
     * send broadcast setting; the action doubles as the extra key
     */
    public final void sendSettingBroadcast(String action, int value) {

        // The receiver reads the value with the same string it filters on; for example action X
        // with value 2 arrives as extra X = 2.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(action, value);
        sendBroadcast(intent);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), which finishes the activity, so the ad call comes as
        // the screen closes.
        adManager.showAd(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_area);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow; pressing it is handled by onOptionsItemSelected below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        touchSettingCheckbox = (AppCompatCheckBox) findViewById(R.id.touch_setting_checkbox);
        centerRadioGroup = (RadioGroup) findViewById(R.id.radio1);
        leftRadioGroup = (RadioGroup) findViewById(R.id.radio2);
        widthSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_width);
        heightSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_height);
        leftWidthSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_width_left);
        leftHeightSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_height_left);

        // The maximums must be set before the restore steps call setProgress, because setProgress
        // clamps to the current max; a saved width above the default max would otherwise be cut
        // down.
        widthSeekBar.setMax(NavigationUtils.maxBottomWidth);
        heightSeekBar.setMax(NavigationUtils.maxBottomHeight);
        leftWidthSeekBar.setMax(NavigationUtils.maxLeftWidth);
        leftHeightSeekBar.setMax(NavigationUtils.maxLeftHeight);

        touchSettingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked stores and sends 1, unchecked 0; the restore step below reads the same
                // key and treats only 1 as checked.
                if (isChecked) {
                    NavigationUtils.savePrefInt(
                            context,
                            NavigationUtils.actionShowHideTouchViewBg,
                            1);

                    sendSettingBroadcast(NavigationUtils.actionShowHideTouchViewBg, 1);
                } else {
                    NavigationUtils.savePrefInt(
                            context,
                            NavigationUtils.actionShowHideTouchViewBg,
                            0);

                    sendSettingBroadcast(NavigationUtils.actionShowHideTouchViewBg, 0);
                }
            }
        });

        centerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each button maps to a fixed index, 0, 1 or 2, which is also its child position
                // in the group; the restore step relies on that order to turn the saved index back
                // into a button.
                switch (checkedId) {
                    case R.id.radio_swipe_center_1: {

                        NavigationUtils.savePrefInt(
                                context,
                                NavigationUtils.actionTouchableUpdatePositionBottom,
                                0);

                        sendSettingBroadcast(NavigationUtils.actionTouchableUpdatePositionBottom, 0);
                        break;
                    }

                    case R.id.radio_swipe_center_2: {

                        NavigationUtils.savePrefInt(
                                context,
                                NavigationUtils.actionTouchableUpdatePositionBottom,
                                1);

                        sendSettingBroadcast(NavigationUtils.actionTouchableUpdatePositionBottom, 1);
                        break;

                    }

                    case R.id.radio_swipe_center_3: {

                        NavigationUtils.savePrefInt(
                                context,
                                NavigationUtils.actionTouchableUpdatePositionBottom,
                                2);

                        sendSettingBroadcast(NavigationUtils.actionTouchableUpdatePositionBottom, 2);
                        break;

                    }
                }
            }
        });

        leftRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Same scheme as the bottom group: the three left buttons save and send 0, 1 or 2
                // in child order.
                switch (checkedId) {
                    case R.id.radio_swipe_left_1: {

                        NavigationUtils.savePrefInt(
                                context,
                                NavigationUtils.actionTouchableUpdatePositionLeft,
                                0);

                        sendSettingBroadcast(NavigationUtils.actionTouchableUpdatePositionLeft, 0);
                        break;
                    }

                    case R.id.radio_swipe_left_2: {

                        NavigationUtils.savePrefInt(
                                context,
                                NavigationUtils.actionTouchableUpdatePositionLeft,
                                1);

                        sendSettingBroadcast(NavigationUtils.actionTouchableUpdatePositionLeft, 1);
                        break;

                    }

                    case R.id.radio_swipe_left_3: {

                        NavigationUtils.savePrefInt(
                                context,
                                NavigationUtils.actionTouchableUpdatePositionLeft,
                                2);

                        sendSettingBroadcast(NavigationUtils.actionTouchableUpdatePositionLeft, 2);
                        break;

                    }
                }
            }
        });

        // Only onStopTrackingTouch acts, so a drag saves and broadcasts once with the final
        // progress rather than on every step, and the setProgress calls in the restore steps
        // trigger no save.
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {

                NavigationUtils.savePrefInt(
                        context,
                        NavigationUtils.actionTouchableUpdateWidthBottom,
                        seekBar.getProgress());

                // getProgress() is read again rather than cached; both calls return the same value
                // because tracking has stopped.
                sendSettingBroadcast(NavigationUtils.actionTouchableUpdateWidthBottom, seekBar.getProgress());
            }
        });

        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {

                NavigationUtils.savePrefInt(
                        context,
                        NavigationUtils.actionTouchableUpdateHeightBottom,
                        seekBar.getProgress());

                sendSettingBroadcast(NavigationUtils.actionTouchableUpdateHeightBottom, seekBar.getProgress());
            }
        });

        leftWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {

                NavigationUtils.savePrefInt(
                        context,
                        NavigationUtils.actionTouchableUpdateWidthLeft,
                        seekBar.getProgress());

                sendSettingBroadcast(NavigationUtils.actionTouchableUpdateWidthLeft, seekBar.getProgress());

            }
        });

        leftHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {

                NavigationUtils.savePrefInt(
                        context,
                        NavigationUtils.actionTouchableUpdateHeightLeft,
                        seekBar.getProgress());

                sendSettingBroadcast(NavigationUtils.actionTouchableUpdateHeightLeft, seekBar.getProgress());
            }
        });

        // show touch area background

        if (NavigationUtils.getPrefInt(context, NavigationUtils.actionShowHideTouchViewBg, 0) == 1) {
            // The listener is already attached, so checking the box here fires it and re-saves and
            // re-broadcasts the stored 1; setChecked(false) fires nothing while the box is still
            // unchecked.
            touchSettingCheckbox.setChecked(true);
        } else {
            touchSettingCheckbox.setChecked(false);
        }

        // touch areas bottom

        int bottomTouchAreaPosition = NavigationUtils.getPrefInt(
                context,
                NavigationUtils.actionTouchableUpdatePositionBottom,
                1);  // 1 default

        // The saved value is used as a child index: with no saved value the default 1 selects the
        // second button. Since the listener only ever saves 0, 1 or 2, the index stays within the
        // three buttons.
        View bottomRadio = centerRadioGroup.getChildAt(bottomTouchAreaPosition);
        int bottomRadioId = bottomRadio.getId();

        // check() fires the group listener attached above, so restoring also re-saves and
        // re-broadcasts the stored position.
        centerRadioGroup.check(bottomRadioId);

        // touch areas left/right

        int leftTouchAreaPosition = NavigationUtils.getPrefInt(
                context,
                NavigationUtils.actionTouchableUpdatePositionLeft,
                1);

        // Same index lookup for the left group, also defaulting to the second button.
        View leftRadio = leftRadioGroup.getChildAt(leftTouchAreaPosition);
        int leftRadioId = leftRadio.getId();

        leftRadioGroup.check(leftRadioId);

        // touchable bottom area width

        int width = NavigationUtils.getPrefInt(
                context,
                NavigationUtils.actionTouchableUpdateWidthBottom,
                NavigationUtils.defaultBottomWidth);

        // Applied after setMax, so the value is kept within 0 to the bottom width maximum.
        widthSeekBar.setProgress(width);


        // touch areas height

        int height = NavigationUtils.getPrefInt(
                context, NavigationUtils.actionTouchableUpdateHeightBottom,
                NavigationUtils.defaultBottomHeight);

        heightSeekBar.setProgress(height);

        // touch areas left/right width

        int leftWidth = NavigationUtils.getPrefInt(
                context, NavigationUtils.actionTouchableUpdateWidthLeft,
                NavigationUtils.defaultLeftWidth);

        leftWidthSeekBar.setProgress(leftWidth);

        // touch areas left/right height

        int leftHeight = NavigationUtils.getPrefInt(
                context, NavigationUtils.actionTouchableUpdateHeightLeft,
                NavigationUtils.defaultLeftHeight);

        leftHeightSeekBar.setProgress(leftHeight);

        // Done after all controls are restored, so the broadcasts fired during restore happen
        // before the ad is loaded.
        adManager = new AdManager(context);
        adManager.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, not only the up arrow, closes the screen and asks for the ad.
        finish();
        adManager.showAd(false);
        return super.onOptionsItemSelected(item);
    }
}
