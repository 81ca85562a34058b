/*
 * Stand-in for Firebase Crashlytics, which cannot start without a Firebase project's generated
 * resources. Only the members the app calls; recorded exceptions go to the platform log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Only logs; real Crashlytics stores and uploads a non-fatal report.
     */
    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recorded exception", throwable);
    }
}
