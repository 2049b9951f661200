package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import helpers.PrefsHelper;

/** Launcher: a stored session opens the dashboard, otherwise the login screen. */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored retailer id marks a session.
        boolean loggedIn = PrefsHelper.getInt(PrefsHelper.getPrefs(this), PrefsHelper.RETAILER_ID) > 0;
        startActivity(new Intent(this, loggedIn ? DashboardActivity.class : LoginActivity.class));
        finish();
    }
}
