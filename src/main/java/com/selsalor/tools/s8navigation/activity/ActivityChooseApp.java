/*
 * Builds a searchable on/off list of installed apps. An AppLoader fills the list in the
 * background, and entries saved earlier by NavigationUtils are then marked enabled. Each tap flips
 * one app and broadcasts its package at once. The whole enabled set is written back only when the
 * activity is destroyed.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.adapter.AppAdapter;
import com.selsalor.tools.s8navigation.util2.AppLoader;
import com.selsalor.tools.s8navigation.util2.RecyclerItemTouchListener;
import com.selsalor.tools.s8navigation.model.AppItem;
import com.selsalor.tools.s8navigation.model.KeyValuePair;
import com.selsalor.tools.s8navigation.util.AdManager;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import java.util.ArrayList;

/**
 * Lets the user enable any number of installed apps. The enabled set is stored on destroy under
 * "arr_app" as JSON label/package pairs.
 */
public class ActivityChooseApp extends AppCompatActivity {
    private Toolbar toolbar;
    private String logTag = getClass().getSimpleName();
    private Context context;
    
    RecyclerView recyclerView;
    /**
     * This is the full loaded list, and it stays null until finishLoading runs. The adapter shares
     * this same list object, so flag changes made here show up in the rows.
     */
    ArrayList<AppItem> apps;
    AppAdapter adapter;
    private LinearLayout loadingView;
    
    private AdManager adManager;
    
    /**
     * index indexes the full apps list, not the possibly filtered adapter list. Flips the item's
     * flag and broadcasts its package name.
     */
    public final void toggleAppSelection(int index) {
        AppItem app = apps.get(index);
        if (apps.get(index).enabled) {
            app.enabled = false;
        } else {
            app.enabled = true;
        }
        
        // The same string serves as both the action and the extra key. Receivers read the package
        // from that extra.
        Intent intent = new Intent(NavigationUtils.actionUpdateWhiteList);
        intent.putExtra(NavigationUtils.actionUpdateWhiteList, apps.get(index).packageName);
        sendBroadcast(intent);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adManager.showAd(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_app);
        context = this;
        
        recyclerView = (RecyclerView) findViewById(R.id.rv_choose_app);
        loadingView = (LinearLayout) findViewById(R.id.progressBar);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        
        // The loader receives the progress view and hands the loaded apps to finishLoading. The
        // adapter is built only there, so until loading ends the search callback finds no adapter.
        new AppLoader(this, loadingView) {
            @Override
            public final void finishLoading(ArrayList<AppItem> apps) {
                super.finishLoading(apps);
                ActivityChooseApp.this.apps = apps;
                // A saved entry enables an app only when both its package and its label match.
                // Example: saved ("Maps", com.x.maps) does not match a loaded ("Google Maps",
                // com.x.maps), so that app stays off. The break stops after the first match for
                // each saved entry.
                ArrayList<KeyValuePair> savedApps = NavigationUtils.loadSavedApps(ActivityChooseApp.this);
                if (savedApps.size() > 0)
                    for (int i = 0; i < savedApps.size(); i++)
                        for (int j = 0; j < ActivityChooseApp.this.apps.size(); j++)
                            if (ActivityChooseApp.this.apps.get(j).packageName.equals(savedApps.get(i).value) && ActivityChooseApp.this.apps.get(j).label.equals(savedApps.get(i).key)) {
                                ActivityChooseApp.this.apps.get(j).enabled = true;
                                break;
                            }
                adapter = new AppAdapter(ActivityChooseApp.this.apps, ActivityChooseApp.this);
                recyclerView.setAdapter(adapter);
            }
        }.execute();
        
        // Tap positions are positions in the adapter's current, possibly filtered list.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // sortOrder converts the filtered position into an index into the full apps list.
                // This only works if each item's sortOrder equals its index in apps.
                toggleAppSelection(adapter.getItem(position).sortOrder);
            }
    
        }));
        
        // Toolbar setup is wrapped so that a failure here only prints a trace, and the ad manager
        // below is still created.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_show_list_quick_app));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    
        adManager = new AdManager(context);
        adManager.loadAd();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The search widget comes from the action_search item in main_menu.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextChange(String query) {
                // Every text change refilters. Clearing the query shows all apps again. Before
                // the list has loaded there is no adapter yet, and nothing to filter.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return true;
            }
        });
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ArrayList<KeyValuePair> enabledApps = new ArrayList<KeyValuePair>();
            // If the list never finished loading, apps is null. Iterating it then throws, the
            // catch prints the trace, and nothing is saved.
            for (AppItem app : apps) {
                if (app.enabled) {
                    KeyValuePair keyValuePair = new KeyValuePair(app.label, app.packageName);
                    enabledApps.add(keyValuePair);
                }
            }
            // Example: two enabled apps give a JSON array of two label/package pairs. With no app
            // enabled the array is empty, and that empty array replaces the earlier selection.
            String data = new Gson().toJson(enabledApps);
            NavigationUtils.savePrefString(this, "arr_app", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean value = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen and shows an ad. It returns true so the
            // event counts as handled.
            case android.R.id.home:
                finish();
                adManager.showAd(false);
                value = true;
                break;
            
            
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }
    
}
