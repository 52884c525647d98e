/*
 * Opens NavigationActivity straight away with a slide transition and then finishes itself, so back
 * from that screen does not return here.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsalor.tools.s8navigation.R;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = new Intent(this, NavigationActivity.class);

        startActivity(intent);


        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        finish();
    }
}
