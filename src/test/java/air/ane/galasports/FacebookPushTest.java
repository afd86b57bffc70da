/*
 * Robolectric tests for the gpbase Facebook functions and the FCM message handler. facebook calls
 * get_facebook_data with and without a current token and invite_facebook_friend with and without a
 * preview URL. It then checks the events, the latest toast and the last invite dialog content.
 * push feeds three messages into FCMessageService and checks which one reaches Helpshift and which
 * one becomes a notification.
 */
package air.ane.galasports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import air.ane.galasports.fcm.FCMessageService;
import air.ane.sdkbase.SDKData;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.adobe.air.ExampleHost;
import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookPushTest {
    @Test
    public void facebook() throws Exception {
        ExampleHost h = new ExampleHost("gpbase");
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "u1"));
        h.call("get_facebook_data");
        AccessToken.setCurrentAccessToken(null);
        h.call("get_facebook_data");
        // Only the call made with a current token produced an event; with the token cleared,
        // get_facebook_data sent nothing.
        assertEquals(1, h.events.size());
        // An event is its name, the {|} separator, then a JSON object, so stripping the prefix
        // leaves JSON to parse.
        JSONObject d = new JSONObject(h.events.get(0).replace("on_get_facebook_data{|}", ""));
        assertEquals("u1", d.getString("fbUserId"));
        assertEquals("tok", d.getString("fbToken"));

        SDKData.appLinkUrl = "https://a/l";
        SDKData.fbPreviewImageUrl = null;
        h.call("invite_facebook_friend");
        assertEquals("facebook url error https://a/lnull", ShadowToast.getTextOfLatestToast());
        SDKData.fbPreviewImageUrl = "https://a/p.png";
        h.call("invite_facebook_friend");
        // With both URLs set the dialog is shown, and its last content carries the two URLs
        // unchanged.
        AppInviteContent c = AppInviteDialog.getLastShown();
        assertEquals("https://a/l", c.getApplinkUrl());
        assertEquals("https://a/p.png", c.getPreviewImageUrl());
    }

    @Test
    public void push() {
        FCMessageService s = Robolectric.buildService(FCMessageService.class).create().get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE));
        Core.lastPush = null;
        Map<String, String> hs = Collections.singletonMap("origin", "helpshift");
        s.onMessageReceived(new RemoteMessage("f", hs, new RemoteMessage.Notification("x", "y")));
        // A message whose data has origin helpshift goes to Helpshift as the very same map object,
        // even though it also has a notification part.
        assertSame(hs, Core.lastPush);
        s.onMessageReceived(new RemoteMessage("f", Collections.singletonMap("a", "b"), null));
        // Neither the Helpshift message nor a data-only message without a notification part posted
        // a notification.
        assertEquals(0, nm.size());
        s.onMessageReceived(new RemoteMessage("f", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("T", "B")));
        // The message with a notification part and no Helpshift origin is posted under id 0, with
        // its title and body copied into the extras.
        Notification n = nm.getNotification(0);
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("B", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
