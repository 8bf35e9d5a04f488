package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

/**
* Provides access to location information for a device.
*/
class qz_Location extends qz_Base
{

	private LocationManager m_oLocationManager = null;
	private String m_strLocationID = "";
	private LocationListener m_oLocationListener = null;
	private String m_strLocationProvider = null;
	private double m_dLatitude = 0;
	private double m_dLongitude = 0;
	private double m_dAltitude = 0;

	private static final String NETWORK = "NETWORK";
	private static final String SATELLITE = "SATELLITE";

	public qz_Location(String n_strLocationID)
	{
		m_strLocationID = n_strLocationID;

		// The manager comes from Utils.g_oService, so that service must be set before a
		// qz_Location is constructed.
		m_oLocationManager = (LocationManager)Utils.g_oService.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Releases currently used resources
	 * 
	 */
	@Override
	public void ReleaseResources()
	{
		Utils.TAG += "\n Location " + m_strLocationID + " Enter";

		// An active capture ends before the references are dropped.
		StopLocationCapture();
		if (m_oLocationManager != null)
		{
			m_oLocationManager = null;
		}

		if (m_oLocationListener != null)
		{
			m_oLocationListener = null;
		}

		if (m_strLocationProvider != null)
		{
			m_strLocationProvider = null;
		}

		Utils.TAG += "\t Location " + m_strLocationID + " Exit";
	}

	/**
	* Starts the location manager. The specified interval and distance define the rate at which notifications will occur.
	* Event:OnLocationUpdate: Triggered when the location manager has updated the current location coordinates.  Has the following arguments: type, latitude, longitude, altitude, speed, heading, accuracy, timestamp
	*	
	* @param n_strType, the location type.  Valid values are:  "NETWORK" or "SATELLITE"
	* @param n_strInterval, The minimum time interval in milliseconds between location update notifications.
	* @param n_strDistance, The minimum distance in meters between location update notifications.	If it is greater than 0, then the interval parameter is ignored.
	*	If both are zero, a single update is requested.
	*
	*/
	public void StartLocationCapture(String n_strType, String n_strInterval, String n_strDistance)
	{
		// Unknown or null types fall back to the network provider.
		m_strLocationProvider = getAndroidProviderForType(n_strType);

		double dInterval = Utils.getValueOfString(n_strInterval);
		double dDistance = Utils.getValueOfString(n_strDistance);

		// Only one listener is kept per instance, so any earlier request is removed before a new
		// one is registered.
		if (m_oLocationListener != null)
		{
			StopLocationCapture();
		}

		m_oLocationListener = new LocationUpdateHandler();

		// Distance takes priority: a positive distance passes a zero interval, e.g. interval
		// "5000", distance "10" updates every 10 m regardless of time.
		if (dDistance > 0)
		{
			m_oLocationManager.requestLocationUpdates(m_strLocationProvider, 0, (float)dDistance, m_oLocationListener);
		}
		else if (dInterval > 0)
		{
			// The interval is truncated to whole milliseconds, e.g. "1500.7" becomes 1500.
			m_oLocationManager.requestLocationUpdates(m_strLocationProvider, (long)dInterval, 0, m_oLocationListener);
		}
		else
		{
			// With both values zero or negative only one update is delivered; a null Looper uses
			// the calling thread's Looper, so this must run on a thread that has one.
			m_oLocationManager.requestSingleUpdate(m_strLocationProvider, m_oLocationListener, null);
		}

		return;
	}

	/**
	* Stops receiving location updates.	Call this when the application no longer requires updated location and to conserve power.
	*
	*/
	public void StopLocationCapture()
	{
		if (m_oLocationListener != null)
		{
			m_oLocationManager.removeUpdates(m_oLocationListener);
			m_oLocationListener = null;
		}

		return;
	}

	/**
	* Returns the last reported location latitude and longitude.
	*
	* Returns: A Vector2D holding latitude and longitude, left empty if no location is known.
	*
	*/
	public qz_Base GetLocation()
	{
		qz_Vector2D oqz_Vector2D = new qz_Vector2D("");

		Location oLocation;
		// Throws if called before StartLocationCapture, because the provider is still null.
		oLocation = m_oLocationManager.getLastKnownLocation(m_strLocationProvider);

		// With no known fix the vector is left in its freshly constructed state.
		if (oLocation != null)
		{
			oqz_Vector2D.Set(Double.toString(oLocation.getLatitude()), Double.toString(oLocation.getLongitude()));
		}

		return oqz_Vector2D;
	}

	/**
	* Returns the last reported location latitude.
	*
	* Returns: latitude of current location.	Example: "120.0000"
	*
	*/
	public String GetLocationLatitude()
	{
		Location oLocation;
		oLocation = m_oLocationManager.getLastKnownLocation(m_strLocationProvider);

		// With no fix the previous cached value is returned, or "0.0" if none was ever read.
		if (oLocation != null)
		{
			m_dLatitude = oLocation.getLatitude();
		}

		return String.valueOf(m_dLatitude);
	}

	/**
	* Returns the last reported location longitude.
	*
	* Returns: longitude of current location.	Example: "100.0000"
	*
	*/
	public String GetLocationLongitude()
	{
		Location oLocation;
		oLocation = m_oLocationManager.getLastKnownLocation(m_strLocationProvider);

		if (oLocation != null)
		{
			m_dLongitude = oLocation.getLongitude();
		}

		return String.valueOf(m_dLongitude);
	}

	/**
	* Returns the last reported location altitude.
	*
	* Returns: altitude of current location.	Example: "120.0000"
	*
	*/
	public String GetLocationAltitude()
	{
		Location oLocation;
		oLocation = m_oLocationManager.getLastKnownLocation(m_strLocationProvider);

		if (oLocation != null)
		{
			m_dAltitude = oLocation.getAltitude();
		}

		return String.valueOf(m_dAltitude);
	}

	/**
	* Converts a location string into a Vector2D object.
	* 
	* @param n_strLocation, In the form of "DOUBLE,DOUBLE"
	*
	* Returns: Vector2D object representing the location string of the device in the form of coordinates	e.g. 120.00,450.00
	*
	*/
	public qz_Base GetLocationFromString(String n_strLocation)
	{
		qz_Vector2D oqz_Vector2D = new qz_Vector2D("");
		if (n_strLocation == null || n_strLocation.equalsIgnoreCase(""))
		{
			return oqz_Vector2D;
		}

		// Input must contain exactly one comma; e.g. "1,2,3" or "5" returns the unset vector. The
		// parts are not trimmed or checked as numbers.
		if (n_strLocation.contains(","))
		{
			String[] strLoc = n_strLocation.split(",");
			if (strLoc.length == 2)
			{
				oqz_Vector2D.Set(strLoc[0], strLoc[1]);
			}
		}

		return oqz_Vector2D;
	}

	/**
	* Creates a location Vector from a latitude and longitude.
	* 
	* @param n_strLatitude, latitude coordinate
	* @param n_strLongitude, longitude coordinate
	*
	* Returns: Vector2D object representing the location string of the device in the form of coordinates	e.g. 120.00,450.00
	*
	*/
	public qz_Vector2D GetLocationVector(String n_strLatitude, String n_strLongitude)
	{
		qz_Vector2D oqz_Vector2D = new qz_Vector2D("");
		oqz_Vector2D.Set(n_strLatitude, n_strLongitude);
		return oqz_Vector2D;
	}

	/**
	* Returns the distance between two locations.
	* 
	* @param n_oVector2DFirstLocation, a Vector2D representing a location's coordinates in the form of LATITUDE,LONGITUDE.
	* @param n_oVector2DSecondLocation, a Vector2D representing a locations coordinates in the form of LATITUDE,LONGITUDE.
	*
	*
	* Returns: The distance between two locations in meters	e.g "1.00".
	*
	*/
	public String GetDistance(qz_Base n_oVector2DFirstLocation, qz_Base n_oVector2DSecondLocation)
	{

		// The vector's X is taken as latitude and Y as longitude; both arguments must really be
		// qz_Vector2D or a ClassCastException is thrown.
		double dLat1 = Utils.getValueOfString(((qz_Vector2D)(n_oVector2DFirstLocation)).GetX());
		double dLong1 = Utils.getValueOfString(((qz_Vector2D)(n_oVector2DFirstLocation)).GetY());
		double dLat2 = Utils.getValueOfString(((qz_Vector2D)(n_oVector2DSecondLocation)).GetX());
		double dLong2 = Utils.getValueOfString(((qz_Vector2D)(n_oVector2DSecondLocation)).GetY());

		Location oLocationFirst = new Location("firstLocation");
		oLocationFirst.setLatitude(dLat1);
		oLocationFirst.setLongitude(dLong1);
		Location oLocationSecond = new Location("SecondLocation");
		oLocationSecond.setLatitude(dLat2);
		oLocationSecond.setLongitude(dLong2);

		// distanceTo returns meters as a float, so the result is formatted from a float, e.g.
		// "1234.5".
		float fDistance = oLocationFirst.distanceTo(oLocationSecond);

		return "" + fDistance;
	}

	// Distance in meters between two locations given as separate latitude and longitude strings
	public String GetDistanceNew(String n_strLat1, String n_strLon1, String n_strLat2, String n_strLon2)
	{
		double dLat1 = Utils.getValueOfString(n_strLat1);
		double dLong1 = Utils.getValueOfString(n_strLon1);
		double dLat2 = Utils.getValueOfString(n_strLat2);
		double dLong2 = Utils.getValueOfString(n_strLon2);

		Location oLocationFirst = new Location("firstLocation");
		oLocationFirst.setLatitude(dLat1);
		oLocationFirst.setLongitude(dLong1);
		Location oLocationSecond = new Location("SecondLocation");
		oLocationSecond.setLatitude(dLat2);
		oLocationSecond.setLongitude(dLong2);

		float fDistance = oLocationFirst.distanceTo(oLocationSecond);

		return String.valueOf(fDistance);
	}

	public String NETWORK()
	{
		return NETWORK;
	}

	public String SATELLITE()
	{
		return SATELLITE;
	}

	private class LocationUpdateHandler implements LocationListener
	{
		@Override
		public void onLocationChanged(Location n_oLocation)
		{
			qz_Argument oArg = new qz_Argument();
			// The provider name is mapped back to "NETWORK" or "SATELLITE" so event handlers never
			// see Android provider names.
			oArg.SetData("type", getTypeForAndroidProvider(n_oLocation.getProvider()));
			oArg.SetData("latitude", Double.toString(n_oLocation.getLatitude()));
			oArg.SetData("longitude", Double.toString(n_oLocation.getLongitude()));
			oArg.SetData("altitude", Double.toString(n_oLocation.getAltitude()));
			oArg.SetData("speed", Float.toString(n_oLocation.getSpeed()));
			oArg.SetData("heading", Float.toString(n_oLocation.getBearing()));
			oArg.SetData("accuracy", Float.toString(n_oLocation.getAccuracy()));
			// getTime is epoch milliseconds widened to double, so the string is in exponent form,
			// e.g. "1.7E12".
			oArg.SetData("timestamp", Double.toString(n_oLocation.getTime()));

			// Events are routed by this instance's ID, so listeners must subscribe to that ID.
			qz_ApplicationLogic.HandleCustomEvents(m_strLocationID, "OnLocationUpdate", oArg);
		}

		@Override
		public void onProviderDisabled(String n_strLocationProvider)
		{
			qz_Argument oArg = new qz_Argument();
			oArg.SetData("type", getTypeForAndroidProvider(n_strLocationProvider));

			qz_ApplicationLogic.HandleCustomEvents(m_strLocationID, "OnDisabled", oArg);
		}

		@Override
		public void onProviderEnabled(String n_strLocationProvider)
		{
			qz_Argument oArg = new qz_Argument();
			oArg.SetData("type", getTypeForAndroidProvider(n_strLocationProvider));

			qz_ApplicationLogic.HandleCustomEvents(m_strLocationID, "OnEnabled", oArg);
		}

		@Override
		public void onStatusChanged(String n_strLocationProvider, int status, Bundle n_oBundleExtra)
		{
			switch (status)
			{
				// OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE both raise the same "OnUnavailable"
				// event.
				case LocationProvider.OUT_OF_SERVICE: {

					qz_Argument oArg = new qz_Argument();
					oArg.SetData("type", getTypeForAndroidProvider(n_strLocationProvider));

					qz_ApplicationLogic.HandleCustomEvents(m_strLocationID, "OnUnavailable", oArg);
					break;
				}

				case LocationProvider.AVAILABLE: {

					qz_Argument oArg = new qz_Argument();
					oArg.SetData("type", getTypeForAndroidProvider(n_strLocationProvider));

					qz_ApplicationLogic.HandleCustomEvents(m_strLocationID, "OnAvailable", oArg);
					break;
				}

				case LocationProvider.TEMPORARILY_UNAVAILABLE: {

					qz_Argument oArg = new qz_Argument();
					oArg.SetData("type", getTypeForAndroidProvider(n_strLocationProvider));

					qz_ApplicationLogic.HandleCustomEvents(m_strLocationID, "OnUnavailable", oArg);

					break;
				}
			}

		}
	}

	private String getAndroidProviderForType(String n_strType)
	{
		String strProviderType = LocationManager.NETWORK_PROVIDER;

		if (n_strType != null)
		{
			// Matching ignores case, so "satellite" also selects GPS.
			if (n_strType.equalsIgnoreCase(SATELLITE))
				strProviderType = LocationManager.GPS_PROVIDER;

			if (n_strType.equalsIgnoreCase(NETWORK))
				strProviderType = LocationManager.NETWORK_PROVIDER;
		}

		return strProviderType;
	}

	private String getTypeForAndroidProvider(String n_strLocationProvider)
	{
		// Any provider other than GPS, including passive or fused, is reported as "NETWORK".
		String strProviderType = NETWORK;

		if (n_strLocationProvider != null)
		{
			if (n_strLocationProvider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
				strProviderType = SATELLITE;

			if (n_strLocationProvider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
				strProviderType = NETWORK;
		}

		return strProviderType;
	}

}
