package com.selsalor.tools.s8navigation.ProFeature;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.selsalor.tools.s8navigation.R;

/**
 * Crop screen for a custom button icon: hosts CropFragment with the oval 1:1 preset and hands it
 * the crop, rotate and flip menu items.
 */
public class CropMainActivity extends AppCompatActivity {
    public CropFragment currentFragment;
    public CropSettings cropSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, CropFragment.newInstance(CropPreset.CIRCULAR)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (currentFragment != null && currentFragment.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onCropSettingsChanged(CropSettings settings) {
        currentFragment.applySettings(settings);
    }
}
