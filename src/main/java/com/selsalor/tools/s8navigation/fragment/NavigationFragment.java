/*
 * Main preference screen. It mirrors whether the navigation accessibility service is running and
 * sends taps to the settings sub-screens, store pages, a support mail chooser and in-app
 * purchases. For non-pro users, More settings sits behind an interstitial ad. The host
 * NavigationActivity is captured in onAttach and passed to nearly every handler, so the fragment
 * expects to live in that activity. onCreate binds preferences by key and starts the first ad
 * load, and onResume resyncs the switch, the four service-dependent sub-screens and the pro entry
 * whenever the screen returns. Toggling the service goes through a dialog, an overlay-permission
 * round trip on SDK 25 and up (finished in onActivityResult), the system accessibility settings
 * and a delayed helper activity.
 */
package com.selsalor.tools.s8navigation.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.AccessActivityDisable;
import com.selsalor.tools.s8navigation.activity.AccessActivityEnable;
import com.selsalor.tools.s8navigation.activity.ApearanceSettingsActivity;
import com.selsalor.tools.s8navigation.activity.MoreSettingsActivity;
import com.selsalor.tools.s8navigation.activity.NavigationActivity;
import com.selsalor.tools.s8navigation.activity.ShowHideSettingsActivity;
import com.selsalor.tools.s8navigation.activity.UserGuild;
import com.selsalor.tools.s8navigation.activity.WebviewActivity;
import com.selsalor.tools.s8navigation.activity.XNotchSettingsActivity;
import com.selsalor.tools.s8navigation.billing.BillingHelper;
import com.selsalor.tools.s8navigation.util.NavigationUtils;
import com.selsalor.tools.s8navigation.util.PrefUtils;

public class NavigationFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Set in onAttach only when the host is a NavigationActivity; with any other host it stays
     * null.
     */
    NavigationActivity activity;
    /**
     * Request code sent with the overlay-permission screen; onActivityResult acts only on a result
     * carrying this code.
     */
    static int overlayRequestCode = 9875;
    private SwitchPreference serviceSwitch;
    private PreferenceCategory mainCategory;
    private PreferenceScreen support, security, review, otherApp2, otherApps, otherApp1, otherApp3, donate, proApp, moreSettings, showHideSettings, appearanceSettings, xNotch;
    /**
     * Created once in onCreate; its listener reloads and opens More settings after each close, and
     * it is shown only from the More settings tap.
     */
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    /**
     * Posted on the decor view 200 ms after the accessibility settings are requested, so the
     * AccessActivityEnable start request comes after that launch; chosen when the service is not
     * running.
     */
    final class EnableAccessRunnable implements Runnable {

        @Override
        public void run() {
            NavigationFragment.this.startActivity(new Intent(NavigationFragment.this.activity, AccessActivityEnable.class));
        }
    }

    /**
     * Counterpart of EnableAccessRunnable, chosen when the service is already running.
     */
    final class DisableAccessRunnable implements Runnable {

        @Override
        public void run() {
            NavigationFragment.this.startActivity(new Intent(NavigationFragment.this.activity, AccessActivityDisable.class));
        }
    }

    /**
     * Mirrors service state into the UI: the switch plus the four sub-screens that need the
     * service. Example: isRunning false disables More, Appearance, Show/Hide and xNotch and titles
     * the switch with start_service.
     */
    final void updateServiceToggle(boolean isRunning) {
        serviceSwitch.setChecked(isRunning);
        moreSettings.setEnabled(isRunning);
        appearanceSettings.setEnabled(isRunning);
        showHideSettings.setEnabled(isRunning);
        xNotch.setEnabled(isRunning);
        if (isRunning) {
            serviceSwitch.setTitle(getString(R.string.stop_service));
            serviceSwitch.setSummary(getString(R.string.stop_service_sum));
            // The early return keeps the stop texts from being overwritten by the start texts
            // below.
            return;
        }
        serviceSwitch.setTitle(getString(R.string.start_service));
        serviceSwitch.setSummary(getString(R.string.start_service_sum));
    }

    /**
     * Removes the purchase entry and appends " PRO" to the action bar title once the pro flag is
     * set; since onResume calls it every time, a change of the flag shows the next time the screen
     * resumes.
     */
    public final void refreshProPreference() {
        if (PrefUtils.isProVersion(activity)) {
            mainCategory.removePreference(proApp);
            NavigationActivity na = (NavigationActivity) getActivity();
            // Any failure while setting the title is ignored, so the removal above still stands.
            try {
                na.getSupportActionBar().setTitle(na.getString(R.string.app_name) + " PRO");
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Builds a fresh request on every call. It is also called from the listener's onAdClosed() in onCreate,
     * so a new load starts each time that fires.
     */
    public final void loadInterstitialAd() {

        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public final void openMoreSettings() {
        Intent intent = new Intent(activity, MoreSettingsActivity.class);
        // If More settings is already in the task, the screens above it are cleared and that
        // instance is reused instead of a new copy stacking up.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the overlay-permission request, and only if the permission was granted; a
        // refusal does nothing here, and onResume later resyncs the switch. The SDK 25 check
        // matches the positive-button branch that asked for the permission.
        if (requestCode == overlayRequestCode && NavigationUtils.getSdkVersion() >= 25 && Settings.canDrawOverlays(getActivity())) {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            // Picks the helper by current service state: enable when stopped, disable when
            // running.
            if (!NavigationUtils.isNaviServiceRunning(activity)) {
                activity.getWindow().getDecorView().postDelayed(new EnableAccessRunnable(), 200);
            } else {
                activity.getWindow().getDecorView().postDelayed(new DisableAccessRunnable(), 200);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Both overloads capture the host because older platforms call only the Activity form; a
        // host of another type leaves the field untouched.
        super.onAttach(activity);
        if (activity != null && (activity instanceof NavigationActivity)) {
            this.activity = (NavigationActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        // Newer platforms deliver the host here; the same type check applies.
        super.onAttach(context);
        if (context != null && (context instanceof NavigationActivity)) {
            this.activity = (NavigationActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every key looked up below must exist in fragment_navigation with the cast type, or
        // onCreate fails with a null or cast error.
        addPreferencesFromResource(R.xml.fragment_navigation);
        serviceSwitch = (SwitchPreference) findPreference("start_service");
        serviceSwitch.setOnPreferenceClickListener(this);

        mainCategory = (PreferenceCategory) findPreference("main_screen");
        support = (PreferenceScreen) findPreference("support");
        support.setOnPreferenceClickListener(this);

        security = (PreferenceScreen) findPreference("security_privacy");
        security.setOnPreferenceClickListener(this);

        moreSettings = (PreferenceScreen) findPreference("more_settings");
        moreSettings.setOnPreferenceClickListener(this);

        showHideSettings = (PreferenceScreen) findPreference("show_hide_settings");
        showHideSettings.setOnPreferenceClickListener(this);

        appearanceSettings = (PreferenceScreen) findPreference("appearance_settings");
        appearanceSettings.setOnPreferenceClickListener(this);

        review = (PreferenceScreen) findPreference("review");
        review.setOnPreferenceClickListener(this);

        otherApp2 = (PreferenceScreen) findPreference("other_app_2");
        otherApp2.setOnPreferenceClickListener(this);

        otherApps = (PreferenceScreen) findPreference("other_guild");
        otherApps.setOnPreferenceClickListener(this);

        otherApp1 = (PreferenceScreen) findPreference("other_app_1");
        otherApp1.setOnPreferenceClickListener(this);

        otherApp3 = (PreferenceScreen) findPreference("other_app_3");
        otherApp3.setOnPreferenceClickListener(this);

        donate = (PreferenceScreen) findPreference("donate");
        donate.setOnPreferenceClickListener(this);

        proApp = (PreferenceScreen) findPreference("pro_app");
        proApp.setOnPreferenceClickListener(this);

        xNotch = (PreferenceScreen) findPreference("xnotch");
        xNotch.setOnPreferenceClickListener(this);

        // Show the user guide once while the service is running
        if (NavigationUtils.getPrefInt(getActivity(), UserGuild.guildKey, 0) == 0 && NavigationUtils.isNaviServiceRunning(activity)) {
            // Runs only while the stored UserGuild.guildKey value is 0 and the service is running;
            // Handler() binds to the calling thread's looper, and the 300 ms delay lets the launch
            // happen after onCreate returns.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent guild = new Intent(getActivity(), UserGuild.class);
                    guild.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(guild);
                }
            }, 300);

        }
        // The ad is loaded once here. When the listener's onAdClosed() fires, a new load starts first and
        // then More settings opens.
        interstitialAd = new InterstitialAd(activity);
        // The unit ID comes from resources, and the listener below is attached before any load or
        // show.
        interstitialAd.setAdUnitId(getResources().getString(R.string.popup_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                // Reloading before opening the screen gives the next More settings tap a fresh ad
                // once that load completes.
                loadInterstitialAd();
                try {
                    openMoreSettings();
                } catch (Exception e) {
                    openMoreSettings();
                    e.printStackTrace();
                }
            }
        });
        // First load; until it completes, isLoaded() is false and More settings opens without an
        // ad.
        loadInterstitialAd();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            Integer.parseInt(newValue.toString());
        } catch (Exception ex) {
            activity.finish();
        }
        NavigationUtils.broadcastSettings(activity);
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The SwitchPreference has already flipped itself by the time this runs, so each dialog
        // exit resyncs it with the real service state: Cancel and back press through
        // updateServiceToggle, and Go to settings through onResume on return.
        if (preference == serviceSwitch) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
            builder.setTitle(getString(R.string.acessibility_service));
            builder.setMessage(getString(R.string.acessibility_service_sum));
            builder.setCancelable(true);
            builder.setNegativeButton(getString(android.R.string.cancel), null);
            // Null listeners here; the real ones are attached in onShow so each button runs custom
            // code and has to dismiss the dialog itself.
            builder.setPositiveButton(getString(R.string.go_to_setting), null);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            dialog.dismiss();
                            boolean isRunning = NavigationUtils.isNaviServiceRunning(activity);
                            updateServiceToggle(isRunning);
                        }
                    });
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            dialog.dismiss();
                            // From SDK 25 the overlay permission comes first; if it is missing,
                            // its system screen opens with overlayRequestCode and onActivityResult
                            // carries on from there.
                            if (Build.VERSION.SDK_INT >= 25) {
                                if (!Settings.canDrawOverlays(activity)) {
                                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), overlayRequestCode);
                                } else {
                                    // With the overlay already granted, this is the same path
                                    // onActivityResult takes.
                                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                    if (!NavigationUtils.isNaviServiceRunning(activity)) {
                                        activity.getWindow().getDecorView().postDelayed(new EnableAccessRunnable(), 200);
                                    } else {
                                        activity.getWindow().getDecorView().postDelayed(new DisableAccessRunnable(), 200);
                                    }
                                }
                            } else {
                                // Below SDK 25 the accessibility settings open directly, with no
                                // permission step.
                                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                if (!NavigationUtils.isNaviServiceRunning(activity)) {
                                    activity.getWindow().getDecorView().postDelayed(new EnableAccessRunnable(), 200);
                                } else {
                                    activity.getWindow().getDecorView().postDelayed(new DisableAccessRunnable(), 200);
                                }
                            }
                        }
                    });
                }
            });
            // Fires on back press or an outside touch because the dialog is cancelable; the Cancel
            // button uses its own listener above.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    boolean isRunning = NavigationUtils.isNaviServiceRunning(activity);
                    updateServiceToggle(isRunning);
                }
            });
            dialog.show();
        } else if (preference == xNotch) {
            Intent intent = new Intent(activity, XNotchSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (preference == security) {
            Intent intent = new Intent(activity, WebviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.guild_infor_title));
            bundle.putString("file_name", "FAQ.html");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (preference == review) {
            NavigationUtils.openAppInStore(activity);
        } else if (preference == support) {
            // Opens a chooser for a mail app with a mailto recipient and a subject made of the app
            // name plus " Report".
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("text/plain");
            emailIntent.setData(Uri.parse("mailto:support@navbar.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Report");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.app_name) + " Report"));
        } else if (preference == moreSettings) {
            // Pro users never see the ad. Free users see it only after a load has completed, and
            // closing it opens More settings through the listener set in onCreate; in every other
            // case the screen opens at once.
            if (!PrefUtils.isProVersion(activity) && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openMoreSettings();
            }
        } else if (preference == showHideSettings) {
            Intent intent = new Intent(activity, ShowHideSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (preference == appearanceSettings) {
            Intent intent = new Intent(activity, ApearanceSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (preference == otherApp2) {
            NavigationUtils.openS9NavigationInStore(activity);
        } else if (preference == otherApps) {
            // Information dialog whose single button only dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
            builder.setTitle(getString(R.string.other_apps));
            builder.setMessage(getString(R.string.other_apps_sum_content));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.dialog_internet_connect_accept_button), null);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            dialog.show();
        } else if (preference == otherApp1) {
            NavigationUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.tools.flexibleControlCenter");
        } else if (preference == otherApp3) {
            NavigationUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.tools.lgv30.floatingbar");
        } else if (preference == donate) {
            final NavigationActivity na = (NavigationActivity) getActivity();
            try {
                // Starts the purchase for the donation SKU with request code 10002 and sends
                // results to the host's purchaseListener; a BillingException is swallowed, so the
                // tap then does nothing.
                na.billingHelper.launchPurchaseFlow(na, "s8_navigation_donate", 10002, na.purchaseListener, "");
            } catch (BillingHelper.BillingException ex) {
            }
        } else if (preference == proApp) {
            final NavigationActivity na = (NavigationActivity) getActivity();
            try {
                // Same flow for the premium SKU, using request code 10001 so it stays distinct
                // from the donation code.
                na.billingHelper.launchPurchaseFlow(na, "s8_navigation_premium", 10001, na.purchaseListener, "");
            } catch (BillingHelper.BillingException ex) {
            }
        }
        // Returning true marks every click as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, which is how the switch catches up after the
        // accessibility settings, the helper activities or a purchase flow.
        boolean isRunning = NavigationUtils.isNaviServiceRunning(activity);
        updateServiceToggle(isRunning);
        NavigationUtils.broadcastSettings(activity);
        refreshProPreference();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Hides the list's vertical scrollbar; a layout without android.R.id.list is left alone.
        ListView list = view.findViewById(android.R.id.list);
        if (list != null) {
            list.setVerticalScrollBarEnabled(false);
        }
    }


}
