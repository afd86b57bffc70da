/*
 * Stand-in for the Adobe AIR runtime (not available here): holds the AIR app's activity and hands its results and
 * state changes to the extensions' listeners.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one shared wrapper holding the activity and two listener lists; the package-private on…
 * methods pass each result, state change or configuration change to every listener registered when
 * the pass starts, since they loop over a copy.
 */
public class AndroidActivityWrapper {
    public enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper instance = new AndroidActivityWrapper();
    private final List<ActivityResultCallBack> resultListeners = new ArrayList<>();
    private final List<StateChangeCallBack> stateListeners = new ArrayList<>();
    private Activity activity;

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addActivityResultListener(ActivityResultCallBack listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultCallBack listener) {
        resultListeners.remove(listener);
    }

    public void addActivityStateChangeListner(StateChangeCallBack listener) {
        stateListeners.add(listener);
    }

    public void removeActivityStateChangeListner(StateChangeCallBack listener) {
        stateListeners.remove(listener);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultCallBack listener : new ArrayList<>(resultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    void onStateChanged(ActivityState state) {
        for (StateChangeCallBack listener : new ArrayList<>(stateListeners)) {
            listener.onActivityStateChanged(state);
        }
    }

    void onConfigurationChanged(Configuration config) {
        for (StateChangeCallBack listener : new ArrayList<>(stateListeners)) {
            listener.onConfigurationChanged(config);
        }
    }
}
