/*
 * Reacts to three broadcast actions, each formed from the client package name plus a suffix:
 * close, broadcast message and external lock. Intents with no action, no extras or no "package"
 * extra are ignored. Close finishes the running service when the project type is launcher and the
 * sender's package differs from the service's. A message forwards its Signature and Message extras
 * to application logic as WhenBroadcastMessageReceived. External lock either updates
 * g_bExternalLockScreenActivated and asks for activity recreation, when sent by this app, or
 * finishes the running service when another app's "mypackage" extra differs from this package.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class qz_BroadcastReceiver extends BroadcastReceiver
{ 
   @Override
   public void onReceive(Context context, Intent intent)
   {
	   if(intent != null)
	   {
		   Bundle bundle = intent.getExtras();
		   if((intent.getAction() == null) || (bundle == null))
		   {
			   return;
		   }
		   
		   String packageName = bundle.getString("package");
		   
		   if(packageName == null)
		   {
			   return;
		   }   
		
		    
	    	// Actions are compared case-insensitively, so "pkg.action_close" matches
	    	// "pkg.ACTION_CLOSE".
	    	String strFinishFone = Utils.GetClientPackageName( context ) + ".ACTION_CLOSE";
	    	String strMessageBroadcast = Utils.GetClientPackageName( context )  +".ACTION_BROADCAST_MESSAGE";
	    	String strLockScreenActivated = Utils.GetClientPackageName( context )  +".ACTION_EXTERNAL_LOCK";
	    	
	    	 
		   //Finish fone as other client fone is opened
		   if((intent.getAction()).equalsIgnoreCase(strFinishFone))
		   {
			   if( Utils.GetProjectType( context ).equalsIgnoreCase( "launcher" ) &&
					   ( Utils.g_oService != null ) &&
					   ( !packageName.equalsIgnoreCase( Utils.g_oService.getPackageName() ) ) &&
					   ( Utils.g_oService != null ) )
		   		{
			    	if(Utils.g_oService.isMyServiceRunning())
			    	{
					   Utils.g_oService.FinishFone(false);
			    	}
		    	}
		   }
	    	
	    	//Forward the broadcast message to application logic
	    
	    	if((intent.getAction()).equalsIgnoreCase(strMessageBroadcast))
	    	{
	    		 qz_Argument oArgs = new qz_Argument();
	    		 oArgs.SetData("Signature", bundle.getString("Signature"));
	    		 oArgs.SetData("Message", bundle.getString("Message"));
	    		 qz_ApplicationLogic.HandleCustomEvents( Utils.gAppID,"WhenBroadcastMessageReceived",oArgs);
	    	}
	    	
	    	if((intent.getAction()).equalsIgnoreCase(strLockScreenActivated))
	    	{
	    		//Sending Broadcast From Own App
	    		if(packageName.equalsIgnoreCase(context.getPackageName()))
	    		{
	    			// A missing "Enable" extra reads as false.
	    			boolean bActivated = bundle.getBoolean( "Enable" );
	    			// Only a change of the flag sends the recreate broadcast; repeating the same
	    			// value does nothing.
	    			if(Utils.g_bExternalLockScreenActivated!=bActivated)
	    			{
	    				Utils.g_bExternalLockScreenActivated = bActivated;
	    				//Ask the activity to be recreated
	    				if(Utils.g_oService != null)
	    				{
	    					// The action is this app's package name followed by
	    					// ".RecreateActivity".
	    					Intent oIntent = new Intent( context.getPackageName() + ".RecreateActivity");
	    					Utils.g_oService.sendBroadcast(oIntent);
	    				}
	    			}
	    		}
	    		else
	    		{
	    			String strMyPackageName = bundle.getString("mypackage");
	    			// Without a "mypackage" extra the external-lock broadcast is dropped.
	    			if(strMyPackageName == null)
	    				return;
	    			
	    			if(!strMyPackageName.equalsIgnoreCase(context.getPackageName()))
	    			{	
	    				// Destroy Service and clean up
	    				if(Utils.g_oService != null)
	    				{
	    					if(Utils.g_oService.isMyServiceRunning())
	    					{
	    						Utils.g_oService.FinishFone(false);
	    					}
	    				}
	    			}
	    		}
	    	}
	    
	   }
   }
}
