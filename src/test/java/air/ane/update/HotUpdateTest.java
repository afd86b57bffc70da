/*
 * Tests the patch update of Main.swf. The patch for hot version 3 is served at "p/3_" plus the MD5
 * of the bundled Main.swf and applied to that file; the result is saved in app storage under the
 * MD5 of its new content and reported with update_complete. The tests vary the served patch and
 * the HTTP status to cover the cache, retries after a corrupt or mismatched result, error dialogs
 * and the size prompt. ExternalResourceTest also uses the static helpers.
 */
package air.ane.update;

import static org.junit.Assert.*;

import air.ane.LoopbackServer;
import air.ane.sdkbase.SDKContext;
import android.app.AlertDialog;
import com.adobe.air.ExampleHost;
import com.sun.net.httpserver.HttpServer;
import io.sigpipe.jbsdiff.Diff;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    ExampleHost host;
    LoopbackServer s;
    byte[] old, neu;
    String swf, path;

    static String md5(byte[] b) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    /**
     * Builds the update JSON with min 0, hot version 3 and the given max, target MD5 and patch
     * URL; externalResource is added only when res isn't null.
     */
    static void update(ExampleHost h, int max, String target, String url, String res) throws Exception {
        JSONObject j = new JSONObject().put("minVersion", 0).put("maxVersion", max).put("downloadUrl", "")
                .put("messageTxt", "").put("channelID", "").put("targetMD5", target).put("hotVersion", 3)
                .put("patchUrl", url).put("runUpdate", false).put("isGooglePlay", false);
        h.call(SDKContext.FN_UPDATE, (res == null ? j : j.put("externalResource", res)).toString());
    }

    static byte[] patch(byte[] a, byte[] b) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Diff.diff(a, b, o);
        return o.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        host = new ExampleHost("sdk");
        s = new LoopbackServer();
        old = host.entry.get().getAssets().open("Main.swf").readAllBytes();
        // The new content is the old bytes plus "v2"; ISO-8859-1 maps each byte to one char and
        // back, so the old bytes come through the string unchanged.
        neu = (new String(old, "ISO-8859-1") + "v2").getBytes("ISO-8859-1");
        swf = host.entry.get().getFilesDir() + "/" + md5(neu) + ".swf";
        path = "/p/3_" + md5(old);
    }

    @After
    public void tearDown() {
        s.close();
    }

    /**
     * The patched file must equal neu, and its path must be the payload of the completion event.
     */
    void check() throws Exception {
        assertArrayEquals(neu, Files.readAllBytes(Paths.get(swf)));
        assertTrue(host.events.contains("update_complete{|}" + swf));
    }

    @Test
    public void patchesMainSwfThenUsesCache() throws Exception {
        s.files.put(path, patch(old, neu));
        update(host, 1000000, md5(neu), s.url("/p/"), null);
        // One request, and among the events is an update step numbered 4.
        assertEquals(List.of(path), s.requests);
        check();
        assertTrue(host.events.stream()
                .anyMatch(e -> e.replaceAll("\\s", "").startsWith("update_step_event{|}{\"step\":4,")));
        host.events.clear();
        // The second call finds the cached file and makes no request.
        update(host, 1000000, md5(neu), s.url("/p/"), null);
        assertEquals(1, s.requests.size());
        check();
    }

    @Test
    public void badPatchOrWrongMd5ResetsCacheAndRetries() throws Exception {
        s.files.put(path, "junk".getBytes());
        byte[][] next = {patch(old, "other".getBytes()), patch(old, neu)};
        // The thread swaps the served file after each request: junk first, then a patch whose
        // result has the wrong MD5, then the right one, so the third request succeeds.
        new Thread(() -> {
            for (int i = 0; i < 2; )
                if (s.requests.size() > i) s.files.put(path, next[i++]);
        }).start();
        update(host, 1000000, md5(neu), s.url("/p/"), null);
        assertEquals(3, s.requests.size());
        check();
    }

    @Test
    public void httpErrors() throws Exception {
        // A missing patch is requested five times before the error dialog appears.
        update(host, 1000000, md5(neu), s.url("/none/"), null);
        assertEquals(5, s.requests.size());
        assertTrue(host.output.get(host.output.size() - 1).startsWith("dialog: Error | The update failed"));
        AtomicInteger n = new AtomicInteger();
        byte[] p = patch(old, neu);
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // This server answers 503 the first time and serves the patch afterwards; the 503 brings a
        // notice dialog with the code, and its positive button tries again.
        h.createContext("/", x -> {
            boolean ok = n.getAndIncrement() > 0;
            x.sendResponseHeaders(ok ? 200 : 503, ok ? p.length : -1);
            if (ok) x.getResponseBody().write(p);
            x.close();
        });
        h.start();
        update(host, 1000000, md5(neu), "http://127.0.0.1:" + h.getAddress().getPort() + "/p/", null);
        assertTrue(host.output.contains("dialog: Notice | Update failed, code: 503 [Update again] [Exit game]"));
        host.press(AlertDialog.BUTTON_POSITIVE);
        h.stop(0);
        check();
    }

    @Test
    public void patchOver1MbAsksFirst() throws Exception {
        // 1,200,000 random bytes hardly compress, so the patch is large, and a prompt quoting
        // 1.1MB must be accepted before the download starts.
        neu = new byte[1200000];
        new Random(1).nextBytes(neu);
        swf = host.entry.get().getFilesDir() + "/" + md5(neu) + ".swf";
        s.files.put(path, patch(old, neu));
        update(host, 1000000, md5(neu), s.url("/p/"), null);
        assertTrue(host.output.contains("dialog: Download | The game needs to download an update of 1.1MB"
                + " [Start download] [Exit game]"));
        host.press(AlertDialog.BUTTON_POSITIVE);
        check();
    }
}
