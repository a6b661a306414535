/* Stand-in for the Facebook SDK's app-events logger: activating the app is only logged. */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i("Facebook", "activateApp " + application.getPackageName());
    }
}
