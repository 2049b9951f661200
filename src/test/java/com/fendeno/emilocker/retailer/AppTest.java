package com.fendeno.emilocker.retailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.fendeno.emilocker.coreui.Brand;
import com.fendeno.emilocker.retailer.data.api.Connection;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import helpers.PrefsHelper;
import portal.PortalServer;

/** Starts the portal stand-in on a free port and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // Retrofit posts callbacks to the main looper only on "Dalvik", as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected PortalServer portal;
    protected Application app;

    @Before
    public void startPortal() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches each authority's roots statically; every test has new app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        portal = new PortalServer(0);
        portal.start();
        pointAt(app, portal);
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Stores the API and update settings, as a previous run would have, and re-points Retrofit at them. */
    public static void pointAt(Application app, PortalServer portal) {
        app.getSharedPreferences("brand_runtime", 0).edit()
                .putString("api_base", portal.base())
                .putString("update_base", portal.updateBase())
                .commit();
        Retrofit_Client.setBaseUrl(Brand.apiBase(app, Connection.URL));
    }

    /** Stores the stand-in's seed retailer (id 7) as the signed-in session, as a login would. */
    protected void storeSession() {
        SharedPreferences p = PrefsHelper.getPrefs(app);
        PrefsHelper.putString(p, PrefsHelper.KEY_RETAILER_ID, "7");
        PrefsHelper.putString(p, PrefsHelper.KEY_AUTH_TOKEN, "seed-token-7");
        PrefsHelper.putString(p, PrefsHelper.KEY_USER_NAME, "Anil Kumar");
        PrefsHelper.putString(p, PrefsHelper.KEY_USER_PHONE, "9876543210");
        PrefsHelper.putString(p, PrefsHelper.KEY_SHOP_NAME, "City Mobiles");
    }

    /** Idles the main looper until the condition holds (OkHttp answers on its own thread). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
