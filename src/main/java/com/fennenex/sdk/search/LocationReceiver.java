/*
 * Receives the location service's local broadcasts for SearchFragment. A location update replaces
 * the fragment's location under its lock, wakes every thread waiting in loadSearchUrl, and then
 * logs the coordinates.
 */
package com.fennenex.sdk.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LocationReceiver extends BroadcastReceiver {
    final SearchFragment fragment;

    LocationReceiver(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals("com.fennenex.sdk.location.locationservice.actionLocationUpdated")) {
            // The lock must be held to signal the condition. The unlock sits in finally, so an
            // exception while reading the extra cannot leave the lock held.
            fragment.locationLock.lock();
            try {
                fragment.location = intent.getParcelableExtra("com.fennenex.sdk.location.locationservice.keyLocation");
                fragment.locationAvailable.signalAll();
            }
            finally {
                fragment.locationLock.unlock();
            }

            Log.d("SearchFragment", "updated location in SearchFragment  -> lat: " + fragment.location.getLatitude() + " lon: " + fragment.location.getLongitude());
        } else if (action.equals("com.fennenex.sdk.location.locationservice.actionErrorRequestingLocationUpdates")) {
        }
    }
}
