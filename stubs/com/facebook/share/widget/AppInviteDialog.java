/* Stand-in for the Facebook Android SDK (not available here): the app invite dialog. It
   keeps the last content it was shown, for a test or the example host to read. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static AppInviteContent lastShown;

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        lastShown = content;
    }

    public static AppInviteContent getLastShown() {
        return lastShown;
    }
}
