/*
 * Reads the device accelerometer and turns its readings into two kinds of custom events, both sent
 * to qz_ApplicationLogic.HandleCustomEvents under this sensor's ID. Start, or StartNew after it
 * maps spelled-out option names, parses the update interval, priority, filter and dead-band
 * constant from strings, takes the first accelerometer and registers this object as its listener.
 * Stop and ReleaseResources unregister it. For each event, onSensorChanged updates a smoothed
 * gravity estimate and sends "OnUpdate" with X, Y and Z at most once per interval, passed through
 * the chosen filter and a dead-band. Separately, it counts forceful movements and sends "OnShake".
 */
package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/*
 * Motion Sensor class
 */
class qz_MotionSensor extends qz_Base implements SensorEventListener
{
	/**
	 * Start compares these case-insensitively and maps them to SensorManager rates UI, GAME and
	 * FASTEST; any other text keeps SENSOR_DELAY_UI.
	 */
	private final static String MOTIONSENSOR_PRIORITY_HIGHEST = "highest";
	private final static String MOTIONSENSOR_PRIORITY_HIGH = "high";
	private final static String MOTIONSENSOR_PRIORITY_NORMAL = "normal";
	/**
	 * Start parses the filter string to an int that is compared against these codes. A code
	 * matching none of them leaves X, Y and Z at 0 before the dead-band step.
	 */
	private final static int MOTIONSENSOR_FILTER_NONE = 0;
	private final static int MOTIONSENSOR_FILTER_LOWPASS = 1;
	private final static int MOTIONSENSOR_FILTER_HIGHPASS = 2;

	private SensorManager m_oSensorManager = null;
	/**
	 * Time in ms of the last OnUpdate event. Registration sets it, so the first update waits a
	 * full interval.
	 */
	private long m_lLastUpdate = -1;

	/**
	 * Previous linear reading (raw minus gravity) per axis, used only by the shake speed formula.
	 */
	private float m_fXLinearPrev = 0;
	private float m_fYLinearPrev = 0;
	private float m_fZLinearPrev = 0;
	/**
	 * Smoothed gravity estimate per axis. It starts at 0, so it takes several events to settle.
	 */
	private float m_fXGravity = 0;
	private float m_fYGravity = 0;
	private float m_fZGravity = 0;
	/**
	 * Last values sent per axis, used by the dead-band hold; Start resets them to 0.
	 */
	private float m_fXFilteredPrev = 0;
	private float m_fYFilteredPrev = 0;
	private float m_fZFilteredPrev = 0;
	private List<Sensor> m_oListSensors = null;
	private Sensor m_oSensor = null;
	public String m_strMsID = "NO_DATA";
	private int m_iFilter = MOTIONSENSOR_FILTER_NONE;
	/**
	 * Dead-band width: values smaller than this become 0, and changes in magnitude smaller than
	 * this keep the previous value.
	 */
	private float m_fFilterConstant = 0;
	/**
	 * Minimum ms between OnUpdate events. The test is strictly greater-than, so with 100 an event
	 * exactly 100 ms later is skipped.
	 */
	private long m_lSensorUpdateInterval = 100;

	//variables needed for shake detection
	private static final int FORCE_THRESHOLD = 350;
	/**
	 * TIME_THRESHOLD is the minimum ms between speed samples, SHAKE_TIMEOUT the gap after which
	 * the count of forceful samples resets, SHAKE_DURATION the minimum ms between OnShake events,
	 * and SHAKE_COUNT the number of forceful samples needed.
	 */
	private static final int TIME_THRESHOLD = 100;
	private static final int SHAKE_TIMEOUT = 250;
	private static final int SHAKE_DURATION = 1000;
	private static final int SHAKE_COUNT = 3;
	private int m_iShakeCount = 0;
	/**
	 * These start at 0, so the first sample divides by the whole current epoch time in ms; its
	 * speed is near zero and cannot trigger a shake.
	 */
	private long m_lLastForce;
	private long m_lLastTime;
	private long m_lLastShake;

	public qz_MotionSensor(String n_strMsID)
	{
		super();
		m_strMsID = n_strMsID;
	}

	public void ReleaseResources()
	{
		Utils.TAG += "\n MotionSensor " + m_strMsID + " Enter";
		if (m_oListSensors != null)
		{
		}
		if (m_oSensor != null)
		{
			m_oSensor = null;
		}
		if (m_oSensorManager != null)
		{
			m_oSensorManager.unregisterListener(this);
		}
		
		Utils.TAG += "\t MotionSensor " + m_strMsID + " Exit";
	}

	/**
	 * Priority normal of motion sensor.
	 * 
	 * @return
	 */
	public String PriorityNormal() 
	{ 
		return MOTIONSENSOR_PRIORITY_NORMAL; 
	}

	/**
	 * Priority high of motion sensor.
	 * @return
	 */
	public String PriorityHigh() 
	{
		return MOTIONSENSOR_PRIORITY_HIGH; 
	}

	/**
	 * Priority highest of motion sensor.
	 * @return
	 */
	public String PriorityHighest()
	{
		return MOTIONSENSOR_PRIORITY_HIGHEST; 
	}

	/**
	 * Filter none of motion sensor.
	 * @return
	 */
	public String FilterNone() 
	{ 
		return Integer.toString(MOTIONSENSOR_FILTER_NONE); 
	}

	/**
	 * Filter of low pass filter of motion sensor.
	 * @return
	 */
	public String FilterLowPass()
	{ 
		return Integer.toString(MOTIONSENSOR_FILTER_LOWPASS); 
	}

	/**
	 * Filter of high pass of motion sensor.
	 * @return
	 */
	public String FilterHighPass() 
	{
		return Integer.toString(MOTIONSENSOR_FILTER_HIGHPASS); 
	}

	/**
	 * Start motion sensor with given parameters.
	 * @param n_strSensorUpdateInterval
	 * @param n_strPriority
	 * @param n_strFilter
	 * @param n_strFilterConstant
	 */
	public void StartNew(String n_strSensorUpdateInterval, String n_strPriority, String n_strFilter, String n_strFilterConstant)
	{
		// Display names such as "PRIORITY HIGH" become the internal names. Unmatched strings pass
		// through unchanged, so "high" or a numeric filter code still work in Start.
		if (n_strPriority.equalsIgnoreCase("PRIORITY HIGH") == true)
		{
			n_strPriority = MOTIONSENSOR_PRIORITY_HIGH;
		}
		else if (n_strPriority.equalsIgnoreCase("PRIORITY HIGHEST") == true)
		{
			n_strPriority = MOTIONSENSOR_PRIORITY_HIGHEST;
		}
		else if (n_strPriority.equalsIgnoreCase("PRIORITY NORMAL") == true)
		{
			n_strPriority = MOTIONSENSOR_PRIORITY_NORMAL;
		}

		// Each replacement is a digit string, so after one check matches, none of the later checks
		// can.
		if (n_strFilter.equalsIgnoreCase("FILTER NONE") == true)
		{
			n_strFilter = Integer.toString(MOTIONSENSOR_FILTER_NONE);
		}

		if (n_strFilter.equalsIgnoreCase("FILTER HIGH PASS") == true)
		{
			n_strFilter = Integer.toString(MOTIONSENSOR_FILTER_HIGHPASS);
		}

		if (n_strFilter.equalsIgnoreCase("FILTER LOW PASS") == true)
		{
			n_strFilter = Integer.toString(MOTIONSENSOR_FILTER_LOWPASS);
		}

		Start(n_strSensorUpdateInterval, n_strPriority, n_strFilter, n_strFilterConstant);
	}

	/**
	 * Start motion sensor with given parameters.
	 * @param n_strSensorUpdateInterval
	 * @param n_strPriority
	 * @param n_strFilter
	 * @param n_strFilterConstant
	 */
	public void Start(String n_strSensorUpdateInterval, String n_strPriority, String n_strFilter, String n_strFilterConstant)
	{
		int iRate = SensorManager.SENSOR_DELAY_UI;

		// The interval is parsed as a double and truncated to whole ms, so "150.9" becomes 150.
		m_lSensorUpdateInterval = (long)Utils.getValueOfString(n_strSensorUpdateInterval);
		
		//Change priority value to value accepted by Sensor manager
		if(n_strPriority.compareToIgnoreCase(MOTIONSENSOR_PRIORITY_NORMAL) == 0)
		{
			iRate = SensorManager.SENSOR_DELAY_UI;
		}
		else if(n_strPriority.compareToIgnoreCase(MOTIONSENSOR_PRIORITY_HIGH) == 0)
		{
			iRate = SensorManager.SENSOR_DELAY_GAME;
		}
		else if(n_strPriority.compareToIgnoreCase(MOTIONSENSOR_PRIORITY_HIGHEST) == 0)
		{
			iRate = SensorManager.SENSOR_DELAY_FASTEST;
		}
		m_iFilter = Utils.getIntValueOfString(n_strFilter);
		m_fFilterConstant = (float)Utils.getValueOfString(n_strFilterConstant);
		// Clear held values so a restart does not hold readings from an earlier run.
		m_fXFilteredPrev = 0;
		m_fYFilteredPrev = 0;
		m_fZFilteredPrev = 0;
		// Utils.g_oService must be set before Start is called.
		m_oSensorManager = (SensorManager)Utils.g_oService.getSystemService(Context.SENSOR_SERVICE);
		m_oListSensors = m_oSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Only the first accelerometer is used. With none, m_oSensor keeps its previous value and
		// no listener is registered.
		if (m_oListSensors.size() > 0)
		{
			m_oSensor = m_oListSensors.get(0);
		}
		if (m_oSensor != null)
		{
			m_lLastUpdate = System.currentTimeMillis();
			m_oSensorManager.registerListener(this, m_oSensor, iRate);
		}
	}

	/**
	 * Stop motion sensor.
	 */
	public void Stop()
	{
		// Does nothing unless Start found a sensor.
		if ((m_oSensorManager != null) && (m_oSensor != null))
		{
			m_oSensorManager.unregisterListener(this);
			m_oSensorManager = null;
			m_oListSensors = null;
			m_oSensor = null;
		}
	}

	public void onAccuracyChanged(Sensor n_oSensor, int n_iValue)
	{
	}
	
	public void onSensorChanged(SensorEvent event)
	{
		float fX = 0;
		float fY = 0;
		float fZ = 0;
		// The X axis sign is flipped; Y and Z are used as reported.
		float fXRaw = -event.values[0];
		float fYRaw = event.values[1];
		float fZRaw = event.values[2];
		
		// Each event sets gravity = 0.8 × old + 0.2 × raw. From 0 with a steady raw value of 9.8,
		// it reads 1.96, then 3.528, and so on toward 9.8.
		final float fAlpha = 0.8f;

		// Gravity components of x, y and z acceleration.
		m_fXGravity = fAlpha * m_fXGravity + (1 - fAlpha) * fXRaw;
		m_fYGravity = fAlpha * m_fYGravity + (1 - fAlpha) * fYRaw;
		m_fZGravity = fAlpha * m_fZGravity + (1 - fAlpha) * fZRaw;

		if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) && (event.values.length >= 3))
		{
			long lCurTime = System.currentTimeMillis();
			// If the clock moved backwards, rebase so the difference does not stay negative and
			// block updates.
			if (lCurTime < m_lLastUpdate)
			{
				m_lLastUpdate = lCurTime;
			}
			long lDiffTime = (lCurTime - m_lLastUpdate);
			
			if (lDiffTime > m_lSensorUpdateInterval)
			{
				m_lLastUpdate = lCurTime;

				// NONE sends raw values, LOWPASS sends the gravity estimate, and HIGHPASS sends
				// raw minus gravity, the linear part.
				if (m_iFilter == MOTIONSENSOR_FILTER_NONE)
				{
					fX = fXRaw;
					fY = fYRaw;
					fZ = fZRaw;
				}
				else if (MOTIONSENSOR_FILTER_LOWPASS == m_iFilter)
				{
					fX = m_fXGravity;
					fY = m_fYGravity;
					fZ = m_fZGravity;
				}
				else if (MOTIONSENSOR_FILTER_HIGHPASS == m_iFilter)
				{
					fX = fXRaw - m_fXGravity;
					fY = fYRaw - m_fYGravity;
					fZ = fZRaw - m_fZGravity;
				}

				// Magnitudes are compared, so sign changes are ignored. With constant 0.5 and
				// previous 2.0: a new 2.3 stays 2.0, a new -2.1 becomes 2.0, a new 2.6 is kept,
				// and a new 0.4 becomes 0.
				if (Math.abs(fX) < m_fFilterConstant)
				{
					fX = 0;
				}
				else if (Math.abs(Math.abs(fX) - Math.abs(m_fXFilteredPrev)) < m_fFilterConstant)
				{
					fX = m_fXFilteredPrev;
				}
					
				if (Math.abs(fY) < m_fFilterConstant)
				{
					fY = 0;
				}
				else if (Math.abs(Math.abs(fY) - Math.abs(m_fYFilteredPrev)) < m_fFilterConstant)
				{
					fY = m_fYFilteredPrev;
				}

				if (Math.abs(fZ) < m_fFilterConstant)
				{
					fZ = 0;
				}
				else if (Math.abs(Math.abs(fZ) - Math.abs(m_fZFilteredPrev)) < m_fFilterConstant)
				{
					fZ = m_fZFilteredPrev;
				}
				
				// The values stored here are after the dead-band, so a held value keeps holding
				// while changes stay small.
				m_fXFilteredPrev = fX;
				m_fYFilteredPrev = fY;
				m_fZFilteredPrev = fZ;
				
				// Values are sent as strings formatted by String.valueOf(float).
				qz_Argument oArgs = new qz_Argument();
				oArgs.SetData("X", String.valueOf(fX));
				oArgs.SetData("Y", String.valueOf(fY));
				oArgs.SetData("Z", String.valueOf(fZ));
				qz_ApplicationLogic.HandleCustomEvents(m_strMsID, "OnUpdate", oArgs);
			}

			// Shake detection runs on every accelerometer event, regardless of the update
			// interval.
			long lNow = System.currentTimeMillis();
			if ((lNow - m_lLastForce) > SHAKE_TIMEOUT)
			{
				m_iShakeCount = 0;
			}
			if ((lNow - m_lLastTime) > TIME_THRESHOLD)
			{
				// Speed is the absolute change in the summed linear components since the previous
				// event, divided by ms since the last sample, times 10000. For example, a change
				// of 0.5 over 125 ms gives 40, below the 350 threshold.
				long lDiff = lNow - m_lLastTime;

				//finding difference between two gravity sense
				final float fSpeed = (Math.abs((fXRaw - m_fXGravity) + ((fYRaw - m_fYGravity)) + ((fZRaw - m_fZGravity)) - m_fXLinearPrev - m_fYLinearPrev - m_fZLinearPrev) / lDiff) * 10000;
				System.out.println("fSpeed = "+fSpeed);
				if (fSpeed > FORCE_THRESHOLD)
				{
					// Needs three forceful samples, each within 250 ms of the one before, and more
					// than 1000 ms since the last shake. If that time has not passed, the count
					// keeps growing and fires on the first sample after it.
					if ((++m_iShakeCount >= SHAKE_COUNT)
							&& ((lNow - m_lLastShake) > SHAKE_DURATION))
					{
						m_lLastShake = lNow;
						m_iShakeCount = 0;
						qz_ApplicationLogic.HandleCustomEvents(m_strMsID, "OnShake", null);
					}
					m_lLastForce = lNow;
				}
				m_lLastTime = lNow;
			}

			// Stored on every event, so the next speed compares against the immediately preceding
			// event.
			m_fXLinearPrev = fXRaw - m_fXGravity;
			m_fYLinearPrev = fYRaw - m_fYGravity;
			m_fZLinearPrev = fZRaw - m_fZGravity;
		}
	}
}
