/*
 * Shows an HTML page bundled in the app assets, taking the toolbar title from the "title" extra
 * and the page from the "file_name" extra. With no extras only the toolbar appears and the WebView
 * stays empty. JavaScript and both scroll bars are turned off before loading, and the up arrow
 * closes the screen.
 */
package com.selsalor.tools.s8navigation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.selsalor.tools.s8navigation.R;

public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        invalidateOptionsMenu();
        // getExtras() returns null when the starting intent carried no extras, so both reads are
        // guarded together.
        if (getIntent().getExtras() != null) {
            String title = getIntent().getExtras().getString("title");
            String fileName = getIntent().getExtras().getString("file_name");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);

            WebView webView = (WebView) findViewById(R.id.webview);
            // Set before loadUrl, so the page never runs scripts.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // fileName is appended as given and must name a file under assets/htmls. A missing
            // extra concatenates as the text "null".
            webView.loadUrl("file:///android_asset/htmls/" + fileName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow finishes; every item, including this one, is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
