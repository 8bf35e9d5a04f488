/*
 * On receiving a broadcast, saves widget and shortcut information for every container in the
 * global list, and does nothing when that list is null.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class qz_ShutdownReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(qz_WidgetUtils.g_oContainers != null)
		{
			for(qz_Container oContainer : qz_WidgetUtils.g_oContainers)
			{
				oContainer.SaveWidgetAndShortcutInformationToDatabase();
			}
		}
	}
}
