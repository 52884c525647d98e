/*
 * Preference screen for six button-action lists (home, recent and back, each with a plain and a
 * long form), vibration length, two screenshot flags, device admin and uninstall. onCreate
 * inflates the XML, looks up each preference by key and registers this fragment as its click and
 * change listener. onResume rereads stored settings into the widgets. When system settings can't
 * be written, it disables the six lists and prompts for the permission. A chosen action index is
 * stored through NavigationUtils under a per-list key and followed by
 * NavigationUtils.broadcastSettings; the host activity cached in onAttach is the Context for every
 * call.
 */
package com.selsalor.tools.s8navigation.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.ActivityChooseAppDefault;
import com.selsalor.tools.s8navigation.activity.MoreSettingsActivity;
import com.selsalor.tools.s8navigation.model.KeyValuePair;
import com.selsalor.tools.s8navigation.service.S8NaviActivity;
import com.selsalor.tools.s8navigation.util.AdManager;
import com.selsalor.tools.s8navigation.util.NavigationUtils;
import com.selsalor.tools.s8navigation.util.PrefUtils;

import java.util.ArrayList;

/**
 * The handlers compare the incoming Preference by reference against the fields cached in onCreate,
 * so each field must hold the exact instance that findPreference returned.
 */
public class MoreSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Each list's chosen entry is stored as an int index under its own key (recent_swipe,
     * home_swipe, back_swipe and the three _long keys), and the matching update method reads it
     * back.
     */
    private ListPreference homeButton, recentButton, backButton, homeLongButton, recentLongButton, backLongButton;
    private PreferenceScreen uninstallPreference;

    /**
     * The hide and mute switches mirror ints stored as 0 or 1 under NavigationUtils keys; the
     * device admin switch mirrors the live admin status instead.
     */
    private SwitchPreference screenshotHideSwitch, screenshotMuteSwitch, deviceAdminSwitch;
    private PreferenceScreen vibratePreference;

    /**
     * These codes tell results apart: requestCodeDeviceAdmin comes back from S8NaviActivity, and
     * requestCodeWriteSettings tags both the settings-screen launch and the runtime permission
     * request.
     */
    static int requestCodeDeviceAdmin = 9678;
    static int requestCodeWriteSettings = 9966;
    /**
     * Created in onCreate with the host activity, which loads an ad at once; onPreferenceChange
     * shows it after each change.
     */
    private AdManager adManager;
    /**
     * Latest write-settings prompt built in onResume, kept so onPause can dismiss it; null until
     * the permission is first found missing.
     */
    private AlertDialog writeSettingsPrompt;
    /**
     * Extra name under which launchChooseApp passes the app-list key to ActivityChooseAppDefault.
     */
    private String extraKey = "choose_app_default";
    /**
     * Set only when the host is a MoreSettingsActivity; otherwise it stays null and every call
     * below receives null as its Context.
     */
    MoreSettingsActivity activity;

    /**
     * Exists from API 23, where the framework's onAttach(Context) also calls onAttach(Activity),
     * so both overloads may run and assign the same instance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof MoreSettingsActivity)
            activity = (MoreSettingsActivity) context;
    }

    /**
     * The only attach path on releases before API 23, which lack onAttach(Context).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof MoreSettingsActivity)
            this.activity = (MoreSettingsActivity) activity;
    }

    /**
     * The key names the stored app list the picker works on; callers pass the same NavigationUtils
     * key that the matching update method reads for its index-12 summary.
     */
    private void launchChooseApp(String key) {
        Intent intent = new Intent(activity, ActivityChooseAppDefault.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(extraKey, key);
        startActivity(intent);
    }

    /**
     * The XML must be inflated before any findPreference call. Each lookup must succeed, because
     * the result is dereferenced at once to attach listeners; a key missing from
     * fragment_more_settings throws NullPointerException here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_more_settings);
        // A plain PreferenceScreen used as a button; only its click is handled.
        vibratePreference = (PreferenceScreen) findPreference("vibrate2");
        vibratePreference.setOnPreferenceClickListener(this);
        // A SwitchPreference toggles itself before its click listener runs; onPreferenceClick then
        // rewrites the stored flag from its previous value.
        screenshotHideSwitch = (SwitchPreference) findPreference(NavigationUtils.screenShotHideKey);
        screenshotHideSwitch.setOnPreferenceClickListener(this);

        screenshotMuteSwitch = (SwitchPreference) findPreference(NavigationUtils.screenShotMuteKey);
        screenshotMuteSwitch.setOnPreferenceClickListener(this);


        // A click rereads the stored index into the list's value and summary, and a change stores
        // the newly chosen index.
        recentButton = (ListPreference) findPreference("recent_button");
        recentButton.setOnPreferenceClickListener(this);
        recentButton.setOnPreferenceChangeListener(this);

        backButton = (ListPreference) findPreference("back_button");
        backButton.setOnPreferenceClickListener(this);
        backButton.setOnPreferenceChangeListener(this);

        homeButton = (ListPreference) findPreference("home_button");
        homeButton.setOnPreferenceClickListener(this);
        homeButton.setOnPreferenceChangeListener(this);


        recentLongButton = (ListPreference) findPreference("recent_button_long");
        recentLongButton.setOnPreferenceClickListener(this);
        recentLongButton.setOnPreferenceChangeListener(this);

        backLongButton = (ListPreference) findPreference("back_button_long");
        backLongButton.setOnPreferenceClickListener(this);
        backLongButton.setOnPreferenceChangeListener(this);

        homeLongButton = (ListPreference) findPreference("home_button_long");
        homeLongButton.setOnPreferenceClickListener(this);
        homeLongButton.setOnPreferenceChangeListener(this);


        // Uninstall and device admin need only click handling.
        uninstallPreference = (PreferenceScreen) findPreference("uninstall");
        uninstallPreference.setOnPreferenceClickListener(this);
        deviceAdminSwitch = (SwitchPreference) findPreference("start_device_admin");
        deviceAdminSwitch.setOnPreferenceClickListener(this);

        // Relies on activity from onAttach, which the framework calls before onCreate.
        adManager = new AdManager(activity);
        adManager.loadAd();
    }

    /**
     * Shared by the seek bar listener and the OK button. It tracks the slider while the dialog is
     * open and is written to the vibration preference only on OK.
     */
    int vibrationValue = 0;

    /**
     * Dispatches on which preference was clicked and returns true in every case, marking the click
     * as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (uninstallPreference == preference) {
            // Uninstall is delegated entirely to NavigationUtils with the host activity.
            NavigationUtils.uninstallApp(activity);
        } else if (preference == vibratePreference) {
            // Inflated without a parent because AlertDialog.Builder.setView attaches it.
            LayoutInflater inflater;
            inflater = LayoutInflater.from(activity);
            View dialoglayout = inflater.inflate(R.layout.change_vibrate_layout,
                    null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialoglayout);
            builder.setTitle(getResources().getString(R.string.vibration));
            final TextView sizeValue = (TextView) dialoglayout
                    .findViewById(R.id.sizeValue);
            final SeekBar seekBar = (SeekBar) dialoglayout
                    .findViewById(R.id.seekBar);
            // Reloaded from storage each time the dialog opens, so a previous dialog closed
            // without OK leaves no trace.
            vibrationValue = NavigationUtils.getVibration(activity);
            // Slider range is 0 to 100, shown as milliseconds.
            seekBar.setMax(100);
            seekBar.setProgress(vibrationValue);
            sizeValue.setText(vibrationValue + " ms");
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // When the user lets go, plays a sample vibration of the current length
                    // without saving it.
                    NavigationUtils.vibrate(activity, vibrationValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Dragging to 40 sets vibrationValue to 40 and the label to "40 ms"; closing
                    // the dialog without OK discards the value.
                    vibrationValue = progress;
                    sizeValue.setText(progress + " ms");

                }
            });
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The only place the new vibration length is persisted.
                    NavigationUtils.savePrefInt(activity, "vibration", vibrationValue);

                }
            });

            // No negative button is set; back or an outside touch closes the dialog without
            // saving.
            builder.show();
        } else if (screenshotHideSwitch == preference) {
            // The stored flag drives the new state, not the switch's own toggle. When
            // isScreenShotHidden is true it stores 0 and unchecks, otherwise it stores 1 and
            // checks; the broadcast follows in both branches.
            if (NavigationUtils.isScreenShotHidden(activity)) {
                NavigationUtils.savePrefInt(activity, NavigationUtils.screenShotHideKey, 0);
                screenshotHideSwitch.setChecked(false);
            } else {
                NavigationUtils.savePrefInt(activity, NavigationUtils.screenShotHideKey, 1);
                screenshotHideSwitch.setChecked(true);
            }
            NavigationUtils.broadcastSettings(activity);
        } else if (screenshotMuteSwitch == preference) {
            // The same flip on the mute flag, but the checked state is left to the switch's own
            // toggle, and onResume does not resync this switch.
            if (NavigationUtils.isScreenShotMuted(activity)) {
                NavigationUtils.savePrefInt(activity, NavigationUtils.screenShotMuteKey, 0);
            } else {
                NavigationUtils.savePrefInt(activity, NavigationUtils.screenShotMuteKey, 1);
            }
            NavigationUtils.broadcastSettings(activity);
        } else if (recentButton == preference) {
            // List clicks only resync value and summary from storage; storing happens in
            // onPreferenceChange.
            updateRecentButton();
        } else if (homeButton == preference) {
            updateHomeButton();
        } else if (backButton == preference) {
            updateBackButton();
        } else if (recentLongButton == preference) {
            updateRecentLongButton();
        } else if (homeLongButton == preference) {
            updateHomeLongButton();
        } else if (backLongButton == preference) {
            updateBackLongButton();
        } else if (preference == deviceAdminSwitch) {
            // An active admin is removed at once, and the switch's own toggle to unchecked stands.
            // Otherwise an explanatory dialog is shown, and updateDeviceAdminSwitch later puts the
            // switch back in line with the real status.
            if (NavigationUtils.isDeviceAdminActive(activity)) {
                NavigationUtils.removeDeviceAdmin(activity);
            } else {
                // Both buttons start with null listeners; their behaviour is attached in onShow
                // below.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
                builder.setTitle(getString(R.string.request_device_admin_permisson));
                builder.setMessage(getString(R.string.request_device_admin_permisson_content));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.go_to_setting),
                        null);
                builder.setNegativeButton(android.R.string.cancel, null);

                // Built with create() instead of show() so listeners can be set on the dialog
                // before and after it appears.
                final AlertDialog dialog = builder.create();

                // Replace the default button handlers once the dialog is shown
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialogInterface) {
                        // getButton yields the buttons only after the dialog is shown. A View
                        // click listener replaces the dialog's automatic dismiss, so each handler
                        // dismisses explicitly.
                        Button settingsButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button closeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        settingsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(activity, S8NaviActivity.class);
                                // Launched from the fragment, so the result returns to this
                                // fragment's onActivityResult under requestCodeDeviceAdmin.
                                startActivityForResult(intent, requestCodeDeviceAdmin);
                            }
                        });
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateDeviceAdminSwitch();
                                dialogInterface.dismiss();
                            }
                        });
                    }
                });

                dialog.show();

                // Attached after show but still fires on every later dismissal, whether from a
                // button, back or an outside touch, resyncing the switch with isDeviceAdminActive.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        updateDeviceAdminSwitch();
                    }
                });


            }
        }
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The write-settings prompt is built anew on resume, so an open one closes here.
        if (writeSettingsPrompt != null) {
            writeSettingsPrompt.dismiss();
        }
    }

    /**
     * Resyncs the widgets with storage whenever the screen comes back to the foreground, including
     * on return from the app picker, the device-admin screen or the system settings page.
     */
    @Override
    public void onResume() {
        super.onResume();

        // For index 12, the summaries read the stored app list under the key that launchChooseApp
        // handed to the picker.
        updateHomeButton();
        updateRecentButton();
        updateBackButton();

        updateHomeLongButton();
        updateRecentLongButton();
        updateBackLongButton();


        // Only the hide switch is resynced here; the mute switch keeps its own state.
        if (NavigationUtils.isScreenShotHidden(activity))
            screenshotHideSwitch.setChecked(true);
        else
            screenshotHideSwitch.setChecked(false);

        // Reads live admin status, so revoking admin elsewhere shows up on return.
        updateDeviceAdminSwitch();

        // Checked on every resume. With the permission, the six lists are enabled; without it,
        // they are disabled and a fresh prompt appears, even if an earlier one was declined.
        if (NavigationUtils.canWriteSettings(activity)) {
            setActionsEnabled(true);
        } else {
            setActionsEnabled(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
            builder.setTitle(getString(R.string.rq_write_permision_title));
            builder.setMessage(getString(R.string.rq_write_permision_content));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.go_to_setting),
                    null);
            builder.setNegativeButton(android.R.string.cancel, null);

            final AlertDialog dialog = builder.create();
            // Replaced by each new prompt so onPause always closes the newest one.
            writeSettingsPrompt = dialog;

            // Replace the default button handlers once the dialog is shown
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialogInterface) {
                    Button settingsButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button closeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    settingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInterface.dismiss();
                            // From API 23 the permission is granted on the system Manage Write
                            // Settings screen for this package, addressed by a package: URI; older
                            // releases use a runtime permission request with the same request
                            // code.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intent, requestCodeWriteSettings);
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.WRITE_SETTINGS},
                                        requestCodeWriteSettings);
                            }
                        }
                    });
                    // Cancel only closes the prompt; the lists stay disabled.
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            });
            dialog.show();

            // Dismissing the prompt resyncs the device admin switch. The action lists stay
            // disabled until onResume, onActivityResult or onRequestPermissionsResult finds the
            // permission granted.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    updateDeviceAdminSwitch();
                }
            });
        }

    }

    /**
     * Only the six action lists depend on the write-settings permission; vibration, screenshot,
     * device admin and uninstall stay usable without it.
     */
    private void setActionsEnabled(boolean enabled) {
        recentButton.setEnabled(enabled);
        backButton.setEnabled(enabled);
        homeButton.setEnabled(enabled);
        recentLongButton.setEnabled(enabled);
        backLongButton.setEnabled(enabled);
        homeLongButton.setEnabled(enabled);
    }

    /**
     * One stored index selects both the list value and its label. For action 3, the value is
     * listActionValues[3] and the summary is listActionEntries[3]. The index must be below both
     * arrays' lengths or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private void updateHomeButton() {
        int action = NavigationUtils.getHomeSwipe(activity);
        homeButton.setValue(activity.getResources().getStringArray(R.array.listActionValues)[action]);
        homeButton.setSummary(activity.getResources().getStringArray(R.array.listActionEntries)[action]);
        // For index 12 the label is replaced. A non-empty app list gives the open string plus the
        // first entry's key; an empty one gives open_app_require.
        if (action == 12) {
            ArrayList<KeyValuePair> apps = NavigationUtils.loadAppList(activity, NavigationUtils.homeButtonDoubleKey);
            if (apps.size() > 0) {
                homeButton.setSummary(activity.getString(R.string.open) + " " + apps.get(0).key);
            } else {
                homeButton.setSummary(activity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same scheme as updateHomeButton, using getRecentSwipe and the list under
     * recentButtonDoubleKey.
     */
    private void updateRecentButton() {
        int action = NavigationUtils.getRecentSwipe(activity);
        recentButton.setValue(activity.getResources().getStringArray(R.array.listActionValues)[action]);
        recentButton.setSummary(activity.getResources().getStringArray(R.array.listActionEntries)[action]);
        if (action == 12) {
            ArrayList<KeyValuePair> apps = NavigationUtils.loadAppList(activity, NavigationUtils.recentButtonDoubleKey);
            if (apps.size() > 0) {
                recentButton.setSummary(activity.getString(R.string.open) + " " + apps.get(0).key);
            } else {
                recentButton.setSummary(activity.getString(R.string.open_app_require));
            }
        }

    }

    /**
     * Same scheme, using getBackSwipe and the list under backButtonDoubleKey.
     */
    private void updateBackButton() {
        int action = NavigationUtils.getBackSwipe(activity);
        backButton.setValue(activity.getResources().getStringArray(R.array.listActionValues)[action]);
        backButton.setSummary(activity.getResources().getStringArray(R.array.listActionEntries)[action]);
        if (action == 12) {
            ArrayList<KeyValuePair> apps = NavigationUtils.loadAppList(activity, NavigationUtils.backButtonDoubleKey);
            if (apps.size() > 0) {
                backButton.setSummary(activity.getString(R.string.open) + " " + apps.get(0).key);
            } else {
                backButton.setSummary(activity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same scheme for the long-press home list, using getHomeLong and homeButtonLongKey.
     */
    private void updateHomeLongButton() {
        int action = NavigationUtils.getHomeLong(activity);
        homeLongButton.setValue(activity.getResources().getStringArray(R.array.listActionValues)[action]);
        homeLongButton.setSummary(activity.getResources().getStringArray(R.array.listActionEntries)[action]);
        if (action == 12) {
            ArrayList<KeyValuePair> apps = NavigationUtils.loadAppList(activity, NavigationUtils.homeButtonLongKey);
            if (apps.size() > 0) {
                homeLongButton.setSummary(activity.getString(R.string.open) + " " + apps.get(0).key);
            } else {
                homeLongButton.setSummary(activity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same scheme for the long-press recent list, using getRecentLong and recentButtonLongKey.
     */
    private void updateRecentLongButton() {
        int action = NavigationUtils.getRecentLong(activity);
        recentLongButton.setValue(activity.getResources().getStringArray(R.array.listActionValues)[action]);
        recentLongButton.setSummary(activity.getResources().getStringArray(R.array.listActionEntries)[action]);
        if (action == 12) {
            ArrayList<KeyValuePair> apps = NavigationUtils.loadAppList(activity, NavigationUtils.recentButtonLongKey);
            if (apps.size() > 0) {
                recentLongButton.setSummary(activity.getString(R.string.open) + " " + apps.get(0).key);
            } else {
                recentLongButton.setSummary(activity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same scheme for the long-press back list, using getBackLong and backButtonLongKey.
     */
    private void updateBackLongButton() {
        int action = NavigationUtils.getBackLong(activity);
        backLongButton.setValue(activity.getResources().getStringArray(R.array.listActionValues)[action]);
        backLongButton.setSummary(activity.getResources().getStringArray(R.array.listActionEntries)[action]);
        if (action == 12) {
            ArrayList<KeyValuePair> apps = NavigationUtils.loadAppList(activity, NavigationUtils.backButtonLongKey);
            if (apps.size() > 0) {
                backLongButton.setSummary(activity.getString(R.string.open) + " " + apps.get(0).key);
            } else {
                backLongButton.setSummary(activity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Mirrors isDeviceAdminActive, not a stored preference. Called from onResume, from the admin
     * and write-settings dialogs' dismissals, and from onActivityResult.
     */
    public final void updateDeviceAdminSwitch() {
        if (NavigationUtils.isDeviceAdminActive(activity))
            deviceAdminSwitch.setChecked(true);
        else
            deviceAdminSwitch.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-enables the lists only when the first result is PERMISSION_GRANTED; a denial or an
        // empty result array leaves them disabled.
        if (requestCode == requestCodeWriteSettings && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setActionsEnabled(true);
        }

    }

    /**
     * Parses the chosen entry value into an index, stores it under this list's key and refreshes
     * the list, then broadcasts and shows an ad. Gated indexes without pro status show a toast and
     * store nothing, yet the broadcast and ad still follow.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Entry values are expected to be integer strings, so "7" gives index 7. If parsing fails,
        // the host activity is asked to finish and the index stays 0, and the method carries on
        // with it.
        int chosenIndex = 0;
        try {
            chosenIndex = Integer.parseInt(newValue.toString());
        } catch (Exception e) {
            activity.finish();
        }
        // Actions 12, 13, 15 and 16 are only available in the pro version
        if (recentButton == preference) {
            if (chosenIndex == 13 || chosenIndex == 15 || chosenIndex == 16) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "recent_swipe", chosenIndex);
                    updateRecentButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else if (chosenIndex == 12) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "recent_swipe", chosenIndex);
                    // Index 12 is stored before the picker opens for this list's key. The refresh
                    // right after runs before the picker returns, so the summary may read
                    // open_app_require until onResume.
                    launchChooseApp(NavigationUtils.recentButtonDoubleKey);
                    updateRecentButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Every other index is stored without a check.
                NavigationUtils.savePrefInt(activity, "recent_swipe", chosenIndex);
                updateRecentButton();
            }
        } else if (homeButton == preference) {
            if (chosenIndex == 13 || chosenIndex == 15 || chosenIndex == 16) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "home_swipe", chosenIndex);
                    updateHomeButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else if (chosenIndex == 12) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "home_swipe", chosenIndex);
                    launchChooseApp(NavigationUtils.homeButtonDoubleKey);
                    updateHomeButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                NavigationUtils.savePrefInt(activity, "home_swipe", chosenIndex);
                updateHomeButton();
            }
        } else if (backButton == preference) {
            if (chosenIndex == 13 || chosenIndex == 15 || chosenIndex == 16) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "back_swipe", chosenIndex);
                    updateBackButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else if (chosenIndex == 12) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "back_swipe", chosenIndex);
                    launchChooseApp(NavigationUtils.backButtonDoubleKey);
                    updateBackButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                NavigationUtils.savePrefInt(activity, "back_swipe", chosenIndex);
                updateBackButton();
            }
        } else if (recentLongButton == preference) {
            if (chosenIndex == 13 || chosenIndex == 15 || chosenIndex == 16) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "recent_long", chosenIndex);
                    updateRecentLongButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else if (chosenIndex == 12) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "recent_long", chosenIndex);
                    launchChooseApp(NavigationUtils.recentButtonLongKey);
                    updateRecentLongButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                NavigationUtils.savePrefInt(activity, "recent_long", chosenIndex);
                updateRecentLongButton();
            }
        } else if (homeLongButton == preference) {
            if (chosenIndex == 13 || chosenIndex == 15 || chosenIndex == 16) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "home_long", chosenIndex);
                    updateHomeLongButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else if (chosenIndex == 12) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "home_long", chosenIndex);
                    launchChooseApp(NavigationUtils.homeButtonLongKey);
                    updateHomeLongButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                NavigationUtils.savePrefInt(activity, "home_long", chosenIndex);
                updateHomeLongButton();
            }
        } else if (backLongButton == preference) {
            if (chosenIndex == 13 || chosenIndex == 15 || chosenIndex == 16) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "back_long", chosenIndex);
                    updateBackLongButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else if (chosenIndex == 12) {
                if (PrefUtils.isProVersion(activity)) {
                    NavigationUtils.savePrefInt(activity, "back_long", chosenIndex);
                    launchChooseApp(NavigationUtils.backButtonLongKey);
                    updateBackLongButton();
                } else {
                    Toast.makeText(activity, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                NavigationUtils.savePrefInt(activity, "back_long", chosenIndex);
                updateBackLongButton();
            }
        }

        // Runs after every change, including refused choices.
        NavigationUtils.broadcastSettings(activity);
        adManager.showAd(true);
        // Returning true lets the ListPreference accept newValue as its value.
        return true;
    }


    /**
     * Hides the vertical scroll bar of the preference list. android.R.id.list is the ListView in
     * PreferenceFragment's layout, and the null check covers a layout without one.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null)
            listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * requestCodeDeviceAdmin returns from the device-admin screen, so the switch is resynced whatever the
     * result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeDeviceAdmin) {
            updateDeviceAdminSwitch();
        } else if (requestCode == requestCodeWriteSettings && Settings.System.canWrite(activity)) {
            setActionsEnabled(true);
        }
    }
}
