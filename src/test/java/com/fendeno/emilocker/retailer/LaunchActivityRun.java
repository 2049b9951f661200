/*
 * Starts a local PortalServer, hands it and the Robolectric application to AppTest.pointAt, then
 * launches the activity that the package manager reports as the launcher entry. If that activity
 * starts another screen, it follows that one hop and builds the next activity too. It drives the
 * main looper for a while and prints the visible view tree of the final screen. It then renders
 * the window's decor view into a PNG. The server is stopped in a finally block, so it is shut down
 * even when an assertion or the file write fails.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import portal.PortalServer;

/**
 * The start command (not a test: no *Test suffix). Starts the portal stand-in, points the API setting at it,
 * launches the manifest's MAIN/LAUNCHER activity as Android does, follows it to the screen it opens, prints
 * that screen's views and writes target/screenshots/launcher.png.
 *   mvn -q test -Dtest=LaunchActivityRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchActivityRun {

    @Test
    public void launch() throws Exception {
        // Code that reads the java.vm.name system property sees Dalvik from here on; this is set
        // before the server and activities are created.
        System.setProperty("java.vm.name", "Dalvik");
        PortalServer portal = new PortalServer(0);
        portal.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppTest.pointAt(app, portal);
            // getLaunchIntentForPackage returns null when the manifest has no MAIN/LAUNCHER
            // activity, which the next assertion turns into a readable failure.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("manifest declares no MAIN/LAUNCHER activity", launch);
            Class<? extends Activity> cls =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume and makes it visible,
            // as a real launch would.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            // getNextStartedActivity returns and consumes the first intent the launcher activity
            // started. Only one hop is followed, so a second forward from the next screen is not
            // chased.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            // Fifty rounds of idling the main looper with a 20 ms sleep give about one second of
            // real time. Work that background threads post back to the main thread can land before
            // the screen is read.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("screen: " + activity.getClass().getName());
            // The dump starts at the content view, not the decor, so window decoration views are
            // left out of the printout.
            dump(activity.findViewById(android.R.id.content), "  ");

            // The bitmap takes the decor's laid-out size, which comes from the configured
            // 360x640dp screen at xhdpi density; a zero width or height would make createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/launcher.png");
            // mkdirs creates target/screenshots under the working directory when it is missing and
            // does nothing when it exists.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            portal.stop();
        }
    }

    /**
     * Prints one line per view, depth first, as class name, optional resource entry name and
     * TextView text, indenting two spaces per level. A view that is not VISIBLE is skipped
     * together with its whole subtree, so GONE and INVISIBLE children never appear.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // An id with no entry in the resources, such as one assigned in code, throws
                // NotFoundException and is printed without a name.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = "";
            }
        }
        // TextView subclasses such as Button and EditText also print their text here.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
