/*
 * Drives the "sdk" extension context through an ExampleHost inside Robolectric. Each test calls
 * context functions by their FN_ names and checks what can be seen afterwards: SDKData static
 * fields, events the host collected, lines it printed, logs under the "ANE" tag, files in internal
 * and external storage, and shadowed permission requests. SDKData, Installation and Build keep
 * static state from one test to the next, so tests reset those fields by hand or by reflection
 * before asserting.
 */
package air.ane.sdkbase;

import static air.ane.sdkbase.SDKContext.*;
import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import air.ane.sdkbase.functions.UpdateFunction;
import air.ane.uid.Installation;
import air.ane.update.UpdateApkService;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import com.adobe.air.ExampleHost;
import com.dataeye.DCAgent;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import java.io.File;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SDKContextTest {
    private ExampleHost host;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // A fresh host per test; act is the activity it launched and supplies resources, storage
        // paths and shadows.
        host = new ExampleHost("sdk");
        act = host.entry.get();
    }

    /**
     * Returns the function result as text, so a null result reads "null" and booleans read "true"
     * or "false".
     */
    private String s(String fn, Object... args) throws Exception {
        return String.valueOf(host.call(fn, args));
    }

    /**
     * Hex MD5 of the string's bytes, padded to 32 digits because BigInteger drops leading zeros.
     */
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
    }

    private static String logs() {
        return ShadowLog.getLogsForTag("ANE").toString();
    }

    @Test
    public void init() throws Exception {
        // Clearing these first makes the assertions below prove that init itself filled each
        // value.
        SDKData.GOOGLE_CLIENT_ID = null;
        SDKData.appNameID = SDKData.appIconID = 0;
        TalkingDataAppCpa.events().clear();
        File mos = new File(Environment.getExternalStorageDirectory(), "MOSDATA");
        assertFalse(mos.exists());
        host.call(FN_INIT);
        assertEquals("000000000000-sample.apps.googleusercontent.com", SDKData.GOOGLE_CLIENT_ID);
        assertEquals("SDK Base", act.getString(SDKData.appNameID));
        assertEquals(R.drawable.icon, SDKData.appIconID);
        assertEquals(asList("init:SAMPLE_TALKINGDATA_APP_ID:GooglePlay"), TalkingDataAppCpa.events());
        // The push token that init stored in the "xgpush" preferences must match the one in the
        // device-id event, which comes before init_complete.
        String token = act.getSharedPreferences("xgpush", 0).getString("token", null);
        assertNotNull(token);
        assertEquals(asList("get_deviceid_success{|}" + token, "init_complete"), host.events);
        assertTrue(host.output.contains("started: air.ane.nativevideo.VideoActivity"));
        assertTrue(mos.isDirectory());
    }

    @Test
    public void setDataStopsAtMissingKey() throws Exception {
        host.call(FN_SET_DATA, "{teamName:tn,teamID:t1,level:7,serverID:s1,serverName:sn,channelID:c1,accountID:a1,createTime:12}");
        assertEquals("tn t1 7 s1 sn c1 a1 12", data());
        // This object lacks level, so parsing stops there: teamName and teamID become TN and T2,
        // but serverID, serverName and createTime keep s1, sn and 12 even though the object
        // carries S, SN and 9.
        host.call(FN_SET_DATA, "{teamName:TN,teamID:T2,serverID:S,serverName:SN,createTime:9}");
        assertEquals("TN T2 7 s1 sn c1 a1 12", data());
    }

    private static String data() {
        return String.join(" ", SDKData.teamName, SDKData.teamID, SDKData.level, SDKData.serverID,
                SDKData.serverName, SDKData.CHANNEL, SDKData.accountID, "" + SDKData.createTime);
    }

    @Test
    public void hasLoginAndRegion() throws Exception {
        SDKData.hasLogin = true;
        assertEquals("true", s(FN_HAS_LOGIN));
        SDKData.hasLogin = false;
        assertEquals("false", s(FN_HAS_LOGIN));
        // The region is the default locale's country, KR for Locale.KOREA; restoring the old
        // default in finally keeps later tests unaffected.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            assertEquals("KR", s(FN_GET_REGION));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void notificationHunterLogsBadJson() throws Exception {
        assertEquals("null", s(FN_NOTIFICATION_HUNTER, "{advanceTime:60,superTime:120}"));
        assertFalse(logs().contains("JSONException"));
        // Without superTime the error is only logged, and the log names the missing key.
        assertEquals("null", s(FN_NOTIFICATION_HUNTER, "{advanceTime:60}"));
        assertTrue(logs().contains("superTime"));
    }

    @Test
    public void logOnlyWhileEnabled() throws Exception {
        // Two false flags turn off both logging and FTP, so "hidden" must never reach the log.
        host.call(FN_LOG_CONFIG, false, false);
        assertFalse(SDKData.isLogEnable || SDKData.isFTPEnable);
        host.call(FN_LOG, "hidden");
        host.call(FN_LOG_CONFIG, true);
        host.call(FN_LOG, "shown");
        assertTrue(SDKData.isLogEnable && !SDKData.isFTPEnable);
        String l = logs();
        assertTrue(!l.contains("hidden") && l.contains("shown") && l.contains("LogConfigFunction->"));
    }

    @Test
    public void deviceIdFallbacks() throws Exception {
        serial("SER1");
        // With a serial set, the id is its MD5 followed by _8.
        assertEquals(md5("SER1") + "_8", s(FN_GET_IDFA, "x"));
        // With no serial and no cached Installation id, and without storage permission, the fixed
        // fallback with _9 is returned.
        serial(null);
        ReflectionHelpers.setStaticField(Installation.class, "sID", null);
        assertEquals("nonedeviceid_9", s(FN_GET_IDFA, "x"));
        serial(Build.UNKNOWN); // the placeholder of recent devices is no serial either
        assertEquals("nonedeviceid_9", s(FN_GET_IDFA, "x"));
        // Once storage can be written, the id comes from a file in app storage: the MD5 of its
        // content followed by _5.
        shadowOf(act.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        String id = s(FN_GET_IDFA, "x");
        File in = new File(act.getFilesDir(), "_91ddf5370efea44cd69b5c9b2f5e2f67");
        assertEquals(md5(new String(Files.readAllBytes(in.toPath()))) + "_5", id);
        // app data wiped: the copy in MOSDATA on external storage brings the id back
        assertTrue(in.delete());
        ReflectionHelpers.setStaticField(Installation.class, "sID", null);
        assertEquals(id, s(FN_GET_IDFA, "x"));
        assertTrue(in.exists());
        // the copy on external storage can't be written: the id read stands
        File ex = new File(Environment.getExternalStorageDirectory(), "MOSDATA/" + in.getName());
        // A directory now takes the external copy's name, so that copy can't be written as a file.
        assertTrue(ex.delete() && ex.mkdir());
        ReflectionHelpers.setStaticField(Installation.class, "sID", null);
        assertEquals(id, s(FN_GET_IDFA, "x"));
        // Build.SERIAL is static, so it is set back to the placeholder for later tests.
        serial(Build.UNKNOWN);
    }

    private static void serial(String s) {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", s);
    }

    @Test
    public void dataEyeUidMacAndImei() throws Exception {
        // Called with no argument, the IDFA function returns the DCAgent UID.
        assertEquals(DCAgent.getUID(act), s(FN_GET_IDFA));
        shadowOf(act.getApplication()).grantPermissions(READ_PHONE_STATE);
        shadowOf(act.getSystemService(TelephonyManager.class)).setDeviceId("864000000000001");
        assertEquals("864000000000001", s(FN_GET_IMEI));
        Set<String> macs = new HashSet<>();
        String wlan = null;
        // The MAC comes from the real interfaces of the machine running the test, so the expected
        // values are built the same way: non-loopback interfaces with a hardware address, as
        // colon-separated lowercase hex.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] a = n.getHardwareAddress();
            if (n.isLoopback() || a == null || a.length == 0) continue;
            String m = "";
            for (byte b : a) m += String.format(":%02x", b);
            macs.add(m.substring(1));
            if (n.getName().equals("wlan0")) wlan = m.substring(1);
        }
        String mac = s(FN_GET_MACDADDRESS);
        // No such interface means "null"; a wlan0 interface must be the one chosen; otherwise any
        // listed address passes.
        assertTrue(mac, macs.isEmpty() ? mac.equals("null") : wlan != null ? wlan.equals(mac) : macs.contains(mac));
    }

    @Test
    public void storagePermissionAskedOnlyWhenMissing() throws Exception {
        host.call(FN_GET_WRITE_EXTERNAL_STORAGE_PERMISSION);
        PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, r.requestedPermissions);
        shadowOf(act.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        host.call(FN_GET_WRITE_EXTERNAL_STORAGE_PERMISSION);
        // After the permission is granted, no new request is made, so the last request is still
        // the same object.
        assertSame(r, shadowOf(act).getLastRequestedPermission());
    }

    @Test
    public void talkingDataEvents() throws Exception {
        TalkingDataAppCpa.events().clear();
        // The first argument picks the event: 1 login, 2 role creation, 3 payment, 4 registration.
        host.call(FN_ANALYTICS_TALKING_DATA, 1, "u1");
        host.call(FN_ANALYTICS_TALKING_DATA, 2, "r1");
        host.call(FN_ANALYTICS_TALKING_DATA, 3, "o1", "gem_60", 6);
        host.call(FN_ANALYTICS_TALKING_DATA, 4, "a1");
        // The payment amount 6 is recorded as 600, together with CNY and Android.
        assertEquals(asList("login:u1", "create_role:r1", "pay:o1:gem_60:600:CNY:Android", "register:a1"),
                TalkingDataAppCpa.events());
    }

    @Test
    public void activityStateUntilDispose() throws Exception {
        SDKContext.needCallUpdate = true;
        SDKContext.progressDialog = null;
        // A result for any other request code leaves the update dialog alone.
        shadowOf(act).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertNull(SDKContext.progressDialog);
        shadowOf(act).callOnActivityResult(SDKData.VIDEO_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null);
        ProgressDialog d = SDKContext.progressDialog;
        assertTrue(d.isShowing());
        assertEquals("Checking for updates…", shadowOf(d).getMessage().toString());
        host.call(FN_UPDATE, "{minVersion:0,maxVersion:2000000,downloadUrl:u,messageTxt:m,channelID:c,"
                + "targetMD5:t,hotVersion:1,patchUrl:p,runUpdate:false,isGooglePlay:false}");
        assertFalse(d.isShowing());
        // needCallUpdate has been used up, so a second video result keeps the same dialog and
        // doesn't show it again.
        shadowOf(act).callOnActivityResult(SDKData.VIDEO_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null);
        assertSame(d, SDKContext.progressDialog);

        // The connection stored in UpdateFunction.serviceConn is bound here and must be gone from
        // the activity's bound map once the activity is destroyed.
        ServiceConnection conn = UpdateFunction.serviceConn = ReflectionHelpers.createNullProxy(ServiceConnection.class);
        act.bindService(new Intent(act, UpdateApkService.class), conn, 0);
        Map<?, ?> bound = ReflectionHelpers.getField(act, "bound");
        assertTrue(bound.containsKey(conn));
        host.entry.pause().stop().destroy();
        assertTrue(bound.isEmpty());
        UpdateFunction.serviceConn = null;

        // After dispose, a video result shows no new dialog even with an update due again.
        host.context.dispose();
        SDKContext.needCallUpdate = true;
        shadowOf(act).callOnActivityResult(SDKData.VIDEO_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null);
        assertSame(d, SDKContext.progressDialog);
    }
}
