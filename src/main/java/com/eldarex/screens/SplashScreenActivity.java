/*
 * Gate screen that lets the app continue to SplashActivity only once READ_PHONE_STATE,
 * WRITE_EXTERNAL_STORAGE and GET_ACCOUNTS are all granted. onCreate checks all three. It either
 * forwards at once or asks for them with request code 100. onRequestPermissionsResult forwards on
 * a full grant and otherwise shows a dialog built in onCreate. That dialog either exits or opens
 * the app's system settings page, and onActivityResult runs the same check when the user comes
 * back, so the cycle repeats until all three are granted or the user picks No.
 */
package com.eldarex.screens;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.wts.highlightsgeniesmag.R;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Built once in onCreate before any permission request is made, so it is ready when a denial
     * arrives; each show() creates and shows a new dialog from it.
     */
    private AlertDialog.Builder permissionDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached on return from the settings screen. requestCode is not checked, so any result
        // re-runs the three-permission test, and a still-missing permission triggers a new request
        // rather than the dialog directly.
        super.onActivityResult(requestCode, resultCode, data);
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(SplashScreenActivity.this, SplashActivity.class));
            // Zero resources for enter and exit remove the transition animation, so the handoff to
            // SplashActivity is instant.
            overridePendingTransition(0, 0);
            // Finishing removes this screen from the back stack, so Back from SplashActivity does
            // not return here.
            finish();
        } else {
            // If Permission is denied
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS},
                    100);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the rest of setup so that failures later in this method
        // are reported.
        Fabric.with(this, new Crashlytics());
        // Window features must be requested before setContentView, which is why this comes before
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        permissionDialog = new AlertDialog.Builder(SplashScreenActivity.this)
                .setTitle("Allow permissions")
                .setMessage("Please allow permissions to use this application")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI carrying this app's package name makes the settings intent
                        // open this app's details page, where permissions can be switched on.
                        Uri uri = Uri.fromParts("package", SplashScreenActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        // The result comes back to onActivityResult, which re-checks the
                        // permissions.
                        startActivityForResult(intent, 100);

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining ends the activity without ever reaching SplashActivity.
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);


        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(SplashScreenActivity.this, SplashActivity.class));
            overridePendingTransition(0, 0);
            finish();
        } else {
            // If Permission is denied
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS},
                    100);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // The length test requires at least three results, in the order they were
                // requested. An empty array, as delivered when a request is interrupted, counts as
                // a denial and shows the dialog.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(SplashScreenActivity.this, SplashActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    if (permissionDialog != null)
                        permissionDialog.show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
