/*
 * Stand-in for the Adobe AIR runtime's host program (not available here), run under Robolectric as the Android host.
 * It builds the AIR entry activity, loads the extension, makes a context and calls its functions as ActionScript
 * would, then runs the main looper so that handlers, threads and callbacks report. It prints each return value,
 * status event, dialog, toast, notification and alarm. Where Robolectric only records a start or a bind, it does
 * Android's part: it starts the extension's own activities and services, binds them for real, and binds the Play
 * Store stand-in for the billing intent, as a device with the store would.
 *
 * Run: java com.adobe.air.ExampleHost <context type> <calls file>, on the test class path (see README.md).
 * A line of the calls file is a function name, a space and a JSON array of its arguments; "@press positive" or
 * "@press negative" presses that button of the dialog on screen; "@alarm" delivers the next alarm that is due;
 * "@allow" or "@deny" answers the pending permission request of the activity on screen, as the player would;
 * "@product <SKU details JSON>" puts a product into the Play Store's catalogue, as the app's maker does in the store;
 * ${now+N} in a line stands for the time N milliseconds from now.
 */
package com.adobe.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.PlayStoreService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ExampleHost {
    public static final String EXTENSION_CLASS = "air.ane.sdkbase.SDKExtension";
    static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final int ROUND_MS = 25;
    private static final int QUIET_ROUNDS = 80;
    private static final int MAX_ROUNDS = 2400;
    private static ExampleHost current;

    /** Everything the run showed, in order, as printed. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<String>());
    /** The status events' levels (payloads), in order. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final ActivityController<HostActivity> entry;
    public final FREExtension extension;
    public final FREContext context;
    public final Map<String, FREFunction> functions;

    /** The extension's activities that are open, oldest first. */
    private final Map<Activity, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
    private final Map<Activity, Intent> forResult = new IdentityHashMap<>();
    private final Set<Object> reported = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private int toasts;
    private int dialogs;

    /** The AIR app's entry activity as Android runs it here: binding a service binds it for real. */
    public static class HostActivity extends AppEntry {
        /** The services bound now, by their connections. */
        public final Map<ServiceConnection, Service> bound = new HashMap<>();

        @Override
        public boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
            Class<? extends Service> type = BILLING_ACTION.equals(intent.getAction())
                    ? PlayStoreService.class : serviceClass(intent);
            Service service = Robolectric.buildService(type, intent).create().get();
            final IBinder binder = service.onBind(intent);
            final ComponentName name = new ComponentName(this, type);
            bound.put(connection, service);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    connection.onServiceConnected(name, binder);
                }
            });
            return true;
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            Service service = bound.remove(connection);
            if (service != null) {
                service.onDestroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no service for " + intent, e);
        }
    }

    /** Starts the AIR app, loads the extension and makes a context of the given type. */
    public ExampleHost(String contextType) throws Exception {
        if (current != null) {
            current.context.dispose();
            current.extension.dispose();
        }
        current = this;
        FREContext.statusEventListener = new FREContext.StatusEventListener() {
            public void onStatusEvent(String code, String level) {
                events.add(level);
                show("event: " + level);
            }
        };
        // A device with its storage card mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        entry = Robolectric.buildActivity(HostActivity.class).setup();
        extension = (FREExtension) Class.forName(EXTENSION_CLASS).getDeclaredConstructor().newInstance();
        extension.initialize();
        context = extension.createContext(contextType);
        functions = context.getFunctions();
        pump();
    }

    private void show(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Calls a function as ActionScript does, with String, Integer, Boolean or Double arguments. */
    public FREObject call(String name, Object... args) throws Exception {
        FREFunction function = functions.get(name);
        if (function == null) {
            show("no function: " + name);
            return null;
        }
        FREObject[] freArgs = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            freArgs[i] = a instanceof String ? FREObject.newObject((String) a)
                    : a instanceof Boolean ? FREObject.newObject((Boolean) a)
                    : a instanceof Integer ? FREObject.newObject((Integer) a)
                    : FREObject.newObject(((Number) a).doubleValue());
        }
        FREObject result = function.call(context, freArgs);
        show(name + " -> " + result);
        pump();
        return result;
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the dialog on screen. */
    public void press(int which) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
                Button button = ((AlertDialog) shown.get(i)).getButton(which);
                show("press: " + button.getText());
                button.performClick();
                pump();
                return;
            }
        }
        show("press: no dialog on screen");
    }

    /** Answers the pending permission request of the newest open activity that asked, as the player does. */
    public void answerPermissions(boolean allow) {
        List<Activity> open = new ArrayList<>(started.keySet());
        Collections.reverse(open);
        open.add(entry.get());
        for (Activity activity : open) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (activity.isFinishing() || request == null || !answered.add(request)) {
                continue;
            }
            show((allow ? "allow: " : "deny: ") + String.join(", ", request.requestedPermissions));
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                shadowOf(entry.get().getApplication()).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            pump();
            return;
        }
        show("permission: no request pending");
    }

    /** Delivers the next alarm, as the alarm manager does when it is due. */
    public void fireNextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            show("alarm: none set");
            return;
        }
        show("alarm fired: " + shadowOf(next.operation).getSavedIntent().getAction());
        alarms.fireAlarm(next);
        pump();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until nothing has happened for a while, reporting what the app shows. */
    public void pump() {
        int quiet = 0;
        for (int round = 0; round < MAX_ROUNDS && quiet < QUIET_ROUNDS; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int before = output.size();
            startActivities();
            startServices();
            finishActivities();
            report();
            quiet = output.size() == before && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(ROUND_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void startActivities() {
        Map<Intent, Boolean> requests = new IdentityHashMap<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(entry.get()).getNextStartedActivityForResult()) != null; ) {
            requests.put(r.intent, true);
        }
        for (Intent intent; (intent = shadowOf(entry.get().getApplication()).getNextStartedActivity()) != null; ) {
            Class<?> type = null;
            try {
                type = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                // another app's activity
            }
            if (type == null || !Activity.class.isAssignableFrom(type) || type == HostActivity.class) {
                show("started: " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
                continue;
            }
            show("started: " + type.getName());
            entry.pause();
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
            started.put(c.get(), c);
            for (Intent request : requests.keySet()) {
                if (request.filterEquals(intent)) {
                    forResult.put(c.get(), request);
                }
            }
        }
    }

    private void finishActivities() {
        for (Activity activity : new ArrayList<>(started.keySet())) {
            if (!activity.isFinishing()) {
                continue;
            }
            ActivityController<? extends Activity> c = started.remove(activity);
            c.pause().stop().destroy();
            show("finished: " + activity.getClass().getName());
            Intent request = forResult.remove(activity);
            if (request != null) {
                shadowOf(entry.get()).receiveResult(request, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            entry.resume();
        }
    }

    private void startServices() {
        for (Intent intent; (intent = shadowOf(entry.get().getApplication()).getNextStartedService()) != null; ) {
            show("service started: " + intent.getComponent().getClassName());
            Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, 1);
        }
    }

    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            show("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            show("dialog: " + describe(shown.get(dialogs)));
        }
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (reported.add(n)) {
                CharSequence text = n.tickerText != null ? n.tickerText
                        : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT);
                show("notification: " + text);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (reported.add(alarm)) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                show("alarm set: " + format.format(new Date(alarm.triggerAtTime)) + " " + intent.getAction()
                        + (intent.hasExtra("push_content") ? " " + intent.getStringExtra("push_content") : ""));
            }
        }
    }

    private static String describe(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return String.valueOf(((ShadowDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle());
        }
        ShadowAlertDialog s = org.robolectric.shadow.api.Shadow.extract(dialog);
        StringBuilder text = new StringBuilder().append(s.getTitle()).append(" | ").append(s.getMessage());
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && button.getText().length() > 0) {
                text.append(" [").append(button.getText()).append("]");
            }
        }
        return text.toString();
    }

    /** Replaces each ${now+N} with the time N milliseconds from now, for calls that take times. */
    private static String times(String line) {
        Matcher m = Pattern.compile("\\$\\{now\\+(\\d+)\\}").matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, String.valueOf(System.currentTimeMillis() + Long.parseLong(m.group(1))));
        }
        return m.appendTail(out).toString();
    }

    /** Runs one calls file; every line's result is printed. */
    public void run(List<String> lines) throws Exception {
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            show("> " + line);
            if (line.equals("@press positive") || line.equals("@press negative")) {
                press(line.endsWith("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            } else if (line.equals("@alarm")) {
                fireNextAlarm();
            } else if (line.equals("@allow") || line.equals("@deny")) {
                answerPermissions(line.equals("@allow"));
            } else if (line.startsWith("@product ")) {
                PlayStoreService.addProduct(line.substring("@product ".length()).trim());
            } else {
                line = times(line);
                int space = line.indexOf(' ');
                JSONArray json = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
                Object[] args = new Object[json.length()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = json.get(i);
                }
                try {
                    call(space < 0 ? line : line.substring(0, space), args);
                } catch (RuntimeException e) {
                    show("threw: " + e);
                    pump();
                }
            }
        }
    }

    /** Robolectric runs the host in its Android sandbox, as a JUnit class. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            new ExampleHost(System.getProperty("host.context", ""))
                    .run(Files.readAllLines(Paths.get(System.getProperty("host.calls"))));
        }
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: ExampleHost <context type> <calls file>");
            System.exit(2);
        }
        System.setProperty("host.context", args[0]);
        System.setProperty("host.calls", args[1]);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
