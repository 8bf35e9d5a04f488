/*
 * Activity shown over the lock screen: it dismisses a keyguard that needs no credentials, keeps
 * the status bar visible, and consumes key presses.
 */
package com.fc.center.fone_40990_1944163142;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

public class LockScreen extends qz_Activity {
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);        
    }
    
    /**
     * Returning true marks each key event as handled, so keys such as Back get no default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
    	// Every key is swallowed.
    	return true;
    }    
}
