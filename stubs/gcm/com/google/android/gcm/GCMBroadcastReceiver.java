/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (gcm.jar, which no registry serves):
 * it takes the push service's registration and message intents and hands them to the app's
 * GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // No wake lock is held while the service starts, unlike gcm.jar.
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
