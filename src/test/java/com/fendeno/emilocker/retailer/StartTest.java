/*
 * Robolectric test of a cold start: it launches whatever activity the package manager gives as the
 * launcher, checks that this activity starts LoginActivity next, then builds LoginActivity from
 * that same intent and checks its request-OTP button is shown.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fendeno.emilocker.retailer.data.RetailerApp;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void coldStartWithoutSessionShowsLogin() throws Exception {
        assertTrue(app instanceof RetailerApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so the test follows
        // whichever activity is declared there.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.request_otp_button).isShown());
    }
}
