/*
 * Schedules local push notifications from two newline-separated lists in the default
 * SharedPreferences: one holds message texts and one holds epoch-millisecond times, and line i of
 * each belongs to slot i. setTodayPush cancels the twelve slot alarms, then re-arms through
 * setAlarmTime each slot that is still due. Slots 0-2 are moved onto today's date, and slots 3-11
 * fire once at their stored time. Last, it arms a daily reset alarm through resetPush.
 * doNotification builds and posts the visible notification from layouts looked up by name.
 */
package air.ane.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PushNotification {

	/**
	 * Base request code: slot i uses ALARM_ID_START+i, so the twelve slots take codes
	 * ALARM_ID_START to ALARM_ID_START+11, and deleteAlarm cancels exactly these.
	 */
	public static final int ALARM_ID_START = 99999999;
	/**
	 * Request code of the daily reset alarm, which lies outside the range of the slot codes.
	 */
	public static final int ALARM_REPEAT_CODE = 999999998;
	public static final String PUSH_SERVICE_ACTION = "com.limboworks.honorofcup.pushservice";
	public static final String PUSH_SERVICE_ACTION_RESET = "com.limboworks.honorofcup.pushservice_reset";
	public static final String EXTRA_PUSH_CONTENT = "push_content";
	public static final String EXTRA_PUSH_CODE = "push_code";
	public static final String SPLUS_DATE = "splus_date";
	/**
	 * Preference key of the time list; each line is a long in epoch milliseconds or empty, parsed
	 * with Long.parseLong.
	 */
	public static final String TIME_DATA= "com.ane.notification.timeData";
	/**
	 * Preference key of the content list; line i is the text sent with slot i's alarm.
	 */
	public static final String PUSH_DATA_LIST = "com.ane.notification.pushDataList";

	/**
	 * The action must match the one used when the alarms were set, because a PendingIntent is
	 * matched by its action and request code, not by its extras.
	 */
	public static void setTodayPush(Context context,String action){

		// Cancelling first means a slot that is now empty or already past does not fire with old
		// content.
		deleteAlarm(context, action);
		//获取当日时间
		Calendar c_current = Calendar.getInstance(TimeZone.getDefault());
		//把统计的时间点设定在今天
		Calendar c_day = Calendar.getInstance(TimeZone.getDefault());

		// Calendar months are zero-based, but this key and day_key2 are built the same way, so
		// only their equality matters.
		String day_key = c_day.get(Calendar.YEAR) + "-" + c_day.get(Calendar.MONTH) + "-" + c_day.get(Calendar.DAY_OF_MONTH);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String pushDataText = prefs.getString(PUSH_DATA_LIST, "");
		String timeDataText = prefs.getString(TIME_DATA, "");

		// If either list is missing or empty, nothing is scheduled and resetPush is not reached
		// either.
		if(pushDataText.equals("")||timeDataText.equals(""))return;

		// -1 keeps trailing empty lines, so empty last slots still count as lines.
		String[] data = pushDataText.split("\n", -1);
		String[] timeData = timeDataText.split("\n", -1);

		// A parse failure, or a list with fewer than twelve lines, throws here and is logged.
		// Slots armed before the throw stay armed, and resetPush is skipped.
		try{
			Calendar c_tem = Calendar.getInstance(TimeZone.getDefault());
			// slots 0-2: daily pushes
			for(int i=0;i<=2;i++){
				if(timeData[i].equals("")) continue;

				c_tem.setTimeInMillis(Long.parseLong(timeData[i]));

				String day_key2 = c_tem.get(Calendar.YEAR) + "-" + c_tem.get(Calendar.MONTH) + "-" + c_tem.get(Calendar.DATE);

				//设定今天的定时任务
				if(day_key.equals(day_key2)&&(c_tem.getTimeInMillis()>c_current.getTimeInMillis())){
					setAlarmTime(context, action, c_tem.getTimeInMillis(), data[i],ALARM_ID_START+i);
				}
				// an earlier day's time: move it to today
				else if(!day_key.equals(day_key2)&&(c_tem.getTimeInMillis()<c_current.getTimeInMillis())){
					// Year, month and day become today's; the clock time stays. A stored time on a
					// later day matches neither branch and is never scheduled.
					c_tem.set(c_current.get(Calendar.YEAR), c_current.get(Calendar.MONTH), c_current.get(Calendar.DAY_OF_MONTH));
					// Example: a stored time of 20:00 on an earlier day with the clock now at
					// 18:00 becomes today 20:00 and is armed. If the clock is at 21:00, today's
					// 20:00 has passed and nothing is armed.
					if(c_tem.getTimeInMillis()>=c_current.getTimeInMillis())
						setAlarmTime(context, action, c_tem.getTimeInMillis(), data[i],ALARM_ID_START+i);
				}
			}

			// slots 3-11: one-off pushes
			for(int i=3;i<=11;i++){
				if(timeData[i].equals("")) continue;

				c_tem.setTimeInMillis(Long.parseLong(timeData[i]));
				// One-off slots keep their full date; a time already past is dropped.
				if((c_tem.getTimeInMillis()>c_current.getTimeInMillis())){
					setAlarmTime(context, action, c_tem.getTimeInMillis(), data[i],ALARM_ID_START+i);
				}
			}
			//最后设定重置推送
			resetPush(context);

		}catch(Exception e){
			Log.e("MOS", "PushNotification  " +e.toString());
		}
	}

	/**
	 * The extras do not take part in matching, so a bare intent with the same action is enough to
	 * cancel. FLAG_CANCEL_CURRENT also cancels the PendingIntent record itself.
	 */
	public static void deleteAlarm(Context context,String action){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(action);
		for(int i=0;i<12;i++){
			PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_ID_START+i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pi);
		}
	}
	/**
	 * Arms a repeating RTC_WAKEUP alarm that broadcasts PUSH_SERVICE_ACTION_RESET once a day.
	 */
	public static void resetPush(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(PUSH_SERVICE_ACTION_RESET);
		PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_REPEAT_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		// Calendar rolls an overflowing day into the next month. Seconds and milliseconds are left
		// unchanged, so the first firing is at 06:00 plus the current seconds.
		c.set(Calendar.DATE, c.get(Calendar.DATE)+1);
		c.set(Calendar.HOUR_OF_DAY, 6);
		c.set(Calendar.MINUTE, 0);

		// Clears any earlier schedule under this request code before registering the repeating
		// alarm again.
		am.cancel(pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

	}
	/**
	 * Sets a one-shot wall-clock alarm that wakes the device. The broadcast carries the content
	 * and the slot code as extras.
	 */
	public static void setAlarmTime(Context context,String action, long timeInMillis,String content,int pushCode) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_PUSH_CONTENT, content);
		intent.putExtra(EXTRA_PUSH_CODE, pushCode);
		// FLAG_CANCEL_CURRENT drops any pending intent with the same code and action, so the new
		// content extra is delivered. Using pushCode as the request code keeps the slots apart.
		PendingIntent sender = PendingIntent.getBroadcast(context, pushCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
	}

	@SuppressLint("NewApi")
	public static void doNotification(Context _context, int num, String _content) {

		NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = _content;
		long when = System.currentTimeMillis();

		String packageName = _context.getPackageName();

		int icon = _context.getResources().getIdentifier("icon", "drawable", packageName);
		int notifyLayout = _context.getResources().getIdentifier("notify", "layout", packageName);
		int notifyDesc = _context.getResources().getIdentifier("descText", "id", packageName);

		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.when = when;
		notification.contentView = new RemoteViews(packageName, notifyLayout);
		notification.contentView.setTextViewText(notifyDesc, tickerText);

		// The expanded view is set only from Jelly Bean through M inclusive; on other versions
		// only contentView is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN  && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
		{
			int notifyLayout1 = _context.getResources().getIdentifier("big_layout", "layout", packageName);
			int notifyDesc1 = _context.getResources().getIdentifier("descText1", "id", packageName);
			int notifyTime = _context.getResources().getIdentifier("timeText1", "id", packageName);
			// Shows the posting time as hours and minutes in the expanded view.
			CharSequence timestr = DateFormat.format("kk:mm", new Date(System.currentTimeMillis()));

			RemoteViews view=new RemoteViews(packageName, notifyLayout1);
			view.setTextViewText(notifyDesc1, tickerText);
			view.setTextViewText(notifyTime, timestr);
			notification.bigContentView=view;
		}

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// With FLAG_AUTO_CANCEL the notification is dismissed when tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = _context.getPackageManager().getLaunchIntentForPackage(packageName);

		// NEW_TASK lets a non-activity context start the launcher activity; CLEAR_TOP brings back
		// an existing instance instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and flags 0 mean every notification shares one launch PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, 0);

		notification.contentIntent = pendingIntent;
		nm.notify(num, notification);
	}
}
