/*
 * Stand-in for the welsatro ad SDK's entry class (the SDK is not served): only the application context
 * its screens ask for. The app never calls the SDK's init, so the context is the running application's.
 */
package com.welsatro.ad;

import android.app.ActivityThread;
import android.content.Context;

public class WelsatroAdSdk {
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }
}
