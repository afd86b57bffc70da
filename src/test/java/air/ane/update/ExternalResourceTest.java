/*
 * Tests the external resource pack named as "md5,url" in the update call. The zip is served by a
 * LoopbackServer, unpacked into the cache's resource directory and marked done by a completeTag
 * file, and loading the game is reported as update_complete with the path of Main.swf.
 * HotUpdateTest.update sends the call with max 999999, below the installed version.
 */
package air.ane.update;

import static air.ane.update.HotUpdateTest.md5;
import static org.junit.Assert.*;

import air.ane.LoopbackServer;
import android.app.AlertDialog;
import com.adobe.air.ExampleHost;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalResourceTest {
    ExampleHost host;
    LoopbackServer s;
    File cache, res;

    /**
     * A zip with a single entry of the given name that holds the bytes "swf".
     */
    static byte[] zip(String name) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry(name));
            z.write("swf".getBytes());
        }
        return b.toByteArray();
    }

    // HttpClient collapses the code's "pack//x.zip" to "pack/x.zip"
    void run(byte[] zip, String md5) throws Exception {
        s.files.put("/pack/" + md5 + ".zip", zip);
        HotUpdateTest.update(host, 999999, "", "", md5 + "," + s.url("/pack"));
        host.press(AlertDialog.BUTTON_POSITIVE);
    }

    @Before
    public void setUp() throws Exception {
        host = new ExampleHost("sdk");
        s = new LoopbackServer();
        cache = host.entry.get().getCacheDir();
        res = new File(cache, "resource");
    }

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void downloadsAndUnpacksPackThenLoads() throws Exception {
        byte[] z = zip("Main.swf");
        run(z, md5(z));
        assertEquals("swf", new String(Files.readAllBytes(new File(res, "Main.swf").toPath())));
        assertTrue(new File(res, "completeTag").exists());
        assertTrue(host.events.contains("update_complete{|}resource/Main.swf"));
        // the pack is kept but its resources are incomplete: unpacked again, then the game loads once
        assertTrue(new File(res, "completeTag").delete());
        host.events.clear();
        HotUpdateTest.update(host, 999999, "", "", md5(z) + "," + s.url("/pack"));
        assertEquals(List.of("update_complete{|}resource/Main.swf"),
                host.events.stream().filter(e -> e.startsWith("update_complete")).collect(Collectors.toList()));
        assertTrue(new File(res, "completeTag").exists());
    }

    @Test
    public void refusesEscapingEntryAndWrongMd5() throws Exception {
        byte[] z = zip("../evil");
        run(z, md5(z));
        // An entry that names a parent directory is not written outside the resource directory,
        // and nothing is marked or reported as complete.
        assertFalse(new File(cache, "evil").exists());
        assertFalse(new File(res, "completeTag").exists());
        assertFalse(host.events.stream().anyMatch(e -> e.startsWith("update_complete")));
        // The served pack no longer matches the MD5 given, so a failure dialog offering another
        // download or exit is shown.
        run(z, md5(new byte[1]));
        assertTrue(host.output.contains("dialog: Notice | Resource pack download failed, code: -4040 [Download again] [Exit game]"));
    }
}
