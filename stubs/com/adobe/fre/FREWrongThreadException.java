/* Stand-in for the Adobe AIR runtime (not available here): thrown when an FREObject is used off the runtime thread. */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException(String message) {
        super(message);
    }
}
