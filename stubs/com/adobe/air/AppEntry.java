/*
 * Stand-in for the Adobe AIR runtime (not available here): the AIR app's entry activity. It registers itself with
 * AndroidActivityWrapper and forwards its state changes and results there, as the runtime does.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Only registers itself with AndroidActivityWrapper and passes on lifecycle calls, configuration
 * changes and activity results; Adobe AIR's entry activity also starts the runtime and loads the
 * application.
 */
public class AppEntry extends Activity {
    private AndroidActivityWrapper wrapper() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrapper().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        wrapper().onStateChanged(AndroidActivityWrapper.ActivityState.STARTED);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wrapper().onStateChanged(AndroidActivityWrapper.ActivityState.RESTARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wrapper().onStateChanged(AndroidActivityWrapper.ActivityState.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wrapper().onStateChanged(AndroidActivityWrapper.ActivityState.PAUSED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        wrapper().onStateChanged(AndroidActivityWrapper.ActivityState.STOPPED);
    }

    @Override
    protected void onDestroy() {
        wrapper().onStateChanged(AndroidActivityWrapper.ActivityState.DESTROYED);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        wrapper().onConfigurationChanged(config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wrapper().onActivityResult(requestCode, resultCode, data);
    }
}
