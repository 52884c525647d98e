// Stands in for SmartTabLayout's FragmentPagerItems (shrunk to a.a.c): the pages, each a title and a fragment class.
package com.ogaclejapan.smarttablayout.a.a;

import android.app.Fragment;
import android.content.Context;

import java.util.ArrayList;

public class c extends ArrayList<c.Page> {
    private final Context context;

    c(Context context) {
        this.context = context;
    }

    /** A creator that collects the pages. */
    public static Creator a(Context context) {
        return new Creator(new c(context));
    }

    /** A new fragment for the page at position. */
    Fragment instantiate(int position) {
        return Fragment.instantiate(context, get(position).fragmentClass.getName());
    }

    public static class Creator {
        /** The pages added so far. */
        public final c a;

        Creator(c pages) {
            a = pages;
        }

        /** Adds a page. */
        public Creator a(CharSequence title, Class<? extends Fragment> fragmentClass) {
            a.add(new Page(title, fragmentClass));
            return this;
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
