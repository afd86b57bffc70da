/*
 * Stand-in for the Adobe AIR runtime (not available here): an ActionScript value handed to or returned from a
 * function. It holds a String, int, boolean or double.
 */
package com.adobe.fre;

import android.os.Looper;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    private static FREObject make(Object value) throws FREWrongThreadException {
        // ActionScript objects live on the runtime's (main) thread only.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new FREWrongThreadException("FREObject made off the runtime thread");
        }
        return new FREObject(value);
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return make(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return make(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return make(value);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return make(value);
    }

    private <T> T as(Class<T> type) {
        if (!type.isInstance(value)) {
            throw new IllegalStateException("type mismatch: " + value + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    public String getAsString() {
        return as(String.class);
    }

    public int getAsInt() {
        return as(Number.class).intValue();
    }

    public boolean getAsBool() {
        return as(Boolean.class);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
