package com.fendeno.emilocker.coreui;

import android.content.Context;
import android.os.Build;

/**
 * The device's maker and model, e.g. "Google Pixel 7".
 */
public final class DeviceLabel {

    private DeviceLabel() { }

    public static String get(Context ctx) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
