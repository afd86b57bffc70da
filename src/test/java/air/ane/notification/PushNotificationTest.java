package air.ane.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import air.ane.sdkbase.SDKContext;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.adobe.air.ExampleHost;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    static final long H = 3600000, D = 24 * H;
    final TimeZone tz = TimeZone.getDefault();
    ExampleHost host;
    long now;

    @Before
    public void setUp() throws Exception {
        // a zone where it is 07:00-19:59, so slots +-3h stay today
        TimeZone pick = null;
        for (int h = -12; h <= 14; h++) {
            TimeZone z = TimeZone.getTimeZone("GMT" + (h < 0 ? "" : "+") + h);
            Calendar c = Calendar.getInstance(z);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour > 6 && hour < 20) {
                pick = z;
            }
        }
        TimeZone.setDefault(pick);
        host = new ExampleHost("sdk");
        now = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(tz);
    }

    /** add_notification with messages m0..m11 and times now+t[i] (0: empty line). */
    void add(long... t) throws Exception {
        StringBuilder m = new StringBuilder(), s = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            m.append("m").append(i).append('\n');
            s.append(i < t.length && t[i] != 0 ? String.valueOf(now + t[i]) : "").append('\n');
        }
        host.call(SDKContext.FN_ADD_NOTIFICATION, m.toString(), s.toString());
    }

    /** Scheduled alarms as content (or action) -> trigger minute. */
    static String alarms() {
        TreeMap<String, Long> m = new TreeMap<>();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            m.put(i.hasExtra("push_content") ? i.getStringExtra("push_content") : i.getAction(), a.triggerAtTime / 60000);
        }
        return m.toString();
    }

    /** Expected alarms: pairs of content and offset from now, plus the 06:00 reset when asked. */
    String want(boolean reset, Object... kv) {
        TreeMap<String, Long> m = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (now + (Long) kv[i + 1]) / 60000);
        }
        if (reset) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            c.set(Calendar.HOUR_OF_DAY, 6);
            c.set(Calendar.MINUTE, 0);
            m.put(PushNotification.PUSH_SERVICE_ACTION_RESET, c.getTimeInMillis() / 60000);
        }
        return m.toString();
    }

    @Test
    public void addNotificationSetsAlarmsThatNotifyAndReplan() throws Exception {
        add(H, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, D);
        String all = want(true, "m0", H, "m11", D);
        assertEquals(all, alarms());
        host.fireNextAlarm();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("m0", shadowOf(nm).getNotification(PushNotification.ALARM_ID_START).tickerText);
        assertFalse(alarms().contains("m0"));
        host.fireNextAlarm(); // the reset alarm plans the day again
        assertEquals(all, alarms());
    }

    @Test
    public void setTodayPushRules() throws Exception {
        host.call(SDKContext.FN_ADD_NOTIFICATION, "", "");
        assertEquals("{}", alarms());
        // empty last slots still count as lines, so the reset is set; slot 1 (yesterday, still past when
        // moved to today) is skipped
        add(H, -H - D);
        assertEquals(want(true, "m0", H), alarms());
        // past today skipped, yesterday's and an earlier month's later time moved to today, a later day's
        // daily slot never set, past one-off skipped, later one-off set; the earlier m0 alarm is cancelled
        add(-H, H - D, H + D, -H, 0, 0, 0, 0, 0, 0, 0, 3 * H);
        assertEquals(want(true, "m1", H, "m11", 3 * H), alarms());
        add(0, 0, H - 40 * D);
        assertEquals(want(true, "m2", H), alarms());
    }
}
