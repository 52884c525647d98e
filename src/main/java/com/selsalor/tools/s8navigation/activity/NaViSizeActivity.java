/*
 * Lets the user tune an on-screen navigation touch area: a radio group picks one of three
 * positions, and two seek bars set its width and height. Each change is stored with
 * NavigationUtils.savePrefInt and then broadcast through broadcastSetting under the same key, so
 * the stored preference and the broadcast carry the same value. On creation the saved values are
 * read back into the controls. An AdManager ad is loaded so that leaving the screen by back or the
 * toolbar can show it.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.util.AdManager;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

public class NaViSizeActivity extends AppCompatActivity {

    AppCompatSeekBar widthSeekBar, heightSeekBar;
    RadioGroup radioGroup;
    Context context;
    private AdManager adManager;

    /**
     * The action string doubles as the extra's key, so a receiver reads the int under the action
     * name; for example a width of 40 goes out as action actionTouchableUpdateWidthNavi carrying
     * extra actionTouchableUpdateWidthNavi=40.
     */
    public final void broadcastSetting(String action, int value) {

        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(action, value);
        this.sendBroadcast(intent);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adManager.showAd(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi_size);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        radioGroup = (RadioGroup) findViewById(R.id.radio1);
        widthSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_width);
        heightSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_height);
        // The maximum and default values come from NavigationUtils constants. Width is capped by
        // maxNavWidth with defaultNavWidth as default, and height by maxNavHeight with
        // defaultNavHeight as default.
        widthSeekBar.setMax(NavigationUtils.maxNavWidth);
        heightSeekBar.setMax(NavigationUtils.maxNavHeight);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio maps to a position from 0 to 2. The restore step below reads it back
                // as a child index, so the button order in the layout must match these numbers.
                switch (checkedId) {
                    case R.id.radio_swipe_center_1:
                        NavigationUtils.savePrefInt(context, NavigationUtils.actionTouchableUpdatePositionNavi, 0);
                        broadcastSetting(NavigationUtils.actionTouchableUpdatePositionNavi, 0);
                        break;
                    case R.id.radio_swipe_center_2:
                        NavigationUtils.savePrefInt(context, NavigationUtils.actionTouchableUpdatePositionNavi, 1);
                        broadcastSetting(NavigationUtils.actionTouchableUpdatePositionNavi, 1);
                        break;
                    case R.id.radio_swipe_center_3:
                        NavigationUtils.savePrefInt(context, NavigationUtils.actionTouchableUpdatePositionNavi, 2);
                        broadcastSetting(NavigationUtils.actionTouchableUpdatePositionNavi, 2);
                        break;
                }
            }
        });

        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Saving and broadcasting wait until the finger lifts, so one drag yields a single
            // update with the final progress instead of one per step; the height bar below works
            // the same way.
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                NavigationUtils.savePrefInt(context, NavigationUtils.actionTouchableUpdateWidthNavi, seekBar.getProgress());
                broadcastSetting(NavigationUtils.actionTouchableUpdateWidthNavi, seekBar.getProgress());
            }
        });

        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                NavigationUtils.savePrefInt(context, NavigationUtils.actionTouchableUpdateHeightNavi, seekBar.getProgress());
                broadcastSetting(NavigationUtils.actionTouchableUpdateHeightNavi, seekBar.getProgress());
            }
        });

        // The listeners are already attached, so check() below fires onCheckedChanged, which
        // re-saves and rebroadcasts the restored position; with no stored value, child index 1
        // (the second radio) is selected.
        int positionChecked = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdatePositionNavi, 1);
        // getChildAt returns null for an index past the last child, so the stored position must
        // stay between 0 and the number of radio buttons minus one.
        int id = radioGroup.getChildAt(positionChecked).getId();
        radioGroup.check(id);

        // setProgress only triggers the empty onProgressChanged callbacks, so restoring the bars
        // neither saves nor broadcasts anything.
        int width = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdateWidthNavi, NavigationUtils.defaultNavWidth);
        widthSeekBar.setProgress(width);
        int height = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdateHeightNavi, NavigationUtils.defaultNavHeight);
        heightSeekBar.setProgress(height);

        adManager = new AdManager(context);
        adManager.loadAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, finishes the activity and passes false to showAd
        // before the superclass supplies the return value.
        finish();
        adManager.showAd(false);
        return super.onOptionsItemSelected(item);
    }

}
