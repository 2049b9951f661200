package com.fendeno.emilocker.coreui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the brand font (brand_runtime "font", a family name) on every TextView below a root view.
 */
public final class BrandFont {

    private BrandFont() { }

    public static void apply(View root) {
        if (root == null) return;
        String family = Brand.prefs(root.getContext()).getString("font", "");
        if (family == null || family.isEmpty()) return;
        apply(root, Typeface.create(family, Typeface.NORMAL));
    }

    private static void apply(View v, Typeface face) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // Keeps bold / italic text in its style.
            Typeface old = tv.getTypeface();
            tv.setTypeface(face, old != null ? old.getStyle() : Typeface.NORMAL);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) apply(g.getChildAt(i), face);
        }
    }
}
