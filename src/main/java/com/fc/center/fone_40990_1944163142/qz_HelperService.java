/*
 * Works only for a start intent carrying a true "checkUpdate" extra. The check does network I/O on
 * a new thread, and CheckUpdate calls Download and Notify in turn, posting a downloading notice,
 * then a ready or failed one. Every notice shares NOTIFICATION_ID, so each one replaces the one
 * before.
 */
package com.fc.center.fone_40990_1944163142;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The fone's auto-update: asks the fone server whether a newer build of this fone exists,
 * downloads it into the files folder and shows a notification whose tap installs it through
 * FoneclayInstallFone.
 */
public class qz_HelperService extends Service
{
	/**
	 * Also stored in preferences under the file name and passed to the install activity.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public int onStartCommand(Intent n_oIntent, final int n_iFlags, final int n_iStartId)
	{
		// A null intent or one without the flag stops the service at once.
		if(n_oIntent == null || !n_oIntent.getBooleanExtra("checkUpdate", false))
		{
			stopSelf(n_iStartId);
			return START_NOT_STICKY;
		}
		new Thread()
		{
			@Override
			public void run()
			{
				CheckUpdate();
				// stopSelf(startId) only stops the service if no newer start came in, so an
				// overlapping request keeps it running.
				stopSelf(n_iStartId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * The server answers {"update":true,"name":file,"url":path} for a newer build, else {"update":false}.
	 */
	private void CheckUpdate()
	{
		String strServer = "http://" + Utils.GetServerIP(this);
		try
		{
			int iVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// The installed versionCode lets the server decide whether a newer build exists.
			HttpResponse oResponse = Utils.OpenHttpConnection(strServer + "/action/qzproject/" + Utils.GetFoneSource(this)
				+ "/20111015/checkupdate?pid=" + Utils.GetFonePid(this) + "&version=" + iVersion);
			// A missing or non-200 response ends the check with no notification.
			if(oResponse == null || oResponse.getStatusLine().getStatusCode() != 200)
				return;
			JSONObject oUpdate = new JSONObject(EntityUtils.toString(oResponse.getEntity()));
			if(!oUpdate.optBoolean("update"))
				return;

			// A missing "name" or "url" throws JSONException, caught below, which ends the check
			// silently. Spaces become underscores, so "My Fone.apk" is saved and keyed as
			// "My_Fone.apk".
			String strName = oUpdate.getString("name").replace(" ", "_");
			String strAppName = getString(R.string.app_name);
			Notify(getString(R.string.update_updating_projectname, strAppName), getString(R.string.update_downloading), null);
			boolean bDownloaded = Download(strServer + oUpdate.getString("url"), strName);
			// Written whether or not the download succeeded, with the file name as key.
			getSharedPreferences("FONECLAY", Context.MODE_PRIVATE).edit().putInt(strName, NOTIFICATION_ID).commit();

			Intent oInstall = new Intent(this, FoneclayInstallFone.class);
			oInstall.putExtra("InstallFileName", strName);
			// The install activity gets the status in both cases, so a tap on the failed notice
			// still reaches it.
			oInstall.putExtra("DownloadStatus", bDownloaded ? "SUCCESS" : "FAILURE");
			oInstall.putExtra("NOTIFICATIONID", NOTIFICATION_ID);
			if(bDownloaded)
				Notify(getString(R.string.update_update_for_available, strAppName), getString(R.string.update_select_to_install), oInstall);
			else
				Notify(getString(R.string.update_updating_projectname, strAppName), getString(R.string.update_download_failed), oInstall);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * @return whether the file at the URL was saved in the files folder under the name.
	 */
	private boolean Download(String n_strURL, String n_strName)
	{
		HttpResponse oResponse = Utils.OpenHttpConnection(n_strURL);
		if(oResponse == null || oResponse.getStatusLine().getStatusCode() != 200)
			return false;
		try
		{
			// MODE_PRIVATE replaces any earlier file of the same name.
			FileOutputStream oStream = openFileOutput(n_strName, Context.MODE_PRIVATE);
			oResponse.getEntity().writeTo(oStream);
			oStream.close();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Shows the update notification; a tap starts the intent, when there is one.
	 */
	@SuppressWarnings("deprecation")
	private void Notify(String n_strTitle, String n_strText, Intent n_oIntent)
	{
		Notification.Builder oBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.fc_notification)
			.setContentTitle(n_strTitle).setContentText(n_strText).setAutoCancel(true);
		// Without an intent, as in the downloading notice, tapping does nothing;
		// FLAG_UPDATE_CURRENT makes the pending intent carry the latest extras.
		if(n_oIntent != null)
			oBuilder.setContentIntent(PendingIntent.getActivity(this, 0, n_oIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, oBuilder.build());
	}

	@Override
	public IBinder onBind(Intent n_oIntent)
	{
		return null;
	}
}
