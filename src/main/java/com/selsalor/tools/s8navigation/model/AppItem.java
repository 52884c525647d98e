package com.selsalor.tools.s8navigation.model;

import android.graphics.drawable.Drawable;

public final class AppItem {

    public String label;
    public Drawable icon;
    public String packageName;
    public String summary;
    public int sortOrder;
    public boolean enabled;


    /**
     * Only label, package name and icon are set here; the other fields keep Java defaults (null,
     * 0, false).
     */
    public AppItem(String label, String packageName, Drawable icon) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;

    }

}
