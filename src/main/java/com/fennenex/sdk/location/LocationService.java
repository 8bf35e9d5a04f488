/*
 * Runs location updates on a background handler thread and sends the results as in-app local
 * broadcasts. Each start or bind posts a RequestUpdatesTask that carries the intent's options to
 * that thread. The task registers a LocationUpdateListener, whose readings pass through
 * filterLocation before being broadcast; failures are broadcast as error messages. onDestroy
 * queues a StopUpdatesTask and then a task that quits the thread's looper, so these tasks run one
 * after another in the order they were posted.
 */
package com.fennenex.sdk.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.fennenex.sdk.location.filter.BestLocationFilter;
import com.fennenex.sdk.location.filter.LocationFilter;

import java.util.ArrayList;

public class LocationService extends Service {
    /**
     * Set while this service is requesting location updates.
     */
    public static boolean requestingUpdates = false;

    private static Object serviceLock = new Object();
    private final IBinder binder = new LocalBinder();

    /**
     * Both are set by RequestUpdatesTask and cleared by StopUpdatesTask on the handler thread. A
     * non-null locationManager makes later request tasks do nothing.
     */
    LocationListener locationListener;
    LocationManager locationManager;
    private Handler handler;
    private ArrayList<LocationFilter> locationFilters;

    Context context;

    /**
     * Static lock that LocationUpdateListener holds while filtering and broadcasting, so the
     * stateful filters see one reading at a time.
     */
    static Object locationLock = new Object();

    /**
     * Gives each filter the incoming reading in list order and returns whatever the last filter
     * returned. Callers drop a null result instead of broadcasting it.
     */
    Location filterLocation(Location location) {
        Location loc = null;
        for (LocationFilter filter : locationFilters) {
            loc = filter.filter(location);
            if (location == null) {
                return null;
            }
        }
        return loc;
    }

    private void requestLocationUpdates(Intent intent) {
        synchronized (serviceLock) {
            // A restart of the sticky service brings a null intent: the defaults apply.
            handler.post(new RequestUpdatesTask(this, intent != null ? intent : new Intent()));
        }
    }

    /**
     * SearchFragment's receiver is registered for this action as well as for location updates.
     */
    void broadcastError(String errorMessage) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.fennenex.sdk.location.locationservice.actionErrorRequestingLocationUpdates");
        localIntent.putExtra("com.fennenex.sdk.location.locationservice.keyErrorMessage", errorMessage);
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(localIntent);
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        requestLocationUpdates(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        context = this.getApplicationContext();
        locationFilters = new ArrayList<LocationFilter>(1);
        locationFilters.add(new BestLocationFilter());

        HandlerThread handlerThread = new HandlerThread("LocationHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // The handler's thread runs at background priority, so the posted tasks stay off the main
        // thread.
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null && locationListener != null) {
            handler.post(new StopUpdatesTask(this));
        }
        // The handler thread ends once the tasks queued before this one have run.
        handler.post(new Runnable() {
            public void run() {
                Looper.myLooper().quit();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        requestLocationUpdates(intent);

        // START_STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }
}
