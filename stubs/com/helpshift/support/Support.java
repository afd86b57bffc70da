/* Stand-in for the Helpshift SDK (not available here): the support provider handed to Core.init. */
package com.helpshift.support;

public class Support {
    private static final Support INSTANCE = new Support();

    public static Support getInstance() {
        return INSTANCE;
    }
}
