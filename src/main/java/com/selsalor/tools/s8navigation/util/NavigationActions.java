/*
 * Groups twelve static string identifiers, each starting with s8navigation., so other code can
 * share the same values instead of repeating the literals; nothing in this class reads or changes
 * them.
 */
package com.selsalor.tools.s8navigation.util;

public final class NavigationActions {
    public static String leftBottomCorner = "s8navigation.LEFT_BOTTOM_CORNER";
    public static String rightBottomCorner = "s8navigation.RIGHT_BOTTOM_CORNER";
    public static String leftTopCorner = "s8navigation.LEFT_TOP_CORNER";
    public static String rightTopCorner = "s8navigation.RIGHT_TOP_CORNER";
    public static String horizontalBonus = "s8navigation.HORIZONTAL_BONUS";
    public static String radiusCorner = "s8navigation.RADIUS_CORNER";
    public static String colorNotch = "s8navigation.COLOR_NOTCH";
    public static String enableXNotch = "s8navigation.ENABLE_XNOTCH";
    public static String verticalBonus = "s8navigation.VERTICAL_BONUS";
    public static String showXNotch = "s8navigation.SHOW_XNOTCH";
    /**
     * The add/remove name is the update name plus a suffix, so the two strings compare unequal and
     * can be told apart.
     */
    public static String actionUpdateXNotch = "s8navigation.ACTION_UPDATE_XNOTCH";
    public static String actionUpdateXNotchAddRemove = "s8navigation.ACTION_UPDATE_XNOTCH_ADD_REMOVE";
}
