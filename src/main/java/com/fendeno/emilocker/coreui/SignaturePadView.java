/*
 * Records finger strokes into a single Path, which onDraw paints 3 dp wide in dark ink on white.
 * onTouchEvent extends the path on each event and sets the signed flag on the first touch, and
 * clear() resets both. toDataUrl redraws the same path onto a bitmap of the view's current size,
 * so it should be called after layout, and encodes that bitmap as a base64 PNG string.
 */
package com.fendeno.emilocker.coreui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A pad the user signs on with a finger. The drawing can be exported as a PNG data URL.
 */
public class SignaturePadView extends View {

    /**
     * All strokes share one Path. Each touch-down starts a new sub-path with moveTo, so earlier
     * strokes remain.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by any touch-down, even a single tap, and cleared only by clear().
     */
    private boolean signed;

    public SignaturePadView(Context context) {
        this(context, null);
    }

    public SignaturePadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF111827);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp, so 9 px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // A tap alone leaves a dot.
                path.lineTo(x + 0.1f, y);
                signed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Replays the points the system batched into this event, so fast strokes follow
                // the finger instead of cutting corners.
                for (int i = 0; i < e.getHistorySize(); i++) {
                    path.lineTo(e.getHistoricalX(i), e.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                // Calls performClick so that click listeners and accessibility services see the
                // gesture.
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                // Other actions, such as a second pointer going down, are not consumed and do not
                // redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        signed = false;
        invalidate();
    }

    public boolean isSigned() {
        return signed;
    }

    /** The drawing on white as "data:image/png;base64,…". */
    public String toDataUrl() {
        // Before layout the width and height are 0. The floor of 1 keeps createBitmap from
        // throwing on a zero dimension.
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Frees the bitmap's pixel memory as soon as the bytes have been written out.
        bmp.recycle();
        // NO_WRAP keeps line breaks out of the base64 text so the data URL stays on one line.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
