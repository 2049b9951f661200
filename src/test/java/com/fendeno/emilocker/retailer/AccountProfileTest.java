package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendeno.emilocker.coreui.SignaturePadView;
import com.fendeno.emilocker.retailer.ui.activities.AccountActivity;
import com.fendeno.emilocker.retailer.ui.activities.ApprovalPendingActivity;
import com.fendeno.emilocker.retailer.ui.activities.ChangePasswordActivity;
import com.fendeno.emilocker.retailer.ui.activities.DevicesActivity;
import com.fendeno.emilocker.retailer.ui.activities.FrpAccountActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.ProfileActivity;
import com.fendeno.emilocker.retailer.ui.activities.SimAlertsActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import helpers.PrefsHelper;

public class AccountProfileTest extends AppTest {

    private SharedPreferences prefs() {
        return PrefsHelper.getPrefs(app);
    }

    private JsonObject seedRetailer() {
        return portal.retailer("9876543210");
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null
                || (root instanceof TextView && ((TextView) root).getText().toString().contains(text)))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A picked image as the gallery hands it back: a content Uri. Robolectric's MediaStore reads no
     * stream for it; it makes a bitmap of the size hinted for that Uri.
     */
    private static Intent picked(int w, int h) {
        Uri uri = Uri.parse("content://media/external/images/media/" + w);
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, w, h);
        return new Intent().setData(uri);
    }

    private static Bitmap uploaded(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private AccountActivity account() {
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private ProfileActivity profile() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> portal.received("get_profile") != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ── Account hub ─────────────────────────────────────────────────────────────────────────────

    @Test
    public void headerShowsStoredAccountOrDefaults() {
        storeSession();
        PrefsHelper.putString(prefs(), PrefsHelper.KEY_SHOP_NAME, "city mobile store");
        PrefsHelper.putString(prefs(), PrefsHelper.KEY_PROFILE_PHOTO, portal.base() + "uploads/logo.png");
        AccountActivity activity = account();
        assertEquals("city mobile store", text(activity, R.id.tv_shop_name));
        assertEquals("Anil Kumar", text(activity, R.id.tv_owner_name));
        assertEquals("STORE ID 7", text(activity, R.id.tv_store_id));
        assertEquals("CS", text(activity, R.id.tv_initials));
        assertEquals("Retailer v2.1.386", text(activity, R.id.tv_version));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_store).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_initials).getVisibility());

        PrefsHelper.clear(app);
        activity = account();
        assertEquals("Retailer", text(activity, R.id.tv_shop_name));
        assertEquals("STORE ID \u2014", text(activity, R.id.tv_store_id));
        assertEquals("R", text(activity, R.id.tv_initials));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_initials).getVisibility());
    }

    @Test
    public void tilesOpenTheirScreensSupportSignOutAndBack() {
        storeSession();
        app.getSharedPreferences("brand_runtime", 0).edit().putString("support_url", portal.base() + "support").commit();
        AccountActivity activity = account();
        ShadowActivity shadow = shadowOf(activity);
        int[] tiles = {R.id.tile_profile, R.id.tile_change_password, R.id.tile_frp_account, R.id.tile_devices,
                R.id.tile_sim_alerts};
        Class<?>[] screens = {ProfileActivity.class, ChangePasswordActivity.class, FrpAccountActivity.class,
                DevicesActivity.class, SimAlertsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.tile_support).performClick();
        Intent support = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(portal.base() + "support", support.getDataString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = account();
        activity.findViewById(R.id.btn_sign_out).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", PrefsHelper.getString(prefs(), PrefsHelper.KEY_AUTH_TOKEN));
        assertEquals(0, PrefsHelper.getInt(prefs(), PrefsHelper.KEY_RETAILER_ID));
    }

    @Test
    public void profileEditTileSavesOrClearsTheUpi() {
        storeSession();
        AccountActivity activity = account();
        String[] entered = {"city@okbank", "  "};
        String[] said = {"UPI saved", "UPI cleared"};
        String[] stored = {"city@okbank", ""};
        String[] shown = {"anil@upi", "city@okbank"};
        for (int i = 0; i < entered.length; i++) {
            ShadowDialog.reset();
            activity.findViewById(R.id.tile_profile_edit).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            EditText upi = find(dialogView(), EditText.class, null);
            assertEquals(shown[i], upi.getText().toString());
            upi.setText(entered[i]);
            find(dialogView(), TextView.class, "Save").performClick();
            waitForToast(said[i]);
            assertEquals(stored[i], portal.received("update_profile").get("upi_id"));
            assertEquals(stored[i], seedRetailer().get("upi_id").getAsString());
            assertEquals("City Mobiles", seedRetailer().get("shop_name").getAsString());
        }

        // A save the portal refuses (the account's number changed there) is not reported as saved.
        ShadowDialog.reset();
        activity.findViewById(R.id.tile_profile_edit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        seedRetailer().addProperty("mobile", "9000000001");
        find(dialogView(), TextView.class, "Save").performClick();
        waitForToast("Save failed \u2014 try again");
    }

    @Test
    public void qrImageInsteadIsPickedScaledAndUploaded() {
        storeSession();
        AccountActivity activity = account();
        activity.findViewById(R.id.tile_profile_edit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog upiDialog = ShadowDialog.getLatestDialog();
        find(dialogView(), TextView.class, "Or upload a QR image instead").performClick();
        assertFalse(upiDialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, picked(10, 10));
        assertNull(portal.received("upload_payment_qr"));

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(1440, 1080));
        waitForToast("Payment QR uploaded \u2014 shows on locked devices");
        Bitmap qr = uploaded(portal.received("upload_payment_qr").get("image"));
        assertEquals(720, qr.getWidth());
        assertEquals(540, qr.getHeight());
        assertTrue(seedRetailer().get("payment_qr").getAsString().endsWith(".png"));
    }

    @Test
    public void pickedPhotoIsPreviewedUploadedAndItsUrlStored() {
        storeSession();
        AccountActivity activity = account();
        activity.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(1024, 768));

        ImageView preview = activity.findViewById(R.id.iv_store);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(512, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_initials).getVisibility());
        waitForToast("Photo updated \u2713");
        Bitmap sent = uploaded(portal.received("update_profile_photo").get("image"));
        assertEquals(384, sent.getHeight());
        String url = portal.base() + seedRetailer().get("profile_image").getAsString();
        assertEquals(url, PrefsHelper.getString(prefs(), PrefsHelper.KEY_PROFILE_PHOTO));
    }

    // ── Profile screen ──────────────────────────────────────────────────────────────────────────

    @Test
    public void profileLoadsIntoTheFormAndUpdates() {
        storeSession();
        ProfileActivity activity = profile();
        waitFor(() -> text(activity, R.id.mobileInput).equals("9876543210"));
        assertEquals("Anil Kumar", text(activity, R.id.nameInput));
        assertEquals("City Mobiles", text(activity, R.id.shopNameInput));
        assertEquals("anil@citymobiles.example", text(activity, R.id.emailInput));
        assertEquals("12 MG Road, Pune", text(activity, R.id.addressInput));

        ((TextView) activity.findViewById(R.id.shopNameInput)).setText("  ");
        activity.findViewById(R.id.profileSaveButton).performClick();
        assertEquals("Store name and retailer name are required", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.shopNameInput)).setText("City Mobiles 2");
        ((TextView) activity.findViewById(R.id.nameInput)).setText("");
        activity.findViewById(R.id.profileSaveButton).performClick();
        assertEquals("Store name and retailer name are required", ShadowToast.getTextOfLatestToast());
        assertNull(portal.received("update_profile"));

        ((TextView) activity.findViewById(R.id.nameInput)).setText("Anil K Sharma");
        activity.findViewById(R.id.profileSaveButton).performClick();
        waitForToast("Profile updated \u2713");
        assertEquals("Anil K Sharma", PrefsHelper.getString(prefs(), PrefsHelper.KEY_USER_NAME));
        assertEquals("City Mobiles 2", seedRetailer().get("shop_name").getAsString());
        assertEquals("K Sharma", seedRetailer().get("last_name").getAsString());
        assertEquals("anil@upi", portal.received("update_profile").get("upi_id"));

        // A fetch the stand-in fails on (a broken record: HTTP 500) still lifts the loader.
        seedRetailer().addProperty("keys", "broken");
        profile();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passwordNeedsSixCharacters() {
        storeSession();
        ProfileActivity activity = profile();
        activity.findViewById(R.id.profilePasswordLink).performClick();
        View dialog = dialogView();
        TextInputLayout layout = find(dialog, TextInputLayout.class, null);
        layout.getEditText().setText("  abc12  ");
        find(dialog, TextView.class, "Save").performClick();
        assertEquals("At least 6 characters", String.valueOf(layout.getError()));
        assertNull(portal.received("set_password"));

        layout.getEditText().setText("secret1");
        find(dialog, TextView.class, "Save").performClick();
        waitForToast("Password saved \u2713");
        assertEquals("secret1", seedRetailer().get("password").getAsString());
    }

    @Test
    public void signatureMustBeDrawnThenIsSavedAndPreviewed() {
        storeSession();
        ProfileActivity activity = profile();
        activity.findViewById(R.id.profileSignatureButton).performClick();
        View dialog = dialogView();
        find(dialog, TextView.class, "Save").performClick();
        assertEquals("Please sign to continue", ShadowToast.getTextOfLatestToast());
        assertNull(portal.received("set_signature"));

        SignaturePadView pad = find(dialog, SignaturePadView.class, null);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 30, 0));
        find(dialog, TextView.class, "Save").performClick();
        waitForToast("Signature saved \u2713");
        assertTrue(seedRetailer().get("signature").getAsString().startsWith("data:image/png;base64,"));
        ImageView preview = activity.findViewById(R.id.profileSignatureImage);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getDrawable());
    }

    @Test
    public void profileReplyCodes403And401And406() {
        storeSession();
        seedRetailer().addProperty("status", "pending");
        ProfileActivity activity = profile();
        waitFor(activity::isFinishing);
        assertTrue(PrefsHelper.getBoolean(prefs(), PrefsHelper.APPROVAL_PENDING));
        assertEquals(ApprovalPendingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        seedRetailer().addProperty("status", "rejected");
        ShadowToast.reset();
        ProfileActivity stays = profile();
        waitForToast("Registration rejected");
        assertFalse(stays.isFinishing());

        PrefsHelper.putString(prefs(), PrefsHelper.KEY_AUTH_TOKEN, "stale-token");
        seedRetailer().addProperty("status", "active");
        ProfileActivity expired = profile();
        waitFor(expired::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefsHelper.getString(prefs(), PrefsHelper.KEY_AUTH_TOKEN));
    }
}
