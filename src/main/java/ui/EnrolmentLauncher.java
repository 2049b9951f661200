package ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.fendeno.emilocker.coreui.BrandUi;

/** Opens an enrolment setup video in an app that can play it. */
public final class EnrolmentLauncher {

    private EnrolmentLauncher() {
    }

    public static void openVideo(Activity activity, String url, String title) {
        if (url == null || url.trim().isEmpty()) {
            BrandUi.error(activity, "Video not available");
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        try {
            activity.startActivity(Intent.createChooser(view, title));
        } catch (ActivityNotFoundException e) {
            BrandUi.error(activity, "No app found to play the video");
        }
    }
}
