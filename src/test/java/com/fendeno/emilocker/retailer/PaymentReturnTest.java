/*
 * Checks how PaymentReturnActivity handles the browser link that a payment page returns to. The
 * manifest must resolve a VIEW/BROWSABLE intent for the link to that activity. The activity
 * finishes itself and starts SubscriptionActivity when flow=sub, and BuyKeysActivity otherwise. A
 * second link delivered to the already-open activity is routed the same way, with CLEAR_TOP set.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fendeno.emilocker.retailer.ui.activities.BuyKeysActivity;
import com.fendeno.emilocker.retailer.ui.activities.PaymentReturnActivity;
import com.fendeno.emilocker.retailer.ui.activities.SubscriptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PaymentReturnTest extends AppTest {

    /**
     * The BROWSABLE category makes the intent match the manifest's filter the way a link opened
     * from a browser must.
     */
    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** Opens the payment page's return link as a browser would and returns the screen it starts. */
    private String follow(String url) {
        Intent view = link(url);
        // Resolving with flags 0 goes through the manifest's intent filters, so this fails if the
        // link scheme or host is not registered for PaymentReturnActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(PaymentReturnActivity.class.getName(), target.activityInfo.name);
        PaymentReturnActivity a = Robolectric.buildActivity(PaymentReturnActivity.class, view).setup().get();
        // The return screen only routes: it is expected to be finishing right after setup.
        assertTrue(a.isFinishing());
        // If the activity started nothing, getNextStartedActivity returns null and this line
        // throws, failing the check.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void returnLinkOpensSubscriptionForSubFlowElseBuyKeys() {
        assertEquals(SubscriptionActivity.class.getName(), follow("emilocker-retailer://payment?flow=sub"));
        assertEquals(BuyKeysActivity.class.getName(), follow("emilocker-retailer://payment?flow=keys"));
        // A link without a flow parameter falls to the same branch as flow=keys.
        assertEquals(BuyKeysActivity.class.getName(), follow("emilocker-retailer://payment"));
    }

    @Test
    public void laterLinkToTheOpenScreenIsFollowedToo() {
        ActivityController<PaymentReturnActivity> c = Robolectric.buildActivity(PaymentReturnActivity.class,
                link("emilocker-retailer://payment?flow=keys")).setup();
        // Consumes the intent started for the first link, so the next read returns only what the
        // second link caused.
        shadowOf(c.get()).getNextStartedActivity();
        // newIntent delivers the link to the existing activity instead of creating a new one.
        c.newIntent(link("emilocker-retailer://payment?flow=sub"));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        // The started intent must carry FLAG_ACTIVITY_CLEAR_TOP as a set bit, checked by masking
        // the flags.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
