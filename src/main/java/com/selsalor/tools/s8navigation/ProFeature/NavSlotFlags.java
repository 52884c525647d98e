package com.selsalor.tools.s8navigation.ProFeature;

/**
 * The button slot whose custom icon is being picked. Exactly one flag is set by each select call.
 */
public final class NavSlotFlags {
    public static boolean homeSelected;
    public static boolean backSelected;
    public static boolean recentSelected;

    public static void selectHome() {
        homeSelected = true;
        backSelected = false;
        recentSelected = false;
    }

    public static void selectBack() {
        homeSelected = false;
        backSelected = true;
        recentSelected = false;
    }

    public static void selectRecent() {
        homeSelected = false;
        backSelected = false;
        recentSelected = true;
    }
}
