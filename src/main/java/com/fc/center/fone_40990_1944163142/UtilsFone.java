package com.fc.center.fone_40990_1944163142;

import android.content.Intent;

/**
 * Lock screen and activity launch helpers of the fone.
 */
public class UtilsFone
{
	/**
	 * True while the lock screen is shown.
	 */
	private static boolean m_bLockMode = false;

	/**
	 * Whether screen off shows the lock screen; kept in the FONECLAY preferences.
	 */
	public static void SetLockFunctionality(boolean n_bEnable)
	{
		// This is the same FONECLAY preferences file where qz_Activity reads the stored home.
		Utils.g_oService.getSharedPreferences("FONECLAY", 0).edit().putBoolean("LockFunctionality", n_bEnable).commit();
	}

	public static boolean IsLockFunctionalityOn()
	{
		return Utils.g_oService.getSharedPreferences("FONECLAY", 0).getBoolean("LockFunctionality", false);
	}

	public static void LaunchLockActivity()
	{
		LaunchActivityfromService(new Intent(Utils.g_oService, LockScreen.class));
	}

	public static void SetLockMode(boolean n_bLockMode)
	{
		m_bLockMode = n_bLockMode;
	}

	public static boolean GetLockMode()
	{
		return m_bLockMode;
	}

	/**
	 * Starts the activity in a new task; a null intent or one that nothing can start is ignored.
	 */
	public static void LaunchActivityfromService(Intent n_oIntent)
	{
		if(n_oIntent == null)
			return;
		try
		{
			// NEW_TASK is required because a service context has no task for the activity to join.
			Utils.g_oService.startActivity(n_oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch(Exception e)
		{
		}
	}
}
