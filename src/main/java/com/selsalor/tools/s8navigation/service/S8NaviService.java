/*
 * Draws a floating navigation bar (back, home, recents and a "more" button) and two thin touch
 * strips along the bottom and left edges as WindowManager windows, and switches between the bar
 * and the strips as the user swipes. Window-state accessibility events decide, for each foreground
 * package, whether all windows are hidden or the enabled ones are shown, and they record the last
 * two app activities for the "last app" action. Settings are read from preferences once in
 * onCreate and later arrive as broadcasts to ConfigReceiver, which is registered in
 * onServiceConnected, updates the matching fields and re-lays out the windows. The navLayoutAdded,
 * bottomBarAdded, leftBarAdded, overlayAdded and invisibleLayoutShown flags track what is
 * currently attached, so each show or hide call adds or removes its view only once. A
 * CountDownTimer, when a hide time is set, swaps the full bar back to the strips.
 */
package com.selsalor.tools.s8navigation.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.CustomDialog;
import com.selsalor.tools.s8navigation.activity.ScreenCaptureActivity1;
import com.selsalor.tools.s8navigation.activity.SplashActivity;
import com.selsalor.tools.s8navigation.util2.TapSwipeListener;
import com.selsalor.tools.s8navigation.util2.SwipeNavigationListener;
import com.selsalor.tools.s8navigation.util.NavigationActions;
import com.selsalor.tools.s8navigation.util.NavigationUtils;
import com.selsalor.tools.s8navigation.util.PrefUtils;
import com.selsalor.tools.s8navigation.model.KeyValuePair;
import com.selsalor.tools.s8navigation.overlay.NavigationBarView;
import com.selsalor.tools.s8navigation.screenshot.ScreenCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields below are shared by the accessibility callback, the touch listeners built in
 * onCreate, the hide timer, ConfigReceiver and the static performAction. Any of them can change a
 * field that the others read on their next call.
 */
public class S8NaviService extends AccessibilityService {

    /**
     * Set to the service itself in onCreate. The anonymous listeners and the static performAction
     * reach preferences and start activities through it.
     */
    Context context;

    private WindowManager windowManager;
    LinearLayout bottomBar;
    LinearLayout leftBar;
    /**
     * Empty window that is one pixel wide. It is attached only to receive system UI visibility
     * changes, which hide or show the touch strips.
     */
    private RelativeLayout invisibleLayout;
    private ImageView homeIcon;
    private ImageView backIcon;
    private ImageView moreIcon;
    private ImageView pinIcon;
    private ImageView recentIcon;
    /**
     * Used as a set: the keys are package names and the values are always the empty string.
     * onAccessibilityEvent hides every window while one of these packages is in front.
     */
    HashMap<String, String> ignoredPackages;
    private LinearLayout navLayout;
    AudioManager audioManager;
    private int backgroundColor = 0;
    /**
     * Background of the bar while the launcher or system UI is in front. The exact value
     * 1771279252 makes updateNavBackground use the bg_navigation_tran colour resource instead.
     */
    private int secondaryBackground = 0;
    private int iconColor = 0;
    private int swipeBackground = 0;
    private int position = 0;
    /**
     * Zero turns off auto-hide, so startHideTimer only makes sure the bar is shown. Other values
     * are turned into seconds by NavigationUtils.getHideDelaySeconds.
     */
    private int hideTime = 0;
    /**
     * The most recent app activity recorded by onAccessibilityEvent. When the package changes, its
     * previous values move into previousActivity and previousPackage.
     */
    private String lastActivity = "";
    private String lastPackage = "";
    boolean leftEnabled = false;
    boolean bottomEnabled = false;
    private boolean receiverRegistered = false;
    boolean navLayoutAdded = false;
    private boolean bottomBarAdded = false;
    private boolean leftBarAdded = false;
    /**
     * Package of the latest window-state event. updateNavBackground reads it, and so does the
     * "last app" action in performAction.
     */
    String currentPackage = "";
    String previousActivity = "";
    String previousPackage = "";
    /**
     * Action codes run by swipe-up and long press on each button. Code 12 launches the app saved
     * for that gesture through launchApp. Every other code goes to performAction.
     */
    int homeSwipeAction = 0;
    int recentSwipeAction = 0;
    int backSwipeAction = 0;
    int homeLongAction = 0;
    int recentLongAction = 0;
    int backLongAction = 0;
    /**
     * True while the full bar should take the place of the bottom strip. When an accessibility
     * event or a settings broadcast re-evaluates the windows, they show the bar if this is set and
     * otherwise the strip.
     */
    boolean navRequested = false;
    private BroadcastReceiver configReceiver = new ConfigReceiver();
    private int navStyle = 1;
    private boolean vibrationEnabled = false;
    boolean hideDuringCapture = false;
    private boolean moreButtonEnabled = false;
    /**
     * At most one countdown exists at a time, because startHideTimer cancels the old timer before
     * it creates a new one.
     */
    private CountDownTimer hideTimer;
    /**
     * False only while a countdown is running. hideBottomBar, hideLeftBar and the settings
     * receiver check it before they cancel.
     */
    boolean timerFinished = true;
    /**
     * Value 1 paints both strips with the swipe background colour. Any other value makes them
     * transparent (colour 0).
     */
    private int touchAreaBackground = 0;
    /**
     * Each position is 0, 1 or 2 and picks one of three gravities when the window is added or
     * updated. Other values leave the default gravity.
     */
    private int bottomBarPosition = 1, leftBarPosition = 1, navLayoutPosition = 1;
    private int bottomBarHeight = NavigationUtils.defaultBottomHeight, bottomBarWidth = NavigationUtils.defaultBottomWidth;
    private int leftBarHeight = NavigationUtils.defaultLeftHeight, leftBarWidth = NavigationUtils.defaultLeftWidth;
    private int navHeight = NavigationUtils.defaultNavHeight, navWidth = NavigationUtils.defaultNavWidth;
    /**
     * Read again from preferences on every showNavLayout, so a changed animation setting applies
     * the next time the bar is added.
     */
    private int animationStyle = 0;
    private boolean invisibleLayoutShown = false;
    /**
     * Notch overlay view. It is created only while the enableXNotch preference is nonzero, and
     * hideOverlay resets it to null.
     */
    NavigationBarView overlay;
    private WindowManager.LayoutParams overlayParams;
    private boolean overlayAdded = false;

    /**
     * Returns null when PackageManager has no activity for the component. Callers read null as
     * "this window is not a launchable activity", for example a system UI panel.
     */
    private ActivityInfo getActivityInfo(ComponentName componentName) {
        ActivityInfo activityInfo = null;
        try {
            activityInfo = getPackageManager().getActivityInfo(componentName, 0);
            return activityInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return activityInfo;
        }
    }

    /**
     * Replaces the map each time, so removed entries do not linger. Each saved pair's value
     * becomes a key, and an empty saved list gives an empty map. It must run before the first
     * accessibility event, because onAccessibilityEvent calls containsKey on the map.
     */
    private void loadIgnoredPackages() {
        ArrayList<KeyValuePair> savedApps = NavigationUtils.loadSavedApps(context);
        ignoredPackages = new HashMap<>();
        if (!savedApps.isEmpty()) {
            for (int i = 0; i < savedApps.size(); i++) {
                ignoredPackages.put(savedApps.get(i).value, "");
            }
        }
    }

    /**
     * Launcher and system UI get the secondary colour and every other app gets the main one. For
     * example, with secondaryBackground 1771279252 on the home screen, the bar takes the
     * bg_navigation_tran resource colour.
     */
    private void updateNavBackground() {
        if (NavigationUtils.isDefaultHomePackage(this, currentPackage) || currentPackage.equals("com.android.systemui")) {
            if (secondaryBackground != 1771279252) {
                navLayout.setBackgroundColor(secondaryBackground);
            } else {
                navLayout.setBackgroundColor(getResources().getColor(R.color.bg_navigation_tran));
            }
        } else {
            navLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Recolours only strips that are both attached and enabled. The bottom strip is touched only
     * when touchAreaBackground is 1.
     */
    private void updateColors() {
        if (leftBarAdded && leftEnabled) {
            try {
                if (touchAreaBackground == 1) {
                    ((GradientDrawable) leftBar.getBackground()).setColor(NavigationUtils.getSwipeBackgroundColor(context));
                } else {
                    ((GradientDrawable) leftBar.getBackground()).setColor(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bottomBarAdded && bottomEnabled && touchAreaBackground == 1) {
            try {
                if (touchAreaBackground == 1) {
                    ((GradientDrawable) bottomBar.getBackground()).setColor(NavigationUtils.getSwipeBackgroundColor(context));
                } else {
                    ((GradientDrawable) leftBar.getBackground()).setColor(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads fresh drawables from resources and then sets their fill, so the strips keep their
     * shapes and change only in colour. It must run before the GradientDrawable casts elsewhere
     * can succeed.
     */
    private void applyBackgroundDrawables() {
        bottomBar.setBackground(getResources().getDrawable(R.drawable.touch_bg_bottom));
        leftBar.setBackground(getResources().getDrawable(R.drawable.touch_bg_left));
        if (touchAreaBackground == 1) {
            ((GradientDrawable) bottomBar.getBackground()).setColor(NavigationUtils.getSwipeBackgroundColor(context));
            ((GradientDrawable) leftBar.getBackground()).setColor(NavigationUtils.getSwipeBackgroundColor(context));
        } else {
            ((GradientDrawable) bottomBar.getBackground()).setColor(0);
            ((GradientDrawable) leftBar.getBackground()).setColor(0);
        }
    }

    /**
     * Styles 0 and 888 keep the icons' own colours, so no tint is set for them. Each icon is
     * null-checked because this can run before onCreate has found the views.
     */
    private void applyIconTint() {
        if (!(moreIcon == null || navStyle == 0 || navStyle == 888)) {
            NavigationUtils.setIconColor(iconColor, moreIcon);
        }
        if (!(homeIcon == null || navStyle == 0 || navStyle == 888)) {
            NavigationUtils.setIconColor(iconColor, homeIcon);
        }
        if (!(backIcon == null || navStyle == 0 || navStyle == 888)) {
            NavigationUtils.setIconColor(iconColor, backIcon);
        }
        if (recentIcon != null && navStyle != 0 && navStyle != 888) {
            NavigationUtils.setIconColor(iconColor, recentIcon);
        }
    }

    /**
     * Style 888 loads the user's chosen images from the saved URIs in preferences with Glide, at
     * 500 by 500. Any other style indexes the NavigationUtils resource arrays with navStyle, so
     * navStyle must be a valid index there.
     */
    private void updateIconImages() {
        if (homeIcon != null) {
            if (navStyle == 888) {
                String homeIconPath = PrefUtils.getPrefString(context, "imgCustomUriHome", "");
                Glide.with(context).load(homeIconPath).b().c().override(500, 500).into(homeIcon);
            } else {
                homeIcon.setImageResource(NavigationUtils.homeIconRes[navStyle]);
            }
        }
        if (backIcon != null) {
            if (navStyle == 888) {
                String backIconPath = PrefUtils.getPrefString(context, "imgCustomUriBack", "");
                Glide.with(context).load(backIconPath).b().c().override(500, 500).into(backIcon);
            } else {
                backIcon.setImageResource(NavigationUtils.backIconRes[navStyle]);
            }
        }
        if (recentIcon != null) {
            if (navStyle == 888) {
                String recentIconPath = PrefUtils.getPrefString(context, "imgCustomUriRecent", "");
                Glide.with(context).load(recentIconPath).b().c().override(500, 500).into(recentIcon);
            } else {
                recentIcon.setImageResource(NavigationUtils.recentIconRes[navStyle]);
            }
        }
        // Styles 0 and 888 clear any colour filter that an earlier tinted style left on the icons.
        if (navStyle == 0 || navStyle == 888) {
            moreIcon.clearColorFilter();
            homeIcon.clearColorFilter();
            backIcon.clearColorFilter();
            recentIcon.clearColorFilter();
        }
    }

    /**
     * Each hide method checks its own added flag, so calling this when nothing is shown does
     * nothing.
     */
    private void hideAll() {
        hideNavLayout();
        hideBottomBar();
        hideLeftBar();
    }

    /**
     * Adds the full bar once and then refreshes its colours, icons and pin state. In landscape the
     * width comes from the shared NavigationUtils.landscapeNavWidth instead of navWidth. API 25
     * and above use TYPE_SYSTEM_ERROR and older releases use TYPE_TOAST.
     */
    final void showNavLayout() {
        WindowManager.LayoutParams layoutParams;
        if (!navLayoutAdded && navLayout != null && windowManager != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (NavigationUtils.getSdkVersion() >= 25) {
                    layoutParams = new WindowManager.LayoutParams(NavigationUtils.landscapeNavWidth, navHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 131368, PixelFormat.TRANSLUCENT);
                } else {
                    layoutParams = new WindowManager.LayoutParams(NavigationUtils.landscapeNavWidth, navHeight, WindowManager.LayoutParams.TYPE_TOAST, 131368, PixelFormat.TRANSLUCENT);
                }
            } else if (NavigationUtils.getSdkVersion() >= 25) {
                layoutParams = new WindowManager.LayoutParams(navWidth, navHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 131112, PixelFormat.TRANSLUCENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(navWidth, navHeight, WindowManager.LayoutParams.TYPE_TOAST, 131112, PixelFormat.TRANSLUCENT);
            }
            animationStyle = NavigationUtils.getAnimationMode(context);
            // Uses the same three gravity values as updateNavLayout, so relayouts keep the bar in
            // the same spot.
            switch (navLayoutPosition) {
                case 0:
                    layoutParams.gravity = 83;
                    break;
                case 1:
                    layoutParams.gravity = 81;
                    break;
                case 2:
                    layoutParams.gravity = 85;
                    break;
            }
            // Codes 0 to 6 map to platform or app animations, and any other value falls back to
            // the input method animation.
            switch (animationStyle) {
                case 0:
                    layoutParams.windowAnimations = android.R.style.Animation_Toast;
                    break;
                case 1:
                    layoutParams.windowAnimations = android.R.style.Animation_Dialog;
                    break;
                case 2:
                    layoutParams.windowAnimations = R.style.custom_animation_btt;
                    break;
                case 3:
                    layoutParams.windowAnimations = R.style.custom_animation_ltr;
                    break;
                case 4:
                    layoutParams.windowAnimations = R.style.custom_animation_rtl;
                    break;
                case 5:
                    layoutParams.windowAnimations = R.style.custom_animation_left_corner;
                    break;
                case 6:
                    layoutParams.windowAnimations = R.style.custom_animation_right_corner;
                    break;
                default:
                    layoutParams.windowAnimations = android.R.style.Animation_InputMethod;
                    break;
            }
            windowManager.addView(navLayout, layoutParams);
            // This flag must be set before startHideTimer runs: with hideTime 0, that method calls
            // showNavLayout again, and the set flag makes the nested call return at once.
            navLayoutAdded = true;
            startHideTimer();
            updateNavBackground();
            applyIconTint();
            updateIconImages();
            updatePinVisibility();
        }
    }

    /**
     * Does not touch the strips. Callers that collapse the bar show the strips themselves.
     */
    final void hideNavLayout() {
        if (navLayoutAdded && navLayout != null && windowManager != null) {
            windowManager.removeView(navLayout);
            navLayoutAdded = false;
        }
    }

    /**
     * The bottom strip uses the same window type choice as the bar. Its fill colour is set after
     * addView, so a strip shown again keeps the current touchAreaBackground setting.
     */
    final void showBottomBar() {
        WindowManager.LayoutParams layoutParams;
        if (!bottomBarAdded && bottomBar != null && windowManager != null) {
            if (NavigationUtils.getSdkVersion() >= 25) {
                layoutParams = new WindowManager.LayoutParams(bottomBarWidth, bottomBarHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 131368, PixelFormat.TRANSPARENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(bottomBarWidth, bottomBarHeight, WindowManager.LayoutParams.TYPE_TOAST, 131368, PixelFormat.TRANSPARENT);
            }
            switch (bottomBarPosition) {
                case 0:
                    layoutParams.gravity = 8388691;
                    break;
                case 1:
                    layoutParams.gravity = 81;
                    break;
                case 2:
                    layoutParams.gravity = 8388693;
                    break;
            }
            layoutParams.windowAnimations = android.R.style.Animation_Toast;
            windowManager.addView(bottomBar, layoutParams);
            bottomBarAdded = true;
            try {
                if (touchAreaBackground == 1) {
                    ((GradientDrawable) bottomBar.getBackground()).setColor(NavigationUtils.getSwipeBackgroundColor(context));
                } else {
                    ((GradientDrawable) bottomBar.getBackground()).setColor(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels a running countdown, so its onFinish cannot bring the windows back while the strip
     * is meant to be hidden.
     */
    final void hideBottomBar() {
        if (bottomBarAdded && bottomBar != null && windowManager != null) {
            windowManager.removeView(bottomBar);
            bottomBarAdded = false;
            if (hideTimer != null && !timerFinished) {
                hideTimer.cancel();
            }
        }
    }

    /**
     * The left edge strip mirrors showBottomBar, with its own size and one of three vertical
     * gravities.
     */
    final void showLeftBar() {
        WindowManager.LayoutParams layoutParams;
        if (!leftBarAdded && leftBar != null && windowManager != null) {
            if (NavigationUtils.getSdkVersion() >= 25) {
                layoutParams = new WindowManager.LayoutParams(leftBarWidth, leftBarHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 131368, PixelFormat.TRANSPARENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(leftBarWidth, leftBarHeight, WindowManager.LayoutParams.TYPE_TOAST, 131368, PixelFormat.TRANSPARENT);
            }
            switch (leftBarPosition) {
                case 0:
                    layoutParams.gravity = 8388659;
                    break;
                case 1:
                    layoutParams.gravity = 8388627;
                    break;
                case 2:
                    layoutParams.gravity = 8388691;
                    break;
            }
            layoutParams.windowAnimations = android.R.style.Animation_Toast;
            windowManager.addView(leftBar, layoutParams);
            leftBarAdded = true;
            try {
                if (touchAreaBackground == 1) {
                    ((GradientDrawable) leftBar.getBackground()).setColor(NavigationUtils.getSwipeBackgroundColor(context));
                } else {
                    ((GradientDrawable) leftBar.getBackground()).setColor(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also cancels a pending countdown, for the same reason as hideBottomBar.
     */
    final void hideLeftBar() {
        if (leftBarAdded && leftBar != null && windowManager != null) {
            windowManager.removeView(leftBar);
            leftBarAdded = false;
            if (hideTimer != null && !timerFinished) {
                hideTimer.cancel();
            }
        }
    }

    /**
     * Does nothing while the enableXNotch preference is 0. The overlay == null guard stops a
     * second view from being built. If addView fails, overlay is reset to null so a later call can
     * try again.
     */
    private void showOverlay() {
        if (PrefUtils.getPrefInt(context, NavigationActions.enableXNotch) != 0) {
            try {
                if (!overlayAdded && overlay == null && windowManager != null) {
                    overlay = new NavigationBarView(context, windowManager);
                    windowManager.addView(overlay, overlayParams);
                    overlayAdded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                overlay = null;
            }
        }
    }

    /**
     * removeViewImmediate detaches the view at once rather than on a later pass. Any exception is
     * only printed, and the fields are then left unchanged.
     */
    private void hideOverlay() {
        try {
            if (overlayAdded && overlay != null && windowManager != null) {
                windowManager.removeViewImmediate(overlay);
                overlay = null;
                overlayAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only two event types are handled. A window-state change re-evaluates which windows to show,
     * and a notification-state change reads the parcelable data.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && accessibilityEvent != null && accessibilityEvent.getPackageName() != null && accessibilityEvent.getClassName() != null) {
            currentPackage = accessibilityEvent.getPackageName().toString();
            String className = accessibilityEvent.getClassName().toString();
            ComponentName componentName = new ComponentName(currentPackage, className);
            // All windows are hidden for the package installer, a phone alert dialog, a system UI
            // window that is not an activity, a locked keyguard, or an ignored package.
            if (NavigationUtils.isPackageInstallerPackage(currentPackage) || ((currentPackage.equals("com.android.phone") && className.equals("android.app.AlertDialog")) || (currentPackage.equals("com.android.systemui") && getActivityInfo(new ComponentName(currentPackage, className)) == null) || ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked() || ignoredPackages.containsKey(currentPackage))) {
                hideAll();
            } else if (!bottomEnabled && !leftEnabled) {
                hideAll();
            } else {
                updateNavBackground();
                applyIconTint();
                // Only one of bar and bottom strip appears. The left strip is handled on its own,
                // so it can sit beside the bar.
                if (navRequested) {
                    showNavLayout();
                } else if (bottomEnabled) {
                    showBottomBar();
                } else {
                    hideBottomBar();
                }
                if (leftEnabled) {
                    showLeftBar();
                } else {
                    hideLeftBar();
                }
            }

            // A window is recorded only if it is a real activity from a package other than the one
            // last recorded, and is neither the launcher nor system UI. For example, opening app A
            // and then app B sets previousPackage to A and lastPackage to B.
            if (getActivityInfo(componentName) != null && !lastPackage.equals(currentPackage) && !NavigationUtils.isDefaultHomePackage(this, currentPackage) && !currentPackage.equals("com.android.systemui")) {
                previousPackage = lastPackage;
                previousActivity = lastActivity;
                lastPackage = currentPackage;
                lastActivity = className;
            }
        } else if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Parcelable parcelableData = accessibilityEvent.getParcelableData();
            if (parcelableData instanceof Notification) {
                Notification notification = (Notification) parcelableData;
            }
        }
    }

    /**
     * Each call restarts the countdown from the full delay. For example, a delay of 5 seconds
     * counts down 5000 ms with one-second ticks, and the ticks do nothing.
     */
    public final void startHideTimer() {
        if (hideTime != 0) {
            int hideDelaySeconds = NavigationUtils.getHideDelaySeconds(hideTime);
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            timerFinished = false;
            hideTimer = new CountDownTimer((long) (hideDelaySeconds * 1000), 1000) {
                @Override
                public final void onTick(long millisUntilFinished) {
                }

                @Override
                public final void onFinish() {
                    // Marks the countdown as done first, so the hide calls below do not try to
                    // cancel this timer.
                    timerFinished = true;
                    hideNavLayout();
                    if (bottomEnabled) {
                        showBottomBar();
                    } else {
                        hideBottomBar();
                    }
                    if (leftEnabled) {
                        showLeftBar();
                    } else {
                        hideLeftBar();
                    }
                }
            }.start();
        } else {
            // Without a hide time, showNavLayout is called directly. This returns at once when the
            // bar is already attached.
            showNavLayout();
        }
    }

    /**
     * Reads every setting before any window is built, because the show methods use these sizes,
     * positions and colours. It inflates the bar for the chosen position, wires the button and
     * strip gestures, shows the left strip and the bar, and then sets up the full-screen detector
     * and the notch overlay.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        leftEnabled = NavigationUtils.isLeftEnabled(context);
        bottomEnabled = NavigationUtils.isBottomEnabled(context);
        navStyle = NavigationUtils.getStyle(context);
        backgroundColor = NavigationUtils.getBackgroundColor(context);
        secondaryBackground = NavigationUtils.getBackground2Color(context);
        iconColor = NavigationUtils.getIconColor(context);
        swipeBackground = NavigationUtils.getSwipeBackgroundColor(context);
        homeSwipeAction = NavigationUtils.getHomeSwipe(context);
        recentSwipeAction = NavigationUtils.getRecentSwipe(context);
        backSwipeAction = NavigationUtils.getBackSwipe(context);
        homeLongAction = NavigationUtils.getHomeLong(context);
        recentLongAction = NavigationUtils.getRecentLong(context);
        backLongAction = NavigationUtils.getBackLong(context);
        hideTime = NavigationUtils.getHideTime(context);
        position = NavigationUtils.getPosition(context);

        touchAreaBackground = NavigationUtils.getPrefInt(context, NavigationUtils.actionShowHideTouchViewBg, 0);
        bottomBarPosition = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdatePositionBottom, 1);
        leftBarPosition = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdatePositionLeft, 1);
        navLayoutPosition = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdatePositionNavi, 1);
        bottomBarHeight = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdateHeightBottom, NavigationUtils.defaultBottomHeight);
        bottomBarWidth = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdateWidthBottom, NavigationUtils.defaultBottomWidth);
        leftBarHeight = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdateHeightLeft, NavigationUtils.defaultLeftHeight);
        leftBarWidth = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdateWidthLeft, NavigationUtils.defaultLeftWidth);
        navHeight = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdateHeightNavi, NavigationUtils.defaultNavHeight);
        navWidth = NavigationUtils.getPrefInt(context, NavigationUtils.actionTouchableUpdateWidthNavi, NavigationUtils.defaultNavWidth);

        // Position 0 inflates navigation_layout_1 and any other value inflates
        // navigation_layout_2. Both layouts must contain the same view ids.
        if (position == 0) {
            navLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.navigation_layout_1, null);
            RelativeLayout backLayout = (RelativeLayout) navLayout.findViewById(R.id.back);
            RelativeLayout homeLayout = (RelativeLayout) navLayout.findViewById(R.id.home);
            RelativeLayout recentLayout = (RelativeLayout) navLayout.findViewById(R.id.recent);
            RelativeLayout moreLayout = (RelativeLayout) navLayout.findViewById(R.id.more);
            homeIcon = (ImageView) navLayout.findViewById(R.id.homeIcon);
            backIcon = (ImageView) navLayout.findViewById(R.id.backIcon);
            recentIcon = (ImageView) navLayout.findViewById(R.id.recentIcon);
            moreIcon = (ImageView) navLayout.findViewById(R.id.moreIcon);
            pinIcon = (ImageView) navLayout.findViewById(R.id.pinIcon);

            // Only a single tap on the more button does anything: it vibrates and opens the splash
            // activity.
            moreLayout.setOnTouchListener(new TapSwipeListener(context) {
                @Override
                public final void onSingleTap() {
                    super.onSingleTap();
                    NavigationUtils.vibrate(context, NavigationUtils.getVibration(context));
                    openSplashActivity();
                }
            });

            // For each button, swipe-up and long press run the configured action codes, and a
            // single tap sends the platform global action with vibration.
            backLayout.setOnTouchListener(new TapSwipeListener(context) {
                @Override
                public final void onSwipeUp() {
                    super.onSwipeUp();
                    if (backSwipeAction != 12) {
                        performAction(S8NaviService.this, backSwipeAction);
                    } else {
                        launchApp(NavigationUtils.backButtonDoubleKey);
                    }
                }

                @Override
                public final void onLongPressed() {
                    super.onLongPressed();
                    if (backLongAction != 12) {
                        performAction(S8NaviService.this, backLongAction);
                    } else {
                        launchApp(NavigationUtils.backButtonLongKey);
                    }
                }

                @Override
                public final void onSingleTap() {
                    super.onSingleTap();
                    S8NaviService.this.performGlobalAction(GLOBAL_ACTION_BACK);
                    NavigationUtils.vibrate(context, NavigationUtils.getVibration(context));
                }
            });
            homeLayout.setOnTouchListener(new TapSwipeListener(context) {
                @Override
                public final void onSwipeUp() {
                    super.onSwipeUp();
                    if (homeSwipeAction != 12) {
                        performAction(S8NaviService.this, homeSwipeAction);
                    } else {
                        launchApp(NavigationUtils.homeButtonDoubleKey);
                    }
                }

                @Override
                public final void onLongPressed() {
                    super.onLongPressed();
                    if (homeLongAction != 12) {
                        performAction(S8NaviService.this, homeLongAction);
                    } else {
                        launchApp(NavigationUtils.homeButtonLongKey);
                    }
                }

                @Override
                public final void onSingleTap() {
                    super.onSingleTap();
                    S8NaviService.this.performGlobalAction(GLOBAL_ACTION_HOME);
                    NavigationUtils.vibrate(context, NavigationUtils.getVibration(context));
                }
            });
            recentLayout.setOnTouchListener(new TapSwipeListener(context) {
                @Override
                public final void onSwipeUp() {
                    super.onSwipeUp();
                    if (recentSwipeAction != 12) {
                        performAction(S8NaviService.this, recentSwipeAction);
                    } else {
                        launchApp(NavigationUtils.recentButtonDoubleKey);
                    }
                }

                @Override
                public final void onLongPressed() {
                    super.onLongPressed();
                    if (recentLongAction != 12) {
                        performAction(S8NaviService.this, recentLongAction);
                    } else {
                        launchApp(NavigationUtils.recentButtonLongKey);
                    }
                }

                @Override
                public final void onSingleTap() {
                    super.onSingleTap();
                    NavigationUtils.vibrate(context, NavigationUtils.getVibration(context));
                    S8NaviService.this.performGlobalAction(GLOBAL_ACTION_RECENTS);
                }
            });
            updatePinVisibility();
        } else {
            // Same wiring as the position 0 branch, with the second layout. Here every single tap
            // vibrates before the global action is sent.
            navLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.navigation_layout_2, null);
            RelativeLayout backLayout = (RelativeLayout) navLayout.findViewById(R.id.back);
            RelativeLayout homeLayout = (RelativeLayout) navLayout.findViewById(R.id.home);
            RelativeLayout recentLayout = (RelativeLayout) navLayout.findViewById(R.id.recent);
            RelativeLayout moreLayout = (RelativeLayout) navLayout.findViewById(R.id.more);
            homeIcon = (ImageView) navLayout.findViewById(R.id.homeIcon);
            backIcon = (ImageView) navLayout.findViewById(R.id.backIcon);
            recentIcon = (ImageView) navLayout.findViewById(R.id.recentIcon);
            moreIcon = (ImageView) navLayout.findViewById(R.id.moreIcon);
            pinIcon = (ImageView) navLayout.findViewById(R.id.pinIcon);

            moreLayout.setOnTouchListener(new TapSwipeListener(context) {
                @Override
                public final void onSingleTap() {
                    super.onSingleTap();
                    NavigationUtils.vibrate(context, NavigationUtils.getVibration(context));
                    openSplashActivity();
                }
            });
            backLayout.setOnTouchListener(new TapSwipeListener(context) {
                @Override
                public final void onSwipeUp() {
                    super.onSwipeUp();
                    if (backSwipeAction != 12) {
                        performAction(S8NaviService.this, backSwipeAction);
                    } else {
                        launchApp(NavigationUtils.backButtonDoubleKey);
                    }
                }

                @Override
                public final void onLongPressed() {
                    super.onLongPressed();
                    if (backLongAction != 12) {
                        performAction(S8NaviService.this, backLongAction);
                    } else {
                        launchApp(NavigationUtils.backButtonLongKey);
                    }
                }

                @Override
                public final void onSingleTap() {
                    super.onSingleTap();
                    NavigationUtils.vibrate(context, NavigationUtils.getVibration(context));
                    S8NaviService.this.performGlobalAction(GLOBAL_ACTION_BACK);
                }
            });
            homeLayout.setOnTouchListener(new TapSwipeListener(context) {
                @Override
                public final void onSwipeUp() {
                    super.onSwipeUp();
                    if (homeSwipeAction != 12) {
                        performAction(S8NaviService.this, homeSwipeAction);
                    } else {
                        launchApp(NavigationUtils.homeButtonDoubleKey);
                    }
                }

                @Override
                public final void onLongPressed() {
                    super.onLongPressed();
                    if (homeLongAction != 12) {
                        performAction(S8NaviService.this, homeLongAction);
                    } else {
                        launchApp(NavigationUtils.homeButtonLongKey);
                    }
                }

                @Override
                public final void onSingleTap() {
                    super.onSingleTap();
                    NavigationUtils.vibrate(context, NavigationUtils.getVibration(context));
                    S8NaviService.this.performGlobalAction(GLOBAL_ACTION_HOME);
                }
            });
            recentLayout.setOnTouchListener(new TapSwipeListener(context) {
                @Override
                public final void onSwipeUp() {
                    super.onSwipeUp();
                    if (recentSwipeAction != 12) {
                        performAction(S8NaviService.this, recentSwipeAction);
                    } else {
                        launchApp(NavigationUtils.recentButtonDoubleKey);
                    }
                }

                @Override
                public final void onLongPressed() {
                    super.onLongPressed();
                    if (recentLongAction != 12) {
                        performAction(S8NaviService.this, recentLongAction);
                    } else {
                        launchApp(NavigationUtils.recentButtonLongKey);
                    }
                }

                @Override
                public final void onSingleTap() {
                    super.onSingleTap();
                    NavigationUtils.vibrate(context, NavigationUtils.getVibration(context));
                    S8NaviService.this.performGlobalAction(GLOBAL_ACTION_RECENTS);
                }
            });
            updatePinVisibility();
        }
        // The bottom strip is a plain view whose only gesture is swipe-up. That swaps the strip
        // for the full bar unless pin mode is on, and navRequested keeps the bar chosen on later
        // events.
        bottomBar = new LinearLayout(this);
        bottomBar.setOnTouchListener(new SwipeNavigationListener(context) {
            @Override
            public final void onSwipeUp() {
                super.onSwipeUp();
                if (!NavigationUtils.isPinMode(context)) {
                    hideBottomBar();
                    showNavLayout();
                    navRequested = true;
                }
            }
        });
        // Swiping right on the left strip toggles the bar. It collapses an open bar, bringing back
        // the bottom strip if enabled, or expands the bar over the bottom strip.
        leftBar = new LinearLayout(this);
        leftBar.setOnTouchListener(new SwipeNavigationListener(context) {

            @Override
            public final void onSwipeRight() {
                super.onSwipeRight();
                if (!NavigationUtils.isPinMode(context)) {
                    if (navLayoutAdded) {
                        hideNavLayout();
                        if (bottomEnabled) {
                            showBottomBar();
                        }
                        navRequested = false;
                    } else {
                        hideBottomBar();
                        showNavLayout();
                        navRequested = true;
                    }
                }
            }
        });
        // The windows are added before the colour and drawable steps, because those steps work on
        // attached views. applyBackgroundDrawables comes last so the strips end up with their
        // final drawables.
        showLeftBar();
        showNavLayout();
        updateNavBackground();
        updateColors();
        updateIconImages();
        applyIconTint();
        applyBackgroundDrawables();
        // The bar has just been shown, so later events keep it instead of the bottom strip.
        navRequested = true;
        loadIgnoredPackages();
        invisibleLayout = new RelativeLayout(this);
        // The detector window is attached only while the disable-in-full-screen preference is on.
        // The broadcast for that key toggles it later.
        if (NavigationUtils.isDisableInFullScreen(this)) {
            showDummyLayout();
        } else {
            hideDummyLayout();
        }
        // Only the strips react. A visibility value of 7 hides both, and SYSTEM_UI_FLAG_VISIBLE
        // shows them again, in each case only while the preference is on. Other values change
        // nothing.
        invisibleLayout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                try {
                    boolean disableInFullScreen = NavigationUtils.isDisableInFullScreen(context);
                    if (visibility == 7 && disableInFullScreen) {
                        if (S8NaviService.this.bottomBar != null) {
                            S8NaviService.this.bottomBar.setVisibility(View.GONE);
                        }
                    } else if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && disableInFullScreen) {
                        S8NaviService.this.bottomBar.setVisibility(View.VISIBLE);
                    }

                    if (visibility == 7 && disableInFullScreen) {
                        if (S8NaviService.this.leftBar != null) {
                            S8NaviService.this.leftBar.setVisibility(View.GONE);
                        }
                    } else if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && disableInFullScreen) {
                        S8NaviService.this.leftBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The notch overlay covers the whole screen but takes neither focus nor touches, so input
        // passes through to the windows below it.
        overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        overlayParams.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        overlayParams.x = 0;
        overlayParams.y = 100;
        showOverlay();
    }

    /**
     * Removes the detector window only if it was added, which keeps removeView from being called
     * on an unattached view.
     */
    public final void hideDummyLayout() {
        if (invisibleLayoutShown) {
            invisibleLayoutShown = false;
            windowManager.removeView(invisibleLayout);
            stopSelf();
        }
    }

    // A one pixel wide window used to detect full screen mode through system UI visibility changes
    public final void showDummyLayout() {
        // The guard keeps the window from being added twice. Its background is transparent, and it
        // is one pixel wide and as tall as the screen.
        if (!invisibleLayoutShown) {
            invisibleLayoutShown = true;
            invisibleLayout.setBackgroundColor(0);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = 1;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.flags = 66328;
            layoutParams.windowAnimations = android.R.style.Animation_Toast;
            windowManager.addView(invisibleLayout, layoutParams);
        }
    }

    /**
     * Removes every attached window, cancels the timer, and unregisters the receiver only if it
     * was registered, since unregistering an unknown receiver throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideBottomBar();
        hideDummyLayout();
        hideOverlay();
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (!(configReceiver == null || !receiverRegistered)) {
            unregisterReceiver(configReceiver);
            receiverRegistered = false;
        }
        hideAll();
    }

    /**
     * Replaces the service's accessibility settings, then registers ConfigReceiver for every
     * settings action the app broadcasts, plus system configuration changes.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        accessibilityServiceInfo.eventTypes = 96;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Below API 21 the service asks for touch exploration mode, and from API 21 it asks to
        // retrieve interactive windows.
        if (NavigationUtils.getSdkVersion() < 21) {
            accessibilityServiceInfo.flags = AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        } else {
            accessibilityServiceInfo.flags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        }
        setServiceInfo(accessibilityServiceInfo);
        IntentFilter intentFilter = new IntentFilter("navigation.settings_action");
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction(NavigationUtils.actionShowHideTouchViewBg);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdatePositionBottom);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdatePositionLeft);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdatePositionNavi);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdateHeightBottom);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdateWidthBottom);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdateWidthNavi);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdateHeightLeft);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdateWidthLeft);
        intentFilter.addAction(NavigationUtils.actionTouchableUpdateHeightNavi);
        intentFilter.addAction(NavigationUtils.actionUpdateWhiteList);
        intentFilter.addAction(NavigationActions.actionUpdateXNotchAddRemove);
        intentFilter.addAction(NavigationUtils.disableInFullScreenKey);
        intentFilter.addAction(NavigationUtils.pinModeKey);
        if (configReceiver != null) {
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(configReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(configReceiver, intentFilter);
            }
            receiverRegistered = true;
        }
    }


    /**
     * Each specific action updates one field and re-lays out or redraws the affected window. Any
     * registered action not matched by name, such as navigation.settings_action, reaches the last
     * branch, which reloads the whole settings bundle from the extras.
     */
    final class ConfigReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                // Toggles one package: an ignored package is removed and any other is added. For
                // example, sending the same name twice leaves the set as it was.
                if (action.equals(NavigationUtils.actionUpdateWhiteList)) {
                    String packageName = intent.getStringExtra(NavigationUtils.actionUpdateWhiteList);
                    if (ignoredPackages.containsKey(packageName)) {
                        ignoredPackages.remove(packageName);
                    } else {
                        ignoredPackages.put(packageName, "");
                    }
                } else if (action.equals(NavigationUtils.actionShowHideTouchViewBg)) {
                    touchAreaBackground = intent.getIntExtra(NavigationUtils.actionShowHideTouchViewBg, 0);
                    applyBackgroundDrawables();
                } else if (action.equals(NavigationUtils.actionTouchableUpdatePositionBottom)) {
                    bottomBarPosition = intent.getIntExtra(NavigationUtils.actionTouchableUpdatePositionBottom, 1);
                    updateBottomBarLayout();
                } else if (action.equals(NavigationUtils.actionTouchableUpdatePositionLeft)) {
                    leftBarPosition = intent.getIntExtra(NavigationUtils.actionTouchableUpdatePositionLeft, 1);
                    updateLeftBarLayout();
                } else if (action.equals(NavigationUtils.actionTouchableUpdatePositionNavi)) {
                    navLayoutPosition = intent.getIntExtra(NavigationUtils.actionTouchableUpdatePositionNavi, 1);
                    updateNavLayout();
                } else if (action.equals(NavigationUtils.actionTouchableUpdateHeightBottom)) {
                    bottomBarHeight = intent.getIntExtra(NavigationUtils.actionTouchableUpdateHeightBottom, NavigationUtils.defaultBottomHeight);
                    updateBottomBarLayout();
                } else if (action.equals(NavigationUtils.actionTouchableUpdateHeightLeft)) {
                    leftBarHeight = intent.getIntExtra(NavigationUtils.actionTouchableUpdateHeightLeft, NavigationUtils.defaultLeftHeight);
                    updateLeftBarLayout();
                } else if (action.equals(NavigationUtils.actionTouchableUpdateHeightNavi)) {
                    navHeight = intent.getIntExtra(NavigationUtils.actionTouchableUpdateHeightNavi, NavigationUtils.defaultNavHeight);
                    updateNavLayout();
                } else if (action.equals(NavigationUtils.actionTouchableUpdateWidthBottom)) {
                    bottomBarWidth = intent.getIntExtra(NavigationUtils.actionTouchableUpdateWidthBottom, NavigationUtils.defaultBottomWidth);
                    updateBottomBarLayout();
                } else if (action.equals(NavigationUtils.actionTouchableUpdateWidthLeft)) {
                    leftBarWidth = intent.getIntExtra(NavigationUtils.actionTouchableUpdateWidthLeft, NavigationUtils.defaultLeftWidth);
                    updateLeftBarLayout();
                } else if (action.equals(NavigationUtils.actionTouchableUpdateWidthNavi)) {
                    navWidth = intent.getIntExtra(NavigationUtils.actionTouchableUpdateWidthNavi, NavigationUtils.defaultNavWidth);
                    updateNavLayout();
                } else if (action.equals(NavigationUtils.disableInFullScreenKey)) {
                    if (NavigationUtils.isDisableInFullScreen(S8NaviService.this.context)) {
                        showDummyLayout();
                    } else {
                        hideDummyLayout();
                    }
                } else if (action.equals(NavigationUtils.pinModeKey)) {
                    try {
                        showNavLayout();
                        hideTime = 0;
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    try {
                        NavigationUtils.landscapeNavWidth = NavigationUtils.getPrefInt(S8NaviService.this.context, NavigationUtils.widthInOrientationKey, 1000);
                        updateNavLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(NavigationActions.actionUpdateXNotchAddRemove)) {
                    if (intent.getIntExtra(NavigationActions.actionUpdateXNotchAddRemove, 1) == 1) {
                        showOverlay();
                    } else {
                        hideOverlay();
                    }
                } else {
                    // The defaults below are used for any extra the broadcast leaves out. For
                    // example, a missing "home_long" extra sets homeLongAction to 10.
                    leftEnabled = intent.getBooleanExtra("left", false);
                    bottomEnabled = intent.getBooleanExtra("bottom", false);
                    vibrationEnabled = intent.getBooleanExtra("vibration", false);
                    hideDuringCapture = intent.getBooleanExtra(NavigationUtils.screenShotHideKey, true);
                    navStyle = intent.getIntExtra("style", 1);
                    backgroundColor = intent.getIntExtra("background", -587202560);
                    secondaryBackground = intent.getIntExtra("background2", 1771279252);
                    iconColor = intent.getIntExtra("color_icon", Color.WHITE);
                    swipeBackground = intent.getIntExtra("background_swipe", Color.WHITE);
                    homeSwipeAction = intent.getIntExtra("home_swipe", 2);
                    recentSwipeAction = intent.getIntExtra("recent_swipe", 4);
                    backSwipeAction = intent.getIntExtra("back_swipe", 5);
                    homeLongAction = intent.getIntExtra("home_long", 10);
                    recentLongAction = intent.getIntExtra("recent_long", 8);
                    backLongAction = intent.getIntExtra("back_long", 9);
                    position = intent.getIntExtra("position", 0);
                    moreButtonEnabled = intent.getBooleanExtra(NavigationUtils.addMoreButtonKey, false);
                    hideTime = intent.getIntExtra("hide_time", 0);
                    // A running countdown is cancelled only when the new hide time is 0. Otherwise
                    // startHideTimer below restarts it with the new delay.
                    if (!(hideTimer == null || timerFinished || hideTime != 0)) {
                        hideTimer.cancel();
                    }
                    updateColors();
                    // The bar's colours, icons and timer are refreshed only while it is attached.
                    // showNavLayout applies them when it is added later.
                    if (navLayoutAdded) {
                        updateNavBackground();
                        applyIconTint();
                        updateIconImages();
                        startHideTimer();
                        updatePinVisibility();
                    }
                    // Returning here skips the show logic below, so the bar stays hidden too while
                    // both strips are off.
                    if (!leftEnabled && !bottomEnabled) {
                        hideAll();
                        return;
                    }
                    if (navRequested) {
                        showNavLayout();
                    } else if (bottomEnabled) {
                        showBottomBar();
                    } else {
                        hideBottomBar();
                    }
                    if (leftEnabled) {
                        showLeftBar();
                    } else {
                        hideLeftBar();
                    }
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    // Runs the action configured for a swipe or long press on a navigation button
    private static void performAction(S8NaviService naviService, int action) {
        // Codes above 0 vibrate first. Codes 0, 12 and any code without a case fall to default and
        // do nothing.
        if (action > 0) {
            NavigationUtils.vibrate(naviService.context, NavigationUtils.getVibration(naviService.context));
        }
        switch (action) {
            case 1:
                naviService.performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                return;
            // Code 2 locks the screen when device admin is active. Otherwise it opens
            // CustomDialog.
            case 2:
                if (NavigationUtils.isDeviceAdminActive(naviService.context)) {
                    NavigationUtils.lockScreen(naviService.context);
                    return;
                }
                Intent intent = new Intent(naviService, CustomDialog.class);
                intent.addFlags(335544320);
                naviService.startActivity(intent);
                return;
            case 3:
                naviService.performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                return;
            // Code 4 switches to the last app. On the launcher it opens recents. Otherwise it
            // starts the recorded previous activity, and if that start throws, it falls back to
            // the previous package's launch intent when one exists.
            case 4:
                if (!(naviService.previousPackage == null || naviService.previousActivity == null || naviService.context == null)) {
                    NavigationUtils.vibrate(naviService.context, NavigationUtils.getVibration(naviService.context));
                    if (NavigationUtils.isDefaultHomePackage(naviService, naviService.currentPackage)) {
                        naviService.performGlobalAction(GLOBAL_ACTION_RECENTS);
                        return;
                    }
                    try {
                        ComponentName componentName = new ComponentName(naviService.previousPackage, naviService.previousActivity);
                        Intent lastAppIntent = new Intent();
                        lastAppIntent.setComponent(componentName);
                        lastAppIntent.addFlags(335544320);
                        naviService.startActivity(lastAppIntent);
                        return;
                    } catch (Exception e) {
                        Intent launchIntentForPackage = naviService.context.getPackageManager().getLaunchIntentForPackage(naviService.previousPackage);
                        if (launchIntentForPackage != null) {
                            launchIntentForPackage.addFlags(335544320);
                            naviService.startActivity(launchIntentForPackage);
                            return;
                        }
                        return;
                    }
                }
                return;
            // ADJUST_SAME with FLAG_SHOW_UI shows the media volume panel without changing the
            // level.
            case 5:
                ((AudioManager) naviService.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                return;
            case 6:
                naviService.performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                return;
            // Code 7 collapses the bar to the strips first when hideDuringCapture is set, then
            // starts ScreenCaptureActivity1.
            case 7:
                if (naviService.hideDuringCapture) {
                    naviService.hideNavLayout();
                    if (naviService.bottomEnabled) {
                        naviService.showBottomBar();
                    }
                    if (naviService.leftEnabled) {
                        naviService.showLeftBar();
                    }
                    naviService.navRequested = false;
                }
                naviService.startActivity(new Intent(naviService.context, ScreenCaptureActivity1.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            // Codes 8, 9 and 10 start the still camera, the assistant and voice command. A failed
            // start is printed, and codes 9 and 10 also show an error toast.
            case 8:
                try {
                    Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    cameraIntent.addFlags(335544320);
                    naviService.startActivity(cameraIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 9:
                try {
                    naviService.startActivity(new Intent(Intent.ACTION_ASSIST).setFlags(335544320));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    NavigationUtils.showToast(naviService.context, naviService.getString(R.string.error));
                    return;
                }
            case 10:
                try {
                    naviService.startActivity(new Intent(Intent.ACTION_VOICE_COMMAND).setFlags(335544320));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    NavigationUtils.showToast(naviService.context, naviService.getString(R.string.error));
                    return;
                }
            case 11:
                naviService.openSplashActivity();
                return;
            // Code 13 raises media volume by one step. For example, at 14 of a maximum of 15 it
            // sets 15 and shows the volume-up toast, and at 15 it shows the maximum-volume toast
            // only.
            case 13:
                try {
                    int streamVolume = naviService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = naviService.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (streamVolume < maxVolume) {
                        naviService.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume + 1, 0);
                        Toast.makeText(naviService, naviService.getString(R.string.volume_up), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (streamVolume == maxVolume) {
                        Toast.makeText(naviService, naviService.getString(R.string.max_volume), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // Code 14 lowers media volume by one step. For example, 1 becomes 0 with the
            // volume-down toast, and at 0 only the minimum-volume toast appears.
            case 14:
                try {
                    int streamVolume = naviService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (streamVolume > 0) {
                        naviService.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume - 1, 0);
                        Toast.makeText(naviService, naviService.getString(R.string.volume_down), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (streamVolume == 0) {
                        Toast.makeText(naviService, naviService.getString(R.string.min_volume), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // Code 15 raises brightness by 20 only if the result stays below 255. For example, 230
            // becomes 250, while 240 is left as it is. Manual mode is set before the new level is
            // written.
            case 15:
                try {
                    int brightness = Settings.System.getInt(naviService.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    if (brightness < 255 && brightness + 20 < 255) {
                        Settings.System.putInt(naviService.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(naviService.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness + 20);
                        Toast.makeText(naviService, naviService.getString(R.string.br_up), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            // Code 16 lowers brightness by 30 only if the result stays above 0. For example, 40
            // becomes 10, while 30 is left unchanged.
            case 16:
                try {
                    int brightness = Settings.System.getInt(naviService.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    if (brightness > 0 && brightness - 30 > 0) {
                        Settings.System.putInt(naviService.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(naviService.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness - 30);
                        Toast.makeText(naviService, naviService.getString(R.string.br_down), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            // Code 17 cycles the ringer from normal to vibrate to silent and back to normal, with
            // a toast naming the new mode.
            case 17:
                try {
                    switch (naviService.audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            naviService.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            Toast.makeText(naviService, naviService.getString(R.string.sound_mode), Toast.LENGTH_SHORT).show();
                            return;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            naviService.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            Toast.makeText(naviService, naviService.getString(R.string.silent_mode), Toast.LENGTH_SHORT).show();
                            return;
                        case AudioManager.RINGER_MODE_NORMAL:
                            naviService.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            Toast.makeText(naviService, naviService.getString(R.string.vibrate_mode), Toast.LENGTH_SHORT).show();
                            return;
                        default:
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // Code 18 toggles split screen. That global action exists only from API 24, so older
            // releases do nothing.
            case 18:
                if (Build.VERSION.SDK_INT >= 24) {
                    naviService.performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                    return;
                }
                return;
            // Codes 19 and 20 only broadcast the notch show and update actions. Code 20 reaches
            // this service's own receiver only if its action string matches one in the filter.
            case 19:
                Intent showNotchIntent = new Intent();
                showNotchIntent.setAction(NavigationActions.showXNotch);
                naviService.sendBroadcast(showNotchIntent);
                return;
            case 20:
                Intent updateNotchIntent = new Intent();
                updateNotchIntent.setAction(NavigationActions.actionUpdateXNotch);
                naviService.sendBroadcast(updateNotchIntent);
                return;
            // Code 21 is the same as code 7 but starts ScreenCaptureActivity.
            case 21:
                if (naviService.hideDuringCapture) {
                    naviService.hideNavLayout();
                    if (naviService.bottomEnabled) {
                        naviService.showBottomBar();
                    }
                    if (naviService.leftEnabled) {
                        naviService.showLeftBar();
                    }
                    naviService.navRequested = false;
                }
                naviService.startActivity(new Intent(naviService.context, ScreenCaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            // Code 22 collapses the bar back to the bottom strip unless pin mode is on. The left
            // strip is left as it is.
            case 22:
                if (!NavigationUtils.isPinMode(naviService.context)) {
                    naviService.hideNavLayout();
                    if (naviService.bottomEnabled) {
                        naviService.showBottomBar();
                    }
                    naviService.navRequested = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds fresh parameters from the current fields. updateViewLayout is used only while the
     * strip is attached, because it throws for a view that is not attached.
     */
    public final void updateBottomBarLayout() {
        WindowManager.LayoutParams layoutParams = NavigationUtils.getSdkVersion() >= 25 ? new WindowManager.LayoutParams(bottomBarWidth, bottomBarHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 131368, PixelFormat.TRANSPARENT) : new WindowManager.LayoutParams(bottomBarWidth, bottomBarHeight, WindowManager.LayoutParams.TYPE_TOAST, 131368, PixelFormat.TRANSPARENT);
        switch (bottomBarPosition) {
            case 0:
                layoutParams.gravity = 83;
                break;
            case 1:
                layoutParams.gravity = 81;
                break;
            case 2:
                layoutParams.gravity = 85;
                break;
        }
        if (bottomBarAdded && bottomBar != null && windowManager != null) {
            windowManager.updateViewLayout(bottomBar, layoutParams);
        }
    }

    /**
     * Left strip counterpart of updateBottomBarLayout, using leftBarPosition to pick one of three
     * gravities.
     */
    public final void updateLeftBarLayout() {
        WindowManager.LayoutParams layoutParams;
        if (NavigationUtils.getSdkVersion() >= 25) {
            layoutParams = new WindowManager.LayoutParams(leftBarWidth, leftBarHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 131368, PixelFormat.TRANSPARENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(leftBarWidth, leftBarHeight, WindowManager.LayoutParams.TYPE_TOAST, 131368, PixelFormat.TRANSPARENT);
        }
        switch (leftBarPosition) {
            case 0:
                layoutParams.gravity = 51;
                break;
            case 1:
                layoutParams.gravity = 19;
                break;
            case 2:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
        }
        if (leftBarAdded && leftBar != null && windowManager != null) {
            windowManager.updateViewLayout(leftBar, layoutParams);
        }
    }

    /**
     * Rebuilds the bar's size from orientation, using landscapeNavWidth in landscape and navWidth
     * otherwise, and applies it only while the bar is attached.
     */
    public final void updateNavLayout() {
        WindowManager.LayoutParams layoutParams;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (NavigationUtils.getSdkVersion() >= 25) {
                layoutParams = new WindowManager.LayoutParams(NavigationUtils.landscapeNavWidth, navHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 131368, PixelFormat.TRANSLUCENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(NavigationUtils.landscapeNavWidth, navHeight, WindowManager.LayoutParams.TYPE_TOAST, 131368, PixelFormat.TRANSLUCENT);
            }
        } else if (NavigationUtils.getSdkVersion() >= 25) {
            layoutParams = new WindowManager.LayoutParams(navWidth, navHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 131368, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(navWidth, navHeight, WindowManager.LayoutParams.TYPE_TOAST, 131368, PixelFormat.TRANSLUCENT);
        }
        switch (navLayoutPosition) {
            case 0:
                layoutParams.gravity = 83;
                break;
            case 1:
                layoutParams.gravity = 81;
                break;
            case 2:
                layoutParams.gravity = 85;
                break;
        }
        if (navLayoutAdded && navLayout != null && windowManager != null) {
            windowManager.updateViewLayout(navLayout, layoutParams);
        }
    }

    /**
     * Asks to start this service class again when the app's task is removed.
     */
    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        startService(new Intent(this, getClass()));
    }

    /**
     * Asks to start this service class again on every memory-trim callback, whatever the level.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        startService(new Intent(this, getClass()));
    }

    /**
     * Launches the first app saved under the given key. An empty list shows the open_app_require
     * toast. Any failure, including a package with no launch intent, is caught and shows the error
     * toast.
     */
    public final void launchApp(String key) {
        try {
            ArrayList<KeyValuePair> apps = NavigationUtils.loadAppList(context, key);
            if (apps.size() > 0) {
                Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(apps.get(0).value);
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntentForPackage);
                return;
            }
            Toast.makeText(context, context.getString(R.string.open_app_require), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            NavigationUtils.showToast(context, getString(R.string.error));
        }
    }

    /**
     * Used by the more button and by action code 11. It starts the splash activity from the
     * service context.
     */
    public final void openSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(335544320);
        startActivity(intent);
    }

    /**
     * Does nothing until both views exist. When the add-more-button preference is off, both icons
     * are removed from layout. When it is on, both are shown and the pin image is cleared to
     * transparent.
     */
    public final void updatePinVisibility() {
        if (moreIcon != null && pinIcon != null) {
            if (!NavigationUtils.isAddMoreButton(context)) {
                moreIcon.setVisibility(View.GONE);
                pinIcon.setVisibility(View.GONE);
                return;
            }
            moreIcon.setVisibility(View.VISIBLE);
            pinIcon.setVisibility(View.VISIBLE);
            pinIcon.setImageResource(android.R.color.transparent);
        }
    }

}
