/*
 * Exercises customer handling on the dashboard against the local portal server. It covers the
 * add-customer form (validation, IMEI scan, photo sources, loan details, EMI presets, finance
 * choice and start date), the prompt shown when no keys are left, the enrol sheet opened through
 * re-enrol extras, and the pending-customer list with removal. Tests act on the live dialogs, then
 * check the fields the server received through portal.received and the records kept in
 * portal.state. Most tests begin with openDashboard from DashboardHelpers; the enrol-sheet test
 * builds the activity itself so it can set preferences and pass extras first.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.ui.activities.BuyKeysActivity;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.SubscriptionActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Map;

import helpers.PrefsHelper;

public class CustomersTest extends DashboardHelpers {

    private Dialog openForm() {
        dash.findViewById(R.id.btn_add_customer).performClick();
        return awaitDialog("Customer name");
    }

    private static EditText field(Dialog d, String hint) {
        return (EditText) in(d, hint);
    }

    /**
     * Searches depth-first and returns the first Spinner found, or null if there is none; the form
     * test treats that first one as the finance selector.
     */
    private static Spinner spinner(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Spinner s = spinner(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /** Picks the photo source in the chooser and hands back the result the picker gives. */
    private void photoResult(int source, Intent data) {
        click("📷");
        // Item 0 is the camera source and item 1 the gallery, matching what the tests pass: a
        // bitmap extra for 0 and a content URI for 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // Choosing a source starts a picker for result. Delivering RESULT_OK with the given data
        // back to the dashboard hands that data to the activity's result handling.
        ShadowActivity.IntentForResult pick = shadowOf(dash).getNextStartedActivityForResult();
        shadowOf(dash).receiveResult(pick.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void newCustomerIsCreatedWithPresetFinanceDateAndGalleryPhotoThenEnrolOpensSheet() {
        openDashboard();
        Dialog form = openForm();
        field(form, "Customer name").setText("Meena Rao");
        field(form, "Mobile number").setText("9012345678");
        field(form, "Device IMEI").setText("35693803-5643810");
        Uri uri = Uri.parse("content://media/external/images/media/5");
        // Registering the stream lets the activity read the gallery URI. The three bytes are
        // arbitrary, since only a non-empty photo field is checked.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        photoResult(1, new Intent().setData(uri));

        EditText amount = field(form, "Device / loan amount");
        // The loan fields stay hidden until the add-loan toggle is tapped.
        assertEquals(View.GONE, amount.getVisibility());
        in(form, "＋  Add loan details").performClick();
        assertEquals(View.VISIBLE, amount.getVisibility());
        amount.setText("12000");
        View preset = in(form, "📋  Use EMI preset");
        // The preset button appears asynchronously, so the test waits for it instead of clicking
        // at once.
        waitFor(() -> preset.getVisibility() == View.VISIBLE);
        preset.performClick();
        click("6 months, 20% down");
        // 20% of the 12000 amount gives a 2400 down payment; the preset also fills a 500 fee and 6
        // EMIs.
        assertEquals("2400", field(form, "Down payment").getText().toString());
        assertEquals("500", field(form, "Processing fee").getText().toString());
        assertEquals("6", field(form, "Number of EMIs").getText().toString());

        Spinner finance = spinner(form.getWindow().getDecorView());
        assertEquals(3, finance.getCount());
        assertEquals("HDB Financial", finance.getItemAtPosition(1));
        // Position 1 is sent as finance id 2, while the default position left untouched in the
        // next test is sent as 1.
        finance.setSelection(1);

        EditText date = field(form, "EMI start date");
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so (2025, 2, 5) is 5 March 2025: it is shown as 05-03-2025 and
        // sent as 2025-03-05.
        picker.updateDate(2025, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05-03-2025", date.getText().toString());

        in(form, "Create").performClick();
        // Two customers are seeded, so the new one is ID 3, stored third with the full id
        // 10000003.
        Dialog added = awaitDialog("Customer added — Customer ID: 3");
        Map<String, String> sent = portal.received("create_customer");
        assertEquals("Meena Rao", sent.get("name"));
        assertEquals("9012345678", sent.get("mobile"));
        // The dash in the typed IMEI is dropped, leaving the 15 digits that are sent.
        assertEquals("356938035643810", sent.get("imei"));
        assertEquals("12000|2400|500|6|2|2025-03-05", sent.get("mobile_amount") + "|" + sent.get("down_payment") + "|"
                + sent.get("processing_fee") + "|" + sent.get("number_of_emi") + "|" + sent.get("finance_name_id")
                + "|" + sent.get("emi_start_date"));
        assertFalse(sent.get("photo").isEmpty());
        JsonObject stored = portal.state.getAsJsonArray("customers").get(2).getAsJsonObject();
        assertEquals("10000003", stored.get("id").getAsString());
        assertFalse(stored.get("photo").getAsString().isEmpty());

        // Choosing to enrol closes the confirmation and opens the enrol bottom sheet.
        in(added, "Enrol device now").performClick();
        assertFalse(added.isShowing());
        Dialog sheet = dialogWith("Enrol device");
        assertTrue(sheet instanceof BottomSheetDialog);
    }

    @Test
    public void newCustomerFormRulesScanCameraFixedPresetAndDoneRefreshes() {
        openDashboard();
        Dialog form = openForm();
        // Each row holds name, mobile, IMEI and the expected toast, and the form stays open on
        // every failure. A mobile needs 10 digits and must not start with 5; a 14-digit IMEI is
        // rejected, while a blank one is allowed.
        String[][] cases = {
                {"", "9012345678", "", "Enter the customer name"},
                {"Meena", "5012345678", "", "Enter a valid 10-digit mobile"},
                {"Meena", "901234567", "", "Enter a valid 10-digit mobile"},
                {"Meena", "9012345678", "35693803564381", "IMEI must be 15 digits (or leave it blank)"},
        };
        for (String[] c : cases) {
            field(form, "Customer name").setText(c[0]);
            field(form, "Mobile number").setText(c[1]);
            field(form, "Device IMEI").setText(c[2]);
            in(form, "Create").performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(form.isShowing());
        }
        assertNull(portal.received("create_customer"));

        // No scanner screen here: the start fails as on a device without it.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, starting an intent nothing resolves throws, which the form
        // reports as the scanner being unavailable. It is switched off again so the picker starts
        // below go through.
        in(form, "Scan").performClick();
        assertEquals("Scanner unavailable", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        field(form, "Device IMEI").setText("");

        // An empty camera result carries no image and is refused; a result with a bitmap in the
        // data extra is accepted.
        photoResult(0, new Intent());
        assertEquals("Could not read the photo", ShadowToast.getTextOfLatestToast());
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        photoResult(0, shot);

        in(form, "＋  Add loan details").performClick();
        View preset = in(form, "📋  Use EMI preset");
        waitFor(() -> preset.getVisibility() == View.VISIBLE);
        preset.performClick();
        // The fixed preset sets a 2000 down payment, which the checks after the next preset expect
        // to survive.
        click("12 months, Rs 2000 down");
        preset.performClick();
        // A percentage with no amount entered leaves the down payment as it was.
        click("6 months, 20% down");
        assertEquals("2000", field(form, "Down payment").getText().toString());
        assertEquals("500", field(form, "Processing fee").getText().toString());
        assertEquals("6", field(form, "Number of EMIs").getText().toString());
        // Collapsing loan details hides both the loan fields and the preset button. The create
        // then sends an empty IMEI and start date and the default finance id 1.
        in(form, "－  Loan details").performClick();
        assertEquals(View.GONE, field(form, "Down payment").getVisibility());
        assertEquals(View.GONE, preset.getVisibility());

        in(form, "Create").performClick();
        Dialog added = awaitDialog("Customer added — Customer ID: 3");
        Map<String, String> sent = portal.received("create_customer");
        assertEquals("", sent.get("imei"));
        assertEquals("", sent.get("emi_start_date"));
        assertEquals("1", sent.get("finance_name_id"));
        assertFalse(sent.get("photo").isEmpty());

        // The earlier refresh request is kept by reference, so a new request is detected by
        // identity rather than by content.
        Map<String, String> before = portal.received("update_retailer_data");
        in(added, "Done").performClick();
        assertFalse(added.isShowing());
        TextView keys = dash.findViewById(R.id.tv_login_keys);
        // Done triggers a fresh retailer-data request, after which the dashboard's key count reads
        // 24.
        waitFor(() -> portal.received("update_retailer_data") != before && "24".equals(keys.getText().toString()));
    }

    @Test
    public void outOfKeysOffersUnlimitedOrAKey() {
        // With the server's key count at 0, the add button shows the out-of-keys prompt instead of
        // the form.
        portal.retailer("9876543210").addProperty("keys", 0);
        openDashboard();
        TextView keys = dash.findViewById(R.id.tv_login_keys);
        waitFor(() -> "0".equals(keys.getText().toString()));
        dash.findViewById(R.id.btn_add_customer).performClick();
        Dialog d = awaitDialog("Out of keys — go Unlimited");
        assertNull(dialogWith("Customer name"));
        in(d, "🔓  Go Unlimited").performClick();
        assertFalse(d.isShowing());
        // Go Unlimited closes the prompt and opens SubscriptionActivity; on a second prompt, Buy a
        // key opens BuyKeysActivity.
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        dash.findViewById(R.id.btn_add_customer).performClick();
        click("Buy a key");
        assertEquals(BuyKeysActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Extras carrying a customer id and name make the dashboard open the enrol sheet for that
     * customer.
     */
    private static Intent reenrol(String id, String name) {
        return new Intent().putExtra("reenrol_customer_id", id).putExtra("reenrol_customer_name", name);
    }

    @Test
    public void enrolSheetOrdersOptionsByFlagsAndHandlesMethods() {
        storeSession();
        // Self-enrol on and bridge off decide which sheet options show. No FRP account is stored
        // yet, so the sheet warns about it.
        PrefsHelper.putString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_SELF_ENROL_ENABLED, "1");
        PrefsHelper.putString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_DPC_BRIDGE_ENABLED, "0");
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class,
                reenrol("10000002", "Sunita & Co").setClass(app, DashboardActivity.class)).setup();
        dash = c.get();
        BottomSheetDialog sheet = (BottomSheetDialog) dialogWith("Enrol device");
        TextView note = (TextView) sheet.findViewById(R.id.tv_frp_note);
        assertTrue(note.getText().toString().startsWith("⚠ No FRP account set."));
        ViewGroup group = (ViewGroup) note.getParent();
        int at = group.indexOfChild(note);
        int[] order = {R.id.enrol_device, R.id.enrol_self_qr, R.id.enrol_running_phone, R.id.enrol_pc_tool, R.id.enrol_bridge};
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        // The options follow the FRP note in this fixed order; under these flags the running-phone
        // and bridge options are hidden.
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], group.getChildAt(at + 1 + i).getId());
            assertEquals(shown[i], group.getChildAt(at + 1 + i).getVisibility());
        }
        assertEquals(View.GONE, sheet.findViewById(R.id.enrol_running_phone_alt).getVisibility());
        // The video URL strings are empty here.
        for (int id : new int[]{R.id.video_link_new_qr, R.id.video_link_self_enrol, R.id.video_link_running_phone}) {
            assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
        }
        // The enrolment screens are not part of this app: the sheet closes and nothing opens.
        shadowOf(dash).clearNextStartedActivities();
        sheet.findViewById(R.id.enrol_device).performClick();
        assertFalse(sheet.isShowing());
        assertNull(shadowOf(dash).getNextStartedActivity());

        // The stored account has surrounding spaces, which the note trims. newIntent delivers the
        // extras again to the same activity, reopening the sheet with the new value.
        PrefsHelper.putString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_FRP_ACCOUNT, " shop@example.com ");
        c.newIntent(reenrol("10000002", "Sunita & Co"));
        BottomSheetDialog sheet2 = (BottomSheetDialog) dialogWith("Enrol device");
        assertEquals("🔒 FRP account for this device: shop@example.com\nThe company recovery account is always added too.",
                ((TextView) sheet2.findViewById(R.id.tv_frp_note)).getText().toString());
        sheet2.findViewById(R.id.enrol_pc_tool).performClick();
        assertFalse(sheet2.isShowing());
        // The PC tool option opens a web page carrying the customer id and the percent-encoded
        // name, with a space as %20 and & as %26.
        Intent page = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("pctool.html?cid=10000002&name=Sunita%20%26%20Co"));
    }

    @Test
    public void pendingCustomersOpenRemoveAndRejectInvalidIds() {
        // A record whose id is not numeric, used to check that removal refuses it.
        JsonObject odd = new JsonObject();
        odd.addProperty("id", "OLD-9");
        odd.addProperty("shop_id", 7);
        odd.addProperty("name", "Old Record");
        odd.addProperty("mobile", "");
        odd.addProperty("imei", "");
        odd.addProperty("enrolled", false);
        portal.state.getAsJsonArray("customers").add(odd);
        openDashboard();
        TextView count = dash.findViewById(R.id.tv_pending_count);
        // One seeded pending customer plus this record gives a count of 2.
        waitFor(() -> "2".equals(count.getText().toString()));

        dash.findViewById(R.id.card_pending).performClick();
        Dialog list = awaitDialog("ID 2  ·  Sunita Devi  ·  9988776655");
        in(list, "ID 2").performClick();
        assertFalse(list.isShowing());
        Dialog details = dialogWith("Customer ID 2");
        assertNotNull(in(details, "Sunita Devi"));
        in(details, "🗑").performClick();
        Dialog ask = dialogWith("Remove Sunita Devi?");
        in(ask, "Remove").performClick();
        awaitToast("Removed");
        // The list shows the short ID 2, but the delete request carries the full id 10000002.
        assertEquals("10000002", portal.received("delete_pending_customer").get("customer_id"));
        waitFor(() -> "1".equals(count.getText().toString()));
        // Three records were stored, so one removal leaves 2.
        assertEquals(2, portal.state.getAsJsonArray("customers").size());

        dash.findViewById(R.id.card_pending).performClick();
        awaitDialog("ID OLD-9");
        click("ID OLD-9");
        click("🗑");
        Map<String, String> lastDelete = portal.received("delete_pending_customer");
        click("Remove");
        assertEquals("Invalid record", ShadowToast.getTextOfLatestToast());
        // The same reference as before means no delete request was sent for the invalid id.
        assertTrue(portal.received("delete_pending_customer") == lastDelete);

        portal.state.getAsJsonArray("customers").remove(odd);
        // With the odd record gone from the server, opening the list only shows a toast.
        dash.findViewById(R.id.card_pending).performClick();
        awaitToast("No pending customers");
    }
}
