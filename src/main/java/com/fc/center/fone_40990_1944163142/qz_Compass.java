/*
 * Turns accelerometer and magnetic-field readings into a compass heading, and separately computes
 * the bearing from one latitude/longitude pair to another. StartCompassCapture registers one
 * listener for both sensors, and StopCompassCapture unregisters it. The listener keeps a copy of
 * the latest reading from each sensor. Once both sensors have reported, every new reading
 * recomputes m_dDegreesFromNorth and raises the "OnCompassUpdate" custom event under this
 * compass's ID. DegreesFromNorth and DegreesFromLonLat return their results as strings.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class qz_Compass extends qz_Base {
	private String m_strCompassID = "NO_DATA";
	private SensorManager m_oSensorManager = null;
	private QzSensorEventListener m_oSensorEventListener = null;
	
    /**
     * Both stay null until their sensor first reports, and compassDataUpdated does nothing until
     * both are set.
     */
    private float[] m_arrMagneticFieldValues = null;
    private float[] m_arrAccelerometerValues = null;
    
	/**
	 * Azimuth in degrees from getOrientation, so within -180 to 180. It stays 0.0 until a rotation
	 * matrix succeeds.
	 */
	private double m_dDegreesFromNorth = 0.0;
	
	
// CONSTRUCTOR
	public qz_Compass(String n_strCompassID) {
		m_strCompassID = n_strCompassID;
	}

	
// METHODS
	
// =====================
// CAPTURE MANAGING
// =====================
	public void StartCompassCapture() {
		// One listener at a time: an earlier capture ends first.
		StopCompassCapture();
		m_oSensorEventListener = new QzSensorEventListener();
		m_oSensorManager = (SensorManager)Utils.g_oService.getSystemService(Context.SENSOR_SERVICE);
		
		m_oSensorManager.registerListener(
			m_oSensorEventListener, 
			m_oSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
			SensorManager.SENSOR_DELAY_NORMAL
		);
          
	    m_oSensorManager.registerListener(
			m_oSensorEventListener, 
			m_oSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_NORMAL
		);

	}
	
	/**
	 * Does nothing when no capture is active, so repeated calls are harmless. The last sensor
	 * readings are kept, so a later capture can compute a heading from the first new reading.
	 */
	public void StopCompassCapture() {
		if ((m_oSensorEventListener != null) && (m_oSensorManager != null)) {
			m_oSensorManager.unregisterListener(m_oSensorEventListener);
			m_oSensorManager = null;
			m_oSensorEventListener = null;
		}		
	}
	
	
// =====================
// DATA COLLECTION
// =====================
    private void compassDataUpdated()
    {
   		if ((m_arrAccelerometerValues != null) && (m_arrMagneticFieldValues != null)) {
   			SetDegreesFromNorth(); 
   			
   			qz_ApplicationLogic.HandleCustomEvents(m_strCompassID, "OnCompassUpdate", null);
   		}
    }
    
	
// =====================
// CALCULOS
// =====================
	public String DegreesFromLonLat(String n_strStartLatitude, String n_strStartLongitude,
								String n_strDestinationLatitude, String n_strDestinationLongitude) {
		
		double dStartLatitude = Utils.getValueOfString(n_strStartLatitude);
		double dStartLongitude = Utils.getValueOfString(n_strStartLongitude);
		double dDestinationLatitude = Utils.getValueOfString(n_strDestinationLatitude);
		double dDestinationLongitude = Utils.getValueOfString(n_strDestinationLongitude);
			
		// Clamp the coordinates to their valid ranges
		if (dStartLatitude < -90.0) dStartLatitude = -90.0;
		else if (dStartLatitude > 90.0) dStartLatitude = 90.0;
		if (dDestinationLatitude < -90.0) dDestinationLatitude = -90.0;
		else if (dDestinationLatitude > 90.0) dDestinationLatitude = 90.0;

		if (dStartLongitude < -180.0) dStartLongitude = -180.0;
		else if (dStartLongitude > 180.0) dStartLongitude = 180.0;
		if (dDestinationLongitude < -180.0) dDestinationLongitude = -180.0;
		else if (dDestinationLongitude > 180.0) dDestinationLongitude = 180.0;
		
		// Convert to radians
		double dLat2 = Math.PI * dDestinationLatitude / 180.0;
		double dLon2 = Math.PI * dDestinationLongitude / 180.0;
		double dLat1 = Math.PI * dStartLatitude / 180.0;
		double dLon1 = Math.PI * dStartLongitude / 180.0;
	
		double dDeltaLon = dLon2 - dLon1;
		double dY = Math.sin(dDeltaLon);
		// These are the great-circle initial-bearing terms with both divided by cos(lat2).
		// Example: from (0,0) to (0,90), dDeltaLon is π/2, so dY is 1 and dX is 0. atan2 then
		// gives π/2, which is 90 degrees, due east. The result runs from -180 to 180, clockwise
		// from north.
		double dX = Math.cos(dLat1) * Math.tan(dLat2) - Math.sin(dLat1) * Math.cos(dDeltaLon);
	
		// Bearing in degrees
		double dRadiansToDegrees = 180.0 / Math.PI;
			
		return String.valueOf(dRadiansToDegrees * Math.atan2(dY, dX));
	}
    
	public String DegreesFromNorth() {
		return String.valueOf(m_dDegreesFromNorth);
	}
	
	private void SetDegreesFromNorth() {
		
		float[] R = new float[9];
		float[] I = new float[9];
		// Returns false when the two readings cannot yield a matrix. The previous heading is then
		// kept.
		boolean success = SensorManager.getRotationMatrix(R, I, m_arrAccelerometerValues, m_arrMagneticFieldValues);
		
		if (success == true) {
			float orientation[] = new float[3];
		    SensorManager.getOrientation(R, orientation);
		    m_dDegreesFromNorth = Math.toDegrees(orientation[0]);
		}
		
	}
	
	
 // =====================   	
	private class QzSensorEventListener implements SensorEventListener
	{
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    	// Accuracy changes are ignored
	    }

	    public void onSensorChanged(SensorEvent event)
	    {
	       if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
	    	   // Copied because the framework can reuse the event's values array.
	    	   m_arrMagneticFieldValues = event.values.clone();
	       }
	       else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	    	   m_arrAccelerometerValues = event.values.clone();
	       }
	       
	       // Called after a reading from either sensor, so the event can fire at both sensors'
	       // rates.
	       compassDataUpdated();
	    }
	}
}
