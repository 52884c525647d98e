package com.selsalor.tools.s8navigation.adapter;

import android.support.v7.widget.SearchView;
import android.widget.Toolbar;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.ActivityChooseApp;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.selsalor.tools.s8navigation.fragment.SettingsScreensTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppAdapterTest {
    static final String[] PACKAGES = {"com.example.mail", "com.example.maps", "org.sample.camera"};

    // Rule: the search keeps apps whose label or package contains the query (any case), an empty query shows all again,
    // and a tap on a filtered row toggles that row's app (sortOrder), not the app at that index of the full list.
    // Typing before the list has loaded filters nothing and does not crash.
    @Test
    public void searchFilterAndFilteredTap() {
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        addApps(PACKAGES[0], "Inbox", PACKAGES[1], "Atlas", PACKAGES[2], "Photo Shot");
        ActivityChooseApp a = Robolectric.buildActivity(ActivityChooseApp.class).setup().get();
        idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("x", false);
        loader.runAll();
        idle();

        String[] queries = {"ATL", "Sample", "example", ""};
        boolean[][] shown = {{false, true, false}, {false, false, true}, {true, true, false}, {true, true, true}};
        for (int q = 0; q < queries.length; q++) {
            search.setQuery(queries[q], false);
            idle();
            for (int i = 0; i < 3; i++)
                assertEquals(queries[q] + " " + PACKAGES[i], shown[q][i], row(a, PACKAGES[i]) != null);
        }

        search.setQuery("shot", false);
        idle();
        tap(row(a, PACKAGES[2]));
        assertEquals(PACKAGES[2], lastBroadcast(NavigationUtils.actionUpdateWhiteList).getStringExtra(NavigationUtils.actionUpdateWhiteList));
        search.setQuery("", false);
        idle();
        assertTrue(checked(row(a, PACKAGES[2])));
        assertFalse(checked(row(a, PACKAGES[0])));
    }
}
