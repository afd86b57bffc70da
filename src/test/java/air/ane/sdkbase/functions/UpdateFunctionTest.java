/*
 * Tests the APK update flow of the "sdk" context against a LoopbackServer that may serve "/a.apk".
 * update() sends the version range, host.press answers the latest dialog, and the tests check
 * dialog titles, completion events, started intents, the download notification and the saved file.
 * The installed version is 1000000, so the range decides whether the flow finishes at once, offers
 * an optional update or forces one.
 */
package air.ane.sdkbase.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.LoopbackServer;
import air.ane.sdkbase.SDKContext;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.adobe.air.ExampleHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateFunctionTest {
    /**
     * 50000 bytes, each set to 7 in setUp, so a downloaded file can be compared byte for byte.
     */
    static final byte[] APK = new byte[50000];
    /**
     * The completion event; an APK update carries nothing after the separator.
     */
    static final String DONE = "update_complete{|}";
    LoopbackServer server;
    ExampleHost host;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(APK, (byte) 7);
        // A new server per test, closed in tearDown, so served files and request lists don't carry
        // over between tests.
        server = new LoopbackServer();
        host = new ExampleHost("sdk");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** call_update with this min/max version (installed: 1000000), runUpdate and isGooglePlay. */
    void update(int min, int max, boolean run, boolean gp) throws Exception {
        host.events.clear();
        host.call(SDKContext.FN_UPDATE, "{minVersion:" + min + ",maxVersion:" + max + ",downloadUrl:'"
                + server.url("/a.apk") + "',messageTxt:m,channelID:c1,targetMD5:x,hotVersion:0,patchUrl:p,"
                + "runUpdate:" + run + ",isGooglePlay:" + gp + "}");
    }

    static String title() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static File apk() {
        // The name is built from channel c1 and target version 1000001, both passed by update().
        return new File(Environment.getExternalStorageDirectory(), "MOSDATA/apk/MOS_c1_1000001.apk");
    }

    @Test
    public void updateNowDownloadsTheApkThenOffersInstall() throws Exception {
        server.files.put("/a.apk", APK);
        update(1000000, 1000001, false, false);
        assertEquals("A new version is available", title());
        host.press(AlertDialog.BUTTON_POSITIVE);
        ProgressDialog d = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        // When the download has finished, the progress dialog stands at 100 and its install button
        // is enabled.
        assertEquals(100, d.getProgress());
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertArrayEquals(APK, Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void versionDecidesBetweenFlowAndDialogs() throws Exception {
        // A max equal to or below the installed version finishes with the completion event and no
        // dialog.
        update(1000000, 1000000, false, false); // equal
        assertTrue(host.events.contains(DONE));
        update(900000, 999999, false, false); // installed is newer
        assertTrue(host.events.contains(DONE));
        update(1000001, 1000002, true, false); // below min, runUpdate
        assertTrue(host.events.contains(DONE));
        // With the installed version between min and max, an optional dialog waits and no event is
        // sent until "Later" finishes the flow.
        update(999999, 1000001, false, false);
        assertTrue(host.events.isEmpty());
        host.press(AlertDialog.BUTTON_NEGATIVE); // Later
        assertTrue(host.events.contains(DONE));
        update(1000001, 1000002, false, true); // below min: must update; Google Play opens the store
        assertEquals("This version must be updated", title());
        host.press(AlertDialog.BUTTON_POSITIVE);
        String started = host.output.get(host.output.size() - 1); // the host printed the started intent
        // When isGooglePlay is set, the button starts ACTION_VIEW on the download URL instead of
        // downloading, and no event follows.
        assertTrue(started.contains("act=" + Intent.ACTION_VIEW) && started.endsWith(" " + server.url("/a.apk")));
        assertTrue(host.events.isEmpty());
        update(999999, 1000001, false, true); // may update: Google Play opens the store too
        host.press(AlertDialog.BUTTON_POSITIVE);
        started = host.output.get(host.output.size() - 1);
        assertTrue(started.contains("act=" + Intent.ACTION_VIEW) && started.endsWith(" " + server.url("/a.apk")));
        host.call(SDKContext.FN_UPDATE, "{minVersion:0,maxVersion:0}"); // no usable version data
        assertEquals("Error", title());
    }

    @Test
    public void downloadErrorOffersRetryAndTheNotificationRestarts() throws Exception {
        update(1000000, 1000001, false, false);
        // /a.apk isn't served yet, so the download gets a 404 and the notification offers another
        // try.
        host.press(AlertDialog.BUTTON_POSITIVE); // 404
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        TextView progress = n.contentView.apply(RuntimeEnvironment.getApplication(), null)
                .findViewById(air.ane.sdkbase.R.id.tv_progress);
        assertEquals("Download failed, tap to try again", progress.getText().toString());
        server.files.put("/a.apk", APK);
        // Tapping the notification fires its content intent, which downloads again; pump lets the
        // host run that work.
        n.contentIntent.send();
        host.pump();
        assertArrayEquals(APK, Files.readAllBytes(apk().toPath()));
        // One failed request and one successful request; afterwards the download notification has
        // been removed.
        assertEquals(2, server.requests.size());
        assertNull(shadowOf(nm).getNotification(987654321));
    }
}
