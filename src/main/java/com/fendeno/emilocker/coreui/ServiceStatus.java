/*
 * Asks a service_status endpoint about this app's package on a worker thread. Then, on the UI
 * thread, it hides or shows a banner supplied by the caller. A failed request changes nothing, and
 * a reply without an available flag counts as available.
 */
package com.fendeno.emilocker.coreui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Asks the portal whether the service is available for this app; when it is not, shows the banner
 * with the portal's link.
 */
public final class ServiceStatus {

    private ServiceStatus() { }

    public static void check(Activity activity, View banner, TextView linkView, String url) {
        if (activity == null || banner == null) return;
        final String endpoint;
        try {
            // The base comes from Brand.apiBase, with url as the fallback, and it must end with a
            // slash because the path is appended directly.
            endpoint = Brand.apiBase(activity, url) + "service_status?package="
                    + URLEncoder.encode(activity.getPackageName(), "UTF-8");
        } catch (Exception e) {
            return;
        }
        new Thread(() -> {
            JSONObject reply = Brand.getJson(endpoint);
            // On a null reply the banner keeps whatever visibility it already had.
            if (reply == null) return;
            boolean available = reply.optBoolean("available", true);
            String message = reply.optString("message", "");
            String link = reply.optString("link", "");
            // Views may only be changed on the UI thread, so the result is posted there.
            activity.runOnUiThread(() -> show(activity, banner, linkView, available, message, link));
        }, "service-status").start();
    }

    private static void show(Activity activity, View banner, TextView linkView,
                             boolean available, String message, String link) {
        // The Activity may have finished during the request; in that case its views are left
        // alone.
        if (activity.isFinishing()) return;
        if (available) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        if (linkView == null) return;
        // Shows the link when there is one, else the message. Only a non-empty link makes the text
        // tappable; it opens through ACTION_VIEW, and failures such as no app to handle it are
        // ignored.
        linkView.setText(link.isEmpty() ? message : link);
        if (!link.isEmpty()) {
            linkView.setOnClickListener(v -> {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Throwable ignored) { }
            });
        }
    }
}
