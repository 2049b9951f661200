/*
 * Runs the dashboard under Robolectric against the portal object, which tests shape through
 * portal.state and query through portal.received. The tests cover the self-update offer, the
 * notification-permission request and its later nudge, the setup-videos tile, exiting with two
 * back presses, and launch extras that each run once. Each activity is built by start or open from
 * DashboardBase, which store the seed session first. Results are read from Robolectric shadows:
 * shown dialogs, started intents, posted notifications and toasts. Preferences written while one
 * activity runs carry over to the next activity in the same test, and the permission test depends
 * on that.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;

import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import helpers.PrefsHelper;

/** Updates, the notifications prompt, setup videos, back and the launch extras of the dashboard. */
public class DashboardSystemTest extends DashboardBase {

    /**
     * Looked up with find, which tries an exact match first and then a prefix match, so a longer
     * label that starts with these words also counts.
     */
    static final String NUDGE = "Turn on notifications";
    /**
     * Returned by the VideoUrl shadow; the setup-videos test expects it as the data of the intent
     * wrapped in the chooser.
     */
    static final String VIDEO = "http://127.0.0.1/videos/new-qr.mp4";

    /** The app as built with a setup-video URL in its strings. */
    @Implements(Resources.class)
    public static class VideoUrl extends ShadowResources {
        /**
         * The Resources instance being shadowed, so ids other than the video one can still reach
         * the real implementation.
         */
        @RealObject Resources real;

        @Implementation
        protected CharSequence getText(int id) {
            // For every other id, the reflector's Direct call runs the real getText and skips this
            // shadow, which avoids recursing back into this method.
            return id == R.string.video_url_new_qr ? VIDEO : reflector(Direct_.class, real).getText(id);
        }

        /**
         * Lets reflector call the unshadowed Resources.getText on the real object.
         */
        @ForType(Resources.class)
        interface Direct_ {
            @Direct CharSequence getText(int id);
        }
    }

    /**
     * Unlike dialogWith, this does not check isShowing. It counts every dialog in Robolectric's
     * shown list, which is how the launch-extras test notices that a dialog was opened a second
     * time.
     */
    static long count(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> find(d.getWindow().getDecorView(), text) != null).count();
    }

    /** Waits until the self-update threads have ended, then runs what they posted. */
    static void updateChecksDone() {
        // Polls the stacks of all live threads until none has a RetailerSelfUpdate frame, so the
        // background checks have ended. idleFor(0) then runs whatever they posted to the main
        // looper, so a missing dialog afterwards is a real result and not a race.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(st -> Arrays.stream(st)
                .anyMatch(f -> f.getClassName().equals(RetailerSelfUpdate.class.getName()))));
        idleFor(0);
    }

    @Test
    public void updateOfferedWhenNewerAndInstalled() {
        JsonObject update = portal.state.getAsJsonObject("update");
        // With the portal's update record set to version 472, both the dialog title and the
        // notification title carry the versionName.
        update.addProperty("versionCode", 472);
        update.addProperty("versionName", "2.1.387");
        // Marks the notification permission as already asked, so the first start does not request
        // POST_NOTIFICATIONS as it does in the permission test.
        PrefsHelper.putBoolean(PrefsHelper.getPrefs(app), PrefsHelper.KEY_NOTIF_ASKED, true);
        DashboardActivity a = start();
        waitFor(() -> dialogWith("Update available (2.1.387)") != null);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The offer is also posted as a notification with id 9912, possibly after the dialog
        // appears, hence the wait.
        waitFor(() -> shadowOf(nm).getNotification(9912) != null);
        assertEquals("Update available (2.1.387)", shadowOf(nm).getNotification(9912).extras.getString(Notification.EXTRA_TITLE));

        // click(Dialog, String) needs an exact text match, so it hits the "Update" button and not
        // the title that begins with the same word.
        click(dialogWith("Update available"), "Update");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through the app's own content provider authority,
        // which is the package name plus ".provider". The download itself must have been requested
        // from the portal.
        assertTrue(install.getDataString().startsWith("content://" + app.getPackageName() + ".provider/"));
        assertNotNull(portal.received("dl/retailer.apk"));
    }

    @Test
    public void noUpdateWhenSameVersionNorFromPlay() {
        PrefsHelper.putBoolean(PrefsHelper.getPrefs(app), PrefsHelper.KEY_NOTIF_ASKED, true);
        DashboardActivity a = start();
        // With the seeded version, the version file is fetched but nothing is offered;
        // updateChecksDone makes sure the check has finished before anything is asserted.
        waitFor(() -> portal.received("dl/retailer-version.json") != null);
        updateChecksDone();
        assertNull(dialogWith("Update available"));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9912));
        // No Play Store: getAppUpdateInfo fails, so no Play flow and no "update downloaded" snackbar.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(find(a.getWindow().getDecorView(), "update downloaded"));
    }

    @Test
    public void notificationPermissionAskedOnceThenNudgeEveryThreeDays() {
        DashboardActivity a = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, asked.requestedPermissions);
        assertNull(find(a.getWindow().getDecorView(), NUDGE));
        // The denial is delivered straight to the activity with the request code and permissions
        // it asked for.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        DashboardActivity b = start();
        // After a denial, a new activity does not ask again; it shows the in-screen nudge instead.
        assertNull(shadowOf(b).getLastRequestedPermission());
        assertNotNull(find(b.getWindow().getDecorView(), NUDGE));
        find(b.getWindow().getDecorView(), "Enable").performClick();
        // The nudge's Enable button opens the app's notification settings for this package.
        Intent settings = shadowOf(b).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        DashboardActivity c = start();
        // Showing the nudge stored a prompt time, so a start right afterwards shows nothing.
        assertNull("not again within 3 days", find(c.getWindow().getDecorView(), NUDGE));
        // Moves the stored prompt time back by three days and one minute (3 × 86400000 + 60000 =
        // 259260000 ms), just past the window, so the next start shows the nudge again.
        PrefsHelper.putString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_NOTIF_PROMPT_TIME,
                String.valueOf(System.currentTimeMillis() - 3 * 86400000L - 60000));
        DashboardActivity d = start();
        assertNotNull(find(d.getWindow().getDecorView(), NUDGE));
        // Even when the nudge comes back, the permission is still never requested a second time.
        assertNull(shadowOf(d).getLastRequestedPermission());
    }

    @Test
    @Config(shadows = VideoUrl.class)
    public void setupVideosTileAndDialogWhenAUrlIsSet() {
        DashboardActivity a = start();
        View tile = a.findViewById(R.id.card_setup_videos);
        assertTrue(tiles(a, R.id.grid_tools).contains(R.id.card_setup_videos));
        tile.performClick();
        Dialog d = dialogWith("Setup videos");
        // The shadow overrides only the new-QR string, so the dialog has no self-enrolment entry.
        assertNull("no self-enrolment URL", find(d.getWindow().getDecorView(), "Self Enrolment"));
        click(d, "New Single QR — how to enrol");
        assertFalse(d.isShowing());
        // Choosing an entry closes the dialog and opens a chooser whose title names the video and
        // whose wrapped intent points at VIDEO.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("New Single QR — setup", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(VIDEO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    static void back(Activity a) {
        // Sends a full down-and-up press, so key handling that acts on the up event still sees the
        // back press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceToExit() {
        DashboardActivity a = start();
        back(a);
        // The first press only warns and leaves the activity running; the second press finishes
        // it.
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchExtrasEachRunOnce() {
        // One launch intent carries three actions: open_enroll, open_inactive, and a re-enrolment
        // pair of customer id and name.
        Intent launch = new Intent(app, DashboardActivity.class).putExtra("open_enroll", true)
                .putExtra("open_inactive", true).putExtra("reenrol_customer_id", "10000002")
                .putExtra("reenrol_customer_name", "Sunita Devi");
        ActivityController<DashboardActivity> c = open(launch);
        // Each extra opens its own dialog exactly once, and a handled extra is removed from the
        // activity's intent so it cannot run again.
        waitFor(() -> count("Pending customers") == 1);
        assertEquals(1, count("New customer"));
        assertEquals(1, count("\u26a0 No FRP account set"));
        assertFalse(c.get().getIntent().hasExtra("open_enroll"));

        // A later intent runs its own action; the handled ones do not come back.
        c.newIntent(new Intent(app, DashboardActivity.class).putExtra("open_inactive", true));
        // count includes dialogs shown earlier, so a second open_inactive delivery brings "Pending
        // customers" to 2.
        waitFor(() -> count("Pending customers") == 2);
        c.pause().resume();
        // Resuming and then re-delivering the current intent, whose extras were already cleared,
        // must open nothing new; the three counts stay as they were.
        c.newIntent(c.get().getIntent());
        idleFor(0);
        assertEquals(1, count("New customer"));
        assertEquals(1, count("\u26a0 No FRP account set"));
        assertEquals(2, count("Pending customers"));
    }
}
