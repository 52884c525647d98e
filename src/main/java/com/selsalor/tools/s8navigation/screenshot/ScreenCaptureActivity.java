/*
 * Entry screen for a screenshot. It makes sure storage write permission is held, then asks the
 * user for screen capture consent, then passes the granted result to FloatWindowsService and
 * finishes. Two request codes route the flow: 1 for the storage permission and 18 for the capture
 * consent.
 */
package com.selsalor.tools.s8navigation.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Requests the screen capture permission and starts the capture service
 */

public class ScreenCaptureActivity extends FragmentActivity {
  

    private void requestScreenCapture() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = projectionManager.createScreenCaptureIntent();
        // Request code 18 is what onActivityResult matches to recognise the consent screen's
        // answer.
        startActivityForResult(permissionIntent, 18);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){

            case 18:
                // On refusal or missing data the service is not started, but the activity finishes
                // either way. The data is stored before startService because the service reads it
                // shortly after it is created.
                if(resultCode == Activity.RESULT_OK && data != null){
                    FloatWindowsService.setResultData(data);
                    startService(new Intent(getApplicationContext(), FloatWindowsService.class));
                }
                finish();
                break;
            // Code 1 results are handled like the permission callback: the permission is checked
            // again, and the flow either continues or ends.
            case 1:
                int writePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(writePermissionResult == PackageManager.PERMISSION_GRANTED){
                    requestScreenCapture();
                }else{
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1){
            // The permission is checked again rather than read from grantResults, so the outcome
            // follows the current grant state.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                requestScreenCapture();
            }else{
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int writePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(writePermissionResult == PackageManager.PERMISSION_GRANTED){
            requestScreenCapture();
        }else{
            if(Build.VERSION.SDK_INT >= 23){

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        ,1);
            }
        }
    }
}
