/*
 * Shows the appearance settings screen from an XML preference resource and keeps four color
 * choices in step with the values NavigationUtils stores. A color change is saved under the
 * preference's own key, its hex summary is refreshed, and broadcastSettings is called; onResume
 * repeats the refresh and the broadcast. The host captured in onAttach is the Context for every
 * read, save and launch, so it must be an ApearanceSettingsActivity. A granted overlay permission
 * leads to accessibility settings plus a delayed enable or disable activity.
 */
package com.selsalor.tools.s8navigation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.jaredrummler.android.colorpicker.ColorPreference;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.AccessActivityDisable;
import com.selsalor.tools.s8navigation.activity.AccessActivityEnable;
import com.selsalor.tools.s8navigation.activity.ApearanceSettingsActivity;
import com.selsalor.tools.s8navigation.activity.NaViSizeActivity;
import com.selsalor.tools.s8navigation.activity.StyleSelectActivity;
import com.selsalor.tools.s8navigation.activity.TouchAreaActivity;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

public class ApearanceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Only results carrying this request code are acted on in onActivityResult; every result still
     * goes to super first.
     */
    private static int overlayRequestCode = 9875;

    /**
     * Set only when the host is an ApearanceSettingsActivity; with any other host it stays null
     * and is passed as-is to every NavigationUtils call below.
     */
    private ApearanceSettingsActivity settingsActivity;
    private PreferenceScreen stylePref;
    private ColorPreference backgroundPref;
    private ColorPreference background2Pref;
    private ColorPreference backgroundSwipePref;
    private ColorPreference colorIconPref;
    private PreferenceScreen touchAreaPref;
    private PreferenceScreen naviSizePref;

    /**
     * Shows the stored ARGB int as lowercase hex with no zero padding, so opaque black 0xFF000000
     * reads "#ff000000" while 0 reads "#0"; the three methods below do the same for their own
     * keys.
     */
    private void updateBackgroundSummary() {
        backgroundPref.setSummary("#" + Integer.toHexString(NavigationUtils.getBackgroundColor(settingsActivity)));
    }

    private void updateColorIconSummary() {
        colorIconPref.setSummary("#" + Integer.toHexString(NavigationUtils.getIconColor(settingsActivity)));
    }

    private void updateBackground2Summary() {
        background2Pref.setSummary("#" + Integer.toHexString(NavigationUtils.getBackground2Color(settingsActivity)));
    }

    private void updateBackgroundSwipeSummary() {
        backgroundSwipePref
                .setSummary("#" + Integer.toHexString(NavigationUtils.getSwipeBackgroundColor(settingsActivity)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only on SDK 25 or later and only once overlay drawing is allowed; otherwise
        // nothing further happens.
        if (requestCode == overlayRequestCode) {
            if (NavigationUtils.getSdkVersion() >= 25) {
                if (Settings.canDrawOverlays(getActivity())) {
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    if (!NavigationUtils.isNaviServiceRunning(settingsActivity)) {
                        // Posting to the decor view runs the enable or disable activity on the UI
                        // thread 200 ms after the accessibility settings launch; which one runs
                        // depends on whether the service was running when the result arrived.
                        settingsActivity.getWindow().getDecorView().postDelayed(new EnableAccessRunnable(), 200);
                    } else {
                        settingsActivity.getWindow().getDecorView().postDelayed(new DisableAccessRunnable(), 200);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of another type leaves settingsActivity untouched instead of failing the cast.
        if (activity != null && activity instanceof ApearanceSettingsActivity) {
            settingsActivity = (ApearanceSettingsActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof ApearanceSettingsActivity) {
            settingsActivity = (ApearanceSettingsActivity) context;
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every key looked up below must exist in fragment_apearance with the matching preference
        // type, or the cast or the next listener call throws. Color entries get both listeners:
        // click refreshes the summary, change saves the value.
        addPreferencesFromResource(R.xml.fragment_apearance);
        touchAreaPref = (PreferenceScreen) findPreference("touch_area_setting");
        touchAreaPref.setOnPreferenceClickListener(this);
        naviSizePref = (PreferenceScreen) findPreference("navi_size_config");
        naviSizePref.setOnPreferenceClickListener(this);
        stylePref = (PreferenceScreen) findPreference("style");
        stylePref.setOnPreferenceClickListener(this);
        backgroundPref = (ColorPreference) findPreference("background");
        backgroundPref.setOnPreferenceClickListener(this);
        backgroundPref.setOnPreferenceChangeListener(this);
        background2Pref = (ColorPreference) findPreference("background2");
        background2Pref.setOnPreferenceClickListener(this);
        background2Pref.setOnPreferenceChangeListener(this);
        backgroundSwipePref = (ColorPreference) findPreference("background_swipe");
        backgroundSwipePref.setOnPreferenceClickListener(this);
        backgroundSwipePref.setOnPreferenceChangeListener(this);
        colorIconPref = (ColorPreference) findPreference("color_icon");
        colorIconPref.setOnPreferenceClickListener(this);
        colorIconPref.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // val stays 0 when parsing fails, including a null newValue whose toString throws; the
        // host is then asked to finish and the steps below still run.
        int val = 0;
        try {
            val = Integer.parseInt(newValue.toString());
        } catch (Exception e) {
            settingsActivity.finish();
        }

        // Preferences are matched by identity against the fields set in onCreate.
        if (backgroundPref == preference) {
            NavigationUtils.savePrefInt(settingsActivity, "background", val);
            updateBackgroundSummary();
        } else if (background2Pref == preference) {
            NavigationUtils.savePrefInt(settingsActivity, "background2", val);
            updateBackground2Summary();
        } else if (backgroundSwipePref == preference) {
            NavigationUtils.savePrefInt(settingsActivity, "background_swipe", val);
            updateBackgroundSwipeSummary();
        } else if (colorIconPref == preference) {
            NavigationUtils.savePrefInt(settingsActivity, "color_icon", val);
            updateColorIconSummary();
        }
        // Runs after every change, even one matching no branch; returning true lets the Preference
        // accept the new value.
        NavigationUtils.broadcastSettings(settingsActivity);
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every click returns true, whichever branch ran; color entries only refresh their
        // summary, while the style, touch area and size entries each launch an activity.
        if (stylePref == preference) {
            Intent intent = new Intent(settingsActivity, StyleSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (backgroundPref == preference) {
            updateBackgroundSummary();
        } else if (background2Pref == preference) {
            updateBackground2Summary();
        } else if (backgroundSwipePref == preference) {
            updateBackgroundSwipeSummary();
        } else if (colorIconPref == preference) {
            updateColorIconSummary();
        } else if (preference == touchAreaPref) {
            Intent intent = new Intent(settingsActivity, TouchAreaActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (preference == naviSizePref) {
            Intent intent = new Intent(settingsActivity, NaViSizeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, so entries turn on or off after the user returns from
        // accessibility settings or the activities launched here.
        boolean enable = NavigationUtils.isNaviServiceRunning(settingsActivity);

        stylePref.setEnabled(enable);
        backgroundPref.setEnabled(enable);
        background2Pref.setEnabled(enable);
        backgroundSwipePref.setEnabled(enable);
        touchAreaPref.setEnabled(enable);
        naviSizePref.setEnabled(enable);

        // Any stored style other than 888 is used directly as an index into styleNames, so it must
        // lie within that array's bounds.
        if (NavigationUtils.getStyle(settingsActivity) != 888)
            stylePref
                    .setSummary(getString(R.string.style) + ": " + NavigationUtils.styleNames[NavigationUtils.getStyle(settingsActivity)]);

        updateBackgroundSummary();
        updateBackground2Summary();
        updateBackgroundSwipeSummary();
        updateColorIconSummary();
        // Summaries come from the stored values, and broadcastSettings runs on each resume even
        // when nothing changed.
        NavigationUtils.broadcastSettings(settingsActivity);

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // When no android.R.id.list view is found, scrollbar hiding is skipped.
        ListView list = view.findViewById(android.R.id.list);
        if (list != null) {
            list.setVerticalScrollBarEnabled(false);
        }
    }


    /**
     * Non-static inner classes, so the posted task calls the fragment's startActivity with the
     * settingsActivity current when it runs.
     */
    final class DisableAccessRunnable implements Runnable {
        @Override
        public final void run() {
            startActivity(new Intent(settingsActivity, AccessActivityDisable.class));
        }
    }

    final class EnableAccessRunnable implements Runnable {
        @Override
        public final void run() {
            startActivity(new Intent(settingsActivity, AccessActivityEnable.class));
        }
    }
}
