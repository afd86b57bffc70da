package air.ane.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the click on the download notification (UpdateApkService.UPDATE_RECEIVER_ACTION) and
 * starts UpdateApkService with the same download extras, so it downloads again.
 */
public class UpdateServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, UpdateApkService.class);
		service.putExtras(intent);
		context.startService(service);
	}
}
