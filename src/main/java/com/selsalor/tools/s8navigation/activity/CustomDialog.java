/*
 * Shows an alert asking for device-admin permission, and the activity exists only to host it. The
 * positive button opens S8NaviActivity and the negative button just closes. Every way of closing
 * the dialog also finishes this activity, so no empty screen is left behind.
 */
package com.selsalor.tools.s8navigation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.service.S8NaviActivity;

public class CustomDialog extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(getString(R.string.request_device_admin_permisson));
        builder.setMessage(getString(R.string.request_device_admin_permisson_content));
        builder.setCancelable(true);
        // A null listener is given here because the real handler is attached in onShow. getButton
        // returns the buttons only once the dialog is shown.
        builder.setPositiveButton(getString(R.string.go_to_setting), null);
        // negative button: cancel text without a listener
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
    
            @Override
            public final void onShow(DialogInterface dialog) {
            
                Button bOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button bCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Replacing the button's click listener stops the dialog from closing by itself,
                // so dismiss is called by hand.
                bOk.setOnClickListener(new View.OnClickListener() {
            
                    @Override
                    public final void onClick(View v) {
                        alertDialog.dismiss();
                        CustomDialog.this.finish();
                        Intent intent = new Intent(CustomDialog.this, S8NaviActivity.class);
                        startActivity(intent);
                    }
                });
                bCancel.setOnClickListener(new View.OnClickListener() {
    
                    @Override
                    public final void onClick(View v) {
                        alertDialog.dismiss();
                        CustomDialog.this.finish();
                    }
                });
            }
        });
        alertDialog.show();
        
        // The dialog is cancelable, so back or an outside tap also lands here through dismiss.
        // Those paths finish the activity too.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
  
            @Override
            public final void onDismiss(DialogInterface dialog) {
                CustomDialog.this.finish();
            }
        });
    }
}
