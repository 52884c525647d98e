/*
 * A guide screen with no title bar: the OK text closes it, and the checkbox stores its state as 1
 * or 0 under guildKey whenever it changes. Closing does not write the preference, so the stored
 * value is whatever the box last changed to, and nothing is stored if the box was never touched.
 */
package com.selsalor.tools.s8navigation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

public class UserGuild extends Activity {

    /**
     * The preference key written by the checkbox; it is public and static so other code can read
     * the same key.
     */
    public static String guildKey = "guild_1_st";

    TextView okButton;
    CheckBox guildCheckBox;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView; Android throws if it is called after
        // the content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_guild);

        okButton = (TextView) findViewById(R.id.textOk);
        guildCheckBox = (CheckBox) findViewById(R.id.cb1);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        guildCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // UserGuild.this is used because inside the listener this is the anonymous
                    // class, not a Context.
                    NavigationUtils.savePrefInt(UserGuild.this, guildKey, 1);
                } else {
                    NavigationUtils.savePrefInt(UserGuild.this, guildKey, 0);
                }
            }
        });

    }

}
