/*
 * Exercises three dashboard cards against the local portal, using openDashboard, dash,
 * awaitDialog, awaitToast, waitFor and portal from DashboardHelpers. The lock-screen message and
 * advertisement tests fill a dialog, click its buttons and then read the portal's stored retailer
 * record or the request it received. The warranty test reads the tier rows the card builds, then
 * empties the portal's plan list and reopens the dashboard to see the card hidden.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class QuickActionsTest extends DashboardHelpers {

    /**
     * Re-read after each action, so every assertion sees the portal's record as it stands at that
     * moment.
     */
    private JsonObject retailer() {
        return portal.retailer("9876543210");
    }

    @Test
    public void lockScreenMessageSavesAndClears() {
        openDashboard();
        dash.findViewById(R.id.card_lock_message).performClick();
        Dialog d = awaitDialog("Lock-screen message");
        ((EditText) in(d, "Message for your customers")).setText("  Pay your EMI by the 5th  ");
        // The message was typed with leading and trailing spaces, and the assertion below expects
        // them trimmed from the stored value.
        in(d, "Save").performClick();
        awaitToast("Message saved");
        assertEquals("Pay your EMI by the 5th", retailer().get("lock_message").getAsString());
        // Clearing leaves lock_message present as an empty string, unlike the ad below, whose
        // whole key is removed.
        in(d, "Clear").performClick();
        awaitToast("Message cleared");
        assertEquals("", retailer().get("lock_message").getAsString());
    }

    @Test
    public void advertisementSendsPickedImageAndClears() {
        openDashboard();
        View tile = dash.findViewById(R.id.card_advertisement);
        // The advertisement tile is not clicked until it becomes visible, which it does only after
        // the dashboard has loaded.
        waitFor(() -> tile.getVisibility() == View.VISIBLE);
        tile.performClick();
        Dialog d = awaitDialog("Send advertisement");
        ((EditText) in(d, "Ad text")).setText("Festive offer");
        ((EditText) in(d, "Click URL")).setText("http://shop.example/offer");
        in(d, "Pick banner image").performClick();
        // Consumes the image picker request the dialog started; it must be a chooser intent.
        ShadowActivity.IntentForResult pick = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/9");
        // Registers three bytes for the content URI so that opening it through the content
        // resolver yields data.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Sending the result back with the same intent lets the dashboard match it to the request
        // it made.
        shadowOf(dash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // After the pick, the dialog's first ImageView must be shown; if none exists, imageIn
        // returns null and this line throws.
        assertEquals(View.VISIBLE, imageIn(d.getWindow().getDecorView()).getVisibility());

        in(d, "Send").performClick();
        awaitToast("Ad sent to your customers");
        Map<String, String> sent = portal.received("send_ad");
        // Text and link are joined with a bar so that one assertion checks both fields.
        assertEquals("Festive offer|http://shop.example/offer", sent.get("text") + "|" + sent.get("link"));
        // The image field of the send_ad request must carry something, showing the picked bytes
        // were sent.
        assertFalse(sent.get("image").isEmpty());
        assertTrue(retailer().getAsJsonObject("ad").get("image_url").getAsString().startsWith("uploads/ad_7"));
        in(d, "Clear ad").performClick();
        awaitToast("Ad cleared");
        // Clearing the ad removes the ad object from the retailer record altogether.
        assertFalse(retailer().has("ad"));
    }

    /**
     * Depth-first, pre-order search that returns the first ImageView at or below v, or null when
     * the subtree has none.
     */
    private static ImageView imageIn(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = imageIn(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void warrantyCardListsPlansAndHidesWithoutThem() {
        openDashboard();
        View card = dash.findViewById(R.id.card_warranty_keys);
        LinearLayout tiers = dash.findViewById(R.id.warranty_tiers);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        // The portal's default state yields two tier rows. Each row is a LinearLayout whose first
        // child is the label and whose second is the key count.
        assertEquals(2, tiers.getChildCount());
        LinearLayout first = (LinearLayout) tiers.getChildAt(0);
        assertEquals("12 months · Up to Rs 10,000  (₹499)", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("3", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("0", ((TextView) ((LinearLayout) tiers.getChildAt(1)).getChildAt(1)).getText().toString());

        // Replaces the portal's plan list with an empty array, then reopens the dashboard so it
        // fetches the new state.
        portal.state.add("warranty_plans", new JsonArray());
        openDashboard();
        View card2 = dash.findViewById(R.id.card_warranty_keys);
        // Waiting for the warranty_keys request and for the pending count to read 1 means the GONE
        // check runs after the dashboard has received data, not against its initial layout.
        waitFor(() -> portal.received("warranty_keys") != null);
        TextView count = dash.findViewById(R.id.tv_pending_count);
        waitFor(() -> "1".equals(count.getText().toString()));
        assertEquals(View.GONE, card2.getVisibility());
    }
}
