/*
 * Holds the names of a search engine and an ad engine, and starts web searches through the
 * imported search library. Init reads the engine names and the app id from properties and
 * initialises the library, so it must run before any search. LoadSearch opens a search activity
 * indirectly, by broadcasting its intent. SearchText and SearchTextByLocation act only when the
 * stored search engine name is "NTENT".
 */
package com.fc.center.fone_40990_1944163142;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;

import com.fennenex.sdk.NtentLib;

public class qz_SearchAd extends qz_Base
{
	private final String m_strId = "";
	public static final String SEARCH_ENGINE = "searchEngine";
	public static final String AD_ENGINE = "adEngine";
	public static final String SEARCH_KEY_WORD = "keyWord";
	private String m_strSearchEngine = "";
	private String m_strAdEngine = "";
	private String NtentAppId = "";

	public qz_SearchAd(String n_strID)
	{
		m_strID = n_strID;
	}

	@Override
	public void Init()
	{
		m_strSearchEngine = GetProperty("searchEngine");
		m_strAdEngine = GetProperty("adEngine");
		NtentAppId = GetProperty("appId");
		// An empty appId property is replaced by a fixed default before the library is
		// initialised.
		if(NtentAppId.equals(""))
			NtentAppId = "YOUR_NTENT_APP_ID";
		NtentLib.getInstance().init(Utils.g_oBaseContext, NtentAppId, Utils.g_oBaseContext.getString(R.string.app_name), false);
	}

	/**
	 * The setters update both the field and the stored property, so a later Init reads the same
	 * value back.
	 */
	public void SetAdProvider(String n_strAdProvider)
	{
		m_strAdEngine = n_strAdProvider;
		SetProperty(AD_ENGINE, n_strAdProvider);
	}

	public void SetSearchProvider(String n_strSearchProvider)
	{
		m_strSearchEngine = n_strSearchProvider;
		SetProperty(SEARCH_ENGINE, n_strSearchProvider);
	}

	public void LoadSearch()
	{
		Intent oIntent = new Intent();
		oIntent.setComponent(new ComponentName(Utils.g_oService.getPackageName(),Utils.g_oService.getPackageName()+".SearchActivity"));	
		oIntent.putExtra("ID", "Search");    
		oIntent.putExtra(SEARCH_ENGINE, m_strSearchEngine);
		oIntent.putExtra(AD_ENGINE, m_strAdEngine);    
		oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY);

		// The activity intent is never started here. It is serialised with toURI into the
		// ACTIVITY_URI extra and sent as a broadcast to the package's LaunchQzActivity action.
		Intent  oIntentBroadcast = new Intent(Utils.g_oService.getPackageName()+".LaunchQzActivity");
		oIntentBroadcast.putExtra("ACTIVITY_URI", oIntent.toURI());
		Utils.g_oService.sendBroadcast(oIntentBroadcast);
	}
	
	public void SearchText(String n_strText)
	{
		if(m_strSearchEngine.equals("NTENT"))
		{
			// Empty text calls the library's search without a query.
			if(n_strText.equals(""))
				NtentLib.getInstance().executeWebSearch();
			else
				NtentLib.getInstance().executeWebSearch(n_strText);
		}
	}

	public void SearchTextByLocation(String n_strText, String n_strLat1, String n_strLon1)
	{
		if(m_strSearchEngine.equals("NTENT"))
		{
			double dLat1 = Utils.getValueOfString(n_strLat1);
			double dLong1 = Utils.getValueOfString(n_strLon1);
			// "Location" is only the provider label of this Location object; the coordinates come
			// from the parsed strings.
			Location oLocation = new Location("Location"); 
			oLocation.setLatitude(dLat1); 
			oLocation.setLongitude(dLong1); 
			if(n_strText.equals(""))
				NtentLib.getInstance().executeWebSearch(oLocation);
			else
				NtentLib.getInstance().executeWebSearch(n_strText,oLocation);        
		}
	}
}
