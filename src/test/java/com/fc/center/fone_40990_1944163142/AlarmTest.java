/*
 * Tests qz_Alarm against Robolectric's shadow AlarmManager, with alarms kept in the
 * ALARM_LOCALSTORE preferences. The first test covers a daily alarm from SetAlarm: it is
 * scheduled, fires on the looper's clock, raises OnAlarm with its unique ID, turns the screen on
 * and is cancelled. The second test covers SetAlarmNew with weekly and one-shot repeats,
 * cancelling one of three alarms, and the restore that follows ACTION_BOOT_COMPLETED. After the
 * restore, firing an alarm while the fone is not running launches the activity, and that activity
 * raises OnAlarm once, including after a RecreateActivity broadcast.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AlarmTest extends FoneTestCase
{
	private AlarmManager m_oAlarmManager;

	/**
	 * The device's clock is the wall clock, in a zone where it is now about noon, so that times
	 * minutes ahead or behind stay today; alarms go off as the clock passes them.
	 */
	@Before
	public void SetClock()
	{
		// Clears the stored alarms, so alarms left by an earlier test are neither restored nor
		// reported as PENDING.
		m_oApp.getSharedPreferences(qz_Alarm.ALARM_LOCALSTORE, Context.MODE_PRIVATE).edit().clear().commit();
		// The minute of the UTC day, in the range 0 to 1439.
		int iMinutes = (int)(System.currentTimeMillis() / 60000 % 1440);
		// Chooses the zone offset that makes local time close to 12:00. For example, at 10:00 UTC
		// iMinutes is 600, so the offset is (720 - 600) * 60000 = 7,200,000 ms, which is +2 h and
		// gives a local time of 12:00.
		TimeZone.setDefault(new SimpleTimeZone((720 - iMinutes) * 60000, "Noon"));
		// Moves the Robolectric clock to the wall clock, because In() and the scheduled trigger
		// times are both taken from System.currentTimeMillis().
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// With auto-schedule on, shadow alarms fire as idling the main looper moves its clock past
		// their trigger time.
		ShadowAlarmManager.setAutoSchedule(true);
		m_oAlarmManager = (AlarmManager)m_oApp.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Returns the local HH:mm time n_iMinutes from now. At 12:00, In(2) gives "12:02" and In(-5)
	 * gives "11:55". The 60000L keeps the multiplication in long.
	 */
	private static String In(int n_iMinutes)
	{
		return new SimpleDateFormat("HH:mm").format(System.currentTimeMillis() + n_iMinutes * 60000L);
	}

	/**
	 * Registers the alarm in gObjStoreHash under its ID, where events and restored alarms can find
	 * it.
	 */
	private static qz_Alarm NewAlarm(String n_strID)
	{
		qz_Alarm oAlarm = new qz_Alarm(n_strID);
		Utils.gObjStoreHash.put(n_strID, oAlarm);
		return oAlarm;
	}

	@Test
	public void anAlarmAMinuteAheadRaisesOnAlarmAndWakesTheScreen() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		List<qz_Argument> oAlarms = Events("alarm", "OnAlarm");
		qz_Alarm oAlarm = NewAlarm("alarm");
		String strUniqueID = oAlarm.SetAlarm(In(2));
		Idle();
		assertEquals("PENDING", oAlarm.GetAlarmStatus(strUniqueID));
		// The alarm from SetAlarm repeats once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(m_oAlarmManager).peekNextScheduledAlarm().interval);

		// The screen is off, so the check at the end shows that the alarm turned it on.
		shadowOf((PowerManager)m_oApp.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// In(2) drops the seconds, so the alarm is between 60 and 120 s away. It has not fired
		// after 50 s, and it has fired after 170 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals(0, oAlarms.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals(1, oAlarms.size());
		assertEquals(strUniqueID, oAlarms.get(0).GetData("UniqueAlarmID"));
		assertTrue((oActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);

		oAlarm.CancelAlarm(strUniqueID);
		Idle();
		assertEquals(0, shadowOf(m_oAlarmManager).getScheduledAlarms().size());
		assertEquals("NOT_PRESENT", oAlarm.GetAlarmStatus(strUniqueID));
	}

	/**
	 * Three alarms of two objects, the first cancelled; after a reboot each other one is scheduled
	 * again under its own object and type, and with the fone not running its alarm starts it and
	 * is raised once.
	 */
	@Test
	public void storedAlarmsKeepTheirObjectAndTypeThroughCancelAndRestart() throws Exception
	{
		StartFone.Launch();
		qz_Alarm oFirst = NewAlarm("fajr");
		qz_Alarm oSecond = NewAlarm("iftar");
		String strCancelled = oFirst.SetAlarm(In(5));
		// The pauses put the three SetAlarm calls in different milliseconds.
		Thread.sleep(2);
		// In(-5) is a time already past today, with a weekly repeat on Monday.
		String strWeekly = oSecond.SetAlarmNew(In(-5), "MONDAY");
		Thread.sleep(2);
		String strOnce = oFirst.SetAlarmNew(In(10), "NOREPEAT");
		Idle();
		oFirst.CancelAlarm(strCancelled);
		Idle();
		assertEquals("NOT_PRESENT", oFirst.GetAlarmStatus(strCancelled));
		// The status is looked up through oFirst for an alarm that oSecond set, so the lookup goes
		// by unique ID.
		assertEquals("PENDING", oFirst.GetAlarmStatus(strWeekly));
		assertEquals("PENDING", oFirst.GetAlarmStatus(strOnce));

		// Stored two weeks back, the weekly alarm still comes round after the reboot.
		SharedPreferences oStorage = m_oApp.getSharedPreferences(qz_Alarm.ALARM_LOCALSTORE, Context.MODE_PRIVATE);
		// The stored value is read as a millisecond time; it is moved 14 days earlier.
		oStorage.edit().putString(strWeekly, "" + (Long.parseLong(oStorage.getString(strWeekly, "")) - 14 * AlarmManager.INTERVAL_DAY)).commit();

		// The reboot: no fone, no alarms.
		Utils.g_oService = null;
		// Cancels every scheduled alarm and its PendingIntent, so that only the boot restore can
		// schedule them again.
		for(ScheduledAlarm oScheduled : shadowOf(m_oAlarmManager).getScheduledAlarms())
		{
			m_oAlarmManager.cancel(oScheduled.operation);
			oScheduled.operation.cancel();
		}
		m_oApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Idle();
		assertEquals("PENDING", oFirst.GetAlarmStatus(strWeekly));

		HashMap<String, ScheduledAlarm> oRestored = new HashMap<String, ScheduledAlarm>();
		for(ScheduledAlarm oScheduled : shadowOf(m_oAlarmManager).getScheduledAlarms())
		{
			Intent oIntent = shadowOf(oScheduled.operation).getSavedIntent();
			// Keys each restored alarm by its object ID and unique ID, so the checks below can
			// tell object, type and alarm apart.
			oRestored.put(oIntent.getStringExtra("alarmID") + ":" + oIntent.getIntExtra("uniqueAlarmID", 0), oScheduled);
		}
		// The two alarms that were not cancelled come back, and the cancelled one does not.
		assertEquals(2, oRestored.size());
		assertEquals(7 * AlarmManager.INTERVAL_DAY, oRestored.get("iftar:" + strWeekly).interval);
		ScheduledAlarm oOnce = oRestored.get("fajr:" + strOnce);
		// An interval of 0 means the NOREPEAT alarm is a one-shot alarm.
		assertEquals(0, oOnce.interval);

		List<qz_Argument> oAlarms = Events("fajr", "OnAlarm");
		shadowOf(m_oAlarmManager).fireAlarm(oOnce);
		Idle();
		// With g_oService null, firing the alarm starts the activity and passes the alarm's object
		// ID as an extra.
		Intent oLaunch = shadowOf(m_oApp).getNextStartedActivity();
		assertEquals("fajr", oLaunch.getStringExtra("AlarmID"));
		// Runs the launched activity with the intent the alarm gave it; only then is OnAlarm
		// raised.
		Robolectric.buildActivity(RamadanFone_v122.class, oLaunch).setup();
		StartFone.Host(m_oApp);
		assertEquals(1, oAlarms.size());
		assertEquals(strOnce, oAlarms.get(0).GetData("UniqueAlarmID"));

		// Recreated, the activity the alarm started raises it no more.
		m_oApp.sendBroadcast(new Intent(m_oApp.getPackageName() + ".RecreateActivity"));
		// The count stays at 1: recreating the activity does not raise the alarm a second time.
		Idle();
		assertEquals(1, oAlarms.size());
	}
}
