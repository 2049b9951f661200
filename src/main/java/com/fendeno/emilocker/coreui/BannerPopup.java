/*
 * Shows one dialog per call for the first banner marked as a popup whose id is not in a saved seen
 * set, then stores that id so later calls move on to the next banner. The seen ids are kept as a
 * string set in private preferences. A bare ImageView filled by Glide is the dialog's body. If the
 * banner has a link, both tapping the image and pressing the positive button open it. Any
 * exception quietly stops the whole call.
 */
package com.fendeno.emilocker.coreui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a popup banner ONCE per banner (tracked in SharedPreferences by banner id).
 * Tapping the popup opens its link. Never crashes: all errors are suppressed.
 */
public final class BannerPopup {

    private static final String KEY_SEEN = "seen";
    private static final String PREF = "emi_banner_popup";

    private BannerPopup() {}

    public static void maybeShow(Activity a, List<BannerModel> banners) {
        try {
            if (a == null || a.isFinishing() || banners == null || banners.isEmpty()) return;
            SharedPreferences sp = a.getSharedPreferences(PREF, Activity.MODE_PRIVATE);
            // The set returned by getStringSet must not be changed in place, so it is copied,
            // changed, and written back as a whole.
            Set<String> seen = new HashSet<>(sp.getStringSet(KEY_SEEN, new HashSet<String>()));

            // Find the first popup banner not yet seen.
            final BannerModel b = firstUnseenPopup(banners, seen);
            if (b == null) return;

            final ImageView iv = new ImageView(a);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Loaded at its own size: the dialog has not laid the view out yet.
            Glide.with(a).load(b.getImageUrl()).override(Target.SIZE_ORIGINAL).into(iv);

            AlertDialog.Builder d = new AlertDialog.Builder(a);
            if (!TextUtils.isEmpty(b.getTitle())) d.setTitle(b.getTitle());
            d.setView(iv);
            final String link = b.getLinkUrl();
            if (!TextUtils.isEmpty(link)) {
                final View.OnClickListener openLink = v -> {
                    try { a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))); }
                    catch (Throwable ignored) {}
                };
                // The button reuses the image's listener; the view argument is null because
                // openLink never reads it.
                d.setPositiveButton("View", (dialog, which) -> openLink.onClick(null));
                iv.setOnClickListener(openLink);
            }
            d.setNegativeButton("Close", null);

            // Mark as seen before showing.
            seen.add(String.valueOf(b.getId()));
            sp.edit().putStringSet(KEY_SEEN, seen).apply();

            AlertDialog dialog = d.create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
            dialog.show();
        } catch (Throwable ignored) {}
    }

    /**
     * Scans in list order, skipping null entries, non-popup banners and seen ids. For example,
     * popups with ids 5 (seen) and 7 (unseen) return 7. It returns null when no banner qualifies.
     */
    private static BannerModel firstUnseenPopup(List<BannerModel> banners, Set<String> seen) {
        for (BannerModel b : banners) {
            if (b == null) continue;
            if (!b.isPopup()) continue;
            if (seen.contains(String.valueOf(b.getId()))) continue;
            return b;
        }
        return null;
    }
}
