/*
 * Asks at startup for the audio recording and external storage permissions; if any one of them is
 * not yet granted, it requests the whole list at once with request code 1000, the code the result
 * callback checks.
 */
package com.sydetro.app.presentation.common.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private static final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for(String permission: permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The break ends the loop, so at most one request is made per onCreate even when
                // several permissions are missing.
                ActivityCompat.requestPermissions(this, permissions, 1000);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000) {
            for (int r : grantResults) {
            }
        }
    }
}
