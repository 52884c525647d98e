// Stands in for SmartTabLayout's FragmentPagerItemAdapter: one fragment per page, through the fragment manager.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public class FragmentPagerItemAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final FragmentPagerItems pages;
    private final Fragment[] fragments;

    public FragmentPagerItemAdapter(FragmentManager fragmentManager, FragmentPagerItems pages) {
        this.fragmentManager = fragmentManager;
        this.pages = pages;
        fragments = new Fragment[pages.size()];
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    /**
     * Attaches the page's fragment in the container (adding it the first time) and detaches the
     * others. Tags find the fragments the manager kept over a re-creation.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            String tag = "page:" + container.getId() + ":" + i;
            if (fragments[i] == null) {
                fragments[i] = fragmentManager.findFragmentByTag(tag);
            }
            if (i != position) {
                if (fragments[i] != null) {
                    transaction.detach(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.attach(fragments[i]);
            } else {
                fragments[i] = pages.instantiate(i);
                transaction.add(container.getId(), fragments[i], tag);
            }
        }
        transaction.commit();
    }
}
