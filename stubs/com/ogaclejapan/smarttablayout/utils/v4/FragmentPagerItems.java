// Stands in for SmartTabLayout's FragmentPagerItems: the pages, each a title and a fragment class.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.app.Fragment;
import android.content.Context;

import java.util.ArrayList;

public class FragmentPagerItems extends ArrayList<FragmentPagerItems.Page> {
    private final Context context;

    FragmentPagerItems(Context context) {
        this.context = context;
    }

    /** A creator that collects the pages. */
    public static Creator with(Context context) {
        return new Creator(new FragmentPagerItems(context));
    }

    /** A new fragment for the page at position. */
    Fragment instantiate(int position) {
        return Fragment.instantiate(context, get(position).fragmentClass.getName());
    }

    public static class Creator {
        /** The pages added so far. */
        private final FragmentPagerItems items;

        Creator(FragmentPagerItems items) {
            this.items = items;
        }

        /** Adds a page. */
        public Creator add(CharSequence title, Class<? extends Fragment> fragmentClass) {
            items.add(new Page(title, fragmentClass));
            return this;
        }

        /** The pages added. */
        public FragmentPagerItems create() {
            return items;
        }
    }

    public static class Page {
        final CharSequence title;
        final Class<? extends Fragment> fragmentClass;

        Page(CharSequence title, Class<? extends Fragment> fragmentClass) {
            this.title = title;
            this.fragmentClass = fragmentClass;
        }
    }
}
