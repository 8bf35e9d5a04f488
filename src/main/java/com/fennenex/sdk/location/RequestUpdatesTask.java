/*
 * Runs on the service's handler thread and starts location updates only once, taking its options
 * from the starting intent. A missing extra falls back to a default: updates every 120000 ms (two
 * minutes) or 9 metres, from the GPS provider. If the intent turns GPS off, a supplied Criteria
 * picks the provider, or else a medium-accuracy, no-cost Criteria does. Errors from the location
 * manager are logged and broadcast through the service rather than thrown.
 */
package com.fennenex.sdk.location;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.util.Log;

class RequestUpdatesTask implements Runnable {
    final LocationService service;
    final Intent intent;

    RequestUpdatesTask(LocationService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    public void run() {
        // We presume that if locationManager is set then the service is already requesting updates.
        // So only run this logic if we know for sure we're not getting them.
        if (service.locationManager == null) {
            // Set before the manager is even obtained, so it reads true even if the request below
            // then fails.
            LocationService.requestingUpdates = true;
            service.locationManager = (LocationManager) service.context.getSystemService(
                    Context.LOCATION_SERVICE);
            if (service.locationManager != null) {
                try {
                    // The listener keeps this task so that it can reach the service.
                    service.locationListener = new LocationUpdateListener(this);
                    long minTime = intent.getLongExtra("com.fennenex.sdk.location.locationservice.keyMinTime", 120000l);
                    float minDistance = intent.getFloatExtra("com.fennenex.sdk.location.locationservice.KeyMinDistance", 9f);
                    if (intent.getBooleanExtra("com.fennenex.sdk.location.locationservice.keyUseGpsProvider", true)) {
                        // A null looper delivers callbacks on the calling thread's looper, which
                        // here is the service's handler thread.
                        service.locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                minTime, minDistance, service.locationListener, null);
                    } else {
                        Criteria locationCriteria = intent.getParcelableExtra("com.fennenex.sdk.location.locationservice.keyCriteria");
                        if (locationCriteria == null) {
                            locationCriteria = new Criteria();
                            locationCriteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
                            locationCriteria.setAltitudeRequired(false);
                            locationCriteria.setBearingRequired(false);
                            locationCriteria.setCostAllowed(false);
                            locationCriteria.setSpeedRequired(false);
                        }

                        service.locationManager.requestLocationUpdates(minTime, minDistance, locationCriteria, service.locationListener, null);
                    }
                }
                catch (IllegalArgumentException ex) {
                    // The location manager throws this for bad arguments, such as an unknown
                    // provider. The message reaches receivers of the error broadcast.
                    Log.wtf("LocationService", "Caught when requesting location updates: ", ex);
                    service.broadcastError(ex.getLocalizedMessage());
                }
                catch (SecurityException ex) {
                    // Thrown when the app lacks location permission for the requested provider.
                    Log.wtf("LocationService", "You don't have permission when requesting location updates. ", ex);
                    service.broadcastError(ex.getLocalizedMessage());
                }
            }
        }
    }
}
