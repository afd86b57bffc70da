/*
 * Checks whether write-external-storage permission is granted and, if not, asks the system to show
 * the permission request. The user's answer arrives later through the activity's permission-result
 * callback, not through this call, which returns null either way.
 */
package air.ane.sdkbase.functions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetWriteExternalStoragePermissionFunction implements FREFunction {

	@SuppressLint("NewApi")
	public FREObject call(FREContext fContext, FREObject[] args) {
		if (ContextCompat.checkSelfPermission(fContext.getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 123456 is the request code that Android echoes back in that callback to identify
			// this request.
			ActivityCompat.requestPermissions(fContext.getActivity(),
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					123456);
		} else {
			// 至此为读写权限已被赋予，执行接下来的预期操作

			Log.i("MOS", "has WRITE_EXTERNAL_STORAGE permission");
		}
		return null;
	}

}
