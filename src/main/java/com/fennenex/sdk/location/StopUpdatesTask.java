/*
 * Undoes RequestUpdatesTask on the handler thread: it removes the listener and clears the fields,
 * so a later request task registers again.
 */
package com.fennenex.sdk.location;

class StopUpdatesTask implements Runnable {
    final LocationService service;

    StopUpdatesTask(LocationService service) {
        this.service = service;
    }

    public void run()
    {
        service.locationManager.removeUpdates(service.locationListener);
        LocationService.requestingUpdates = false;
        service.locationListener = null;
        service.locationManager = null;
    }
}
