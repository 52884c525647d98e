/*
 * Shows the make-change access screen as a title-less activity. Tapping its OK text closes the
 * screen and returns to whatever was below it.
 */
package com.selsalor.tools.s8navigation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selsalor.tools.s8navigation.R;

public class AccessActivityMakeChange extends Activity{
    TextView okButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_acess_make_change);
        okButton = (TextView) findViewById(R.id.textOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                AccessActivityMakeChange.this.finish();
            }
        });
    }
}
