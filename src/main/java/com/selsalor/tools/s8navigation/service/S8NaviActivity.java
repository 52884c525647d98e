package com.selsalor.tools.s8navigation.service;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.receiver.AdminReceiver;

/**
 * Asks the system to make AdminReceiver a device admin and finishes with the answer.
 */
public class S8NaviActivity extends Activity {
    static final int requestCodeAdmin = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AdminReceiver.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.request_device_admin_permisson_content));
        startActivityForResult(intent, requestCodeAdmin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }
}
