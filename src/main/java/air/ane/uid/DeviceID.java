/*
 * Produces the device id string for the AIR side. It tries SerialID first, then the stored
 * installation id, and finally a fixed fallback, so the string passed on is never null.
 */
package air.ane.uid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class DeviceID {
    public static FREObject getID(Context context) {
        String cid = SerialID.getAndroidUniqueDeviceId(context);
        // 如果返回为空，进入临时解决方案
        if (cid == null) {
            // The installation id is consulted only when write access to external storage is
            // granted, since it keeps a copy there.
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                cid = Installation.id(context);
            }
        }

        if (cid == null) {
            cid = "nonedeviceid_9";
        }
        Log.d("MOS", "DEVICE" + "$$$" + cid);
        FREObject freObject = null;
        // If the runtime refuses to create the object on this thread, the exception is logged and
        // null is returned instead.
        try {
            freObject = FREObject.newObject(cid);
        } catch (FREWrongThreadException e) {
            Log.e("ANE", e.toString());
        }
        return freObject;
    }
}
