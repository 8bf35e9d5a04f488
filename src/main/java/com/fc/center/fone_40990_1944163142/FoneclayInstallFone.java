/*
 * Activity that follows up a download shown as a notification: it cancels that notification and,
 * unless the download failed, looks for the named APK in the app's files directory and opens the
 * package installer on it. A toast reports a missing file or one that cannot be read as a package,
 * and the activity finishes itself once done, so it shows no screen of its own.
 */
package com.fc.center.fone_40990_1944163142;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

public class FoneclayInstallFone extends Activity
{	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle oBundle = getIntent().getExtras();
		String strInstallFileName = oBundle.getString("InstallFileName");
		
		if( strInstallFileName != null )
		{
			// Spaces become underscores before the name is used as a preferences key and file
			// name, e.g. "My App" becomes "My_App".
			strInstallFileName = strInstallFileName.replace(" ", "_");
			String strDownloadStatus = oBundle.getString("DownloadStatus");
			int iNotificationId = oBundle.getInt("NOTIFICATIONID");
			// A missing NOTIFICATIONID extra reads as 0; the id is then looked up in the FONECLAY
			// preferences under the file name, again 0 if absent.
			if( iNotificationId == 0 )
			{
				SharedPreferences oSettings = getSharedPreferences("FONECLAY", Context.MODE_PRIVATE);
				iNotificationId = oSettings.getInt(strInstallFileName, 0);
			}
			
			NotificationManager oManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
			oManager.cancel(iNotificationId);
				
			// A failed download only clears its notification and installs nothing.
			if( strDownloadStatus != null && strDownloadStatus.equalsIgnoreCase("FAILURE") )
			{
				finish();
				return;
			}
				
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String filesDir = getBaseContext().getFilesDir().getAbsolutePath();

			// "My_App" becomes "My_App.apk"; a name holding ".apk" anywhere is kept as is.
			if( !strInstallFileName.contains(".apk") )
			{
				strInstallFileName = strInstallFileName + ".apk";
			}

			String strAbsPathToApk = filesDir + "/" + strInstallFileName;
			File oFile = new File(strAbsPathToApk);
			if( oFile.exists() )
			{
				PackageManager oPackageManager = this.getPackageManager();
				// getPackageArchiveInfo returns null when the file cannot be parsed as a package,
				// and such a file is deleted.
				PackageInfo oPackageInfo = oPackageManager.getPackageArchiveInfo(strAbsPathToApk, PackageManager.GET_ACTIVITIES);
				if( oPackageInfo == null )
				{
					oFile.delete();
					Toast oToast = Toast.makeText(this, "Unable to install", Toast.LENGTH_SHORT);
					oToast.show();
				}
				else
				{
					intent.setDataAndType(Uri.parse("file://" + filesDir + "/" + strInstallFileName), "application/vnd.android.package-archive");
					startActivity(intent);
				}
			}
			else
			{
				Toast oToast = Toast.makeText(this, "Unable to install", Toast.LENGTH_SHORT);
				oToast.show();
			}
		}
		// Reached after an install attempt, a toast or an empty file name.
		finish();
	}
}
