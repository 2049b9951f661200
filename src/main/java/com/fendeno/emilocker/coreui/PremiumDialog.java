/*
 * A fluent builder for a card dialog made from plain views. The constructor lays out a scrolling
 * body (a header with the icon, then the title, subtitle and a content column) above a fixed
 * column of buttons. Each setter fills or reveals one part and returns the builder for chaining.
 * Callers add inputs, rows, blocks and buttons before show(), which applies the brand font,
 * displays the dialog and then sizes its window. Every click goes through run(). raw() exposes the
 * underlying Dialog for listeners the builder does not cover.
 */
package com.fendeno.emilocker.coreui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A card-style dialog built in code: icon, title, subtitle, the caller's content, and a primary and
 * a secondary button. Button actions do not dismiss the dialog; a null action just dismisses it.
 */
public class PremiumDialog {

    private static final int TEXT_DARK = 0xFF111827;
    private static final int TEXT_MUTED = 0xFF4B5563;

    private final Context ctx;
    /**
     * Screen density, read once. px() and rounded() multiply dp values by it.
     */
    private final float dp;
    private final Dialog dialog;
    private final LinearLayout card;
    private final FrameLayout header;
    private final TextView iconView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final LinearLayout content;
    private final LinearLayout buttons;
    /**
     * The buttons and the corner action are created lazily on first use, so a dialog that never
     * asks for them has no empty views.
     */
    private Button primaryBtn;
    private Button secondaryBtn;
    private TextView topRight;

    public PremiumDialog(Context ctx) {
        this.ctx = ctx;
        this.dp = ctx.getResources().getDisplayMetrics().density;
        dialog = new Dialog(ctx);
        // Must be requested before setContentView, which is called later in this constructor.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(px(20), px(20), px(20), px(16));
        card.setBackground(rounded(Color.WHITE, 20));

        LinearLayout body = new LinearLayout(ctx);
        body.setOrientation(LinearLayout.VERTICAL);

        header = new FrameLayout(ctx);
        iconView = new TextView(ctx);
        iconView.setTextSize(34f);
        iconView.setTextColor(TEXT_DARK);
        // The icon, title and subtitle start hidden and appear only when their setters are called,
        // so unset parts take no space.
        iconView.setVisibility(View.GONE);
        header.addView(iconView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        body.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = text(19f, TEXT_DARK, true);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setPadding(0, px(6), 0, 0);
        titleView.setVisibility(View.GONE);
        body.addView(titleView);

        subtitleView = text(14f, TEXT_MUTED, false);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView.setPadding(0, px(6), 0, 0);
        subtitleView.setVisibility(View.GONE);
        body.addView(subtitleView);

        content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, px(6), 0, 0);
        body.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The content scrolls; the buttons stay below it.
        ScrollView scroll = new ScrollView(ctx);
        // A ScrollView takes only one direct child, so everything that scrolls is grouped in body.
        scroll.addView(body);
        // WRAP_CONTENT height with weight 1 lets the scroll area shrink when the content is taller
        // than the window. The buttons then stay visible below it instead of being pushed off
        // screen.
        card.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setPadding(0, px(8), 0, 0);
        card.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(card);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Resizes the window when the keyboard opens, so inputs in the content stay reachable.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public PremiumDialog icon(String icon) {
        // The icon is a string drawn as 34sp text, not an image.
        iconView.setText(icon);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public PremiumDialog title(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public PremiumDialog subtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(View.VISIBLE);
        return this;
    }

    /** Adds a text field to the content and returns it. */
    public EditText addInput(String hint, int inputType) {
        // inputType takes InputType flags; for example, InputType.TYPE_CLASS_NUMBER brings up a
        // numeric keypad.
        EditText input = new EditText(ctx);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setTextSize(15f);
        input.setTextColor(TEXT_DARK);
        input.setHintTextColor(0xFF9CA3AF);
        GradientDrawable bg = rounded(0xFFF9FAFB, 10);
        // The border is at least 1 px so it stays visible at densities where 1 dp would round to 0
        // px.
        bg.setStroke(Math.max(1, px(1)), 0xFFD1D5DB);
        input.setBackground(bg);
        input.setPadding(px(12), px(12), px(12), px(12));
        // Content items get full width and an 8 dp top gap from spaced().
        content.addView(input, spaced());
        return input;
    }

    public PremiumDialog addView(View view) {
        // Added with the view's own layout params, without the 8 dp gap the other content helpers
        // add.
        content.addView(view);
        return this;
    }

    public PremiumDialog primary(String label, Runnable action) {
        // Calling primary() again reuses the same button and only replaces its label and action.
        if (primaryBtn == null) {
            primaryBtn = button(Color.WHITE, 0xFF1B6CF7);
            primaryBtn.setTypeface(Typeface.DEFAULT_BOLD);
            // Inserted at index 0, so the primary button sits above the secondary one whichever of
            // the two is added first.
            buttons.addView(primaryBtn, 0, spaced());
        }
        primaryBtn.setText(label);
        primaryBtn.setOnClickListener(v -> run(action));
        return this;
    }

    public PremiumDialog secondary(String label, Runnable action) {
        if (secondaryBtn == null) {
            secondaryBtn = button(0xFF374151, 0xFFF3F4F6);
            // Appended at the end of the button column, so it sits below the primary button.
            buttons.addView(secondaryBtn, spaced());
        }
        secondaryBtn.setText(label);
        secondaryBtn.setOnClickListener(v -> run(action));
        return this;
    }

    /** A tappable row with a label and an optional second line. */
    public PremiumDialog choice(String label, String sub, Runnable action) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackground(rounded(0xFFF3F4F6, 12));
        row.setPadding(px(14), px(12), px(14), px(12));
        row.setClickable(true);
        row.setFocusable(true);
        row.addView(text(15f, TEXT_DARK, true, label));
        // The second line is added only when it is non-empty, so a null or empty sub gives a
        // one-line row.
        if (sub != null && !sub.isEmpty()) row.addView(text(13f, 0xFF6B7280, false, sub));
        row.setOnClickListener(v -> run(action));
        content.addView(row, spaced());
        return this;
    }

    /** A full-width block in the content; the caller sets its click listener. */
    public View blockButton(String label) {
        // Returns the view rather than the builder, so this call ends a chain.
        TextView block = text(14f, 0xFF1E3A8A, true, label);
        block.setBackground(rounded(0xFFEEF2FF, 12));
        block.setPadding(px(14), px(14), px(14), px(14));
        block.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        block.setClickable(true);
        block.setFocusable(true);
        content.addView(block, spaced());
        return block;
    }

    /** A small icon action in the top-right corner. */
    public PremiumDialog topRightAction(String icon, int color, Runnable action) {
        // A later call retargets the same corner view instead of adding another one.
        if (topRight == null) {
            topRight = new TextView(ctx);
            topRight.setTextSize(20f);
            topRight.setPadding(px(8), px(4), px(4), px(8));
            topRight.setClickable(true);
            // Placed at the top end of the header FrameLayout, so it overlaps the centred icon's
            // row without shifting the icon.
            header.addView(topRight, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        topRight.setText(icon);
        topRight.setTextColor(color);
        topRight.setOnClickListener(v -> run(action));
        return this;
    }

    public Dialog raw() {
        return dialog;
    }

    public void show() {
        // Does nothing for a finishing Activity, the same way AppLoader.show does.
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) return;
        // Runs here, after the builder calls, so every view added so far gets the brand font.
        // Views added after show() are not restyled.
        BrandFont.apply(card);
        dialog.show();
        Window w = dialog.getWindow();
        if (w != null) {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // The width is set once the window is showing: the screen width minus 16 dp on each
            // side, capped at 440 dp. For example, a 1080 px screen at density 3 gives min(1080 -
            // 96, 1320) = 984 px.
            w.setLayout(Math.min(dm.widthPixels - px(32), px(440)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void run(Runnable action) {
        // A null action closes the dialog, so passing null gives a plain close button.
        if (action == null) dialog.dismiss();
        else action.run();
    }

    private Button button(int textColor, int fill) {
        Button b = new Button(ctx);
        b.setAllCaps(false);
        b.setTextSize(15f);
        b.setTextColor(textColor);
        b.setBackground(rounded(fill, 12));
        // Removes the default press elevation so the flat rounded background shows no shadow.
        b.setStateListAnimator(null);
        // Keeps each button at least 48 dp tall as a touch target.
        b.setMinHeight(px(48));
        return b;
    }

    private TextView text(float sp, int color, boolean bold) {
        TextView tv = new TextView(ctx);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        if (bold) tv.setTypeface(Typeface.DEFAULT_BOLD);
        return tv;
    }

    private TextView text(float sp, int color, boolean bold, String value) {
        TextView tv = text(sp, color, bold);
        tv.setText(value);
        return tv;
    }

    private LinearLayout.LayoutParams spaced() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = px(8);
        return lp;
    }

    private GradientDrawable rounded(int color, int radiusDp) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        // The radius is given in dp, so rounded(color, 12) at density 2 gives 24 px corners.
        g.setCornerRadius(radiusDp * dp);
        return g;
    }

    private int px(int value) {
        // Rounds to the nearest pixel. px(20) at density 2.625 gives round(52.5) = 53.
        return Math.round(value * dp);
    }
}
