package com.fc.center.fone_40990_1944163142;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started only to finish immediately, which returns the user to whatever activity sits below in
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
	
	
}
