package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @brief 	Creates Alarm Notification(s) in the Rule.
 * 			Each Alarm Set from the Rule is stored as key value pairs in a SharedPreferences
 * 			This is used for querying the expiry status or cancelling the Alarms Active.
 */

public class qz_Alarm extends qz_Base
{
	
	///////////////////////////////////////////////////////////////
	// java class representing all functionality for alarm
	///////////////////////////////////////////////////////////////

	// constants
	/**
	 * Local Storage for Alarm Notification(s) of the Rules
	 */
	public static final String ALARM_LOCALSTORE = "ALARM_STORAGE";
	
	// vars
	private String m_strAlarmId = ""; 					/** ID of the Alarm Set by the User, unique ID across all Alarms of the Rule */	
	/**
	 * The days are read once in the constructor and are not used by the methods in this class.
	 */
	private String m_ostrAlarmDays = null; 			/** Days of the Week property of the alarm **/
	private final SharedPreferences m_LocalStorage; 	/**  Shared Preferences for Storing Alarm Details **/
	
	/**
	 * Constructor to the qz_Alaram Object which accepts an ID as an Input.
	 * Reads the alarmDays property and opens the alarm SharedPreferences.
	 * @param n_strID
	 */
	public qz_Alarm(String n_strID)
	{
		// Set ID to be used as Alarm ID later
		this.m_strAlarmId = n_strID;		
				
		// get user input on which days of the week the alarm will be held
		this.m_ostrAlarmDays = GetProperty("alarmDays");			
		
		// All qz_Alarm instances share this one preferences file, so the stored lists cover alarms
		// from every instance.
		m_LocalStorage = Utils.g_oBaseContext.getSharedPreferences(ALARM_LOCALSTORE, Context.MODE_PRIVATE);
		
	}
	
	/**
	 * 
	 * @brief Function to set the alarm for the given time of day.
	 * Broadcasts an Intent to the General receiver to Set the Alarm.
	 * @param n_strAlarmTime
	 * @return      string format of the unique alarm id
	 */
	public String SetAlarm( String n_strAlarmTime) 
	{
		String strAlarmTime = GetAlarmTimeInMillis(n_strAlarmTime);
		
		// Generate unique alarm id
		// milliseconds truncated to int
		int iUniqueAlarmID = (int)System.currentTimeMillis();
		
		Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
		oIntent.putExtra("type", "SetAlarm");
		oIntent.putExtra("alarmtime", strAlarmTime);
		oIntent.putExtra("AlarmID", m_strAlarmId);
		oIntent.putExtra("uniqueAlarmID", iUniqueAlarmID);
		Utils.g_oService.sendBroadcast(oIntent);
		
		// Keep the alarm in local storage
		AddToAlarmStorage(strAlarmTime, iUniqueAlarmID,"EVERYDAY");
		
		return ""  + iUniqueAlarmID;
	}
	
	/**
	 * @brief Set an alarm with the given alarm time and alarm type. Also used
	 *        to set one time only or repeating alarms.
	 */
	public String SetAlarmNew(String n_strAlarmTime, String n_strType)
	{							
		// Generate unique alarm id
		// milliseconds truncated to int
		int iUniqueAlarmID = (int)System.currentTimeMillis();
		
		// Like SetAlarm's, the "HH:mm" time is sent and stored as epoch milliseconds.
		n_strAlarmTime = GetAlarmTimeInMillis(n_strAlarmTime);
		Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
		oIntent.putExtra("type", "SetAlarm");
		oIntent.putExtra("alarmtime", n_strAlarmTime);
		oIntent.putExtra("alarmtype", n_strType);
		oIntent.putExtra("AlarmID", m_strAlarmId);
		oIntent.putExtra("uniqueAlarmID", iUniqueAlarmID);
		Utils.g_oService.sendBroadcast(oIntent);
		
		// Keep the alarm in local storage
		AddToAlarmStorage(n_strAlarmTime, iUniqueAlarmID,n_strType);
		
		return ""  + iUniqueAlarmID;
	}
	
	/**
	 * @return the "HH:mm" time of today in epoch milliseconds.
	 */
	private String GetAlarmTimeInMillis(String n_strAlarmTime)
	{
		// The time must be "HH:mm"; input without a colon throws ArrayIndexOutOfBoundsException.
		String [] strHourMinute=n_strAlarmTime.split(":");
		
		int iHr=Utils.getIntValueOfString(strHourMinute[0]);
		int iMinute=Utils.getIntValueOfString(strHourMinute[1]);
	
		Calendar oCalendarForAlarm = Calendar.getInstance();
		oCalendarForAlarm.set(Calendar.HOUR_OF_DAY,iHr);
		oCalendarForAlarm.set( Calendar.MINUTE, iMinute);
		// The date is today, so a time that has already passed gives an alarm time in the past.
		oCalendarForAlarm.set( Calendar.SECOND, 0);
		
		Date oDate = oCalendarForAlarm.getTime();
		return "" + oDate.getTime();
	}
	
	/**
	 * 
	 * @brief	Cancels the Registered Alarm using the Alarm Intent with a given Unique Alarm ID.
	 * @param n_strUniqueAlarmID
	 */
	public void CancelAlarm(String n_strUniqueAlarmID)
	{
		Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
		oIntent.putExtra("type", "CancelAlarm");
		oIntent.putExtra("AlarmID", m_strAlarmId);
		oIntent.putExtra("uniqueAlarmID", Utils.getIntValueOfString(n_strUniqueAlarmID));
		Utils.g_oService.sendBroadcast(oIntent);
		
		// The local record is removed regardless of whether the broadcast is handled.
		RemoveAlarmStorage(n_strUniqueAlarmID);
	}
		
	/**
	 * @param   n_strUniqueAlarmID
	 * @return  status
	 * @brief   checks if the Alarm with given Unique Alarm ID has Expired or has Pending Status
	 */
	public String GetAlarmStatus(String n_strUniqueAlarmID)
	{
		String strReturnMessage = "NOT_PRESENT";
		// UniqueAlarmID holds the IDs joined by "##"; each ID is also its own key, holding that
		// alarm's time.
		String strAlarms = m_LocalStorage.getString("UniqueAlarmID", "NO_DATA");
		
		// If nothing found then must not be present either expired or running
		if (strAlarms.equalsIgnoreCase("NO_DATA"))
		{
			strReturnMessage = "NOT_PRESENT";
		}		
		else if (strAlarms.contains("##"))
		{
			String []strAlarmIDs = strAlarms.split("##");
			
			int i = 0;
			// The loop does not stop at a match, so a duplicated ID reports the status of its last
			// entry.
			for (i = 0;i<strAlarmIDs.length;i++)
			{
				String strAlarmTime = m_LocalStorage.getString(strAlarmIDs[i], null);
				if (strAlarmTime != null)
				{
					if (strAlarmIDs[i].equalsIgnoreCase(n_strUniqueAlarmID))
					{
						strReturnMessage = GetStatusInternally(strAlarmTime);
					}
				}
			}

		}
		else
		{
			String strRegisteredTime = m_LocalStorage.getString(n_strUniqueAlarmID, "NO_DATA");
		
			// If no registered time then must not be present either expired or running
			if (strRegisteredTime.equalsIgnoreCase("NO_DATA"))
			{
				strReturnMessage = "NOT_PRESENT";
			}
			else
			{
				strReturnMessage = GetStatusInternally(strRegisteredTime);			
			}		
					
		}	
		
		return strReturnMessage;
		
	}
	
	/**
	 * @param n_strTime
	 * @return strReturnMessage
	 * @brief	Checks the registered alarm Time to check if it is in pending/expired state. 
	 */
	private String GetStatusInternally(String n_strTime)
	{
		String strReturnMessage;
		Date oDateNow = new Date();		
		Calendar oCalendarForAlarm = Calendar.getInstance();
		Calendar oCalendarForNow = Calendar.getInstance();
		
		oCalendarForNow.setTime(oDateNow);

		long lAlarmTime = 0;
		
		try
		{
			// A time that does not parse stays at 0 (the epoch), which is reported as EXPIRED.
			lAlarmTime = Long.parseLong(n_strTime);
		}
		catch (NumberFormatException e)
		{
			
		}
		
		oCalendarForAlarm.setTimeInMillis(lAlarmTime);
	
		if (oCalendarForAlarm.before(oCalendarForNow))
		{
			// has expired
			strReturnMessage = "EXPIRED";
		}
		else
		{
			// has not expired
			strReturnMessage = "PENDING";
		}
		return strReturnMessage;
	}

	/**
	 * @param n_strStatus
	 * @return n_strStatus
	 * @brief Returns the given Alarm status unchanged.
	 */
	public String AlarmStatus(String n_strStatus)
	{				
		return n_strStatus;
	}
	
	/**
	 * @param n_strAlarmTime
	 * @param n_iUniqueAlarmID
	 * @param n_strAlarmType
	 * Function stores the details of alarm to the SharedPreferences Storage in LocalApplicationStorage.
	 */
	private void AddToAlarmStorage(String n_strAlarmTime, int n_iUniqueAlarmID,String n_strAlarmType)
	{	
		String strAlarms;
		// Whether this is the first alarm depends on the AlarmID key, which RemoveAlarmStorage
		// removes with the last alarm.
		strAlarms = m_LocalStorage.getString("AlarmID", "NO_DATA");
		if (strAlarms.equalsIgnoreCase("NO_DATA"))
		{
    		SharedPreferences.Editor oEdit = m_LocalStorage.edit();
    		oEdit.putString("AlarmID", m_strAlarmId);
			oEdit.putString("UniqueAlarmID", "" + n_iUniqueAlarmID);
			oEdit.putString("AlarmType","" + n_strAlarmType);
			oEdit.putString(""+n_iUniqueAlarmID,n_strAlarmTime);
			oEdit.commit();
		}
		else
		{
			strAlarms = m_LocalStorage.getString("UniqueAlarmID", "NO_DATA");
			// With IDs 11 and 22 already stored, adding 33 gives "11##22##33"; the alarm types and
			// the alarms' object IDs are kept in parallel "##" lists.
			strAlarms = strAlarms + "##" + n_iUniqueAlarmID;
			Log.e("", "XXX Alarm Set IDs : " + strAlarms);
			
			String strAlarmType = m_LocalStorage.getString("AlarmType", "NO_DATA");
			strAlarmType = strAlarmType + "##" + n_strAlarmType;

    		SharedPreferences.Editor oEdit = m_LocalStorage.edit();
    		oEdit.remove("UniqueAlarmID");
    		oEdit.commit();    	
			
    		oEdit = m_LocalStorage.edit();
    		oEdit.putString("UniqueAlarmID", strAlarms);
    		oEdit.putString("AlarmID", m_LocalStorage.getString("AlarmID", "") + "##" + m_strAlarmId);
    		oEdit.putString("AlarmType", "" + strAlarmType);
    		oEdit.putString(""+n_iUniqueAlarmID, n_strAlarmTime);
    		oEdit.commit();
		}
		
	}
	
	/**
	 * @param n_strUniqueAlarmID
	 * @brief 	Removes the Registered Alarm Details from the LocalStorage using the UniqueAlarmID.
	 */
	private void RemoveAlarmStorage(String n_strUniqueAlarmID)
	{
		String strAlarms;
		strAlarms = m_LocalStorage.getString("UniqueAlarmID", "NO_DATA");
		if (strAlarms.equalsIgnoreCase("NO_DATA") == false)
		{
			// The ID leaves its list with its entries in the parallel AlarmID and AlarmType lists;
			// the last alarm takes the three keys with it.
			List<String> oIDs = new ArrayList<String>(Arrays.asList(strAlarms.split("##")));
			List<String> oAlarmIDs = new ArrayList<String>(Arrays.asList(m_LocalStorage.getString("AlarmID", "").split("##")));
			List<String> oTypes = new ArrayList<String>(Arrays.asList(m_LocalStorage.getString("AlarmType", "").split("##")));
			int iIndex = oIDs.indexOf(n_strUniqueAlarmID);
			if (iIndex >= 0)
			{
				oIDs.remove(iIndex);
				oAlarmIDs.remove(iIndex);
				oTypes.remove(iIndex);
			}
			
			SharedPreferences.Editor oEdit = m_LocalStorage.edit();
			if (oIDs.isEmpty())
			{
				oEdit.remove("UniqueAlarmID");
				oEdit.remove("AlarmID");
				oEdit.remove("AlarmType");
			}
			else
			{
				oEdit.putString("UniqueAlarmID", TextUtils.join("##", oIDs));
				oEdit.putString("AlarmID", TextUtils.join("##", oAlarmIDs));
				oEdit.putString("AlarmType", TextUtils.join("##", oTypes));
			}
			oEdit.remove(n_strUniqueAlarmID);
			oEdit.commit();
		}
	}
}
