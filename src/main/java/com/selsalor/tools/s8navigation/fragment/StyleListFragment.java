/*
 * Shows the navigation bar styles as a vertical list built from the three icon resource sets in
 * NavigationUtils, and records the user's choice. Creating the view also starts loading an ad. A
 * tap saves the row's position as the "style" preference, broadcasts the settings and asks the
 * host activity's ad manager to show an ad.
 */
package com.selsalor.tools.s8navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.StyleSelectActivity;
import com.selsalor.tools.s8navigation.util2.RecyclerItemTouchListener;
import com.selsalor.tools.s8navigation.util.AdManager;
import com.selsalor.tools.s8navigation.util.NavigationUtils;
import com.selsalor.tools.s8navigation.util.StyleListAdapter;

public class StyleListFragment extends Fragment {

    private RecyclerView recyclerView;
    private AdManager adManager;
    private Context context;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.style_fragment1, container, false);

        context = getActivity();
        adManager = new AdManager(context);
        adManager.loadAd();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.setting_recyclerView);
        StyleListAdapter adapter = new StyleListAdapter(context, NavigationUtils.recentIconRes,
                NavigationUtils.homeIconRes, NavigationUtils.backIconRes);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter position is saved unchanged, so a row's place in the list is its style
        // index. The cast requires the host to be a StyleSelectActivity, and any other host throws
        // ClassCastException on the first tap.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                NavigationUtils.savePrefInt(context, "style", position);
                NavigationUtils.broadcastSettings(context);
                ((StyleSelectActivity) getActivity()).adManager.showAd(true);
            }
        }));

        return rootView;
    }
}
