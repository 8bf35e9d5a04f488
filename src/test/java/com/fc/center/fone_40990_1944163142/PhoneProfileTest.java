/*
 * Checks the phone profile object. Its setters act on the shadowed audio and vibrator services.
 * Its getters and events follow Wi-Fi, connectivity, battery, locale and telephony signal changes.
 * Send broadcasts an intent and idles the main looper, so receivers have run before the asserts.
 * Signal builds a SignalStrength through hidden constructors with only the GSM part set. The test
 * ends by finishing the fone and checking that later changes reach no event list.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PhoneProfileTest extends FoneTestCase
{
	private void Send(Intent n_oIntent)
	{
		m_oApp.sendBroadcast(n_oIntent);
		// Receivers run on the main looper, so without this idle the event lists would still be
		// empty.
		Idle();
	}

	/**
	 * A GSM signal of the given dBm, as the radio reports it.
	 */
	private static SignalStrength Signal(int n_iDbm)
	{
		// The first argument carries the requested dBm; the other two stay fixed across all calls.
		CellSignalStrengthGsm oGsm = ReflectionHelpers.callConstructor(CellSignalStrengthGsm.class, ClassParameter.from(int.class, n_iDbm),
			ClassParameter.from(int.class, 0), ClassParameter.from(int.class, Integer.MAX_VALUE));
		// Every other radio technology gets a default-constructed strength, so the GSM reading is
		// the only one that varies.
		return ReflectionHelpers.callConstructor(SignalStrength.class, ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma()),
			ClassParameter.from(CellSignalStrengthGsm.class, oGsm), ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
			ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
			ClassParameter.from(CellSignalStrengthLte.class, new CellSignalStrengthLte()), ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
	}

	@Test
	public void profileSetsTheRingerAndReportsWifiNetworkBatteryLanguageAndRadioChanges() throws Exception
	{
		// Granted at install, as on a device for the fone's target SDK.
		shadowOf(m_oApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		StartFone.Launch();
		qz_PhoneProfile oProfile = new qz_PhoneProfile("profile");
		Utils.gObjStoreHash.put("profile", oProfile);
		// Making the profile a child of the application lets FinishFone release it later in the
		// test.
		Utils.gObjStoreHash.get("application").AddChildID("profile");
		List<qz_Argument> oWifi = Events("profile", "WhenWifiSignalStrengthChanges");
		List<qz_Argument> oConnects = Events("profile", "WhenNetworkConnects");
		List<qz_Argument> oDisconnects = Events("profile", "WhenNetworkDisconnects");
		List<qz_Argument> oBattery = Events("profile", "WhenBatteryStateChanges");
		List<qz_Argument> oLanguage = Events("profile", "WhenLanguageChanges");
		List<qz_Argument> oRadio = Events("profile", "WhenRadioSignalChanges");

		// 64% of the ring's 7 steps is 4.48: step 4, shown as 57%.
		oProfile.SetRingVolume("64");
		assertEquals(4, ((AudioManager)m_oApp.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING));
		assertEquals("57.0", oProfile.GetRingerVolume());
		oProfile.SetRingerMode("VIBRATE");
		assertEquals("VIBRATE", oProfile.GetRingerMode());
		oProfile.Vibrate("8000");
		// 8000 ms was asked for but the vibrator recorded 5000, so the duration is held at 5000 ms
		// at most.
		assertEquals(5000, shadowOf((Vibrator)m_oApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		WifiInfo oWifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(oWifiInfo).setRssi(-60);
		shadowOf(oWifiInfo).setSSID("Masjid");
		shadowOf((WifiManager)m_oApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(oWifiInfo);
		Send(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		assertEquals(1, oWifi.size());
		// The getter reports a derived string rather than the raw -60 RSSI.
		assertEquals("65", oProfile.GetWifiSignalStrength());
		// The SSID comes back with the surrounding quotes exactly as WifiInfo holds it.
		assertEquals("\"Masjid\"", oProfile.GetNetworkName());

		ConnectivityManager oConnectivity = (ConnectivityManager)m_oApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connectivity broadcast reads as a disconnect.
		shadowOf(oConnectivity).setActiveNetworkInfo(null);
		Send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(1, oDisconnects.size());
		assertEquals("DISCONNECTED", oProfile.GetNetworkStatus());
		shadowOf(oConnectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
			NetworkInfo.State.CONNECTED));
		Send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The same CONNECTED state broadcast twice raises only one connect event, so a repeated
		// state is not reported again.
		Send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(1, oConnects.size());
		assertEquals("CONNECTED", oProfile.GetNetworkStatus());

		// Level 40 on a scale of 50 gives 40 / 50 = 80 percent, the "80" read below.
		Send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50)
			.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
			.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		assertEquals(1, oBattery.size());
		assertEquals("80", oProfile.GetBatteryLevel());
		assertEquals("CHARGING", oProfile.GetBatteryStatus());
		assertEquals("PLUGGED-USB", oProfile.GetBatteryPluggedMode());
		assertEquals("GOOD", oProfile.GetBatteryHealth());

		Send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertEquals(1, oLanguage.size());

		// -73 dBm is 32 of the 40 dB counted above -105.
		shadowOf((TelephonyManager)m_oApp.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(Signal(-73));
		Idle();
		assertEquals(1, oRadio.size());
		// 32 / 40 = 0.8, reported as "80.0".
		assertEquals("80.0", oProfile.GetSignalStrength());
		// A signal the radio cannot measure is none.
		shadowOf((TelephonyManager)m_oApp.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(Signal(Integer.MAX_VALUE));
		Idle();
		assertEquals("0.0", oProfile.GetSignalStrength());

		// The fone's end releases the profile with the application: its changes reach no one.
		Utils.g_oService.FinishFone(true);
		Send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf((TelephonyManager)m_oApp.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(Signal(-90));
		Idle();
		// Still one locale event: the broadcast after FinishFone raised none.
		assertEquals(1, oLanguage.size());
		// The second radio event came from the unmeasurable signal at "A signal the radio cannot
		// measure is none"; the -90 dBm change after FinishFone added nothing.
		assertEquals(2, oRadio.size());
	}
}
