/*
 * Robolectric tests that drive the app's splash entry, main preference screen, info screens, help
 * links, purchase state and ad gating. They build activities, click list entries and dialog
 * buttons, then read the intents the app started from the application shadow. Every helper action
 * ends by draining the paused main looper, so posted work and dialogs have settled before a test
 * asserts. Pro state comes from marking the premium product owned in BillingStore. A running
 * service is faked by seeding the ActivityManager shadow with S8NaviService.
 */
package com.selsalor.tools.s8navigation.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.vending.billing.BillingStore;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.service.S8NaviService;
import com.selsalor.tools.s8navigation.util.AdManager;
import com.selsalor.tools.s8navigation.util.NavigationUtils;
import com.selsalor.tools.s8navigation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Product id that makes the app pro; the donation id used in one test must not have this
     * effect.
     */
    private static final String PREMIUM = "s8_navigation_premium";
    /**
     * Its shadow records every activity the app starts, which next() pops one at a time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs only what is queued for now; delayed posts stay pending until idle(millis) moves the
     * clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the paused clock forward, so steps the app posts with a delay (the tests wait 200 or
     * 300 ms) actually run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle afterwards runs
     * whatever those callbacks posted; a null intent lets Robolectric build a default one for the
     * class.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private NavigationActivity main() {
        return open(NavigationActivity.class, null);
    }

    /** The latest started activity (Robolectric hands them out newest first). */
    private Intent next() {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities and give null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Walks the preference ListView's adapter and skips any item that is not a Preference; null
     * means the key is not on screen, which tests use to check that an entry was removed.
     */
    private static Preference entry(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        return null;
    }

    /**
     * Finds the position by identity with entry() and fires the list's item click with a null
     * view, the same path a tap takes; an absent key fails the test here instead of returning
     * null.
     */
    private static void click(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == entry(activity, key)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("no entry " + key);
    }

    private static void press(int button) {
        // Acts on the newest AlertDialog only, so the dialog must have been shown by the preceding
        // click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * The shadow then reports exactly this one service, which is what the app's is-running check
     * sees.
     */
    private void serviceRuns() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, S8NaviService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    /**
     * Info screens close through their OK text view, and the activity must finish itself in
     * response.
     */
    private static void closesOnOk(Activity activity) {
        activity.findViewById(R.id.textOk).performClick();
        assertTrue(activity.isFinishing());
    }

    // Launcher opens the main screen with its entries; title is the app name, " PRO" when pro.
    @Test
    public void launcherOpensMainScreenWithTitle() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(SplashActivity.class, launch);
        assertTrue(splash.isFinishing());
        // The splash forwards with an explicit intent, which is reopened below so the main screen
        // receives the same extras.
        Intent intent = next();
        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());
        NavigationActivity main = open(NavigationActivity.class, intent);
        assertEquals(app.getString(R.string.app_name), main.getActionBar().getTitle().toString());
        for (String key : new String[]{"start_service", "pro_app", "more_settings", "show_hide_settings",
                "appearance_settings", "xnotch", "security_privacy", "support", "review", "donate"}) {
            assertNotNull(key, entry(main, key));
        }

        // Only a main screen built after the ownership change is checked for the PRO suffix.
        BillingStore.markOwned(app, PREMIUM);
        assertEquals(app.getString(R.string.app_name) + " PRO", main().getActionBar().getTitle().toString());
    }

    // Service switch dialog -> overlay request / accessibility settings -> info screens; switch follows the service.
    @Test
    public void serviceSwitchLeadsToSettingsAndFollowsService() {
        // The controller is kept so the same screen can later be paused and resumed to re-read the
        // service state.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity main = controller.get();
        idle();
        // No service is running yet, so the switch is off and the dependent entries start
        // disabled.
        assertFalse(((SwitchPreference) entry(main, "start_service")).isChecked());
        assertFalse(entry(main, "more_settings").isEnabled());

        click(main, "start_service");
        // Overlay drawing is not allowed by default, so confirming leads first to the overlay
        // permission request for this package.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent request = next();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        // Granting the permission before delivering RESULT_OK makes the result handler take its
        // granted path.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        // That path is delayed; after 200 ms the enable info screen has been started, followed by
        // the accessibility settings.
        idle(200);
        Intent info = next();
        assertEquals(AccessActivityEnable.class.getName(), info.getComponent().getClassName());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next().getAction());
        closesOnOk(open(AccessActivityEnable.class, info));

        serviceRuns();
        // Pause and resume make the screen pick up the service that serviceRuns now reports.
        controller.pause().resume();
        idle();
        assertTrue(((SwitchPreference) entry(main, "start_service")).isChecked());
        for (String key : new String[]{"more_settings", "show_hide_settings", "appearance_settings", "xnotch"}) {
            assertTrue(key, entry(main, key).isEnabled());
        }

        // With the service running, the same switch tap leads to the disable info screen instead.
        click(main, "start_service");
        press(AlertDialog.BUTTON_POSITIVE);
        idle(200);
        info = next();
        assertEquals(AccessActivityDisable.class.getName(), info.getComponent().getClassName());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next().getAction());
        closesOnOk(open(AccessActivityDisable.class, info));
        closesOnOk(open(AccessActivityMakeChange.class, null));
    }

    // The user guide opens while the service runs, until its check box is ticked.
    @Test
    public void userGuideShownUntilTicked() {
        main();
        // Without a running service, nothing is started even after the 300 ms delay.
        idle(300);
        assertNull(next());

        serviceRuns();
        main();
        idle(300);
        Intent guide = next();
        assertEquals(UserGuild.class.getName(), guide.getComponent().getClassName());
        UserGuild guild = open(UserGuild.class, guide);
        // Ticking cb1 stores 1 under UserGuild.guildKey, and a later main screen reads it and
        // starts no guide.
        guild.findViewById(R.id.cb1).performClick();
        assertEquals(1, NavigationUtils.getPrefInt(app, UserGuild.guildKey, 0));
        closesOnOk(guild);

        main();
        idle(300);
        assertNull(next());
    }

    // FAQ page, review, support mail, other-apps links and dialog.
    @Test
    public void helpAndLinks() {
        NavigationActivity main = main();
        click(main, "security_privacy");
        // The security entry starts WebviewActivity, which titles itself from guild_infor_title
        // and loads the bundled FAQ asset.
        WebviewActivity faq = open(WebviewActivity.class, next());
        assertEquals(app.getString(R.string.guild_infor_title), faq.getActionBar().getTitle().toString());
        assertEquals("file:///android_asset/htmls/FAQ.html", shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());

        click(main, "review");
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        click(main, "support");
        // The support entry starts a chooser-style intent whose EXTRA_INTENT holds the actual
        // SENDTO mail intent.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@navbar.example", mail.getDataString());
        // Each click's intent is popped right away, so every assertion sees only that link's
        // target.
        click(main, "other_app_1");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tools.flexibleControlCenter", next().getDataString());
        click(main, "other_app_2");
        assertEquals("market://details?id=com.example.s9navigation", next().getDataString());
        click(main, "other_app_3");
        assertEquals("https://play.google.com/store/apps/details?id=com.tools.lgv30.floatingbar", next().getDataString());

        click(main, "other_guild");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.other_apps), shadowOf(dialog).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    // Donate and Go Pro end unpaid, an owned donation leaves pro off; once premium is owned, pro turns on and Go Pro goes.
    @Test
    public void purchasesStayUnpaidUntilOwned() {
        NavigationActivity main = main();
        click(main, "donate");
        // Neither purchase flow completes here, so pro stays off and the Go Pro entry stays on
        // screen.
        click(main, "pro_app");
        assertFalse(PrefUtils.isProVersion(app));
        assertNotNull(entry(main, "pro_app"));

        BillingStore.markOwned(app, "s8_navigation_donate");
        idle();
        assertFalse(PrefUtils.isProVersion(app));

        // Idling after the premium mark lets the already open screen react: pro turns on and
        // pro_app leaves the list.
        BillingStore.markOwned(app, PREMIUM);
        idle();
        assertTrue(PrefUtils.isProVersion(app));
        assertNull(entry(main, "pro_app"));
    }

    // Free users see the banner and get the interstitial on back and on the More settings tap; pro users see neither.
    @Test
    public void adsForFreeUsersOnly() {
        // A running service enables the More settings entry, which the tap in
        // adRequestAfterMoreSettingsTap needs.
        serviceRuns();
        ActivityController<MoreSettingsActivity> free = Robolectric.buildActivity(MoreSettingsActivity.class).setup();
        assertEquals(View.VISIBLE, free.get().findViewById(R.id.adView).getVisibility());
        assertNotNull(adRequestAfterBack(free));
        assertNotNull(adRequestAfterMoreSettingsTap(main()));

        BillingStore.markOwned(app, PREMIUM);
        // Both screens are built after the premium mark, so each reads pro state from its creation
        // on.
        NavigationActivity main = main();
        ActivityController<MoreSettingsActivity> pro = Robolectric.buildActivity(MoreSettingsActivity.class).setup();
        assertEquals(View.GONE, pro.get().findViewById(R.id.adView).getVisibility());
        assertNull(adRequestAfterBack(pro));
        assertNull(adRequestAfterMoreSettingsTap(main));
    }

    /** The interstitial's request made after back (its close reloads), or null when none was shown. */
    private static Object adRequestAfterBack(ActivityController<MoreSettingsActivity> controller) {
        // Reads the activity's private adManager field by reflection, so the field name must match
        // the activity's code.
        AdManager ads = ReflectionHelpers.getField(controller.get(), "adManager");
        Object request = adRequestAfter(ads, () -> controller.get().onBackPressed());
        // Back finishes the screen whether or not an interstitial was shown.
        assertTrue(controller.get().isFinishing());
        return request;
    }

    /** The main screen's interstitial request made after the More settings tap, which opens More settings either way. */
    private Object adRequestAfterMoreSettingsTap(NavigationActivity main) {
        // The main screen keeps its interstitial request in the navigation fragment rather than in
        // the activity.
        Object request = adRequestAfter(main.getFragmentManager().findFragmentById(R.id.navigation_fragment),
                () -> click(main, "more_settings"));
        assertEquals(MoreSettingsActivity.class.getName(), next().getComponent().getClassName());
        return request;
    }

    /** The request that holder's interstitial made during step, or null when none was shown. */
    private static Object adRequestAfter(Object holder, Runnable step) {
        // Compares references: closing a shown interstitial loads a new request object, so a
        // changed reference means one was shown; an unchanged one gives null.
        Object before = ReflectionHelpers.getField(holder, "adRequest");
        step.run();
        idle();
        Object after = ReflectionHelpers.getField(holder, "adRequest");
        return after == before ? null : after;
    }

    // Rule: AdManager.showAd shows only once loaded and never for pro.
    @Test
    public void showAdNeedsLoadAndFree() {
        AdManager ads = new AdManager(app);
        // Nothing has been loaded yet, so the call refuses.
        assertFalse(ads.showAd(true));
        ads.loadAd();
        assertTrue(ads.showAd(true));
        // A second call still succeeds, so showing does not use up the load.
        assertTrue(ads.showAd(true));

        BillingStore.markOwned(app, PREMIUM);
        // The instance was built before premium was owned, yet it refuses now, so the pro check
        // happens at call time.
        main();
        assertFalse(ads.showAd(true));
    }
}
