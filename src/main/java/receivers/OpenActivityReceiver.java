package receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On "OPEN_NEW_ACTIVITY" opens the screen named by the "activity" extra: a class name, either
 * full or the simple name of a screen in ui.activities. The other extras are passed on.
 */
public class OpenActivityReceiver extends BroadcastReceiver {

    private static final String ACTION = "OPEN_NEW_ACTIVITY";
    private static final String EXTRA_ACTIVITY = "activity";
    private static final String SCREENS = "com.fendeno.emilocker.retailer.ui.activities.";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) return;
        String name = intent.getStringExtra(EXTRA_ACTIVITY);
        if (name == null || name.trim().isEmpty()) return;
        name = name.trim();
        if (name.indexOf('.') < 0) name = SCREENS + name;
        Class<?> screen;
        try {
            screen = Class.forName(name);
        } catch (ClassNotFoundException e) {
            return;
        }
        if (!Activity.class.isAssignableFrom(screen)) return;
        Intent open = new Intent(context, screen);
        if (intent.getExtras() != null) open.putExtras(intent.getExtras());
        open.removeExtra(EXTRA_ACTIVITY);
        if (!(context instanceof Activity)) open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
