/*
 * A blocking progress dialog built in code: a white rounded box holds a spinner and a message,
 * over a transparent window so only the box shows. Back presses and outside touches cannot cancel
 * it, so the caller must dismiss it. show() does nothing when the owning Activity is already
 * finishing.
 */
package com.fendeno.emilocker.coreui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small blocking "please wait" dialog: a spinner and a message.
 */
public class AppLoader extends Dialog {

    /**
     * Kept so show() can tell whether the owning Activity is finishing. A context that is not an
     * Activity never causes the show to be skipped.
     */
    private final Context owner;

    public AppLoader(Context context, String message) {
        super(context);
        owner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Every size below is given in dp and converted to pixels with this density. At density
        // 2.0 the padding is 40 px, the spinner 72 px and the text margin 32 px.
        float d = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * d);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(14 * d);
        box.setBackground(bg);

        ProgressBar spinner = new ProgressBar(context);
        int size = Math.round(36 * d);
        box.addView(spinner, new LinearLayout.LayoutParams(size, size));

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFF1F2937);
        text.setTextSize(15f);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tlp.leftMargin = Math.round(16 * d);
        box.addView(text, tlp);

        setContentView(box);
        // Clears the window's default background so that only the rounded white box shows, not a
        // rectangle behind its corners.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Skipped once the owning activity is finishing. */
    @Override
    public void show() {
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) return;
        super.show();
    }
}
