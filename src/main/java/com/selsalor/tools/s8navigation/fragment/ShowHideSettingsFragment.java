/*
 * Settings screen for how the bar is revealed and hidden: edges, auto-hide delay, animation, pin
 * mode, an extra more button, hiding in full screen and an app shortcut picker. Each choice is
 * written as an int through NavigationUtils and followed by a NavigationUtils broadcast. onResume
 * and the handlers rebuild each widget's checked mark, selection and summary from NavigationUtils
 * reads rather than from the preferences' own stored values. Pin mode ties the others together:
 * while it is on, the edge, auto-hide and animation controls are locked, and hide time is forced
 * to 0.
 */
package com.selsalor.tools.s8navigation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.ActivityChooseApp;
import com.selsalor.tools.s8navigation.activity.ShowHideSettingsActivity;
import com.selsalor.tools.s8navigation.util.NavigationUtils;
import com.selsalor.tools.s8navigation.util.PrefUtils;

import java.util.HashSet;
import java.util.Set;

public class ShowHideSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Captured in onAttach only when the host is a ShowHideSettingsActivity, and passed to every
     * NavigationUtils call.
     */
    private ShowHideSettingsActivity activity;
    private MultiSelectListPreference showHideSelect;
    private ListPreference animationMode, autoHideList;
    private SwitchPreference pinMode, disableInFullscreen, moreButtonSwitch;
    private PreferenceScreen openAppShortcut;

    /**
     * Picks one of four summaries, testing both flags first: both on gives swipe_left_bottom_edge,
     * only one gives that edge's text, and neither gives disable.
     */
    private void updateEdgeSummary() {
        if (NavigationUtils.isLeftEnabled(activity) && NavigationUtils.isBottomEnabled(activity)) {
            showHideSelect.setSummary(getString(R.string.swipe_left_bottom_edge));
        } else if (NavigationUtils.isLeftEnabled(activity)) {
            showHideSelect.setSummary(getString(R.string.swipe_left_edge));
        } else if (NavigationUtils.isBottomEnabled(activity)) {
            showHideSelect.setSummary(getString(R.string.swipe_bottom_edge));
        } else {
            showHideSelect.setSummary(getString(R.string.disable));
        }
    }

    /**
     * Uses the stored hide time as an index into two parallel arrays, the list value and its
     * visible entry, so it must be in bounds for both. Example: hide time 0 selects element 0 of
     * each.
     */
    private void updateHideTimeSetting() {
        autoHideList.setValue(activity.getResources().getStringArray(R.array.listTimeHideValues)[NavigationUtils.getHideTime(activity)]);
        autoHideList.setSummary(activity.getResources().getStringArray(R.array.listTimeHideEntries)[NavigationUtils.getHideTime(activity)]);
    }

    @Override
    public void onAttach(Activity activity) {
        // Both overloads capture the host because older platforms call only the Activity form.
        super.onAttach(activity);
        if (activity != null && (activity instanceof ShowHideSettingsActivity)) {
            this.activity = (ShowHideSettingsActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && (context instanceof ShowHideSettingsActivity)) {
            this.activity = (ShowHideSettingsActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every key below must exist in fragment_show_hide_navigation with the cast type.
        addPreferencesFromResource(R.xml.fragment_show_hide_navigation);
        // The preference stored under addMoreButtonKey is the one held in moreButtonSwitch.
        moreButtonSwitch = (SwitchPreference) findPreference(NavigationUtils.addMoreButtonKey);
        moreButtonSwitch.setOnPreferenceClickListener(this);

        pinMode = (SwitchPreference) findPreference("pin_mode");
        pinMode.setOnPreferenceClickListener(this);

        showHideSelect = (MultiSelectListPreference) findPreference("show_hide");
        showHideSelect.setOnPreferenceClickListener(this);
        showHideSelect.setOnPreferenceChangeListener(this);

        autoHideList = (ListPreference) findPreference("auto_hide");
        autoHideList.setOnPreferenceClickListener(this);
        autoHideList.setOnPreferenceChangeListener(this);

        animationMode = (ListPreference) findPreference("animation_mode");
        animationMode.setOnPreferenceClickListener(this);
        animationMode.setOnPreferenceChangeListener(this);

        openAppShortcut = (PreferenceScreen) findPreference("open_app_shortcut");
        openAppShortcut.setOnPreferenceClickListener(this);

        disableInFullscreen = (SwitchPreference) findPreference("disable_in_fullscreen");
        disableInFullscreen.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Stays 0 for the edge set, which is never parsed.
        int value = 0;
        try {
            // The edges multi-select gives a set, not a number, so only the lists are parsed.
            if (preference != showHideSelect)
                value = Integer.parseInt(newValue.toString());
        } catch (Exception ex) {
            // A list value that is not an integer finishes the host activity; the code below still
            // runs with value 0.
            activity.finish();
        }
        if (preference == showHideSelect) {
            // A Set's toString gives text such as "[0, 1]", and each edge is matched by substring:
            // "[1]" stores left 0 and bottom 1, and an empty "[]" stores both as 0.
            String selection = newValue.toString();
            if (selection.contains("0")) {
                NavigationUtils.savePrefInt(activity, "left", 1);
            } else {
                NavigationUtils.savePrefInt(activity, "left", 0);
            }
            if (selection.contains("1")) {
                NavigationUtils.savePrefInt(activity, "bottom", 1);
            } else {
                NavigationUtils.savePrefInt(activity, "bottom", 0);
            }
            updateEdgeSummary();
        } else if (preference == autoHideList) {
            // Stores the parsed value, then reads it back through getHideTime to refresh the list
            // and its summary.
            NavigationUtils.savePrefInt(activity, "hide_time", value);
            updateHideTimeSetting();
        } else if (preference == animationMode) {
            NavigationUtils.savePrefInt(activity, "animation_mode", value);
            // Value and summary follow the mode read back from NavigationUtils, not newValue
            // directly; that mode must be a valid index into both animation arrays.
            animationMode.setValue(getActivity().getResources().getStringArray(R.array.listValuesAnimation)[NavigationUtils.getAnimationMode(activity)]);
            animationMode.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesAnimation)[NavigationUtils.getAnimationMode(activity)]);
        }
        NavigationUtils.broadcastSettings(activity);
        // Returning true also lets the preference store the new value under its own key.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == showHideSelect) {
            // Rebuilds the selection from the left/bottom prefs, using "0" for left and "1" for
            // bottom, the same codes onPreferenceChange matches.
            Set<String> valuesSet = new HashSet<>();
            if (NavigationUtils.isLeftEnabled(activity)) {
                valuesSet.add("0");
            }
            if (NavigationUtils.isBottomEnabled(activity)) {
                valuesSet.add("1");
            }
            showHideSelect.setValues(valuesSet);
        } else if (preference == autoHideList) {
            updateHideTimeSetting();
        } else if (preference == openAppShortcut) {
            Intent intent = new Intent(activity, ActivityChooseApp.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (preference == moreButtonSwitch) {
            // The three switches below flip the stored NavigationUtils int rather than reading the
            // switch's own state, then set the checked mark so it follows the stored value.
            if (NavigationUtils.isAddMoreButton(activity)) {
                NavigationUtils.savePrefInt(activity, NavigationUtils.addMoreButtonKey, 0);
                moreButtonSwitch.setChecked(false);
            } else {
                NavigationUtils.savePrefInt(activity, NavigationUtils.addMoreButtonKey, 1);
                moreButtonSwitch.setChecked(true);
            }
            NavigationUtils.broadcastSettings(activity);
        } else if (preference == disableInFullscreen) {
            if (NavigationUtils.isDisableInFullScreen(activity)) {
                NavigationUtils.savePrefInt(activity, NavigationUtils.disableInFullScreenKey, 0);
                disableInFullscreen.setChecked(false);
            } else {
                NavigationUtils.savePrefInt(activity, NavigationUtils.disableInFullScreenKey, 1);
                disableInFullscreen.setChecked(true);
            }
            // Full-screen and pin changes each send their own broadcast instead of
            // broadcastSettings.
            NavigationUtils.broadcastDisableInFullScreen(activity);
        } else if (preference == pinMode) {
            if (NavigationUtils.isPinMode(activity)) {
                NavigationUtils.savePrefInt(activity, NavigationUtils.pinModeKey, 0);
                pinMode.setChecked(false);
                // Turning pin off only re-enables the three controls; hide_time is not restored
                // here.
                autoHideList.setEnabled(true);
                showHideSelect.setEnabled(true);
                animationMode.setEnabled(true);
            } else {
                // Turning pin on locks the three show/hide controls and resets hide time to 0, so
                // the list and its summary show index 0.
                NavigationUtils.savePrefInt(activity, NavigationUtils.pinModeKey, 1);
                pinMode.setChecked(true);
                autoHideList.setEnabled(false);
                showHideSelect.setEnabled(false);
                animationMode.setEnabled(false);
                NavigationUtils.savePrefInt(activity, "hide_time", 0);
                updateHideTimeSetting();
            }
            NavigationUtils.broadcastPinMode(activity);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isRunning = NavigationUtils.isNaviServiceRunning(activity);
        // These three are set again below from pin mode, so their final state follows pin mode
        // alone; only openAppShortcut keeps the service check.
        showHideSelect.setEnabled(isRunning);
        autoHideList.setEnabled(isRunning);
        animationMode.setEnabled(isRunning);
        openAppShortcut.setEnabled(isRunning);
        // The stored animation mode must be a valid index into both animation arrays.
        animationMode.setValue(getActivity().getResources().getStringArray(R.array.listValuesAnimation)[NavigationUtils.getAnimationMode(activity)]);
        animationMode.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesAnimation)[NavigationUtils.getAnimationMode(activity)]);
        // Same rebuild of the edge selection as in onPreferenceClick, followed by the summary and
        // hide-time refresh.
        Set<String> valuesSet = new HashSet<>();
        if (NavigationUtils.isLeftEnabled(activity)) {
            valuesSet.add("0");
        }
        if (NavigationUtils.isBottomEnabled(activity)) {
            valuesSet.add("1");
        }
        showHideSelect.setValues(valuesSet);
        updateEdgeSummary();
        updateHideTimeSetting();
        if (NavigationUtils.isAddMoreButton(activity)) {
            moreButtonSwitch.setChecked(true);
        } else {
            moreButtonSwitch.setChecked(false);
        }
        boolean pinModeOn = NavigationUtils.isPinMode(activity);
        if (pinModeOn) {
            pinMode.setChecked(true);
        } else {
            pinMode.setChecked(false);
        }
        autoHideList.setEnabled(!pinModeOn);
        showHideSelect.setEnabled(!pinModeOn);
        animationMode.setEnabled(!pinModeOn);
        // Pin mode is only available in the pro version
        if (PrefUtils.isProVersion(activity)) {
            pinMode.setEnabled(true);
        } else {
            pinMode.setEnabled(false);
        }

        // Broadcasts the current settings every time the screen resumes, even when nothing
        // changed.
        NavigationUtils.broadcastSettings(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Hides the vertical scrollbar when the standard list view is present.
        ListView list = view.findViewById(android.R.id.list);
        if (list != null) {
            list.setVerticalScrollBarEnabled(false);
        }
    }
}
