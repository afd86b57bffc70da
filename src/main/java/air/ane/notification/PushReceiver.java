package air.ane.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms PushNotification sets: a slot alarm shows its notification, the daily reset
 * alarm plans the day's slots again.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushNotification.PUSH_SERVICE_ACTION.equals(action)) {
			PushNotification.doNotification(context,
					intent.getIntExtra(PushNotification.EXTRA_PUSH_CODE, 0),
					intent.getStringExtra(PushNotification.EXTRA_PUSH_CONTENT));
		} else if (PushNotification.PUSH_SERVICE_ACTION_RESET.equals(action)) {
			PushNotification.setTodayPush(context, PushNotification.PUSH_SERVICE_ACTION);
		}
	}
}
