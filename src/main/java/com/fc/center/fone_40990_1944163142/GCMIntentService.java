/*
 * Service for Google Cloud Messaging callbacks: each callback turns its event into a broadcast
 * limited to this app's package, with an action naming the event (register, unregister, data,
 * error) and, where there is one, an extra carrying the registration id or the message payload.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Relays push events as broadcasts to the app's own package; listeners use the action strings below.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() 
	{
		super();
	}

	/**
	 * The sender is the fone's GCM key, the one qz_FoneclayMessaging registers with.
	 */
	@Override
	protected String[] getSenderIds(Context context)
	{
		return new String[] { Utils.GetGCMKey(context) };
	}


	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		Intent oIntent = new Intent("user_c2dm_register");
		oIntent.putExtra("c2dm_reg_id", registrationId);
		sendBroadcast(oIntent.setPackage(getPackageName()));
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Intent oIntent = new Intent("user_c2dm_unregistered");
		sendBroadcast(oIntent.setPackage(getPackageName()));
	}

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		// Only the "message" extra is forwarded; other payload keys are dropped, and a missing one
		// is sent on as null.
		String strPayload = intent.getStringExtra("message");         
		
		Intent oIntent = new Intent("user_c2dm_data");
		oIntent.putExtra("c2dm_push_data", strPayload);
		sendBroadcast(oIntent.setPackage(getPackageName()));
	}

	@Override
	protected void onError(Context context, String errorId) {
		Intent oIntent = new Intent("user_c2dm_error");
		sendBroadcast(oIntent.setPackage(getPackageName()));
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		// Uses the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}
}
