/*
 * Stand-in for the Places SDK (the served versions do not hold the classes the app calls).
 * The picker needs no key and no server: initialisation only marks the client as ready.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public class Places {
    private static boolean initialized;

    public static void initialize(Context context, String apiKey, Locale locale) {
        // Only sets the flag and ignores the key and locale, which the real SDK stores for its
        // requests.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void deinitialize() {
        initialized = false;
    }
}
