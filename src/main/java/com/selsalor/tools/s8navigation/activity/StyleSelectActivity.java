/*
 * Hosts the style selection screen: a toolbar with an up arrow and a swipeable pager of three
 * fragments (icon style list, custom style items and position options) bound to a SmartTabLayout
 * strip. An AdManager ad is loaded in onCreate and shown when the user leaves by back or by the up
 * arrow.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.selsalor.tools.s8navigation.ProFeature.StyleItemFragment;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.fragment.StyleListFragment;
import com.selsalor.tools.s8navigation.fragment.StyleOptionsFragment;
import com.selsalor.tools.s8navigation.util.AdManager;

public class StyleSelectActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Context context;
    /**
     * Public, so other code that holds this activity can reach the same ad manager.
     */
    public AdManager adManager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adManager.showAd(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_style_select);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.style_sum));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        // One tab per style page
        viewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(getString(R.string.title_sellect_icon_style), StyleListFragment.class)
                        .add(getString(R.string.title_sellect_custom_style), StyleItemFragment.class)
                        .add(getString(R.string.title_sellect_postion_style), StyleOptionsFragment.class).create()));
        // The tab strip is painted in the app's primary color.
        viewPagerTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Binds the strip to the pager so tab taps and swipes stay in step; this must come after
        // setAdapter, because the tabs are built from the adapter's page titles.
        viewPagerTab.setViewPager(viewPager);

        adManager = new AdManager(context);
        adManager.loadAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:


                // finish is called before showAd, matching the order used on the back path.
                finish();
                adManager.showAd(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
