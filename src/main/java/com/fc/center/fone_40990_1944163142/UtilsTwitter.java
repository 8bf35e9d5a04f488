package com.fc.center.fone_40990_1944163142;

import android.net.Uri;

/**
 * @brief Holds the Global Constants used for the Twitter authentication callback.
 *
 */
public class UtilsTwitter {
	
	/**
	 * The callback URL and the request code are the values the Twitter authentication flow uses to
	 * recognise its result.
	 */
	final public static String TWITTER_CALLBACK_URL = "oauth://t4jsample";
	final public static int REQUEST_TWITTER_OUTH = 10;
	
	public static Uri TWITTER_CALL_BACK_URI;
	
	/**
	 * @brief Does nothing.
	 */
	public static void SaveTwitterAccessToken() {
	}
}
