/*
 * onCreate fills the shared Utils globals, starts widget handling and builds the application, then
 * broadcasts that it started. It then begins a memory poll that reposts itself every five seconds.
 * A receiver on the General action turns SetAlarm and CancelAlarm requests into AlarmManager
 * calls. FinishFone tears things down in order: it tells the activities to finish, releases the
 * application once, stops widget listening and stops the service. onDestroy removes the poll and
 * the receiver.
 */
package com.fc.center.fone_40990_1944163142;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

/**
 * The fone's long-lived service: it holds the runtime objects, tells the activities it has
 * started, and watches memory for the application's OnLowMemory.
 */
public class qz_Service extends Service
{
	/**
	 * In milliseconds.
	 */
	private static final int MEMORY_CHECK_INTERVAL = 5000;

	/**
	 * Made on the thread that builds the service, the main thread, so the memory poll runs there.
	 */
	private final Handler m_oHandler = new Handler();
	/**
	 * Result of the last poll, so OnLowMemory goes out only on a change from enough to low memory,
	 * not on every five-second poll while it stays low.
	 */
	private boolean m_bLowMemory = false;
	/**
	 * Keeps a second FinishFone call from releasing the application again.
	 */
	private boolean m_bReleased = false;

	private final Runnable m_oMemoryWatch = new Runnable()
	{
		@Override
		public void run()
		{
			boolean bLowMemory = Utils.getRemainingMemoryRatio() < Utils.g_dLowMemoryThreshold;
			if(bLowMemory && !m_bLowMemory)
				sendBroadcast(new Intent("OnLowMemory"));
			m_bLowMemory = bLowMemory;
			m_oHandler.postDelayed(this, MEMORY_CHECK_INTERVAL);
		}
	};

	/**
	 * Schedules qz_Alarm's alarms on "<package>.General" as AlarmReceiver does at restart (a daily
	 * one when no type is sent), and cancels them.
	 */
	private final BroadcastReceiver m_oAlarmRequests = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context n_oContext, Intent n_oIntent)
		{
			// Defaults to 0; serves both as the alarm's unique id string and as the request code
			// of the PendingIntent to cancel, which must match the one the alarm was set with.
			int iUniqueAlarmID = n_oIntent.getIntExtra("uniqueAlarmID", 0);
			String strType = n_oIntent.getStringExtra("alarmtype");
			if("SetAlarm".equals(n_oIntent.getStringExtra("type")))
				new AlarmReceiver().SetAlarm(qz_Service.this, n_oIntent.getStringExtra("AlarmID"), n_oIntent.getStringExtra("alarmtime"), "" + iUniqueAlarmID,
					strType == null ? "EVERYDAY" : strType);
			else if("CancelAlarm".equals(n_oIntent.getStringExtra("type")))
				((AlarmManager)getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(qz_Service.this, iUniqueAlarmID, new Intent(qz_Service.this, AlarmReceiver.class), 0));
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		registerReceiver(m_oAlarmRequests, new IntentFilter(getPackageName() + ".General"));
		Utils.g_oService = this;
		Utils.g_oBaseContext = this;
		Utils.g_oCustomEventManager = new qz_CustomEventManager();
		qz_WidgetUtils.InitWidgetManager();
		qz_ApplicationLogic.CreateApplication(this);
		Utils.g_bAppStarted = true;

		sendBroadcast(new Intent(getPackageName() + ".ServiceStarted"));
		// Another fone of the same client that is running closes itself.
		sendBroadcast(new Intent(Utils.GetClientPackageName(this) + ".ACTION_CLOSE").putExtra("package", getPackageName()));
		// The first check runs at once, then the runnable reposts itself.
		m_oMemoryWatch.run();
	}

	@Override
	public int onStartCommand(Intent n_oIntent, int n_iFlags, int n_iStartId)
	{
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent n_oIntent)
	{
		return null;
	}

	/**
	 * Finishes the fone's activities, releases the application once and stops the service.
	 */
	public void FinishFone(boolean n_bFinishFone)
	{
		// Each activity listening for FinishQzActivity finishes, getting the FinishFone flag as an
		// extra.
		sendBroadcast(new Intent(getPackageName() + ".FinishQzActivity").putExtra("FinishFone", n_bFinishFone));
		if(!m_bReleased)
		{
			m_bReleased = true;
			Utils.gObjStoreHash.get(Utils.gAppID).ReleaseResources();
		}
		qz_WidgetUtils.StopListening();
		Utils.g_bAppStarted = false;
		stopSelf();
		// Cleared here right after stopSelf; onDestroy clears it as well.
		Utils.g_oService = null;
	}

	public boolean isMyServiceRunning()
	{
		ActivityManager oManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo oInfo : oManager.getRunningServices(Integer.MAX_VALUE))
		{
			// Matches by class name among all running services the ActivityManager reports.
			if(oInfo.service.getClassName().equals(qz_Service.class.getName()))
				return true;
		}
		return false;
	}

	@Override
	public void onDestroy()
	{
		m_oHandler.removeCallbacks(m_oMemoryWatch);
		unregisterReceiver(m_oAlarmRequests);
		// Cleared only while it still points at this instance, so a newer service is not unset.
		if(Utils.g_oService == this)
			Utils.g_oService = null;
		super.onDestroy();
	}
}
