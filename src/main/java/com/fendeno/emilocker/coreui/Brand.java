/*
 * Keeps a per-admin brand configuration in a private preferences file and reads it back.
 * fetchAsync builds a brand_config URL and fetches the JSON on a worker thread through getJson,
 * then store writes the reply's data object into the file. The read methods serve the name,
 * colours, logo, admin id and API base to the UI, each falling back when its value is absent.
 * ServiceStatus reuses getJson for its own GET request. Colours are stored as ARGB ints, so 0
 * doubles as the unset marker.
 */
package com.fendeno.emilocker.coreui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import helpers.PrefsHelper;

/**
 * The brand config, kept in the "brand_runtime" preferences. A colour of 0 means unset.
 */
public final class Brand {

    /**
     * The preferences file name. BrandFont reads its font key from this same file through prefs().
     */
    static final String PREFS = "brand_runtime";

    private Brand() { }

    static SharedPreferences prefs(Context ctx) {
        // Goes through the application context so every caller, whatever its Activity, reaches the
        // same file.
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored "api_base" setting, else the fallback. */
    public static String apiBase(Context ctx, String fallback) {
        String base = prefs(ctx).getString("api_base", "");
        // A stored empty string counts as unset, so the fallback is returned in its place.
        return base == null || base.isEmpty() ? fallback : base;
    }

    /** Fetches the brand config on a background thread and stores it. */
    public static void fetchAsync(Context ctx, String adminId, String base) {
        final Context app = ctx.getApplicationContext();
        // A null admin id is sent as "0". The same id later becomes the fallback admin_id when the
        // reply carries none.
        final String id = adminId == null ? "0" : adminId;
        final String url;
        try {
            // The endpoint name is appended directly, so the base must end with a slash. If the
            // URL cannot be built, the method returns without fetching.
            url = apiBase(app, base) + "brand_config?admin_id=" + URLEncoder.encode(id, "UTF-8");
        } catch (Exception e) {
            return;
        }
        new Thread(() -> {
            JSONObject reply = getJson(url);
            // A failed request, a non-JSON body or a status other than true is dropped silently,
            // and the earlier stored brand stays as it was.
            if (reply == null || !reply.optBoolean("status", false)) return;
            JSONObject data = reply.optJSONObject("data");
            if (data != null) store(app, data, id);
        }, "brand-fetch").start();
    }

    private static void store(Context ctx, JSONObject data, String requestedId) {
        int fallbackId = 0;
        // A non-numeric requested id falls back to 0. For example "abc" gives 0, while " 7 " gives
        // 7 after trim.
        try { fallbackId = Integer.parseInt(requestedId.trim()); } catch (NumberFormatException ignored) {}
        // Every key is rewritten on each store, so a field missing from the reply resets to "" or
        // 0 rather than keeping its old value. apply() writes to disk asynchronously.
        prefs(ctx).edit()
                .putInt("admin_id", data.optInt("admin_id", fallbackId))
                .putString("name", data.optString("name", ""))
                .putInt("primary", parseColor(data.opt("primary")))
                .putInt("accent", parseColor(data.opt("accent")))
                .putString("logo_url", data.optString("logo_url", ""))
                .putString("font", data.optString("font", ""))
                .putString("support_url", data.optString("support_url", ""))
                .putString("help_url", data.optString("help_url", ""))
                .apply();
        // allow_signup is written only when the key is present. Its value is turned into a string,
        // so true, "TRUE" and 1 all mean allow, while 0, false or "yes" mean deny.
        if (data.has("allow_signup")) {
            String v = String.valueOf(data.opt("allow_signup"));
            boolean allow = "true".equalsIgnoreCase(v) || "1".equals(v);
            PrefsHelper.putBoolean(PrefsHelper.getPrefs(ctx), PrefsHelper.KEY_ALLOW_SIGNUP, allow);
        }
    }

    private static int parseColor(Object v) {
        // A numeric colour is taken as an ARGB int as it is. A string goes through
        // Color.parseColor, so "#FF0000" gives 0xFFFF0000.
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            try {
                return Color.parseColor(((String) v).trim());
            } catch (IllegalArgumentException ignored) { }
        }
        // Null, blank or unparsable input yields 0, the unset marker. A numeric 0 in the reply
        // reads the same way.
        return 0;
    }

    /** GETs a URL and parses the body as a JSON object; null on any failure. */
    static JSONObject getJson(String urlStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // Ten-second limits on connecting and on each read keep the worker thread from waiting
            // forever on a stalled server.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static int adminId(Context ctx) {
        // Reads through getAll() so the value is accepted whether it was stored as a number or as
        // a string. getInt would throw ClassCastException on a string value.
        Object v = prefs(ctx).getAll().get("admin_id");
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            try { return Integer.parseInt(((String) v).trim()); } catch (NumberFormatException ignored) { }
        }
        return 0;
    }

    /** True once a brand config has been fetched and stored. */
    public static boolean has(Context ctx) {
        // Depends on the name field alone, so a stored config whose name is empty counts as not
        // fetched.
        return !name(ctx, "").isEmpty();
    }

    public static String name(Context ctx, String fallback) {
        String n = prefs(ctx).getString("name", "");
        return n == null || n.isEmpty() ? fallback : n;
    }

    /** The primary colour, else the fallback. */
    public static int color(Context ctx, int fallback) {
        int c = primary(ctx);
        return c != 0 ? c : fallback;
    }

    public static int primary(Context ctx) {
        // Returns 0 when nothing was ever stored, which color() and tintStatusBar treat as no
        // brand colour.
        return prefs(ctx).getInt("primary", 0);
    }

    public static int accent(Context ctx) {
        return prefs(ctx).getInt("accent", 0);
    }

    public static String logoUrl(Context ctx) {
        return prefs(ctx).getString("logo_url", "");
    }

    /** Colours the status bar with the primary colour, when one is set. */
    public static void tintStatusBar(Activity activity) {
        int c = primary(activity);
        if (c != 0 && activity.getWindow() != null) activity.getWindow().setStatusBarColor(c);
    }
}
