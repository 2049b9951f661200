package ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendeno.emilocker.coreui.Brand;

import java.util.Map;
import java.util.WeakHashMap;

public final class ViewUtil {

    private static final Map<View, ObjectAnimator> PULSES = new WeakHashMap<>();

    private ViewUtil() {
    }

    /** A gentle, endless grow-and-shrink that draws the eye to the view. */
    public static void startPulse(View view) {
        if (view == null || PULSES.containsKey(view)) return;
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.06f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.06f));
        pulse.setDuration(700);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        PULSES.put(view, pulse);
        pulse.start();
    }

    public static void stopPulse(View view) {
        if (view == null) return;
        ObjectAnimator pulse = PULSES.remove(view);
        if (pulse != null) pulse.cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    /** Gives the dialog's button with this label the brand colour, so the main action stands out. */
    public static void highlightButton(Dialog dialog, String label) {
        if (dialog == null || label == null || dialog.getWindow() == null) return;
        TextView button = find(dialog.getWindow().getDecorView(), label.trim());
        if (button == null) return;
        float d = button.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Brand.color(button.getContext(), 0xFF2563EB));
        bg.setCornerRadius(12 * d);
        button.setBackground(bg);
        button.setTextColor(Color.WHITE);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
    }

    private static TextView find(View view, String label) {
        if (view instanceof TextView && view.isClickable()
                && label.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
