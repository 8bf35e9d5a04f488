/*
 * Drives a messaging object through registration, pushed messages and unregistration against a
 * local fone server, and checks what the script's event lists receive and what the server stores.
 * Push broadcasts a receive intent carrying an XML payload. Deliver re-hosts the app until an
 * awaited event list fills. StopServer clears the server property and stops the server after each
 * test. The property is set before StartFone.Launch, and the event lists are taken before any call
 * that can raise their events.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import foneserver.FoneServer;

public class MessagingTest extends FoneTestCase
{
	/**
	 * Created inside the test. StopServer calls Stop on it with no null check, so every test here
	 * assigns it.
	 */
	private FoneServer m_oServer;

	@After
	public void StopServer() throws Exception
	{
		// System properties live for the whole JVM, so clearing this one keeps the local port out
		// of later tests.
		System.clearProperty("foneclay.server");
		m_oServer.Stop();
	}

	/**
	 * Runs the services the push intents start until the events arrive.
	 */
	private void Deliver(List<qz_Argument> n_oEvents) throws Exception
	{
		// Up to 100 passes 20 ms apart, about two seconds. It returns as soon as the list holds an
		// event. On timeout it returns quietly and leaves the following asserts to fail.
		for(int iTry = 0; iTry < 100 && n_oEvents.isEmpty(); iTry++)
		{
			StartFone.Host(m_oApp);
			Thread.sleep(20);
		}
	}

	private void Push(String n_strProjectID, String n_strType)
	{
		// The receive action, with the app's package as both category and target package,
		// addresses the delivery to this app alone.
		Intent oPush = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(m_oApp.getPackageName()).setPackage(m_oApp.getPackageName());
		oPush.putExtra("message", "<push><project_id>" + n_strProjectID + "</project_id><messagetype>" + n_strType + "</messagetype></push>");
		m_oApp.sendBroadcast(oPush);
	}

	@Test
	public void registrationReachesTheServerAndPushedMessagesTheScript() throws Exception
	{
		// Port 0 is passed here; the port actually in use is read back with GetPort on the next
		// line.
		m_oServer = new FoneServer(0, "stubs/fone-server/data");
		System.setProperty("foneclay.server", "localhost:" + m_oServer.GetPort());
		StartFone.Launch();
		qz_FoneclayMessaging oMessaging = new qz_FoneclayMessaging("messaging");
		Utils.gObjStoreHash.put("messaging", oMessaging);
		List<qz_Argument> oRegistered = Events("messaging", "WhenRegistered");
		List<qz_Argument> oReceived = Events("messaging", "WhenMessageReceived");
		List<qz_Argument> oUnregistered = Events("messaging", "WhenUnRegistered");

		oMessaging.Register();
		Deliver(oRegistered);
		// The ID carried by the event must match the one GCMRegistrar stored for the app.
		String strID = (String)oRegistered.get(0).GetData("ID");
		assertEquals(strID, GCMRegistrar.getRegistrationId(m_oApp));
		// The server stores the phone on its own schedule, so this polls for up to 100 × 20 ms
		// before reading entry 0.
		for(int iTry = 0; iTry < 100 && m_oServer.GetStoredPhones().isEmpty(); iTry++)
			Thread.sleep(20);
		Map<String, String> oPhone = m_oServer.GetStoredPhones().get(0);
		assertEquals(strID, oPhone.get("registrationID"));
		// The pid matches the project id in the package name, which is also the id pushed below.
		assertEquals("40990", oPhone.get("pid"));
		assertEquals(Utils.GetDeviceID(m_oApp), oPhone.get("deviceID"));

		// Only the second push carries the fone's project id, so exactly one received event is
		// expected.
		Push("12345", "wakeup");
		Push("40990", "wakeup");
		Deliver(oReceived);
		assertEquals(1, oReceived.size());
		assertEquals("wakeup", oReceived.get(0).GetData("Type"));
		assertTrue(((String)oReceived.get(0).GetData("value")).contains("<project_id>40990</project_id>"));

		// An empty project is no project of the fone's; an empty type is no type.
		List<qz_Argument> oUntyped = Events("messaging", "WhenMessageReceived");
		Push("", "wakeup");
		Push("40990", "");
		Deliver(oUntyped);
		assertEquals(1, oUntyped.size());
		// The message with an empty type still raises the event, with Type as the empty string.
		assertEquals("", oUntyped.get(0).GetData("Type"));
		// The registration and the messages reach the fone's own package alone.
		for(Intent oSent : shadowOf(m_oApp).getBroadcastIntents())
			if(oSent.getAction().startsWith("user_c2dm"))
				assertEquals(m_oApp.getPackageName(), oSent.getPackage());

		oMessaging.UnRegister();
		Deliver(oUnregistered);
		assertEquals(1, oUnregistered.size());
		// After unregistration the stored registration ID reads back as the empty string.
		assertEquals("", GCMRegistrar.getRegistrationId(m_oApp));
	}
}
