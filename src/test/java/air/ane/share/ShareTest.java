/*
 * Tests the share paths of the "sdk" and "gpbase" contexts. Each test calls "share" with a numeric
 * target id and checks what the host printed (started or finished activities, toasts, call
 * results) and the events it received. Link shares first fetch their icon from a LoopbackServer.
 * Callbacks are driven by building activities with Robolectric or by calling their result methods,
 * and delayed work runs by idling the main looper. ShareHelperSEA.shareBoardCount is static, so
 * host() resets it together with SDKData.
 */
package air.ane.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.LoopbackServer;
import air.ane.sdkbase.SDKData;
import air.ane.share.oversea.OverseaShareActivity;
import air.ane.share.sina.WBShareActivity;
import air.ane.share.tencent.WXCallbackActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.adobe.air.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Event names for a cancelled and a successful share.
     */
    static final String SC = "share_cancel", SS = "share_success";
    ExampleHost host;

    void host(String type) throws Exception {
        host = new ExampleHost(type);
        SDKData.initData();
        ShareHelperSEA.shareBoardCount = 0;
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes a small PNG to the cache as the image and clears output and events, so the returned
     * list holds only this call's output; after the id come text, title, image path, "u", link and
     * icon URL.
     */
    List<String> share(int id, String link, String icon) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "i.png");
        Files.write(f.toPath(), png());
        host.output.clear();
        host.events.clear();
        host.call("share", id, "Hi", "T", f.getPath(), "u", link, icon);
        return host.output;
    }

    static void install(String... packages) {
        for (String name : packages) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
    }

    /**
     * Finds the resumed OverseaShareActivity through the lifecycle monitor and fails when none is
     * resumed.
     */
    static Activity oversea() {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a instanceof OverseaShareActivity) {
                return a;
            }
        }
        throw new AssertionError("no OverseaShareActivity");
    }

    /**
     * Moves the main looper's clock forward so delayed tasks that are due now run.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void has(String line) {
        assertTrue(line + " in " + host.output, host.output.contains(line));
    }

    @Test
    public void chinaShare() throws Exception {
        host("sdk");
        // Targets 20 and 11 start their share activities, and each one reports share_cancel.
        share(20, "", "");
        has("started: air.ane.share.tencent.TencentActivity");
        assertEquals(Arrays.asList(SC), host.events);
        share(11, "", "");
        has("started: air.ane.share.sina.WBShareActivity");
        assertEquals(Arrays.asList(SC), host.events);
        // Target 15 only shows a failure toast; an unknown id such as 99 just returns null.
        assertEquals(Arrays.asList("share -> null", "toast: 微信分享失败"), share(15, "", ""));
        assertEquals(Arrays.asList("share -> null"), share(99, "", ""));
        // a wide photo: its thumbnail keeps both sides
        File wide = new File(RuntimeEnvironment.getApplication().getCacheDir(), "w.png");
        try (FileOutputStream o = new FileOutputStream(wide)) {
            Bitmap.createBitmap(4200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // A 4200 by 100 image must still reach the same toast.
        host.call("share", 15, "Hi", "T", wide.getPath(), "u", "", "");
        has("toast: 微信分享失败");
        // the Weibo screen is recreated (rotated) during the web sign-in, whose page went with the old one
        ActivityController<WBShareActivity> wb = Robolectric.buildActivity(WBShareActivity.class,
                new Intent().putExtra("imageUrl", "")).setup().recreate();
        // Within 100 ms on the looper, the recreated screen finishes itself.
        idle(100);
        assertTrue(wb.get().isFinishing());
    }

    @Test
    public void linkShareDownloadsIconFirst() throws Exception {
        host("sdk");
        try (LoopbackServer s = new LoopbackServer()) {
            s.files.put("/i.png", png());
            share(11, "http://l", s.url("/i.png"));
            // The icon is requested before the share activity starts; the next share's icon is
            // missing, so it ends in a load-failure toast.
            assertEquals(Arrays.asList("/i.png"), s.requests);
            has("started: air.ane.share.sina.WBShareActivity");
            assertEquals(Arrays.asList(SC), host.events);
            assertEquals(Arrays.asList("share -> null", "toast: 图片加载失败,请检查网络连接"),
                    share(15, "http://l", s.url("/no.png")));
        }
    }

    @Test
    public void wechatCallback() throws Exception {
        host("sdk");
        // Pairs of command type and error code: type 2 answers a share and type 5 a payment; 0
        // means success, -2 cancel and -1 failure.
        int[][] cases = {{2, 0}, {2, -2}, {2, -1}, {5, 0}, {5, -1}};
        String[] want = {SS, SC, SC, "pay_success", "pay_fail"};
        for (int k = 0; k < cases.length; k++) {
            host.events.clear();
            Intent i = new Intent().putExtra("_wxapi_command_type", cases[k][0])
                    .putExtra("_wxapi_baseresp_errcode", cases[k][1]).putExtra("_wxapi_baseresp_errstr", "e");
            Activity a = Robolectric.buildActivity(WXCallbackActivity.class, i).setup().get();
            assertEquals(Arrays.asList(want[k]), host.events);
            assertTrue(a.isFinishing());
        }
        // Over all five cases exactly one toast appears, carrying the code and message of a -1
        // response.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Error:-1 msg:e", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overseaShare() throws Exception {
        host("gpbase");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.facebook.katana", "com.instagram.android");
        // The third output line is the send intent; target 27 sends the image to the Instagram
        // package installed above.
        String send = share(27, "", "").get(2);
        assertTrue(send, send.startsWith("started: Intent { act=android.intent.action.SEND typ=image/*"));
        assertTrue(send, send.contains("pkg=com.instagram.android"));
        has("finished: air.ane.share.oversea.OverseaShareActivity");
        assertEquals(Arrays.asList(SS), host.events);
        share(0, "", "");
        assertEquals(SC, host.events.get(0));
        share(22, "", "");
        has("toast: Twitter is not installed");
        has("finished: air.ane.share.oversea.OverseaShareActivity");
        // With the app missing, the test sees a toast and a finished activity, but the board count
        // stays 0 and no event is sent.
        assertEquals(0, ShareHelperSEA.shareBoardCount);
        assertEquals(0, host.events.size());
        // a Twitter link share waits for its icon, then for the tweet's result
        install("com.twitter.android");
        try (LoopbackServer s = new LoopbackServer()) {
            s.files.put("/i.png", png());
            share(22, "http://l", s.url("/i.png"));
        }
        assertTrue(host.output.stream().anyMatch(l -> l.startsWith("started: Intent { act=android.intent.action.SEND")));
        ((OverseaShareActivity) oversea()).onActivityResult(OverseaShareActivity.SHARE_TO_TWITTER_CODE, Activity.RESULT_OK, null);
        host.pump();
        assertEquals(Arrays.asList(SS), host.events);
    }

    @Test
    public void overseaShareAsksForStorageFirst() throws Exception {
        host("gpbase");
        share(0, "", "");
        Activity a = oversea();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        assertEquals(0, host.events.size());
        // Request code 666 with -1, which is PERMISSION_DENIED, makes the activity show a toast,
        // finish and report a cancel.
        a.onRequestPermissionsResult(666, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        host.pump();
        assertTrue(ShadowToast.showedToast("permission denied!!!"));
        has("finished: air.ane.share.oversea.OverseaShareActivity");
        assertEquals(Arrays.asList(SC), host.events);
    }

    @Test
    public void resumeReportsShareOnce() throws Exception {
        host = new ExampleHost("sdk");
        // With two pending share boards, resuming the host reports share_success after more than
        // 4.9 and at most 5.1 seconds.
        ShareHelperSEA.shareBoardCount = 2;
        host.entry.pause().resume();
        idle(4900);
        assertEquals(0, host.events.size());
        idle(200);
        assertEquals(Arrays.asList(SS), host.events);
        // A second resume reports nothing more, because the count was reset to 0.
        host.entry.pause().resume();
        idle(6000);
        assertEquals(Arrays.asList(SS), host.events);
        assertEquals(0, ShareHelperSEA.shareBoardCount);
    }
}
