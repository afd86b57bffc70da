/*
 * Robolectric tests of the gpbase billing flow against PlayStoreService, whose products and
 * purchases each test sets up before connecting. billing walks through connecting, product info,
 * paying, consuming, activity results and the unbind on destroy, then checks the exact event
 * sequence. payloadAndProductRules checks which owned purchases are reported, by payload, and how
 * the product list is built. It also checks what happens to a purchase of a product that is not
 * configured.
 */
package air.ane.galasports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.galasports.google.GPService;
import air.ane.sdkbase.SDKData;

import android.app.Activity;
import android.content.Intent;

import com.adobe.air.ExampleHost;
import com.android.vending.billing.PlayStoreService;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    @Before
    public void store() {
        // Resetting the store and fixing serverID and teamID to s and t before each test makes the
        // payload prefix s_t the one that matches.
        PlayStoreService.reset();
        SDKData.serverID = "s";
        SDKData.teamID = "t";
    }

    /**
     * Builds a product entry as the store returns it, always priced $1, with the given id, title
     * and description.
     */
    static String sku(String id, String title, String desc) {
        return "{\"productId\":\"" + id + "\",\"price\":\"$1\",\"title\":\"" + title + "\",\"description\":\"" + desc + "\"}";
    }

    /**
     * Registers an owned gem_60 purchase signed as g plus the order id and returns the expected
     * event, e.g. order 1 gives pay_success{|}<data>{||}g1.
     */
    static String own(String order, String payload) {
        String d = "{\"orderId\":\"" + order + "\",\"productId\":\"gem_60\",\"developerPayload\":\"" + payload + "\"}";
        PlayStoreService.addPurchase(d, "g" + order);
        return "pay_success{|}" + d + "{||}g" + order;
    }

    @Test
    public void billing() throws Exception {
        PlayStoreService.addProduct(sku("gem_300", "", "abc300"));
        PlayStoreService.addProduct(sku("gem_60", "", "abc60"));
        String p1 = own("1", "s_t,a"), p2 = own("2", "s_t,b");
        ExampleHost h = new ExampleHost("gpbase");
        h.call("gp_service");
        // gem_60 comes first in the product info although gem_300 was added to the store first,
        // and currency is empty.
        assertEquals("[{\"productID\":\"gem_60\",\"price\":\"$1\",\"currency\":\"\",\"gem\":\"60\"},"
                + "{\"productID\":\"gem_300\",\"price\":\"$1\",\"currency\":\"\",\"gem\":\"300\"}]",
                h.call("get_product_info").getAsString());
        h.call("pay", "gem_60", "n9");
        // substring(14, ...) drops the 14-character prefix pay_success{|} and cuts at {||},
        // leaving p1's purchase JSON.
        String data1 = p1.substring(14, p1.indexOf("{||}"));
        h.call("gp_service", data1);
        h.call("gp_service", data1);
        // Consuming the same purchase a second time fails, and the failure shows as this toast.
        assertEquals("Failure to consume since item is not owned", ShadowToast.getTextOfLatestToast());
        ShadowActivity a = shadowOf(h.entry.get());
        a.callOnActivityResult(GPService.PAY_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "d").putExtra("INAPP_DATA_SIGNATURE", "sg"));
        a.callOnActivityResult(GPService.PAY_REQUEST_CODE, Activity.RESULT_OK, new Intent());
        a.callOnActivityResult(GPService.PAY_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // Connecting reports only p1. Paying gives pay_cancel for serial n9. Each of the two
        // consume calls then reports p2, including the one whose consume failed. The three
        // activity results give success with the extras, then failure for the missing extra and
        // failure for the cancel.
        assertEquals(Arrays.asList(p1, "pay_cancel{|}n9", p2, p2, "pay_success{|}d{||}sg",
                "pay_fail{|}n9", "pay_fail{|}n9"), h.events);
        // One Play Store binding is held while running, and destroying the entry activity releases
        // it through onDestroy.
        assertEquals(1, h.entry.get().bound.size());
        h.entry.pause().stop().destroy();
        assertTrue(h.entry.get().bound.isEmpty());
    }

    @Test
    public void payloadAndProductRules() throws Exception {
        // Payloads match on their first comma-separated part: s_tx and a are not s_t, so orders 1
        // and 2 are never reported, while a bare s_t is.
        own("1", "s_tx,a");
        own("2", "a,s_t");
        String p3 = own("3", "s_t");
        ExampleHost h = new ExampleHost("gpbase");
        h.call("gp_service");
        // With no products in the store the product info is an empty string, not an empty JSON
        // array.
        assertEquals("", h.call("get_product_info").getAsString());
        PlayStoreService.addProduct(sku("gem_60", "", "abc60"));
        PlayStoreService.addProduct(sku("gem_300", "5 gem_60", "xyz300"));
        h.call("gp_service");
        JSONArray list = new JSONArray(h.call("get_product_info").getAsString());
        assertEquals(2, list.length()); // gem_300's title names gem_60, yet it is gem_300 alone
        assertEquals("gem_60", list.getJSONObject(0).getString("productID"));
        assertEquals("300", list.getJSONObject(1).getString("gem"));
        // Order 3 was reported once for each of the two gp_service connections.
        assertEquals(Arrays.asList(p3, p3), h.events);
        // a bought product that mos_config.xml doesn't list is consumed and its purchase logged
        String d = "{\"orderId\":\"4\",\"productId\":\"gem_1\",\"developerPayload\":\"x\"}";
        PlayStoreService.addPurchase(d, "g4");
        h.call("gp_service", d);
        // The check reads the AppEventsLogger tag's log, where this purchase appears as purchase 0
        // CNY.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.equals("purchase 0 CNY")));
    }
}
