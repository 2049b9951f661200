/*
 * Holds the fixed strings the retailer app shares, namely the stored-token preference keys, the
 * server addresses and the Android managed-device provisioning action and extra keys, plus a
 * static check of whether the device currently has a usable network connection.
 */
package com.fendeno.emilocker.retailer.data.api;

import android.content.Context;
import android.net.ConnectivityManager;

public class Connection {
    public static final String TAG = "RETAILER";
    public static final String PREF_NAME = "tokenStatus";
    public static final String TOKEN = "token";
    /**
     * Keys for the extras read by Android's device-owner provisioning flow; the values must match
     * the platform strings exactly, or the extras are ignored.
     */
    public static final String PROVISIONING_ALLOW_OFFLINE = "android.app.extra.PROVISIONING_ALLOW_OFFLINE";
    public static final String PROVISIONING_SKIP_ENCRYPTION = "android.app.extra.PROVISIONING_SKIP_ENCRYPTION";
    public static final String PROVISIONING_SKIP_EDUCATION_SCREENS = "android.app.extra.PROVISIONING_SKIP_EDUCATION_SCREENS";
    public static final String PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED = "android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED";


    /**
     * Base URL for the API client; Retrofit requires a base URL that ends in a slash.
     */
    public static final String URL = "https://portal.example/api/v2/";
    public static final String SERVER_IMAGE_URL = "https://portal.example/";
    public static final String ACTION_PROVISION_MANAGED_DEVICE = "android.app.action.PROVISION_MANAGED_DEVICE";
    public static final String PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION = "android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION";
    public static final String PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME = "android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME";
    public static final String PROVISIONING_ADMIN_EXTRAS_BUNDLE = "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE";
    public static final String PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM = "android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM";
    public static boolean isLocal = false;
    /**
     * Returns true only when there is an active network that reports both available and connected;
     * a null context or no active network gives false.
     */
    public static boolean checkConnection(Context context){
        if(context != null){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the active network info three times instead of reusing one result, so the state
        // can change between checks.
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }
        return  false;
    }


}
