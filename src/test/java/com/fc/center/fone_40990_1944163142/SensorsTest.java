/*
 * Feeds shadowed location, magnetic and acceleration readings to location, compass and motion
 * objects, and checks the events and getters they produce. Add registers each object in
 * Utils.gObjStoreHash under its ID. Fix builds a location whose altitude, speed, bearing, accuracy
 * and time are fixed, so only the coordinates vary. AddSensor installs a shadow sensor for the
 * manager. Each test starts capture, sends readings, idles the main looper, then stops capture and
 * checks that the stop took effect.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The device's location, compass and motion jobs, each fed its readings by the device's shadows.
 */
public class SensorsTest extends FoneTestCase
{
	/**
	 * Returns the object with its own type, so callers can keep the typed reference.
	 */
	private static <T extends qz_Base> T Add(String n_strID, T n_oObject)
	{
		Utils.gObjStoreHash.put(n_strID, n_oObject);
		return n_oObject;
	}

	private static Location Fix(String n_strProvider, double n_dLatitude, double n_dLongitude)
	{
		Location oLocation = new Location(n_strProvider);
		oLocation.setLatitude(n_dLatitude);
		oLocation.setLongitude(n_dLongitude);
		oLocation.setAltitude(35);
		oLocation.setSpeed(2);
		oLocation.setBearing(90);
		oLocation.setAccuracy(10);
		// 1400000000000 ms is reported later as "1.4E12", Double's string form.
		oLocation.setTime(1400000000000L);
		return oLocation;
	}

	@Test
	public void locationCaptureReportsFixesAndProviderStatesUntilStopped() throws Exception
	{
		StartFone.Launch();
		LocationManager oManager = (LocationManager)m_oApp.getSystemService(Context.LOCATION_SERVICE);
		qz_Location oLocation = Add("location", new qz_Location("location"));
		List<qz_Argument> oUpdates = Events("location", "OnLocationUpdate");
		List<qz_Argument> oEnabled = Events("location", "OnEnabled");
		List<qz_Argument> oDisabled = Events("location", "OnDisabled");
		List<qz_Argument> oAvailable = Events("location", "OnAvailable");
		List<qz_Argument> oUnavailable = Events("location", "OnUnavailable");

		// The interval "5000" becomes the request's 5000 ms interval on the GPS provider.
		oLocation.StartLocationCapture(oLocation.SATELLITE(), "5000", "0");
		assertEquals(5000, shadowOf(oManager).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		shadowOf(oManager).simulateLocation(Fix(LocationManager.GPS_PROVIDER, 51.5074, -0.1278));
		Idle();
		assertEquals(1, oUpdates.size());
		qz_Argument oFix = oUpdates.get(0);
		// A GPS fix is reported with type "SATELLITE".
		assertEquals("SATELLITE", oFix.GetData("type"));
		assertEquals("51.5074", oFix.GetData("latitude"));
		assertEquals("-0.1278", oFix.GetData("longitude"));
		// Numeric fields are doubles turned into strings, so 35 reads as "35.0".
		assertEquals("35.0", oFix.GetData("altitude"));
		assertEquals("2.0", oFix.GetData("speed"));
		assertEquals("90.0", oFix.GetData("heading"));
		assertEquals("10.0", oFix.GetData("accuracy"));
		assertEquals("1.4E12", oFix.GetData("timestamp"));
		assertEquals("51.5074", oLocation.GetLocationLatitude());
		assertEquals("-0.1278", oLocation.GetLocationLongitude());
		assertEquals("35.0", oLocation.GetLocationAltitude());
		// The vector holds latitude as X.
		assertEquals("51.5074", ((qz_Vector2D)oLocation.GetLocation()).GetX());

		shadowOf(oManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Turning GPS off and then on raises one disabled event and one enabled event, each typed
		// "SATELLITE".
		shadowOf(oManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Idle();
		assertEquals("SATELLITE", oDisabled.get(0).GetData("type"));
		assertEquals("SATELLITE", oEnabled.get(0).GetData("type"));
		// The device's provider status reports.
		LocationListener oListener = shadowOf(oManager).getLocationUpdateListeners().get(0);
		oListener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		oListener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
		Idle();
		assertEquals(1, oUnavailable.size());
		assertEquals(1, oAvailable.size());

		oLocation.StopLocationCapture();
		shadowOf(oManager).simulateLocation(Fix(LocationManager.GPS_PROVIDER, 21.4225, 39.8262));
		Idle();
		// After StopLocationCapture, the new fix adds no update.
		assertEquals(1, oUpdates.size());

		// One capture at a time: network replaces satellite; with no interval and no distance, one fix.
		oLocation.StartLocationCapture(oLocation.NETWORK(), "0", "0");
		shadowOf(oManager).simulateLocation(Fix(LocationManager.NETWORK_PROVIDER, 21.4225, 39.8262));
		shadowOf(oManager).simulateLocation(Fix(LocationManager.NETWORK_PROVIDER, 21.5, 39.8));
		Idle();
		// Two network fixes were sent and only one update was added.
		assertEquals(2, oUpdates.size());
		assertEquals("NETWORK", oUpdates.get(1).GetData("type"));
		oLocation.ReleaseResources();
		// ReleaseResources removes every listener from the manager.
		assertTrue(shadowOf(oManager).getLocationUpdateListeners().isEmpty());

		// Distances in metres between latitude,longitude vectors.
		double dDistance = Double.parseDouble(oLocation.GetDistance(oLocation.GetLocationFromString("51.5074,-0.1278"), oLocation.GetLocationVector("21.4225", "39.8262")));
		// London to Mecca is about 4790 km, within 20 km; GetDistanceNew agrees within 1 m.
		assertEquals(4790000, dDistance, 20000);
		assertEquals(dDistance, Double.parseDouble(oLocation.GetDistanceNew("51.5074", "-0.1278", "21.4225", "39.8262")), 1);
	}

	private static Sensor AddSensor(SensorManager n_oManager, int n_iType)
	{
		Sensor oSensor = ShadowSensor.newInstance(n_iType);
		// Registered with the manager so the objects under test can find a sensor of this type.
		shadowOf(n_oManager).addSensor(oSensor);
		return oSensor;
	}

	@Test
	public void compassFollowsTheFieldAndGivesTheBearingToAPlace() throws Exception
	{
		StartFone.Launch();
		SensorManager oManager = (SensorManager)m_oApp.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager oShadow = shadowOf(oManager);
		Sensor oAccelerometer = AddSensor(oManager, Sensor.TYPE_ACCELEROMETER);
		Sensor oMagnetometer = AddSensor(oManager, Sensor.TYPE_MAGNETIC_FIELD);
		qz_Compass oCompass = Add("compass", new qz_Compass("compass"));
		List<qz_Argument> oUpdates = Events("compass", "OnCompassUpdate");

		oCompass.StartCompassCapture();
		// Lying flat, north to its right: the phone's top points west.
		oShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(oAccelerometer, new float[] { 0, 0, 9.81f }).build(), oAccelerometer);
		oShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(oMagnetometer, new float[] { 20, 0, -40 }).build(), oMagnetometer);
		Idle();
		assertEquals(1, oUpdates.size());
		// -90 degrees from north means the top points west.
		assertEquals(-90, Double.parseDouble(oCompass.DegreesFromNorth()), 0.01);

		oCompass.StopCompassCapture();
		// Stopping removes every sensor listener.
		assertTrue(oShadow.getListeners().isEmpty());
		// The qibla from London.
		assertEquals(119.0, Double.parseDouble(oCompass.DegreesFromLonLat("51.5074", "-0.1278", "21.4225", "39.8262")), 0.1);
	}

	@Test
	public void motionSensorFiltersReadingsAndNoticesAShake() throws Exception
	{
		StartFone.Launch();
		SensorManager oManager = (SensorManager)m_oApp.getSystemService(Context.SENSOR_SERVICE);
		Sensor oAccelerometer = AddSensor(oManager, Sensor.TYPE_ACCELEROMETER);
		qz_MotionSensor oMotion = Add("motion", new qz_MotionSensor("motion"));
		List<qz_Argument> oUpdates = Events("motion", "OnUpdate");
		List<qz_Argument> oShakes = Events("motion", "OnShake");

		// The period "100" is below the 110 ms sleep between readings, and all four readings
		// produce an update.
		oMotion.StartNew("100", "PRIORITY HIGH", "FILTER LOW PASS", "0.5");
		// The large swings in alternating direction after the first reading raise one shake event.
		float[][] arrReadings = { { 10, 0, 0 }, { -30, 30, -30 }, { 30, -30, 30 }, { -30, 30, -30 } };
		for(float[] arrReading : arrReadings)
		{
			Thread.sleep(110);
			shadowOf(oManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(oAccelerometer, arrReading).build());
			Idle();
		}
		assertEquals(4, oUpdates.size());
		// Low pass: a fifth of the first reading, its X turned.
		assertEquals(-2, Double.parseDouble((String)oUpdates.get(0).GetData("X")), 0.001);
		assertEquals("0.0", oUpdates.get(0).GetData("Y"));
		assertEquals(1, oShakes.size());

		oMotion.Stop();
		shadowOf(oManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(oAccelerometer, arrReadings[0]).build());
		Idle();
		// After Stop, the reading adds no update.
		assertEquals(4, oUpdates.size());
	}
}
