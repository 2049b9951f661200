/*
 * Checks what a dashboard refresh shows from portal data: the lock and key counters, the customer
 * stats, the pending count and its pulsing tile. It also covers which tiles fill the two grids,
 * suspended and failed refreshes, the shop-name prompt, banner rotation and popups, and where the
 * tiles, toolbar and drawer navigate. Tests change records in portal.state or retailer(), then
 * start a new activity or call pullDown to trigger another refresh. Replies come in
 * asynchronously, so each test waits with waitFor, waitFrames or idleFor before asserting.
 * DashboardBase is declared in the same file and shared with the system test; it stores the
 * session before each build and provides view lookups, clock steps and checks on started
 * activities.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.fendeno.emilocker.retailer.ui.activities.*;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import helpers.PrefsHelper;

/**
 * Several tests build more than one activity in a row; state written by one activity, such as
 * preferences, carries over to the next.
 */
public class DashboardTest extends DashboardBase {

    @Test
    public void refreshShowsCountsKeysStatsAndPending() throws Exception {
        customer("10000003", "1", "0", "2025-01-05", true, true);      // deleted: left out of the stats
        customer("10000004", "0", "12500", "2025-01-05", true, true);  // paid up: neither unpaid nor due
        JsonObject later = customer("10000005", "0", "0", LocalDate.now().plusMonths(1).toString(), true, false); // unpaid, not yet due
        customer("10000006", "0", "0", "2025-01-05", true, false).addProperty("down_payment", "20000"); // no balance
        // Index 1 is the seed's second customer. Marking it enrolled means no customer starts out
        // pending.
        JsonObject sunita = portal.state.getAsJsonArray("customers").get(1).getAsJsonObject();
        sunita.addProperty("enrolled", true);
        JsonObject r = retailer();
        r.addProperty("shop_name", "Nova Phones");
        r.addProperty("keys", 12);
        r.addProperty("key_dlc", 4);
        r.addProperty("key_apple", 2);
        DashboardActivity a = start();
        // The stats total is filled in only when the refresh reply arrives, so it serves as the
        // signal that the refresh is done.
        waitFor(() -> "5".equals(text(a, R.id.tv_stat_total)));
        // locked, unlocked, all; keys left, DLC, Apple; customers, unpaid, due; shop, name, id
        assertEquals("2 4 6 12 4 2 5 2 1 Nova Phones Anil Kumar 7", texts(a, R.id.tv_lock_count, R.id.tv_unlock_count,
                R.id.tv_total_count, R.id.tv_login_keys, R.id.tv_keys_dlc, R.id.tv_keys_apple, R.id.tv_stat_total,
                R.id.tv_stat_unpaid, R.id.tv_stat_due, R.id.tv_dash_shop_name, R.id.tv_person_name, R.id.tv_user_id));
        // The shop name from the refresh is also cached in preferences.
        assertEquals("Nova Phones", PrefsHelper.getString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_SHOP_NAME));
        waitFor(() -> portal.received("pending_customers") != null);
        // With every customer enrolled, the pending count is 0.
        assertEquals("0", text(a, R.id.tv_pending_count));

        // Pull to refresh with two customers awaiting enrolment: counted, and the tile pulses.
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, so the pulse can be seen
        sunita.addProperty("enrolled", false);
        later.addProperty("enrolled", false);
        // Two customers are unenrolled before this refresh.
        pullDown(a);
        waitFrames(() -> "2".equals(text(a, R.id.tv_pending_count)));
        // The unlock count drops from 4 to 2 in the same refresh, because the two unenrolled
        // customers no longer count as unlocked.
        assertEquals("2", text(a, R.id.tv_unlock_count));
        View pending = a.findViewById(R.id.card_pending);
        boolean grew = false;
        // Samples the tile scale every 100 ms for up to one second of looper time, so the pulse is
        // caught mid-animation.
        for (int i = 0; i < 10 && !grew; i++) {
            idleFor(100);
            grew = pending.getScaleX() > 1f;
        }
        assertTrue("pending tile pulses", grew);
        sunita.addProperty("enrolled", true);
        later.addProperty("enrolled", true);
        pullDown(a);
        // Re-enrolling both customers empties the pending list again.
        waitFrames(() -> "0".equals(text(a, R.id.tv_pending_count)));
        idleFor(200);
        // 200 ms later the pulse must have stopped with the scale back at exactly 1.
        assertEquals(1f, pending.getScaleX(), 0f);
        // The refresh that pullDown started must also end the swipe indicator.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void tilesFollowFlagsAndShortcutSetting() throws Exception {
        // With the top shortcut set to "1", the tools grid holds the CIBIL tile; with "0", it
        // holds the EMI calculator instead.
        PrefsHelper.putString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_USE_TOP_SHORTCUT, "1");
        DashboardActivity a = start();
        waitFor(() -> a.findViewById(R.id.card_advertisement).isShown());
        assertEquals(List.of(R.id.card_settings, R.id.card_cibil, R.id.card_advertisement), tiles(a, R.id.grid_tools));
        assertEquals(List.of(R.id.card_all_customers, R.id.card_pending, R.id.card_installments, R.id.card_unpaid),
                tiles(a, R.id.grid_customers));

        // Turned off, then on again on later refreshes, the advertisement tile comes back.
        retailer().addProperty("ad_broadcast_enabled", false);
        pullDown(a);
        // Turning off ad_broadcast_enabled removes the advertisement tile from the grid entirely,
        // not just hides it.
        waitFor(() -> !tiles(a, R.id.grid_tools).contains(R.id.card_advertisement));
        retailer().addProperty("ad_broadcast_enabled", true);
        pullDown(a);
        // The null check is needed because the tile is missing from the view tree until a refresh
        // puts it back.
        waitFor(() -> a.findViewById(R.id.card_advertisement) != null && a.findViewById(R.id.card_advertisement).isShown());

        // Referral on, advertisement off, the EMI calculator instead of CIBIL; no setup-video URL is set.
        PrefsHelper.putString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_USE_TOP_SHORTCUT, "0");
        retailer().addProperty("referral_enabled", true);
        retailer().addProperty("ad_broadcast_enabled", false);
        DashboardActivity b = start();
        waitFor(() -> b.findViewById(R.id.card_referral).isShown());
        // No setup-video URL is set here, so the tools grid has exactly three tiles.
        assertEquals(List.of(R.id.card_settings, R.id.card_referral, R.id.card_emi_calc), tiles(b, R.id.grid_tools));
    }

    @Test
    public void refreshErrorsSuspendedOrRetry() throws Exception {
        retailer().addProperty("status", "suspended");
        DashboardActivity a = start();
        // A suspended account gets a dialog, and its counters are not filled (the unlock count
        // stays 0).
        waitFor(() -> dialogWith("Account suspended") != null);
        assertEquals("0", text(a, R.id.tv_unlock_count));

        // A reply the app cannot read (the stand-in fails on a broken record: HTTP 500).
        retailer().addProperty("status", "active");
        // A non-numeric key_dlc breaks the portal's reply for this retailer.
        retailer().addProperty("key_dlc", "broken");
        DashboardActivity b = start();
        // A failed refresh shows a toast telling the user to pull down to retry.
        waitFor(() -> "Could not refresh — pull down to retry".equals(ShadowToast.getTextOfLatestToast()));
        retailer().addProperty("key_dlc", 3);
        pullDown(b);
        // Once key_dlc is numeric again, a pull-down refresh succeeds.
        waitFor(() -> "1".equals(text(b, R.id.tv_unlock_count)));
    }

    @Test
    public void shopNameAskedOnceAndSaved() {
        // An empty shop name makes the dashboard ask for one.
        retailer().addProperty("shop_name", "");
        ActivityController<DashboardActivity> c = open(null);
        waitFor(() -> dialogWith("Add your shop name") != null);
        click(dialogWith("Add your shop name"), "Later");
        assertNull(dialogWith("Add your shop name"));
        // received returns the latest request map, so a different instance after resuming shows
        // that a new refresh ran.
        Map<String, String> before = portal.received("all_users");
        c.pause().resume();
        waitFor(() -> portal.received("all_users") != before);
        // The prompt is asked at most once per activity, even after another refresh.
        assertNull("asked once per screen", dialogWith("Add your shop name"));

        // A fresh activity asks again, because the earlier "Later" was not stored.
        DashboardActivity b = start();
        waitFor(() -> dialogWith("Add your shop name") != null);
        Dialog d = dialogWith("Add your shop name");
        click(d, "Save");
        // Saving with an empty field only toasts and leaves the dialog open.
        assertEquals("Enter your shop name", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) find(d.getWindow().getDecorView(), v -> v instanceof EditText)).setText(" Nova Phones ");
        // A save the portal refuses (signed in elsewhere: code 401) keeps the dialog for a retry.
        retailer().addProperty("login_token", "elsewhere");
        click(d, "Save");
        waitFor(() -> "Couldn't save \u2014 try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        retailer().addProperty("login_token", "seed-token-7");
        click(d, "Save");
        waitFor(() -> "Shop name saved".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes only after the portal accepts the save.
        assertFalse(d.isShowing());
        Map<String, String> sent = portal.received("update_profile");
        // The profile update also re-sends the stored name and UPI id alongside the shop name, and
        // the padded input arrives trimmed.
        assertEquals("Nova Phones Anil Kumar anil@upi", sent.get("shop_name") + " " + sent.get("name") + " " + sent.get("upi_id"));
        assertEquals("Nova Phones", retailer().get("shop_name").getAsString());
        assertEquals("Nova Phones", text(b, R.id.tv_dash_shop_name));
        // A successful save updates the portal record, the dashboard label and the cached
        // preference together.
        assertEquals("Nova Phones", PrefsHelper.getString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_SHOP_NAME));
    }

    /** Idles in small steps until the pager selects another page; gives the time it did, or -1 after max ms. */
    static long nextSelection(ViewPager2 pager, long max) {
        long t = SystemClock.uptimeMillis();
        // A one-element array so the anonymous callback can record the time of the first selection
        // only.
        long[] at = {-1};
        ViewPager2.OnPageChangeCallback cb = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (at[0] < 0) at[0] = SystemClock.uptimeMillis();
            }
        };
        pager.registerOnPageChangeCallback(cb);
        while (at[0] < 0 && SystemClock.uptimeMillis() - t < max) idleFor(100);
        // Unregistering the callback keeps later calls from recording into this call's array.
        pager.unregisterOnPageChangeCallback(cb);
        return at[0];
    }

    static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at x and a fixed y of 70, with down time and event time both set
        // to now.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 70, 0));
    }

    @Test
    public void bannersAdvancePauseWhileDraggedAndPopups() {
        JsonObject first = portal.state.getAsJsonArray("banners").get(0).getAsJsonObject();
        first.addProperty("link_url", "https://whatsapp.com/channel/0029Demo");
        DashboardActivity a = start();
        ViewPager2 pager = a.findViewById(R.id.banner_pager);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        // The pager holds the two seeded banners, and both popups are open right after the start.
        assertEquals(2, pager.getAdapter().getItemCount());
        Dialog popup = dialogWith("New: CIBIL check in the app");
        assertNotNull(popup);
        Dialog wa = dialogWith("Join our WhatsApp Channel");
        assertNotNull(wa);

        // The first advance comes within 5 s and moves to item 1.
        long turned = nextSelection(pager, 5000);
        assertEquals(1, pager.getCurrentItem());
        long period = nextSelection(pager, 5000) - turned;
        // The gap between two advances must be 3.5 s, allowing for the 100 ms steps; with two
        // items, the pager wraps back to 0.
        assertTrue("every 3.5 s: " + period, period >= 3500 && period <= 4500);
        assertEquals(0, pager.getCurrentItem());
        // Held in a drag: no advance; released: it goes on.
        touch(pager, MotionEvent.ACTION_DOWN, 200);
        for (int i = 1; i <= 5; i++) {
            // Moves the finger from x 200 to 100 in 20 px steps, 20 ms apart, so the pager treats
            // it as a drag in progress.
            touch(pager, MotionEvent.ACTION_MOVE, 200 - i * 20);
            idleFor(20);
        }
        // While the finger stays down, 8 s pass with no advance at all.
        assertEquals(-1, nextSelection(pager, 8000));
        touch(pager, MotionEvent.ACTION_UP, 100);
        long released = SystemClock.uptimeMillis();
        // After release, the rotation resumes within one period plus a step.
        assertTrue(nextSelection(pager, 5000) - released <= 4500);

        // The WhatsApp popup closed without its buttons comes back; the popup banner does not.
        wa.dismiss();
        popup.dismiss();
        DashboardActivity b = start();
        waitFor(() -> dialogWith("Join our WhatsApp Channel") != null);
        // Dismissing without pressing a button brings the channel popup back on the next start,
        // but the popup banner is shown only once.
        assertNull(dialogWith("New: CIBIL check in the app"));
        click(dialogWith("Join our WhatsApp Channel"), "Later");

        // A new popup banner id shows once; the WhatsApp popup stays away after "Later".
        JsonObject third = first.deepCopy();
        third.addProperty("id", 3);
        third.addProperty("title", "Festive offer");
        third.addProperty("popup", true);
        portal.state.getAsJsonArray("banners").add(third);
        DashboardActivity c = start();
        waitFor(() -> dialogWith("Festive offer") != null);
        // After "Later", the channel popup stays away even when another popup shows.
        assertNull(dialogWith("Join our WhatsApp Channel"));
    }

    @Test
    public void popupBannerShowsItsImage() {
        start();
        Dialog popup = awaitDialog("New: CIBIL check in the app");
        // The popup's image is the first child of the dialog's custom frame; it gets a drawable
        // only once the image has loaded.
        ImageView image = (ImageView) ((ViewGroup) popup.findViewById(android.R.id.custom)).getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void tilesOpenTheirScreens() {
        retailer().addProperty("referral_enabled", true);
        DashboardActivity a = start();
        waitFor(() -> a.findViewById(R.id.card_referral).isShown());
        int[] lists = {R.id.card_all_customers, R.id.link_lock_users, R.id.link_unlock_users, R.id.card_installments};
        // Each list tile opens AllUsersActivity with its own type extra, in the same order as the
        // labels.
        for (int i = 0; i < lists.length; i++) {
            assertEquals(new String[]{"All", "Lock", "Unlock", "Installments"}[i],
                    tap(a, lists[i], AllUsersActivity.class).getStringExtra("type"));
        }
        tap(a, R.id.card_referral, ReferEarnActivity.class);
        tap(a, R.id.card_settings, AccountActivity.class);
        tap(a, R.id.card_emi_calc, EmiCalculatorActivity.class);
        tap(a, R.id.btn_sell_warranty, SellWarrantyActivity.class);
        tap(a, R.id.btn_locked_devices, ExtLockActivity.class);
        tap(a, R.id.btn_unlocked_devices, ExtLockActivity.class);
        tap(a, R.id.link_license_history, LicenseHistoryActivity.class);

        PrefsHelper.putString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_USE_TOP_SHORTCUT, "1");
        DashboardActivity b = start();
        // The CIBIL tile appears only with the top shortcut on, so this check needs a new
        // activity.
        tap(b, R.id.card_cibil, CibilCheckActivity.class);
    }

    @Test
    public void toolbarAndDrawerItems() {
        DashboardActivity a = start();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        View avatar = toolbar.getMenu().findItem(R.id.action_profile).getActionView();
        // With no stored photo, the avatar shows initials made from the retailer's name.
        assertEquals("AK", ((TextView) avatar.findViewById(R.id.avatar_initials)).getText());
        avatar.performClick();
        next(a, ProfileActivity.class);
        toolbar.getMenu().performIdentifierAction(R.id.action_notifications, 0);
        next(a, NotificationActivity.class);

        NavigationView nav = a.findViewById(R.id.nav_view);
        // The drawer header shows the phone number that retailer() also uses to find the record.
        assertEquals("9876543210", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_phone)).getText().toString());
        int[] items = {R.id.nav_profile, R.id.nav_settings, R.id.nav_change_password, R.id.nav_app_info};
        Class<?>[] screens = {ProfileActivity.class, AccountActivity.class, ChangePasswordActivity.class,
                AppInformationActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // next consumes one started intent each time, so every drawer item must open exactly
            // its own screen.
            next(a, screens[i]);
        }
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertNotNull(dialogWith("Share the app"));
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        next(a, LoginActivity.class);
        assertTrue(a.isFinishing());
        // Logging out opens the login screen, finishes the dashboard and clears all preferences.
        assertTrue(PrefsHelper.getPrefs(app).getAll().isEmpty());

        // A stored photo replaces the initials.
        storeSession();
        PrefsHelper.putString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_PROFILE_PHOTO, portal.base() + "uploads/logo.png");
        DashboardActivity b = start();
        View av = ((Toolbar) b.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_profile).getActionView();
        // A stored photo URL shows the avatar image view instead of the initials.
        assertTrue(av.findViewById(R.id.avatar_image).isShown());
    }
}

/** Shared by DashboardTest and DashboardSystemTest. */
abstract class DashboardBase extends DashboardHelpers {

    /**
     * Stores the session first, because the dashboard reads it on create. setup() runs create,
     * start and resume, and a null intent gives the default launch intent.
     */
    ActivityController<DashboardActivity> open(Intent intent) {
        storeSession();
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup();
    }

    /**
     * Each call builds a new activity, while state from earlier activities in the same test stays
     * in place.
     */
    DashboardActivity start() {
        return open(null).get();
    }

    JsonObject retailer() {
        // The retailer record keyed by the seed phone number; changes to it show up in the next
        // reply.
        return portal.retailer("9876543210");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // Joins the texts with single spaces, so a whole row of values can be checked in one
        // assertion.
        for (int id : ids) b.append(b.length() == 0 ? "" : " ").append(text(a, id));
        return b.toString();
    }

    /**
     * Depth first, checking the root before its children; returns the first view that matches, or
     * null.
     */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), match);
            if (v != null) return v;
        }
        return null;
    }

    static void click(Dialog d, String label) {
        // Needs an exact text match. The assertion passes only if performClick ran a listener; if
        // no view matches, find returns null and the call throws.
        assertTrue(find(d.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(label)).performClick());
    }

    static void idleFor(long ms) {
        // Moves the main looper's clock forward and runs the tasks that fall due; idleFor(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent tap(Activity a, int id, Class<?> cls) {
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
        return next(a, cls);
    }

    /** As waitFor, with the clock moved a frame at a time (for a paused choreographer). */
    static void waitFrames(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 16 ms of looper time (one frame each, 16 s in all) plus 10 ms of
        // real sleep so background threads can deliver replies. The final assertion fails if the
        // condition never holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idleFor(16);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Intent next(Activity a, Class<?> cls) {
        // Each call consumes the next started intent; if none was started, i is null and
        // getComponent throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The ids of the tiles placed in a grid (the fillers have none). */
    static List<Integer> tiles(Activity a, int gridId) {
        List<Integer> ids = new ArrayList<>();
        ViewGroup grid = a.findViewById(gridId);
        // The grid holds rows, and each row holds tiles plus id-less fillers; ids are collected
        // row by row, left to right.
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).getId() != View.NO_ID) ids.add(row.getChildAt(c).getId());
            }
        }
        return ids;
    }

    /** A customer like the seed's first one (12500 to pay in 6 EMIs, 2000 paid). */
    JsonObject customer(String id, String deleted, String paid, String start, boolean enrolled, boolean locked) {
        // A deep copy, so changing the new record leaves the seed record untouched; it is appended
        // to the portal's customer list.
        JsonObject c = portal.state.getAsJsonArray("customers").get(0).getAsJsonObject().deepCopy();
        c.addProperty("id", id);
        c.addProperty("is_deleted", deleted);
        c.addProperty("amount_paid", paid);
        c.addProperty("emi_start_date", start);
        c.addProperty("enrolled", enrolled);
        c.addProperty("locked", locked);
        portal.state.getAsJsonArray("customers").add(c);
        return c;
    }

    /** What the swipe gesture ends in: the layout's refresh listener. */
    static void pullDown(Activity a) throws Exception {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh);
        // The listener field is private to SwipeRefreshLayout and is read by reflection.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The indicator is set on first, as a real swipe would leave it, so the test can check
        // that the refresh turns it off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }
}
