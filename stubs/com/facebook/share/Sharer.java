/* Stand-in for the Facebook Android SDK (not available here): share result type. */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
