/*
 * Copies each location update from LocationService into NtentLib.mLocation. The executeWebSearch
 * and getBannerAd overloads that take no location argument read that field.
 */
package com.fennenex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocationReceiver extends BroadcastReceiver {

    final NtentLib ntentLib;

    LocationReceiver(final NtentLib ntentLib) {
        this.ntentLib = ntentLib;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the update action changes mLocation; after an error broadcast it keeps its last
        // value, at first the placeholder Location that NtentLib.init creates.
        if (action.equals("com.fennenex.sdk.location.locationservice.actionLocationUpdated")) {
            ntentLib.mLocation = intent.getParcelableExtra(
                    "com.fennenex.sdk.location.locationservice.keyLocation");
        } else if (action.equals(
                "com.fennenex.sdk.location.locationservice.actionErrorRequestingLocationUpdates")) {
            /* Errors from the location service are ignored. */
        }
    }
}
