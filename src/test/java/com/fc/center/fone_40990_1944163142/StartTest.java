package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends FoneTestCase
{
	private static boolean WasSent(Intent n_oIntent, List<Intent> n_oSent)
	{
		for(Intent oIntent : n_oSent)
			if(oIntent.getAction().equals(n_oIntent.getAction()))
				return true;
		return false;
	}

	@Test
	public void startRunsTheServiceAndShowsTheMainScreenWithItsHome() throws Exception
	{
		Activity oActivity = StartFone.Launch();

		assertTrue(Utils.g_oService instanceof qz_Service);
		assertTrue(Utils.g_bAppStarted);
		assertTrue(WasSent(new Intent(m_oApp.getPackageName() + ".ServiceStarted"), shadowOf(m_oApp).getBroadcastIntents()));
		assertEquals("application", Utils.gAppID);
		assertEquals("RamadanFone_v122", Utils.g_strCurrentScreenID);
		qz_Base oScreen = Utils.gObjStoreHash.get("RamadanFone_v122");
		assertSame(oScreen.GetView(), ((ViewGroup)oActivity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(Utils.gObjStoreHash.get("home") instanceof qz_PageView);
		assertEquals(3, ((ViewPager)Utils.gObjStoreHash.get("page1").GetView().getParent()).getAdapter().getCount());
		assertEquals((int)(800 * Utils.g_fScaleY), Utils.gObjStoreHash.get("page2").GetView().getHeight());
		assertEquals(3, qz_WidgetUtils.g_oContainers.size());
	}

	@Test
	public void aScreenActivityShowsItsOwnScreen() throws Exception
	{
		StartFone.Launch();
		Activity oActivity = Robolectric.buildActivity(Screen12.class).setup().get();
		assertSame(Utils.gObjStoreHash.get("Screen12").GetView(), ((ViewGroup)oActivity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("Screen12", ((qz_Application)Utils.gObjStoreHash.get("application")).GetCurrentScreen());
	}

	@Test
	public void backMakesTheScreenBeneathCurrentAndItsHomeTakesTheMenusAdd() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		ActivityController<Screen12> oScreen = Robolectric.buildActivity(Screen12.class).setup();
		oScreen.get().onBackPressed();
		oScreen.pause().stop().destroy();
		((qz_Activity)oActivity).onResume();
		assertEquals("RamadanFone_v122", ((qz_Application)Utils.gObjStoreHash.get("application")).GetCurrentScreen());

		Menu oMenu = new RoboMenu(oActivity);
		oActivity.onPrepareOptionsMenu(oMenu);
		oActivity.onOptionsItemSelected(oMenu.getItem(oMenu.size() - 1));
		Idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anotherFoneOfTheClientClosesThisOne() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		m_oApp.sendBroadcast(new Intent(Utils.GetClientPackageName(m_oApp) + ".ACTION_CLOSE").putExtra("package", "com.fc.center.other"));
		Idle();
		assertTrue(oActivity.isFinishing());
		assertEquals(null, Utils.g_oService);
	}

	@Test
	public void theSystemsEventsReachTheApplicationsHandlers() throws Exception
	{
		StartFone.Launch();
		String[] arrEvents = { "WhenScreenTurnsOff", "WhenGoesToBackground", "WhenScreenTurnsOn", "WhenBroughtToForeground", "OnLowBattery", "OnLowMemory" };
		List<List<qz_Argument>> oRuns = new ArrayList<List<qz_Argument>>();
		for(String strEvent : arrEvents)
			oRuns.add(Events("application", strEvent));
		for(String strAction : new String[] { Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_BATTERY_LOW })
		{
			m_oApp.sendBroadcast(new Intent(strAction));
			Idle();
		}
		((qz_Application)Utils.gObjStoreHash.get("application")).SetMemoryThreshold("101");
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		for(int iEvent = 0; iEvent < arrEvents.length; iEvent++)
			assertEquals(arrEvents[iEvent], 1, oRuns.get(iEvent).size());
		assertEquals(null, shadowOf(m_oApp).getNextStartedActivity());
	}

	@Test
	public void lockModeShowsTheLockScreenOnScreenOff() throws Exception
	{
		StartFone.Launch();

		((qz_Application)Utils.gObjStoreHash.get("application")).EnableLockFunctionality();
		m_oApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Idle();
		Intent oLock = shadowOf(m_oApp).getNextStartedActivity();
		assertEquals(LockScreen.class.getName(), oLock.getComponent().getClassName());
		assertTrue(UtilsFone.GetLockMode());
		LockScreen oLockScreen = Robolectric.buildActivity(LockScreen.class, oLock).setup().get();
		oLockScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		oLockScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(oLockScreen.isFinishing());
	}

	@Test
	public void dismissFinishesTheActivityAndTerminateStopsTheFone() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		((qz_Application)Utils.gObjStoreHash.get("application")).Dismiss();
		Idle();
		assertTrue(oActivity.isFinishing());

		Activity oScreen = Robolectric.buildActivity(Screen9.class).setup().get();
		((qz_Application)Utils.gObjStoreHash.get("application")).Terminate();
		Idle();
		assertTrue(oScreen.isFinishing());
		assertEquals(null, Utils.g_oService);
		assertFalse(Utils.g_bAppStarted);
	}

	@Test
	public void menuHoldsTheItemsQzMenuAddedAndTheLaunchersAdd() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		new qz_Menu("menu").AddMenuItem("prayer.png", "Prayer times");
		List<qz_Argument> oSelected = Events("menu", "OnSelected");

		Menu oMenu = new RoboMenu(oActivity);
		oActivity.onCreateOptionsMenu(oMenu);
		oActivity.onPrepareOptionsMenu(oMenu);
		assertEquals(2, oMenu.size());
		assertEquals("Prayer times", oMenu.getItem(0).getTitle().toString());
		assertEquals("Add", oMenu.getItem(1).getTitle().toString());

		oActivity.onOptionsItemSelected(oMenu.getItem(0));
		Idle();
		assertEquals(1, oSelected.size());
		assertEquals("Prayer times", new qz_Menu("menu").GetSelectedMenuLabel());
	}
}
