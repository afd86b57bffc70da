/* Stand-in for the Facebook Android SDK (not available here): app event names. */
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart";

    private AppEventsConstants() {
    }
}
