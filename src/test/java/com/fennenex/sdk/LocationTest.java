/*
 * Runs LocationService under Robolectric on a device that has an accelerometer, fine-location
 * permission and GPS enabled. The first test starts the service through NtentLib.init and feeds
 * three GPS fixes through the shadow LocationManager. It checks that the local broadcasts,
 * NtentLib's stored location and the location handed to a web search all follow the best fix. The
 * second restarts the service with a null intent, checks the default GPS request and checks that
 * destroying the service ends its handler thread and removes its listeners. The service works on
 * its own thread, so await polls while idling the main looper.
 */
package com.fennenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fennenex.sdk.location.LocationService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void onADeviceWithSensorsAndGps() {
        // requestingUpdates is static and outlives a single test, so it is reset here to keep one
        // test's value from carrying into the next.
        LocationService.requestingUpdates = false;
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Idles the main looper until the condition holds, while the service's thread runs. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s after the call; the loop checks the condition every 20 ms, and the
        // assertion fails with "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling the main looper runs work the service thread posted there, such as broadcast
            // delivery; without it the conditions could never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A fix; the platform passes one on 120 s (on its clock, n) after the last, by default. */
    private static Location fix(double latitude, float accuracy, long time, int n) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // 200_000_000_000 ns is 200 s, so fixes 1, 2 and 3 sit at 200, 400 and 600 s, each 200 s
        // after the previous one and therefore past the 120 s gap.
        location.setElapsedRealtimeNanos(n * 200_000_000_000L);
        location.setLatitude(latitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void theBestFixIsBroadcastAndReachesTheSearches() throws Exception {
        final List<Location> broadcast = new ArrayList<Location>();
        // The receiver collects each broadcast's location extra in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((Location) intent.getParcelableExtra("com.fennenex.sdk.location.locationservice.keyLocation"));
            }
        }, new IntentFilter("com.fennenex.sdk.location.locationservice.actionLocationUpdated"));
        // Robolectric records a started service instead of running it, so the intent that init
        // sent is taken and used to build the service by hand.
        NtentLib.getInstance().init(app, "app-id", "Fone", true);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // Fixes simulated before the service registers a listener would reach no one.
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        long now = System.currentTimeMillis();
        // Fix 1 (accuracy 10) is broadcast as is. Fix 2 is 180 s older with accuracy 500, so 21.42
        // is broadcast again. Fix 3 is newer with accuracy 5 and replaces it. Each fix thus yields
        // one broadcast of the best fix so far.
        shadowOf(locationManager).simulateLocation(fix(21.42, 10, now, 1));
        shadowOf(locationManager).simulateLocation(fix(1, 500, now - 180000, 2));
        shadowOf(locationManager).simulateLocation(fix(21.5, 5, now + 1000, 3));
        await(() -> broadcast.size() == 3);
        assertEquals(21.42, broadcast.get(0).getLatitude(), 0);
        assertEquals(21.42, broadcast.get(1).getLatitude(), 0);
        assertEquals(21.5, broadcast.get(2).getLatitude(), 0);
        assertEquals(21.5, NtentLib.getInstance().mLocation.getLatitude(), 0);

        // The search activity's intent must carry the latest best fix under the ui.Location extra.
        NtentLib.getInstance().executeWebSearch("figs");
        Location sent = shadowOf(app).getNextStartedActivity().getParcelableExtra("com.fennenex.sdk.ui.Location");
        assertEquals(21.5, sent.getLatitude(), 0);
    }

    /** The service threads alive now. */
    private static long handlerThreads() {
        // Threads are counted by name and compared with a baseline, because threads from earlier
        // tests may still be alive.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("LocationHandlerThread") && thread.isAlive()).count();
    }

    @Test
    public void aRestartWithANullIntentRequestsUpdatesWithTheDefaultsAndTheServiceEndsItsThread() throws Exception {
        long threads = handlerThreads();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        // Calling onStartCommand directly with a null intent and START_FLAG_RETRY mirrors a
        // restart by the system, after which the service must fall back to its defaults.
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        await(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // The first GPS request's interval must be the default, 120000 ms.
        assertEquals(120000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        service.destroy();
        // Waiting until the count returns to the baseline proves the service's own thread ended;
        // only then is the listener list checked for emptiness.
        await(() -> handlerThreads() == threads);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
