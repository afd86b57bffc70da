/* Stand-in for the Adobe AIR runtime (not available here): the entry point the runtime loads from an ANE. */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
