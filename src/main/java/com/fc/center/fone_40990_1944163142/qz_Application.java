/*
 * Script-facing application object that turns screen, battery and memory broadcasts into named
 * custom events passed to qz_ApplicationLogic.HandleCustomEvents. The constructor stores its id in
 * Utils.gAppID and registers both receivers on the shared Utils.g_oService, which must already
 * exist. AddChildID initialises children by id, and ReleaseResources releases them in order and
 * unregisters both receivers, so it may run only once. Other methods read or write the "FONECLAY"
 * shared preferences or the memory threshold in Utils, or send broadcasts whose actions are built
 * from this package or the client package to drive lock, home and task behaviour.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

class qz_Application extends qz_Base
{
	public String App_id = "NO_DATA";
	public LinkedList<String> m_oLinkedListOfChildID = null;
	
	public qz_Application(String objId)
	{
		App_id = objId;
		// Utils.gAppID is set before the receivers are registered, because both receivers address
		// every event they raise to that id.
		Utils.gAppID = App_id;
		m_strID = objId;
		m_oLinkedListOfChildID = new LinkedList<String>();
		
		RegisterScreenStateReceiver();
		RegisterCriticalBatteryMemory();
	}
	
	@Override
	public void Init()
	{
		String strAutoupdate = GetProperty("autoupdate");
		// The update check starts qz_HelperService when the property is missing, empty or "true"
		// in any letter case; any other value, e.g. "false", skips it.
		if(strAutoupdate == null || (strAutoupdate != null && (strAutoupdate.equalsIgnoreCase("") || strAutoupdate.equalsIgnoreCase("true"))))
		{
			Intent oIntent = new Intent(Utils.g_oService, qz_HelperService.class);
			oIntent.putExtra("checkUpdate", true);
    		Utils.g_oService.startService(oIntent);
		}
	}
	
	@Override
	public void ReleaseResources()
	{
		// Utils.TAG is appended to as a running log string and is never reset here.
		Utils.TAG = Utils.TAG + "Releasing resources : Application " + App_id + " Enter";
		String strChildID = "NO_DATA";
		
		if(m_oLinkedListOfChildID != null)
		{
			// Children are looked up in Utils.gObjStoreHash and released in the order AddChildID
			// added them.
			for(int iIndex = 0; iIndex < m_oLinkedListOfChildID.size(); iIndex++)
			{
				try
				{
					strChildID = m_oLinkedListOfChildID.get(iIndex);
				}
				catch(IndexOutOfBoundsException ie)
				{
					Utils.TAG = Utils.TAG + " Application Exception" + ie.getMessage();
				}
				Utils.gObjStoreHash.get(strChildID).ReleaseResources();
			}
			// Release Child References
			m_oLinkedListOfChildID.clear();
			// Once the list is nulled, this object cannot take further children.
			m_oLinkedListOfChildID = null;
		}
		
		// Both receivers are unregistered here; the platform throws IllegalArgumentException if a
		// receiver that is no longer registered is unregistered again, so a second call fails.
		Utils.g_oService.unregisterReceiver(m_oBroadcastReceiverScreenState);
		Utils.g_oService.unregisterReceiver(m_oBRLowMemBattery);
		
		System.gc();
		Utils.TAG = Utils.TAG + " Application " + App_id + " Exit";
	}
	
	public void Dismiss()
	{
		// Dismiss only broadcasts a finish request with FinishFone set to true; unlike Terminate,
		// it leaves the saved home settings alone and does not call FinishFone.
		Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".FinishQzActivity");
		oIntent.putExtra("FinishFone", true);
		Utils.g_oService.sendBroadcast(oIntent);
	}
	
	public void Terminate()
	{
		SharedPreferences Settings = Utils.g_oService.getSharedPreferences("FONECLAY", 0);
		// The saved home package and class are cleared only when SetLockHome did not mark them
		// with SetFromScript true.
		if(!Settings.getBoolean("SetFromScript", false))
		{
			SharedPreferences.Editor oEditor = Settings.edit();
			oEditor.putString("HomePackageName", null);
			oEditor.putString("HomeClassName", null);
			oEditor.commit();
		}
		
		Utils.g_oService.FinishFone(true);
	}
	
	public void EnableLockFunctionality()
	{
		UtilsFone.SetLockFunctionality(true);
	}
	
	public void DisableLockFunctionality()
	{
		UtilsFone.SetLockFunctionality(false);
	}
	
	public String GetApplicationName()
	{
		String strAppName = "";

		String strPackageName = Utils.g_oService.getPackageName();
		PackageManager oPackageManager = Utils.g_oService.getPackageManager();
		List<ResolveInfo> oListResolveInfo = null;
		// The package name is split on dots, and its last segment serves as the activity name when
		// there are at least three segments, e.g. "com.x.App" resolves component class
		// "com.x.App.App". The label of the first matching activity's application is returned, or
		// "" when nothing resolves.
		String [] arrPackageItems = strPackageName.replace(".", ":").split(":");
		
		String strActivityName = null;
		
		if(arrPackageItems.length >= 3)
		{
			strActivityName = arrPackageItems[arrPackageItems.length-1];
		}
		
		if(strActivityName != null)
		{
			ComponentName oComponentName = new ComponentName(strPackageName, strPackageName+"."+strActivityName);
			Intent oIntent = new Intent();
			oIntent.setComponent(oComponentName);    
			oListResolveInfo = oPackageManager.queryIntentActivities(oIntent, 0);
			
			if(oListResolveInfo != null && oListResolveInfo.size() > 0)
			{
				ResolveInfo oResolveInfo = oListResolveInfo.get(0);
				strAppName = oResolveInfo.activityInfo.applicationInfo.loadLabel(oPackageManager).toString();
			}
		}
		for(int iIndex = 0; iIndex < arrPackageItems.length; iIndex++)
			arrPackageItems[iIndex] = null;

		if(oListResolveInfo != null)
			oListResolveInfo.clear();
		
		return strAppName;
	}
	
	@Override
	public void AddChildID(String n_strChildId)
	{
		// An id equal to this object's own id runs Init, the update check, instead of being stored
		// as a child.
		if(n_strChildId.equalsIgnoreCase(m_strID))
			Init();
		else
		{
			m_oLinkedListOfChildID.add(n_strChildId);
			Utils.gObjStoreHash.get(n_strChildId).Init();
		}
	}
	
	private final BroadcastReceiver m_oBroadcastReceiverScreenState = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context n_oContext, Intent n_oIntent) 
	    {
	    	TelephonyManager oTelephonyManager = (TelephonyManager)Utils.g_oService.getSystemService(Context.TELEPHONY_SERVICE);
	    	if(n_oIntent.getAction() != null)
	    	{
		    	if(n_oIntent.getAction().equals(Intent.ACTION_SCREEN_OFF))
		 	    {
		    		// Screen events are ignored entirely while a call is off-hook or ringing.
		    		if(oTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK && oTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING)
		    		{
		    			qz_ApplicationLogic.HandleCustomEvents(Utils.gAppID, "WhenScreenTurnsOff",null);
		    			// With lock functionality on, screen-off launches the lock activity and
		    			// sets lock mode, which then suppresses the background event below.
		    			if(UtilsFone.IsLockFunctionalityOn())
		    	    	{
		    	    		UtilsFone.LaunchLockActivity();
		    	    		UtilsFone.SetLockMode(true);
		    	    	}
		    			// The paused flag records that the screen went off while the app was in
		    			// the foreground, so that screen-on can raise the matching foreground
		    			// event.
		    			if(Utils.IsInForeground(Utils.g_oService))
		    			{
		    				if(!UtilsFone.GetLockMode())
		    					qz_ApplicationLogic.HandleCustomEvents(Utils.gAppID, "WhenGoesToBackground",null);
		    				
		    				Utils.g_bIsActivityPaused = true;
		    			}
		    		}
		        } 
		        else if(n_oIntent.getAction().equals(Intent.ACTION_SCREEN_ON))
		        {
		        	if(oTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK && oTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING)
		    		{
			        	qz_ApplicationLogic.HandleCustomEvents(Utils.gAppID, "WhenScreenTurnsOn",null);
			        	// The foreground event fires only if screen-off set g_bIsActivityPaused;
			        	// clearing the flag means a second screen-on raises nothing.
			        	if(Utils.IsInForeground(Utils.g_oService) && Utils.g_bIsActivityPaused)
			        	{
			        		if(!UtilsFone.GetLockMode())
			        			qz_ApplicationLogic.HandleCustomEvents(Utils.gAppID, "WhenBroughtToForeground",null);
			        		Utils.g_bIsActivityPaused = false;
			        	}
		    		}
		        }
	    	}
	    }	   
	};
	
	private void RegisterScreenStateReceiver()
	{
		IntentFilter oIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		oIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
		oIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		Utils.g_oService.registerReceiver(m_oBroadcastReceiverScreenState, oIntentFilter);
	}
	
	private final BroadcastReceiver m_oBRLowMemBattery = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context n_oContext, Intent n_oIntent) 
	    {
	    	if(n_oIntent.getAction() != null)
	    	{
		    	if(n_oIntent.getAction().equals(Intent.ACTION_BATTERY_LOW))
		        {
		        	qz_ApplicationLogic.HandleCustomEvents(Utils.gAppID, "OnLowBattery",null);
		        	Toast.makeText(Utils.g_oService, "Battery level is critically low.", Toast.LENGTH_SHORT).show();
		        }
		        else if(n_oIntent.getAction().equals("OnLowMemory"))
		        {
		        	qz_ApplicationLogic.HandleCustomEvents(Utils.gAppID, "OnLowMemory",null);
		        }
	    	}
	    }	   
	};
	
	private void RegisterCriticalBatteryMemory()
	{
		IntentFilter oIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
		// "OnLowMemory" is a custom action, not a system broadcast, so this branch runs only when
		// some code sends that action.
		oIntentFilter.addAction("OnLowMemory");
		Utils.g_oService.registerReceiver(m_oBRLowMemBattery, oIntentFilter);		
	}
	
	public String GetCurrentScreen()
	{
		String strCurrentScreenLabel = "NO_DATA";
		if(Utils.g_strCurrentScreenID != null && (!Utils.g_strCurrentScreenID.equalsIgnoreCase("NO_DATA") && Utils.gObjStoreHash.get(Utils.g_strCurrentScreenID) != null))
			strCurrentScreenLabel = Utils.gObjStoreHash.get(Utils.g_strCurrentScreenID).GetProperty("label");
		return strCurrentScreenLabel;
	}
	
	public String GetMemoryThreshold()
	{
		// The threshold is stored as a fraction and reported as a truncated percentage, e.g. 0.157
		// gives "15".
		return String.valueOf((int)(Utils.g_dLowMemoryThreshold*100));
	}
	
	public String GetAvailableMemory()
	{
		// The remaining-memory ratio is reported the same way, e.g. 0.42 gives "42".
		return String.valueOf((int)(Utils.getRemainingMemoryRatio()*100));
	}
	
	 public void SetMemoryThreshold(String n_strThreshold)
	 {
		 // The input is a percentage string, e.g. "20" is stored as 0.2.
		 Utils.g_dLowMemoryThreshold = Utils.getValueOfString(n_strThreshold)/100.0;
	 }
	 
	public void BringToForeground()
	{
	
	}
	
	public void BringToBackground()
	{
		Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".BringTaskToBackground");
		Utils.g_oService.sendBroadcast(oIntent);
	}
	
	public void BroadcastMessage(String n_strSignature, String n_strMessage)
	{
		// Signature and message must both be non-null and at most 1024 characters long; otherwise
		// nothing is sent and nothing is reported.
		if(n_strSignature != null && n_strSignature.length() <= 1024)
		{
			if(n_strMessage != null && n_strMessage.length() <= 1024)
			{
		    	// The action carries the client package's prefix, while the "package" extra names
		    	// this package as the sender.
		    	String strBroadcastMessage = Utils.GetClientPackageName(Utils.g_oService) + ".ACTION_BROADCAST_MESSAGE";
				Intent oIntent = new Intent(strBroadcastMessage);
				oIntent.putExtra("package", Utils.g_oService.getPackageName());
				oIntent.putExtra("Signature", n_strSignature);
				oIntent.putExtra("Message", n_strMessage);
				Utils.g_oService.sendBroadcast(oIntent, null);
			}
		}
	}

	public void SetLockHome(String n_strPackageName)
	{
		// The external-lock broadcast goes out first and carries the requested package whether or
		// not a home activity is found for it below.
		Intent oIntent = new Intent(Utils.GetClientPackageName(Utils.g_oService) + ".ACTION_EXTERNAL_LOCK");
    	oIntent.putExtra("package", n_strPackageName);
    	oIntent.putExtra("mypackage", Utils.g_oService.getPackageName());
    	oIntent.putExtra("Enable", UtilsFone.IsLockFunctionalityOn());		
    	Utils.g_oService.sendBroadcast(oIntent, null);
    	
    	String strHomePackageName = null;
    	String strHomeClassName = null;
    	boolean bSetFromScript = false;
    			
		//If HomePackageName and ClassName is "NO_DATA", then it has to be set back to null
		if(n_strPackageName != null && !n_strPackageName.equalsIgnoreCase("NO_DATA"))
		{	
			//Look for a home activity in the given package
			PackageManager oPackageManager = Utils.g_oService.getPackageManager();
			// The query lists every activity answering MAIN with the HOME and DEFAULT categories;
			// when several belong to the requested package, the last one matched wins.
			Intent localIntent = new Intent(Intent.ACTION_MAIN);
			localIntent.addCategory(Intent.CATEGORY_HOME);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			List<ResolveInfo> oListResolveInfoFones = oPackageManager.queryIntentActivities(localIntent, 0);
			
			ListIterator<ResolveInfo> localListIterator = oListResolveInfoFones.listIterator();
			while( localListIterator.hasNext())
			{
				ResolveInfo oResolveInfo = localListIterator.next();
				if(oResolveInfo.activityInfo.packageName.equalsIgnoreCase(n_strPackageName))
				{
					strHomePackageName = n_strPackageName;
					strHomeClassName = oResolveInfo.activityInfo.name;
					bSetFromScript = true;
				}
			}
		}
    	
    	// Preferences are written only for "NO_DATA", which clears the saved home and marks it as
    	// script-set, or for a package that has a home activity; an unknown package leaves the
    	// settings unchanged.
    	if(n_strPackageName != null && (n_strPackageName.equalsIgnoreCase("NO_DATA") || (strHomePackageName != null && strHomeClassName != null)))
    	{
	    	SharedPreferences Settings = Utils.g_oService.getSharedPreferences("FONECLAY",0);
	    	SharedPreferences.Editor oEditor = Settings.edit();
	    		
	    	if(n_strPackageName.equalsIgnoreCase("NO_DATA"))
	    	{
	    		strHomePackageName = null;
	    		strHomeClassName = null;
	    		bSetFromScript = true;
	    	}
	    	//Set HomePackageName and ClassName in Settings
	    	oEditor.putString("HomePackageName", strHomePackageName);
	    	oEditor.putString("HomeClassName", strHomeClassName);
	    	oEditor.putBoolean("SetFromScript", bSetFromScript);
	    	oEditor.commit();
    	}
    	// The refresh broadcast is sent in every case, including when no preferences were written.
    	oIntent = new Intent(Utils.g_oService.getPackageName() + ".RefreshLockActivity");
		oIntent.putExtra("RefreshLockActivity", true);
		Utils.g_oService.sendBroadcast(oIntent);
	}
}
