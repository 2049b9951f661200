/*
 * Thin wrappers over Toast. Plain and success messages show briefly, errors stay longer, and a
 * null context or text is skipped rather than failing.
 */
package com.fendeno.emilocker.coreui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user.
 */
public final class BrandUi {

    private BrandUi() { }

    public static void toast(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void success(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void error(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_LONG);
    }

    private static void show(Context ctx, String text, int length) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        if (ctx == null || text == null) return;
        Toast.makeText(ctx, text, length).show();
    }
}
