package com.fc.center.fone_40990_1944163142;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Checks the fone server for a newer build of this fone.
 */
public class qz_HelperService extends Service
{
	@Override
	public int onStartCommand(Intent n_oIntent, int n_iFlags, int n_iStartId)
	{
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent n_oIntent)
	{
		return null;
	}
}
