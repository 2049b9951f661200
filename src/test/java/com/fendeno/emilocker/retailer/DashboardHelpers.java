package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Opens the dashboard on the seed session and finds views in its dialogs by their text. */
public abstract class DashboardHelpers extends AppTest {

    protected DashboardActivity dash;

    /** Opens the dashboard and waits until its first refresh has asked for the pending customers. */
    protected void openDashboard() {
        storeSession();
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> portal.received("pending_customers") != null);
    }

    /** The first view below root whose text (or, for a field, hint) is text, else the first that starts with it. */
    static View find(View root, String text) {
        View exact = find(root, text, true);
        return exact != null ? exact : find(root, text, false);
    }

    private static View find(View root, String text, boolean exact) {
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            CharSequence s = tv instanceof EditText ? tv.getHint() : tv.getText();
            if (s != null && (exact ? s.toString().equals(text) : s.toString().startsWith(text))) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text, exact);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that handles clicks (a row around a label). */
    static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The newest showing dialog holding a view with this text. */
    static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    static View in(Dialog d, String text) {
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no view " + text, v);
        return v;
    }

    /** Clicks the view with this text in the newest showing dialog that has it. */
    static void click(String text) {
        Dialog d = dialogWith(text);
        assertNotNull("no dialog with " + text, d);
        tap(in(d, text));
    }

    /** Waits for a dialog holding this text and returns it. */
    static Dialog awaitDialog(String text) {
        waitFor(() -> dialogWith(text) != null);
        return dialogWith(text);
    }

    static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
