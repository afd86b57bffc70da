/*
 * Creating an ExampleHost for "gpbase" yields a GPBaseContext that offers FN_PAY, and for "sdk" a
 * plain SDKContext. In both cases SDKData.context holds the newest context.
 */
package air.ane.sdkbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import air.ane.gpbase.GPBaseContext;

import com.adobe.air.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKExtensionTest {
    @Test
    public void createContextMakesTheContextOfItsTypeAndKeepsIt() throws Exception {
        ExampleHost host = new ExampleHost("gpbase");
        assertTrue(host.context instanceof GPBaseContext);
        assertSame(host.context, SDKData.context);
        assertTrue(host.functions.containsKey(SDKContext.FN_PAY));

        host = new ExampleHost("sdk");
        // hasLogin is static and other tests change it, so it is fixed before the call.
        SDKData.hasLogin = false;
        assertEquals(SDKContext.class, host.context.getClass());
        assertSame(host.context, SDKData.context);
        assertEquals("false", String.valueOf(host.call(SDKContext.FN_HAS_LOGIN)));
    }
}
