package com.fc.center.fone_40990_1944163142;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Receives scheduled alarms, and also intents with no alarm extras, which are treated as a restart
 * that re-registers every stored alarm.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	String	TAG	= "FC_ALARM";

	@Override
	public void onReceive( Context n_oContext, Intent n_oIntent )
	{
		Bundle oBundle = n_oIntent.getExtras();
		Log.e(TAG, "Alarm Reciever onReceive");
		if( oBundle != null )
		{
			String strAlarmID = oBundle.getString("alarmID");

			int iUniqueAlarmID = oBundle.getInt("uniqueAlarmID");
			// A missing alarm ID or a unique ID of 0 counts as a restart signal, so 0 must never
			// be used as a real unique alarm ID.
			if( strAlarmID == null || iUniqueAlarmID == 0 )
			{
				HandleRestart(n_oContext);
			}
			else
			{
				PowerManager oPowerManager = (PowerManager) n_oContext.getSystemService(Context.POWER_SERVICE);
				// The screen state only decides whether a wake lock is taken; both branches launch
				// the application when the service is not running.
				if(oPowerManager.isScreenOn())
				{
					Log.e(TAG, "Screen is on");
					if( Utils.g_oService == null )
					{
						// Check For service it it is not running then run
						// application.
						// No NEED FOR TAKING WAKE LOCK AS SCREEN IS ON.
						
						Log.e(TAG, "LaunchApplication as service is null");
						LaunchApplication(n_oContext, strAlarmID, iUniqueAlarmID);
					}
					else
					{
						// this time service is running.
						// No NEED FOR TAKING WAKE LOCK AS SCREEN IS ON.
						
						Log.e(TAG, "fire event. " + iUniqueAlarmID);
						qz_Argument oArg = new qz_Argument();
						oArg.SetData("UniqueAlarmID", "" + iUniqueAlarmID);
						qz_ApplicationLogic.HandleCustomEvents(strAlarmID, "OnAlarm", oArg);
					}
				}
				else
				{
					// First make sure service is running or not.
					Log.e(TAG, "Screen is off");
					if( Utils.g_oService == null )
					{
						// Check For service it it is not running then run
						// application.
						
						Log.e(TAG, "LaunchApplication as service is null");
						LaunchApplication(n_oContext, strAlarmID, iUniqueAlarmID);
					}
					else
					{
						// this time service is running.						
						PowerManager.WakeLock oWakeLock = oPowerManager.newWakeLock((PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK), "NO_TAG");
						oWakeLock.acquire();
						
						Log.e(TAG, "LaunchApplication this time service is running.");						
						Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
						oIntent.putExtra("type", "Screen_wake_up");
						// Sticky, so a receiver registered after this broadcast still gets the
						// wake-up notice.
						n_oContext.sendStickyBroadcast(oIntent);
						qz_Argument oArg = new qz_Argument();
						oArg.SetData("UniqueAlarmID", "" + iUniqueAlarmID);
						qz_ApplicationLogic.HandleCustomEvents(strAlarmID, "OnAlarm", oArg);
						if (oWakeLock != null && oWakeLock.isHeld())
							oWakeLock.release();
					}				
				}
			}
		}
		else
		{
			// This case is with no extra.
			HandleRestart(n_oContext);
		}
	}

	/**
	 * Re-schedules every alarm stored in ALARM_STORAGE according to its repeat type.
	 */
	private void HandleRestart( Context n_oContext )
	{
		SharedPreferences oStorage = n_oContext.getSharedPreferences(qz_Alarm.ALARM_LOCALSTORE, Context.MODE_PRIVATE);

		String strAlarmID = oStorage.getString("AlarmID", "NO_DATA");
		if( strAlarmID.equalsIgnoreCase("NO_DATA") )
			return;

		// Stored values are "##"-joined lists, e.g. "11##12" with "EVERYDAY##MONDAY" and
		// "alarm1##alarm2"; the n-th type and object ID belong to the n-th unique ID.
		String[] strAlarmIDs = strAlarmID.split("##");
		String strUniqueIDList = oStorage.getString("UniqueAlarmID", "NO_DATA");
		String[] strUniqueIDs = strUniqueIDList.split("##");

		String strAlarmTypeList = oStorage.getString("AlarmType", "NO_DATA");
		String[] strAlarmType = strAlarmTypeList.split("##");
		// Indexing strAlarmType with the same index assumes both lists have the same length; a
		// shorter type list throws ArrayIndexOutOfBoundsException.
		int iUniqueIDLength = strUniqueIDs.length;

		for( int iIndex = 0; iIndex < iUniqueIDLength; iIndex++ )
		{
			// Each unique ID is also a key whose value is the alarm time in epoch milliseconds;
			// IDs with no stored time are skipped.
			String strAlarmTime = oStorage.getString(strUniqueIDs[iIndex], null);
			if( strAlarmTime != null )
			{
				SetAlarm(n_oContext, strAlarmIDs[iIndex], strAlarmTime, strUniqueIDs[iIndex], strAlarmType[iIndex]);
			}
		}
	}

	private void LaunchApplication( Context n_oContext, String n_strAlarmID, int n_iUniqueAlarmID )
	{
		Log.e(TAG, "LaunchApplication is called");
		// Launches the app's main activity with the alarm extras; NEW_TASK is required when
		// starting an activity from a receiver context.
		Intent oIntent = n_oContext.getPackageManager().getLaunchIntentForPackage(n_oContext.getPackageName());
		oIntent.putExtra("AlarmID", n_strAlarmID);
		oIntent.putExtra("UniqueAlarmID", n_iUniqueAlarmID);
		oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		n_oContext.startActivity(oIntent);		
	}

	void SetAlarm( Context n_oContext, String n_strAlarmID, String n_strAlarmTime, String n_strUid,
			String n_strAlarmType )
	{
		// The unique ID must parse as an int; it is also the PendingIntent request code, so each
		// ID owns one distinct alarm slot.
		int iUniqueAlarmID = Integer.parseInt(n_strUid);
		/* Set date coming from user. */
		long lAlarmTime = Long.parseLong(n_strAlarmTime);
		Calendar oCalendarForAlarm = Calendar.getInstance();
		oCalendarForAlarm.setTimeInMillis(lAlarmTime);

		AlarmManager oAlarmManager = (AlarmManager) n_oContext.getSystemService(Context.ALARM_SERVICE);
		Intent oIntent = new Intent(n_oContext, AlarmReceiver.class);
		oIntent.putExtra("alarmtime", n_strAlarmTime);
		oIntent.putExtra("alarmID", n_strAlarmID);
		oIntent.putExtra("uniqueAlarmID", iUniqueAlarmID);

		Calendar oCalendarForNow = Calendar.getInstance();
		Date oDateNow = new Date();
		oCalendarForNow.setTime(oDateNow);

		// Extras are not part of PendingIntent matching, so alarms with the same request code
		// replace each other's extras rather than coexisting.
		PendingIntent oPendingIntent = PendingIntent.getBroadcast(n_oContext, iUniqueAlarmID, oIntent, 0);
		if( n_strAlarmType.equalsIgnoreCase("EVERYDAY") )
		{
			/*
			 * set repeat for every date.
			 * --------------------------------------------------------------------------------------------------------
			 */
			if( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* set alarm for next day. */
				// Moves a past time onto today's date while keeping its time of day, e.g. stored
				// 10 Mar 08:00 and now 15 Mar 09:00 gives 15 Mar 08:00, which is still past, so
				// the next step bumps it to 16 Mar.
				int idiffDay = oCalendarForNow.get(Calendar.DAY_OF_YEAR)
						- oCalendarForAlarm.get(Calendar.DAY_OF_YEAR);
				int iDiffYear = oCalendarForNow.get(Calendar.YEAR)
						- oCalendarForAlarm.get(Calendar.YEAR);
				if( iDiffYear > 0 )
					oCalendarForAlarm.add(Calendar.YEAR, iDiffYear);
				oCalendarForAlarm.add(Calendar.DAY_OF_MONTH, idiffDay);
				if( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
				{
					// Today's slot has already passed, so fire tomorrow.
					oCalendarForAlarm.add(Calendar.DAY_OF_MONTH, 1);
				}

			}
			oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, oPendingIntent);
		}
		else if( n_strAlarmType.equalsIgnoreCase("NOREPEAT") )
		{
			/*
			 * set noRepeat for date
			 * ---------------------------------------------------------------------------------------
			 */
			if( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* if time for next day if passed. */
				// Only one day is added, so a time more than a day old stays in the past and
				// AlarmManager fires it at once.
				oCalendarForAlarm.add(Calendar.DAY_OF_MONTH, 1);
			}
			oAlarmManager.set(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(), oPendingIntent);
		}
		else if( n_strAlarmType.equalsIgnoreCase("MONDAY") )
		{
			// Monday
			oCalendarForAlarm.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			while( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* while the time has passed, move it a week on. */
				oCalendarForAlarm.add(Calendar.WEEK_OF_MONTH, 1);
			}
			oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, oPendingIntent);
		}
		else if( n_strAlarmType.equalsIgnoreCase("TUESDAY") )
		{
			// Tuesday
			oCalendarForAlarm.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			while( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* while the time has passed, move it a week on. */
				oCalendarForAlarm.add(Calendar.WEEK_OF_MONTH, 1);
			}
			oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, oPendingIntent);
		}
		else if( n_strAlarmType.equalsIgnoreCase("WEDNESDAY") )
		{
			// Wednesday
			oCalendarForAlarm.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			while( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* while the time has passed, move it a week on. */
				oCalendarForAlarm.add(Calendar.WEEK_OF_MONTH, 1);
			}
			oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, oPendingIntent);
		}
		else if( n_strAlarmType.equalsIgnoreCase("THURSDAY") )
		{
			// thursday
			oCalendarForAlarm.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			while( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* while the time has passed, move it a week on. */
				oCalendarForAlarm.add(Calendar.WEEK_OF_MONTH, 1);
			}
			oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, oPendingIntent);
		}
		else if( n_strAlarmType.equalsIgnoreCase("FRIDAY") )
		{
			// Friday
			oCalendarForAlarm.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			while( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* while the time has passed, move it a week on. */
				oCalendarForAlarm.add(Calendar.WEEK_OF_MONTH, 1);
			}
			oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, oPendingIntent);
		}
		else if( n_strAlarmType.equalsIgnoreCase("SATURDAY") )
		{
			// Saturday
			oCalendarForAlarm.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			while( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* while the time has passed, move it a week on. */
				oCalendarForAlarm.add(Calendar.WEEK_OF_MONTH, 1);
			}
			oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, oPendingIntent);
		}
		else if( n_strAlarmType.equalsIgnoreCase("SUNDAY") )
		{
			// sunday
			oCalendarForAlarm.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			while( oCalendarForNow.getTimeInMillis() > oCalendarForAlarm.getTimeInMillis() )
			{ /* while the time has passed, move it a week on. */
				oCalendarForAlarm.add(Calendar.WEEK_OF_MONTH, 1);
			}
			oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oCalendarForAlarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, oPendingIntent);
		}
		// A stored alarm keeps the time it rings, which qz_Alarm's status follows.
		SharedPreferences oStorage = n_oContext.getSharedPreferences(qz_Alarm.ALARM_LOCALSTORE, Context.MODE_PRIVATE);
		if( oStorage.contains(n_strUid) )
			oStorage.edit().putString(n_strUid, "" + oCalendarForAlarm.getTimeInMillis()).commit();
	}
}
