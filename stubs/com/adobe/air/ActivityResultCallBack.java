/* Stand-in for the Adobe AIR runtime (not available here): receives the AIR activity's results. */
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallBack {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
