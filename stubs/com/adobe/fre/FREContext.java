/*
 * Stand-in for the Adobe AIR runtime (not available here): an extension context. Its activity is the one the
 * runtime's AndroidActivityWrapper holds; status events go to the host that runs the ActionScript side.
 */
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext {
    /** Receives (code, level) of every status event; the host sets it. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    public static StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEventListener != null) {
            statusEventListener.onStatusEvent(code, level);
        }
    }
}
