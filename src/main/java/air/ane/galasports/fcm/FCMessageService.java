/*
 * Handles incoming Firebase Cloud Messaging messages. Messages whose data has origin "helpshift"
 * go to Helpshift after its core is initialised, and any failure there is shown as a toast. Other
 * messages that carry a notification part are shown as a system notification that opens the app's
 * launch activity. Data-only messages from other origins are only logged.
 */
package air.ane.galasports.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.helpshift.support.Support;

import java.util.Map;

public class FCMessageService extends FirebaseMessagingService {
	private static final String TAG = "MOS";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String from = remoteMessage.getFrom();
		Log.d(TAG, "From: " + from);
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
		}
		Map<String, String> messageData = remoteMessage.getData();
		// getData returns the data payload, which is empty rather than null for a message without
		// one, so the origin lookup can run on every message.
		String msgType = messageData.get("origin");
		if (msgType != null && msgType.equals("helpshift")) {
			try {
				Core.init(Support.getInstance());
				Core.handlePush(this, messageData);
			} catch (final Exception ex) {
				// Messages arrive on a worker thread, which has no looper for a toast.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(FCMessageService.this, "helpshift error->" + ex.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		} else if (remoteMessage.getNotification() != null) {

			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

			sendNotification(remoteMessage);
		}

	}

	/**
	 * Builds the notification from the title and body of the message's notification part; the
	 * caller has already checked that this part is non-null.
	 */
	private void sendNotification(RemoteMessage messageBody) {
		// The launch intent of this package is wrapped with FLAG_ONE_SHOT, so tapping the
		// notification opens the app once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
				getPackageManager().getLaunchIntentForPackage(getPackageName()),
				PendingIntent.FLAG_ONE_SHOT);
		// The small icon is the drawable named "icon" in this package; getIdentifier returns 0
		// when no such resource exists.
		int iconId = getResources().getIdentifier("icon", "drawable", getPackageName());
		Log.e("MOS", "===========icon======" + iconId);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(iconId)
				.setContentTitle(messageBody.getNotification().getTitle())
				.setContentText(messageBody.getNotification().getBody())
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every message uses notification id 0, so a new notification replaces the one still on
		// screen.
		notificationManager.notify(0, notificationBuilder.build());
	}
}
