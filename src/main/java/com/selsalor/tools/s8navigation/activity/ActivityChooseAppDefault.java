/*
 * Lets the user pick at most one installed app and saves that choice at once. The preference key
 * comes from the launching intent's "choose_app_default" extra. The same key is used to load the
 * earlier choice, which marks matching apps enabled, and to store each new choice. The screen
 * inflates no menu and never filters, so adapter positions always equal indices into apps.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import java.util.ArrayList;

public class ActivityChooseAppDefault extends AppCompatActivity {
    private Toolbar toolbar;
    private Context context;
    
    RecyclerView recyclerView;
    ArrayList<AppItem> apps;
    AppAdapter adapter;
    private LinearLayout loadingView;
    
    private String extraKey = "choose_app_default";
    /**
     * This stays null when the intent has no extras, so the load and the saves below then use a
     * null key.
     */
    String prefKey;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_app);
        context = this;
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            prefKey = extras.getString(extraKey);
        }
        
        recyclerView = (RecyclerView) findViewById(R.id.rv_choose_app);
        loadingView = (LinearLayout) findViewById(R.id.progressBar);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        
        new AppLoader(this, loadingView) {
            @Override
            public final void finishLoading(ArrayList<AppItem> apps) {
                super.finishLoading(apps);
                ActivityChooseAppDefault.this.apps = apps;
                ArrayList<KeyValuePair> savedApps = NavigationUtils.loadAppList(ActivityChooseAppDefault.this, prefKey);
                if (savedApps.size() > 0)
                    for (int i = 0; i < savedApps.size(); i++)
                        for (int j = 0; j < ActivityChooseAppDefault.this.apps.size(); j++)
                            if (ActivityChooseAppDefault.this.apps.get(j).packageName.equals(savedApps.get(i).value) && ActivityChooseAppDefault.this.apps.get(j).label.equals(savedApps.get(i).key)) {
                                ActivityChooseAppDefault.this.apps.get(j).enabled = true;
                                break;
                            }
                adapter = new AppAdapter(ActivityChooseAppDefault.this.apps, ActivityChooseAppDefault.this);
                recyclerView.setAdapter(adapter);
            }
        }.execute();
        
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // Using the position directly is valid only because the list is never filtered
                // here.
                AppItem item = apps.get(position);
                // Tapping the selected app clears the choice. Tapping any other app makes it the
                // only enabled one. Example: apps A, B, C with B on; tapping C leaves only C on,
                // and tapping C again leaves none on.
                if (apps.get(position).enabled)
                    item.enabled = false;
                else {
                    for (int i = 0; i < apps.size(); i++) {
                        if (i != position) {
                            apps.get(i).enabled = false;
                        } else
                            apps.get(i).enabled = true;
                    }
                }
                
                try {
                    ArrayList<KeyValuePair> choice = new ArrayList<KeyValuePair>();
                    // The saved list holds at most one entry, which also carries the summary.
                    // After a deselect it is empty, so "[]" is stored.
                    if (item.enabled) {
                        KeyValuePair keyValuePair = new KeyValuePair(item.label, item.packageName, item.summary);
                        choice.add(keyValuePair);
                    }
                    Gson gson = new Gson();
                    String json = gson.toJson(choice);
                    // Each tap is saved right away, which is why onDestroy has nothing to write.
                    NavigationUtils.savePrefValue(ActivityChooseAppDefault.this, prefKey, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                adapter.notifyDataSetChanged();
            }
        }));
        
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_show_list_app_default));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Returning true without inflating anything leaves the toolbar with no search, so nothing can
     * filter the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean value = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                
                value = true;
                break;
        
        
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }
    
}
