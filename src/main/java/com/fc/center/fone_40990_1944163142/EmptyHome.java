package com.fc.center.fone_40990_1944163142;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The stand-by home, enabled only while the menu's Deactivate asks Android which home to use;
 * started, it finishes immediately, which returns the user to whatever activity sits below in
 * the back stack.
 */
public class EmptyHome extends Activity
{
	/** Called when the activity is first created. Simply finishes the activity so that we are transferred
	 * to the activity under us, in the back stack*/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	 
	    finish();
	}
	
	/**
	 * Clears the fone as the preferred home; with this second home enabled, the HOME intent
	 * makes Android show its chooser.
	 */
	public static void ChooseHome(Activity n_oActivity)
	{
		PackageManager oManager = n_oActivity.getPackageManager();
		ComponentName oEmptyHome = new ComponentName(n_oActivity, EmptyHome.class);
		oManager.clearPackagePreferredActivities(n_oActivity.getPackageName());
		oManager.setComponentEnabledSetting(oEmptyHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		n_oActivity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		oManager.setComponentEnabledSetting(oEmptyHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
