/* Stand-in for the Adobe AIR runtime (not available here): receives the AIR activity's state changes. */
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallBack {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration config);
}
