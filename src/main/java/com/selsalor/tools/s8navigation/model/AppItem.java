package com.selsalor.tools.s8navigation.model;

import android.graphics.drawable.Drawable;

public final class AppItem {

    public String packageName;
    public Drawable icon;
    public String label;
    public String summary;
    public int sortOrder;
    public boolean enabled;


    /**
     * Only package name, label and icon are set here; the other fields keep Java defaults (null,
     * 0, false).
     */
    public AppItem(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.icon = icon;
        this.label = label;

    }

}
