package com.fendeno.emilocker.coreui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

/**
 * Fallback branding applied to a live activity. After the layout is in place it walks the
 * view tree:
 *
 * <ul>
 *   <li><b>Background colours</b> - any view whose background equals the default {@code ds_primary}
 *       (or its dark/navy variants) is recoloured to the branded primary (or its darkened form); any
 *       view whose background equals the default {@code ds_accent} is recoloured to the branded accent.
 *   <li><b>Logos</b> - an {@link ImageView} whose resource entry name contains "logo" gets the
 *       branded logo URL loaded into it.
 * </ul>
 *
 * Every step is wrapped in {@code try/catch (Throwable)} so this never crashes a UI surface.
 * The recolouring is skipped when neither the primary nor the accent brand colour differs from
 * its default.
 */
public final class BrandSurfaces {

    private BrandSurfaces() { }

    public static void applyTo(Activity a) {
        if (a == null) return;

        // Apply the custom font to the view tree once the content is in place, if a font is set.
        try {
            // A missing or empty "font" entry skips the font step.
            if (!Brand.prefs(a).getString("font", "").isEmpty()) {
                final View dv = a.getWindow().getDecorView();
                // Posted so it runs after the current layout pass, once the content views are
                // attached.
                dv.post(new Runnable() { @Override public void run() {
                    try { BrandFont.apply(dv); } catch (Throwable ignored) {}
                }});
            }
        } catch (Throwable ignored) { /* font is best-effort only */ }

        // Background recolour.
        try {
                final int brandPrimary = Brand.primary(a);
                final int brandAccent  = Brand.accent(a);
                // A brand colour of 0 is treated as unset throughout.
                if (brandPrimary == 0 && brandAccent == 0) return;

                // The compiled default colours, to match against view colours.
                final int defPrimary  = colorOrZero(a, "ds_primary");
                final int defAccent   = colorOrZero(a, "ds_accent");
                // A missing dark colour falls back to the primary and a missing navy to the dark,
                // so later matching still works.
                final int defPrimDark = colorOr(a, "ds_primary_dark", defPrimary);
                final int defNavy     = colorOr(a, "ds_navy", defPrimDark);

                // A colour counts as changed only when it is set and differs from the default;
                // otherwise the views already show it.
                final boolean primaryChanged = brandPrimary != 0 && brandPrimary != defPrimary;
                final boolean accentChanged  = brandAccent  != 0 && brandAccent  != defAccent;
                if (!primaryChanged && !accentChanged) return; // nothing branded differently - skip.

                // Example: with a factor of 0.72, RGB (200,100,50) becomes (144,72,36). Alpha is
                // always 255.
                final int brandPrimDark = darken(brandPrimary, 0.72f);

                // Recolour the live status bar too.
                try {
                    // The status bar follows only the primary colour.
                    if (primaryChanged) a.getWindow().setStatusBarColor(brandPrimary);
                } catch (Throwable ignored) {}

                final View decor = a.getWindow().getDecorView();
                // Deferred until after layout, so views inflated by setContentView are present.
                // Views added later are never recoloured.
                decor.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            walk(decor, defPrimary, brandPrimary, defAccent, brandAccent,
                                 defPrimDark, defNavy, brandPrimDark, primaryChanged, accentChanged, a);
                        } catch (Throwable ignored) { /* never crash a UI surface */ }
                    }
                });
        } catch (Throwable ignored) { /* never crash a UI surface */ }
    }

    private static int colorOr(Activity a, String name, int fallback) {
        try {
            int id = a.getResources().getIdentifier(name, "color", a.getPackageName());
            if (id != 0) return ContextCompat.getColor(a, id);
        } catch (Throwable ignored) {}
        return fallback;
    }

    private static int colorOrZero(Activity a, String name) {
        return colorOr(a, name, 0);
    }

    /**
     * Each channel is scaled and rounded, and any alpha in the input is dropped.
     */
    private static int darken(int color, float factor) {
        int r = Math.round(Color.red(color)   * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color)  * factor);
        return Color.rgb(r, g, b);
    }

    private static void walk(View v, int defPrimary, int brandPrimary,
                             int defAccent, int brandAccent,
                             int defPrimDark, int defNavy, int brandPrimDark,
                             boolean primaryChanged, boolean accentChanged,
                             Activity a) {
        if (v == null) return;

        // ---- 1) Background colours ----
        Drawable bg = v.getBackground();
        // Matching is an exact int compare including alpha, so a translucent or slightly different
        // shade is left alone.
        if (bg instanceof ColorDrawable) {
            int c = ((ColorDrawable) bg).getColor();
            // Branch order matters. A primary match wins over dark or navy, and accent is checked
            // last, so a colour equal to both defaults gets the primary treatment.
            if (primaryChanged && c == defPrimary) {
                v.setBackgroundColor(brandPrimary);
            } else if (primaryChanged && (c == defPrimDark || c == defNavy)) {
                v.setBackgroundColor(brandPrimDark);
            } else if (accentChanged && c == defAccent) {
                v.setBackgroundColor(brandAccent);
            }
        } else if (bg instanceof GradientDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ColorStateList scl = ((GradientDrawable) bg).getColor();
                if (scl != null) {
                    int c = scl.getDefaultColor();
                    if (primaryChanged && c == defPrimary) {
                        ((GradientDrawable) v.getBackground().mutate()).setColor(brandPrimary);
                    } else if (primaryChanged && (c == defPrimDark || c == defNavy)) {
                        ((GradientDrawable) v.getBackground().mutate()).setColor(brandPrimDark);
                    } else if (accentChanged && c == defAccent) {
                        ((GradientDrawable) v.getBackground().mutate()).setColor(brandAccent);
                    }
                }
            } catch (Throwable ignored) {}
        }

        // CardView background lives on the card property, not the view background.
        if (v instanceof CardView) {
            try {
                CardView cv = (CardView) v;
                int c = cv.getCardBackgroundColor().getDefaultColor();
                if (primaryChanged && c == defPrimary) {
                    cv.setCardBackgroundColor(brandPrimary);
                } else if (primaryChanged && (c == defPrimDark || c == defNavy)) {
                    cv.setCardBackgroundColor(brandPrimDark);
                } else if (accentChanged && c == defAccent) {
                    cv.setCardBackgroundColor(brandAccent);
                }
            } catch (Throwable ignored) {}
        }

        // ---- 2) Logo ImageViews ----
        if (v instanceof ImageView) {
            try {
                // A view without an id keeps the empty entry and is never treated as a logo. Ids
                // with no resource entry throw, and that exception is caught below.
                String entry = "";
                if (v.getId() != View.NO_ID) {
                    entry = a.getResources().getResourceEntryName(v.getId());
                }
                // This is a case-insensitive substring test, so an id such as "imgLogoTop"
                // matches.
                if (entry != null && entry.toLowerCase().contains("logo")) {
                    String url = Brand.logoUrl(a);
                    if (url != null && !url.isEmpty()) {
                        Glide.with(a).load(url).into((ImageView) v);
                    }
                }
            } catch (Throwable ignored) {}
        }

        // ---- recurse ----
        if (v instanceof ViewGroup) {
            // The tree is walked depth-first, so every descendant is visited once.
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), defPrimary, brandPrimary, defAccent, brandAccent,
                     defPrimDark, defNavy, brandPrimDark, primaryChanged, accentChanged, a);
            }
        }
    }
}
