/*
 * Receives location readings, runs them through the service's filters and broadcasts each
 * surviving reading in-process, for receivers such as SearchFragment's LocationReceiver.
 */
package com.fennenex.sdk.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

class LocationUpdateListener implements LocationListener {
    /**
     * Gives access to the owning service, for its filters and its context.
     */
    final RequestUpdatesTask task;

    LocationUpdateListener(RequestUpdatesTask task) {
        this.task = task;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Held across filtering and sending, so concurrent callbacks cannot interleave updates to
        // the filter's remembered reading.
        synchronized (LocationService.locationLock) {
            loc = task.service.filterLocation(loc);
            // A null result from the filters means nothing is sent.
            if (loc != null) {
                Intent localIntent = new Intent();
                localIntent.setAction("com.fennenex.sdk.location.locationservice.actionLocationUpdated");
                localIntent.putExtra("com.fennenex.sdk.location.locationservice.keyLocation", loc);
                LocalBroadcastManager.getInstance(task.service.context)
                        .sendBroadcast(localIntent);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
}
