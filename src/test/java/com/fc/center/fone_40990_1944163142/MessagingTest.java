package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.List;

import org.junit.Test;

public class MessagingTest extends FoneTestCase
{
	/**
	 * Runs what the push intents start until the events arrive.
	 */
	private void Deliver(List<qz_Argument> n_oEvents) throws Exception
	{
		for(int iTry = 0; iTry < 50 && n_oEvents.isEmpty(); iTry++)
		{
			StartFone.Host(m_oApp);
			Thread.sleep(20);
		}
	}

	@Test
	public void registeringRaisesWhenRegisteredAndAPushedMessageWhenMessageReceived() throws Exception
	{
		StartFone.Launch();
		qz_FoneclayMessaging oMessaging = new qz_FoneclayMessaging("messaging");
		Utils.gObjStoreHash.put("messaging", oMessaging);
		List<qz_Argument> oRegistered = Events("messaging", "WhenRegistered");
		List<qz_Argument> oReceived = Events("messaging", "WhenMessageReceived");

		oMessaging.Register();
		Deliver(oRegistered);
		assertEquals(1, oRegistered.size());
		String strID = (String)oRegistered.get(0).GetData("ID");
		assertEquals(40, strID.length());

		Intent oPush = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(m_oApp.getPackageName()).setPackage(m_oApp.getPackageName());
		oPush.putExtra("message", "<push><project_id>40990</project_id><messagetype>wakeup</messagetype></push>");
		m_oApp.sendBroadcast(oPush);
		Deliver(oReceived);
		assertEquals(1, oReceived.size());
		assertEquals("wakeup", oReceived.get(0).GetData("Type"));
	}
}
