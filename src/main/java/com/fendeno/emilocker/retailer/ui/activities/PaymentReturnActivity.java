/*
 * Acts only as the target of a payment page's return link: every intent, whether the first or a
 * later one, is turned into a launch of either the subscription screen or the key-purchase screen,
 * and the activity then finishes without showing anything.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Receives the return from a payment page and opens the screen for the flow named in the
 *  link's "flow" parameter, then closes itself. */
public class PaymentReturnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        go(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        go(intent);
        finish();
    }

    private void go(Intent intent) {
        Class<?> dest = BuyKeysActivity.class;     // default — keys purchase
        try {
            Uri uri = intent == null ? null : intent.getData();
            if (uri != null) {
                String flow = uri.getQueryParameter("flow");
                // Only a "flow" value of exactly "sub" selects the subscription screen; a null
                // intent, a missing link or parameter, or a parse exception leaves the default.
                if ("sub".equals(flow)) dest = SubscriptionActivity.class;
                // flow=keys (or anything else) -> BuyKeysActivity.
            }
        } catch (Exception ignored) {}

        Intent open = new Intent(this, dest);
        // CLEAR_TOP with SINGLE_TOP reuses an existing copy of the destination and removes the
        // activities above it, instead of stacking a new copy.
        open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try { startActivity(open); } catch (Exception ignored) {}
    }
}
