package receivers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by a screen while it is started: shows a "no internet" notice when the connection
 * drops and removes it when the connection is back.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private AlertDialog offlineDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean online = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                && isOnline(context);
        if (online) {
            if (offlineDialog != null && offlineDialog.isShowing()) offlineDialog.dismiss();
            offlineDialog = null;
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        if (offlineDialog != null && offlineDialog.isShowing()) return;
        offlineDialog = new AlertDialog.Builder(context)
                .setTitle("No internet connection")
                .setMessage("Check your mobile data or Wi-Fi. This notice closes when you are back online.")
                .setPositiveButton("OK", null)
                .create();
        offlineDialog.show();
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return true;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
