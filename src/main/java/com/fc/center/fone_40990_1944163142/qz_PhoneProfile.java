package com.fc.center.fone_40990_1944163142;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

class qz_PhoneProfile extends qz_Base {

	public String m_strPhoneProfileID = "";
	// variable to hold current battery level in percentage
	private int m_iBatteryLevel = 0;
	// variable to hold fully charge battery scale value
	private int m_iBatteryScale = 0;

	// Variable to hold connection manager object
	private ConnectivityManager m_oConnectivityManager = null;

	// Variable to hold telephony manager object
	private TelephonyManager m_oTelephonyManager = null;

	// Variable to hold wifi manager object
	private WifiManager m_oWifiManager = null;

	// The signal strength listener, when one is registered
	private PhoneStateListener m_oPhoneStateListener = null;

	// Variable to hold mobile signal strength
	private String m_strMobileSignalStrenght = "-1";

	// Variable to hold wifi signal strength
	private String m_strWifiSignalStrenght = "-1";

	// Variable to hold network info
	private NetworkInfo m_oNetworkInfo = null;

	// Variable to hold network name
	private String m_strNetworkName = "";

	// Flag to keep track of connected or disconnected network
	private boolean m_bIsNetworkConnected = false;

	// Variable to hold current charging status
	private int m_iBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

	// Variable to hold current charger plug in status i.e. AC/USB
	private int m_iBatteryPluggedstatus = BatteryManager.BATTERY_PLUGGED_AC;

	// Variable to hold current battery health status
	private int m_iBatteryHealthStatus = BatteryManager.BATTERY_HEALTH_UNKNOWN;

	/**
	 * Constructing PhoneProfile Object
	 * 
	 * @param n_strObjectID
	 *            PhoneProfile ID
	 */
	public qz_PhoneProfile(String n_strObjectID) {
		// Assign PhoneProfile ID
		this.m_strPhoneProfileID = n_strObjectID;
		// Register phone state listener to catch respective broadcast
		SetPhoneStateListener();
	}

	/**
	 * Release Resources associated with PhoneProfile Instance
	 */
	@Override
	public void ReleaseResources() {
		// Utils.TAG is appended on every release, so it grows for the life of the process.
		Utils.TAG += "\n PhoneProfile " + this.m_strPhoneProfileID + " Enter";
		// Remove phone state listener
		RemovePhoneStateListener();
		Utils.TAG += "\t PhoneProfile " + this.m_strPhoneProfileID + " Exit";
	}

	/**
	 * Set WallPaper
	 * 
	 * @param n_strPicturePath
	 *            Complete Path to the Picture
	 */
	public void SetWallpaper(String n_strPicturePath) {
		// Get Identifier name of the file added to the res/raw folder
		String strImage = Utils.GetAndroidResourceNameFromFileName(n_strPicturePath);
		// Get ID of the file
		int iRes = Utils.g_oBaseContext.getResources().getIdentifier(strImage, "raw", Utils.g_oBaseContext.getPackageName());
		// Obtain wall paper manager
		WallpaperManager oWallpaperManager = WallpaperManager.getInstance(Utils.g_oBaseContext);
		try {
			// Set wallpaper
			oWallpaperManager.setResource(iRes);
		} catch (IOException e) {
			// Display stack trace in case of any exception
			e.printStackTrace();
		}
	}

	/**
	 * Save file to SDCard from the resource folder
	 * 
	 * @param n_iResourceID
	 *            ResourceID of the file
	 * @param n_strAbsolutePath
	 *            Directory Path where to keep the file
	 * @return true or false depending on success or failure respectively
	 */
	private boolean SaveFileToSDCard(int n_iResourceID, String n_strAbsolutePath) {
		// Create buffer object
		int iSize = 1024;
		byte[] arrSoundBuffer = new byte[iSize];
		// Reference to hold resource input stream
		InputStream oInputStreamSoundFile = null;
		// Reference to hold FileOutputStream
		FileOutputStream oFileOutputStreamDest = null;
		// Flag to hold return value
		boolean bResult = false;
		// Open raw file for reading
		oInputStreamSoundFile = Utils.g_oBaseContext.getResources().openRawResource(n_iResourceID);
		// If the output stream cannot be opened, the resource input stream opened above is
		// closed before returning.
		try {
			// Open file for writing
			oFileOutputStreamDest = new FileOutputStream(n_strAbsolutePath);
		} catch (FileNotFoundException e1) {
			try {
				oInputStreamSoundFile.close();
			} catch (IOException e2) {
			}
			// Exit function with false status in case of any exception
			return bResult;
		}
		int iBytesRead = 0;
		// Write data to file
		try {
			// The copy runs in 1024-byte chunks until read returns -1. An IOException part way
			// through leaves both streams open and the destination file partly written, and the
			// method returns false.
			iBytesRead = oInputStreamSoundFile.read(arrSoundBuffer);
			while (iBytesRead != -1) {
				oFileOutputStreamDest.write(arrSoundBuffer, 0, iBytesRead);
				iBytesRead = oInputStreamSoundFile.read(arrSoundBuffer);
			}
			// Closing streams
			oInputStreamSoundFile.close();
			// Flush and close run only on the success path, and bResult becomes true only after
			// both complete.
			oFileOutputStreamDest.flush();
			oFileOutputStreamDest.close();
			// setting return value to true as file creation is successful
			bResult = true;
		} catch (IOException e) {
		}
		// Return result
		return bResult;
	}

	/**
	 * Set ringtone after creating mp3 file at SD card using specified resource
	 * id and update media store database accordingly
	 * 
	 * @param n_strRingTone
	 *            name of the ringtone to be set
	 */
	public void SetRingtone(String n_strRingTone) {
		String strSource = Utils.GetAndroidResourceNameFromFileName(n_strRingTone);
		int iResSound = Utils.g_oService.getResources().getIdentifier(strSource, "raw", Utils.g_oService.getPackageName());
		// The destination is the external storage root joined with the caller's name as given, so
		// a name with path separators writes into subdirectories.
		String strSoundFileDest = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + n_strRingTone;
		// The media store and default ringtone are touched only when the copy to external storage
		// succeeded.
		if (SaveFileToSDCard(iResSound, strSoundFileDest) == true) {
			// Create a ContentValues object to store some
			// information
			ContentValues oContentValuesSoundMetaData = new ContentValues();
			// Add path of different attributes of sound file
			oContentValuesSoundMetaData.put(MediaStore.MediaColumns.DATA, strSoundFileDest);
			// The title is the resource identifier name, not the original file name.
			oContentValuesSoundMetaData.put(MediaStore.MediaColumns.TITLE, strSource);
			oContentValuesSoundMetaData.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			oContentValuesSoundMetaData.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			// Obtain URI of media file
			Uri uriSoundFile = MediaStore.Audio.Media.getContentUriForPath(strSoundFileDest);
			// Remove any existing media store entry for this file
			Utils.g_oBaseContext.getContentResolver().delete(uriSoundFile, MediaStore.MediaColumns.DATA + "=?", new String[] { strSoundFileDest });
			// Insert media file URI to media store database
			Uri oUriMediaStore = Utils.g_oBaseContext.getContentResolver().insert(uriSoundFile, oContentValuesSoundMetaData);
			// Set ringtone using URI
			RingtoneManager.setActualDefaultRingtoneUri(Utils.g_oBaseContext, RingtoneManager.TYPE_RINGTONE, oUriMediaStore);
		}
	}

	/**
	 * Duration is in milliseconds and capped at 5000. There is no lower bound, and vibration is
	 * skipped entirely in silent mode.
	 */
	public void Vibrate(String n_strDuration) {
		int iDuration = Utils.getIntValueOfString(n_strDuration);
		// Restrict duration to maximum duration i.e. 5 seconds
		if (iDuration > 5000)
			iDuration = 5000;
		AudioManager oAudioManager = (AudioManager) Utils.g_oBaseContext.getSystemService(Context.AUDIO_SERVICE);
		if (oAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			Vibrator oVibrator = (Vibrator) Utils.g_oBaseContext.getSystemService(Context.VIBRATOR_SERVICE);
			oVibrator.vibrate(iDuration);
		}
	}

	public void SetRingVolume(String n_strVolume) {
		try {
			// Parsing a string as a float number.
			float fVolumePercentage = Float.parseFloat(n_strVolume);
			// Restrict volume to maximum supported value i.e. 100
			if (fVolumePercentage > 100)
				fVolumePercentage = 100;
			// Fetch AudioManager instance
			AudioManager oAudioManager = (AudioManager) Utils.g_oBaseContext.getSystemService(Context.AUDIO_SERVICE);
			int iMaxVolume = oAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			// creating base factor for value 100 to handle granular changes
			float fBaseFacotr = 100f / iMaxVolume;
			// Finding specific floating point value between 0 to Max supported volume
			float expectedVolume = fVolumePercentage / fBaseFacotr;
			// Converting float value to integer
			int iDesiredVolume = Math.round(expectedVolume);
			// Setting volume with integer value
			oAudioManager.setStreamVolume(AudioManager.STREAM_RING, iDesiredVolume, AudioManager.FLAG_VIBRATE);
		} catch (NumberFormatException e) {
		}
	}

	public String GetRingerVolume() {
		AudioManager oAudioManager = (AudioManager) Utils.g_oBaseContext.getSystemService(Context.AUDIO_SERVICE);
		// Finding maximum supported ringer volume
		int iMaxVolume = oAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Finding current volume level
		int iVolume = oAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		float fVolPercentage = 0;
		// As there might be chance maximum volume can be 0
		if (iMaxVolume > 0)
			// Operating and obtaining volume level in percentage
			fVolPercentage = (iVolume * 100) / iMaxVolume;
		return Float.toString(fVolPercentage);
	}

	public void EnableVibrator() {
		AudioManager oAudioManager = (AudioManager) Utils.g_oBaseContext.getSystemService(Context.AUDIO_SERVICE);
		// Enable vibrator setting at vibrator and ringer icon
		oAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
		oAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
		// Setting ringer mode to normal
		oAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	public void DisableVibrator() {
		AudioManager oAudioManager = (AudioManager) Utils.g_oBaseContext.getSystemService(Context.AUDIO_SERVICE);
		// Disable vibrator setting at vibrator and ringer icon
		oAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
		oAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
		// Disabling vibration still forces normal ringer mode, so a phone that was silent becomes
		// audible.
		oAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	public String RingerMode(String n_strMode) {
		return n_strMode;
	}

	public void SetRingerMode(String n_strMode) {
		int iRingerStatus = -1;
		// The mode match is case-insensitive. An unrecognised mode leaves -1, which setRingerMode
		// ignores as no valid mode.
		if (n_strMode.equalsIgnoreCase("SILENT"))
			iRingerStatus = AudioManager.RINGER_MODE_SILENT;
		else if (n_strMode.equalsIgnoreCase("NORMAL"))
			iRingerStatus = AudioManager.RINGER_MODE_NORMAL;
		else if (n_strMode.equalsIgnoreCase("VIBRATE"))
			iRingerStatus = AudioManager.RINGER_MODE_VIBRATE;
		AudioManager oAudioManager = (AudioManager) Utils.g_oBaseContext.getSystemService(Context.AUDIO_SERVICE);
		oAudioManager.setRingerMode(iRingerStatus);
	}

	public String GetRingerMode() {
		AudioManager oAudioManager = (AudioManager) Utils.g_oBaseContext.getSystemService(Context.AUDIO_SERVICE);
		int iRingerStatus = oAudioManager.getRingerMode();
		// Any ringer value other than the three known modes is reported as "NORMAL".
		String strRingerMode = "NORMAL";
		if (iRingerStatus == AudioManager.RINGER_MODE_SILENT)
			strRingerMode = "SILENT";
		else if (iRingerStatus == AudioManager.RINGER_MODE_NORMAL)
			strRingerMode = "NORMAL";
		else if (iRingerStatus == AudioManager.RINGER_MODE_VIBRATE)
			strRingerMode = "VIBRATE";
		return strRingerMode;
	}

	public String GetVibratorStatus() {
		AudioManager oAudioManager = (AudioManager) Utils.g_oBaseContext.getSystemService(Context.AUDIO_SERVICE);
		int iVibratorStatus = 0;
		// Only the ringer vibrate setting is read, although EnableVibrator and DisableVibrator
		// also change the notification setting. The result is "1" or "0".
		if (AudioManager.VIBRATE_SETTING_ON == oAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER))
			iVibratorStatus = 1;
		return Integer.toString(iVibratorStatus);
	}

	/**
	 * Remove Phone state listeners
	 */
	private void RemovePhoneStateListener() {
		// Unregister registered broadcast receivers along with code cleanup
		Utils.g_oService.unregisterReceiver(m_oBRnetworkState);
		Utils.g_oService.unregisterReceiver(m_oBRbatteryLocaleState);
		// The signal listener stops listening. The null checks inside it guard against callbacks
		// that arrive after this method clears the manager.
		if (m_oPhoneStateListener != null)
			m_oTelephonyManager.listen(m_oPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		m_oTelephonyManager = null;
		m_oConnectivityManager = null;
		m_oNetworkInfo = null;
		// Both receivers are nulled after unregistering, so a second call to ReleaseResources
		// passes null to unregisterReceiver.
		m_oBRnetworkState = null;
		m_oBRbatteryLocaleState = null;
	}

	/**
	 * Broadcast receiver to receive network state changes
	 */
	private BroadcastReceiver m_oBRnetworkState = new BroadcastReceiver() {

		/**
		 * Callback on broad cast receive
		 * 
		 * @param n_oContext
		 *            Context on which broadcast has received
		 * @param n_oIntent
		 *            Received intent with broad cast action
		 */
		@Override
		public void onReceive(Context n_oContext, Intent n_oIntent) {
			if (null != n_oIntent) {
				// Wifi strength and SSID are refreshed on every broadcast this receiver gets,
				// before the action is examined.
				int iPermissionStatus = Utils.g_oService.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE);
				if (iPermissionStatus == PackageManager.PERMISSION_GRANTED) {
					WifiInfo oWifiInfo = m_oWifiManager.getConnectionInfo();
					// Min Signal Strength is -125, 0 will be min strength
					int iRssi = oWifiInfo.getRssi() + 125;
					// Max Signal Strength 100
					if (iRssi > 100)
						iRssi = 100;
					// Min Signal Strength 0
					if (iRssi < 0)
						iRssi = 0;
					m_strWifiSignalStrenght = "" + iRssi;
					m_strNetworkName = oWifiInfo.getSSID();
				}
			}
			// The getAction call dereferences the intent even when the earlier null check failed,
			// so a null intent throws here.
			if (n_oIntent.getAction() != null) {
				if (n_oIntent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
					// Nothing , just for reference
				}
				// Event handler when Wifi Signal strength changes
				else if (n_oIntent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
					qz_ApplicationLogic.HandleCustomEvents(m_strPhoneProfileID, "WhenWifiSignalStrengthChanges", null);
				} // Event handler when Wifi Network connection state changes
				else if (n_oIntent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
					// Store updated network connection information
					m_oNetworkInfo = n_oIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				else if (n_oIntent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					int iPermissionStatus = Utils.g_oService.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
					if (iPermissionStatus == PackageManager.PERMISSION_GRANTED) {
						if (null != m_oConnectivityManager)
							m_oNetworkInfo = m_oConnectivityManager.getActiveNetworkInfo();
					}
					// Connectivity events are edge-triggered only for connecting.
					// "WhenNetworkConnects" fires only on a change from disconnected.
					// "WhenNetworkDisconnects" fires on every connectivity broadcast that finds no
					// active network, even when the state was already disconnected.
					if (m_oNetworkInfo == null) {
						m_bIsNetworkConnected = false;
						// If network is disconnected, respective event handler
						// will be called
						qz_ApplicationLogic.HandleCustomEvents(m_strPhoneProfileID, "WhenNetworkDisconnects", null);
					} // If network is connected and earlier its state was not
						// connected, respective event handler will be called
					else if (m_bIsNetworkConnected == false) {
						m_bIsNetworkConnected = true;
						// If network is connected, and earlier it was
						// disconnected, respective event handler will be called
						qz_ApplicationLogic.HandleCustomEvents(m_strPhoneProfileID, "WhenNetworkConnects", null);
					}
				}
			}
		}

	};

	/**
	 * Broadcast receiver to receive Battery state changes
	 */
	private BroadcastReceiver m_oBRbatteryLocaleState = new BroadcastReceiver() {

		/**
		 * Callback on broad cast receive
		 * 
		 * @param n_oContext
		 *            Context on which broadcast has received
		 * @param n_oIntent
		 *            Received intent with broad cast action
		 */
		@Override
		public void onReceive(Context n_oContext, Intent n_oIntent) {
			if (n_oIntent.getAction() != null) {
				// If battery charging state has changed
				if (n_oIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					// Missing extras become -1. A scale of -1 is nonzero, so GetBatteryLevel would
					// then divide and report 100.
					m_iBatteryLevel = n_oIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					m_iBatteryScale = n_oIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					m_iBatteryStatus = n_oIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					m_iBatteryPluggedstatus = n_oIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
					m_iBatteryHealthStatus = n_oIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
					 // Call handler event for whenever battery state changes
					qz_ApplicationLogic.HandleCustomEvents(m_strPhoneProfileID, "WhenBatteryStateChanges", null);
				} else if (n_oIntent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
					// The battery receiver also carries locale changes, because both actions were
					// added to one filter.
					qz_ApplicationLogic.HandleCustomEvents(m_strPhoneProfileID, "WhenLanguageChanges", null);
				}
			}
		}
	};

	/**
	 * Set Phone State Listener to catch events
	 */
	private void SetPhoneStateListener() {
		/**
		 * Start Listening Battery Charging State/Locale Changing event
		 */
		IntentFilter oBatteryChangeIntentFilter = new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED);
		// Monitor watching of locale changed
		oBatteryChangeIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		// Registering broadcast receiver
		Utils.g_oService.registerReceiver(m_oBRbatteryLocaleState, oBatteryChangeIntentFilter);

		/**
		 * Start Listening Network State event
		 */
		// Create network receiver object
		IntentFilter oNetworkStateIntentFilter = new IntentFilter();
		oNetworkStateIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		oNetworkStateIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		oNetworkStateIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		oNetworkStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// The wifi and connectivity managers must be set before the network receiver is registered
		// below, because its callback reads them.
		m_oWifiManager = (WifiManager) Utils.g_oService.getSystemService(Context.WIFI_SERVICE);

		// Register connectivity manager object
		m_oConnectivityManager = (ConnectivityManager) Utils.g_oService.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Register telephony Manager object
		m_oTelephonyManager = (TelephonyManager) Utils.g_oService.getSystemService(Context.TELEPHONY_SERVICE);
		// Check if device has no phone radio
		if (m_oTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			// Devices without a phone radio report "0" and never register the signal listener. The
			// same happens when READ_PHONE_STATE is missing, except the default "-1" is kept.
			m_strMobileSignalStrenght = "0";
		} else {
			int iPermissionStatus = Utils.g_oService.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
			if (iPermissionStatus == PackageManager.PERMISSION_GRANTED)
				// For Android Phone Register Phone State Listener
				m_oTelephonyManager.listen(m_oPhoneStateListener = new PhoneStateListener() {
					@Override
					public void onSignalStrengthsChanged(SignalStrength signalStrength) {
						super.onSignalStrengthsChanged(signalStrength);
						if (null != m_oTelephonyManager)
							m_strNetworkName = m_oTelephonyManager.getNetworkOperatorName();

						// The airplane-mode flag uses the Global key but is read through
						// Settings.System. Whenever that flag is set, the signal is reported as
						// "0".
						boolean bAorplaneMode = Settings.System.getInt(Utils.g_oBaseContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
						if (bAorplaneMode == true) {
							m_strMobileSignalStrenght = "0";
						} else {
							if (signalStrength.isGsm()) {
								// Raw GSM signal units map to dBm as -113 + 2*asu, then the value
								// is shifted by 105 so -105 dBm becomes 0. It is capped at 40 and
								// scaled to a percentage: asu 20 gives -73 dBm, 32 after the
								// shift, and 80.0 in the result. The value is a float, so the
								// string carries a decimal such as "80.0".
								int iDbm = -113 + (2 * signalStrength.getGsmSignalStrength());
								float fSignalLevel = iDbm + 105;
								// Max Cap Value can be 40
								if (fSignalLevel > 40)
									fSignalLevel = 40;
								// Values below 1, and the raw 99 of an unknown signal, are treated as 0
								if (fSignalLevel < 1 || signalStrength.getGsmSignalStrength() == 99)
									fSignalLevel = 0;
								fSignalLevel = (fSignalLevel * 100) / 40;
								m_strMobileSignalStrenght = "" + fSignalLevel;
							} else
								m_strMobileSignalStrenght = signalStrength.getCdmaDbm() + "";
						}
						qz_ApplicationLogic.HandleCustomEvents(m_strPhoneProfileID, "WhenRadioSignalChanges", null);
					}
				}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		// Register broadcast receiver
		Utils.g_oService.registerReceiver(m_oBRnetworkState, oNetworkStateIntentFilter);
	}

	/** Handler for signal strength property */
	public String GetSignalStrength() {
		return m_strMobileSignalStrenght;
	}

	/** Handler for signal strength property */
	public String GetWifiSignalStrength() {
		return m_strWifiSignalStrenght;
	}

	public String Connected() {
		return "CONNECTED";
	}

	public String Disconnected() {
		return "DISCONNECTED";
	}

	public String Wifi() {
		return "WIFI";
	}

	public String Mobile() {
		return "MOBILE";
	}

	public String GetNetworkName() {
		return m_strNetworkName;
	}

	public String GetNetworkStatus() {
		int iPermissionStatus = Utils.g_oService.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
		if (iPermissionStatus == PackageManager.PERMISSION_GRANTED)
			m_oNetworkInfo = m_oConnectivityManager.getActiveNetworkInfo();
		// Without the permission, this falls back to the last network info stored by the receiver.
		return m_oNetworkInfo == null ? "DISCONNECTED" : m_oNetworkInfo.getState().toString();
	}

	/** Handler for network type property */
	public String GetNetworkType() {
		String strType = "";
		int iPermissionStatus = Utils.g_oService.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
		if (iPermissionStatus == PackageManager.PERMISSION_GRANTED) {
			m_oNetworkInfo = m_oConnectivityManager.getActiveNetworkInfo();
			if (null == m_oNetworkInfo)
				strType = "No Data Coverage.";
			else {
				int iNetworkType = m_oNetworkInfo.getType();
				strType = m_oNetworkInfo.getTypeName();
				switch (iNetworkType) {
				case ConnectivityManager.TYPE_MOBILE:
					// Mobile connections add the subtype, as in "Mobile/LTE". Other types use the
					// platform's type name.
					strType = "Mobile" + "/" + m_oNetworkInfo.getSubtypeName();
					break;
				}
			}
		}
		return strType;
	}

	/** Handler for Battery level property */
	public String GetBatteryLevel() {
		// Parse battery property to string type
		return m_iBatteryScale != 0 ? String.valueOf((m_iBatteryLevel * 100) / m_iBatteryScale) : "NO_DATA";
	}

	public String GetBatteryPluggedMode() {
		String strData = "NOT-PLUGGED";
		// The field starts as the AC value, so "PLUGGED-AC" is reported before any battery
		// broadcast. Wireless charging and -1 fall through to "NOT-PLUGGED".
		switch (m_iBatteryPluggedstatus) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			strData = "PLUGGED-AC";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			strData = "PLUGGED-USB";
			break;
		}
		return strData;
	}

	public String GetBatteryHealth() {
		String strData = "";
		// Health codes not listed here, including -1, yield an empty string.
		switch (m_iBatteryHealthStatus) {
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			strData = "UNKNOWN";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			strData = "GOOD";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			strData = "OVER-HEAT";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			strData = "DEAD";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			strData = "OVER-VOLTAGE";
			break;
		case BatteryManager.BATTERY_HEALTH_COLD:
			strData = "COLD";
			break;
		}
		return strData;
	}

	public String GetBatteryStatus() {
		String strData = "STATUS_UNKNOWN";
		// A status of -1 or any unlisted code keeps "STATUS_UNKNOWN", which differs from the
		// "UNKNOWN" returned for the platform's unknown code.
		switch (m_iBatteryStatus) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			strData = "UNKNOWN";
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			strData = "CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			strData = "DIS-CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			strData = "NOT-CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			strData = "FULL";
			break;
		}
		return strData;
	}

	public String PluggedMode(String n_strMode) {
		return n_strMode;
	}

	public String BatteryHealth(String n_strMode) {
		return n_strMode;
	}

	public String BatteryStatus(String n_strMode) {
		return n_strMode;
	}

	public String ConnectionType(String n_strType) {
		return n_strType;
	}

	public String ConnectionStatus(String n_strStatus) {
		return n_strStatus;
	}

	public String GetLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String SupportedLanguage(String strLanguage) {
		// The input must contain "(" before ")". Text such as "English (en)" returns "en". Without
		// a ")" the end index is -1 and substring throws.
		return strLanguage.substring(strLanguage.indexOf("(") + 1, strLanguage.indexOf(")"));
 	}

}
