/*
 * Checks how the fone starts and what it does next, with Robolectric as the host. Each test first
 * calls StartFone.Launch, which creates the launcher activity and runs every service it starts.
 * The test then sends broadcasts, opens menus or calls the application object, and reads the
 * static state held in Utils, Utils.gObjStoreHash and the shadows. The state these assertions read
 * is set up by Launch, so it has to come first. m_oApp, Idle and Events are inherited from
 * FoneTestCase.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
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
	/**
	 * Compares actions only, so a broadcast counts whatever its extras or component. getAction()
	 * is called on each sent intent, so every one of them needs an action.
	 */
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
		// By the time Launch returns, its service loop and main-looper idle have run, so the
		// service global, the started flag and the ServiceStarted broadcast can all be checked at
		// once.
		Activity oActivity = StartFone.Launch();

		assertTrue(Utils.g_oService instanceof qz_Service);
		assertTrue(Utils.g_bAppStarted);
		assertTrue(WasSent(new Intent(m_oApp.getPackageName() + ".ServiceStarted"), shadowOf(m_oApp).getBroadcastIntents()));
		assertEquals("application", Utils.gAppID);
		assertEquals("RamadanFone_v122", Utils.g_strCurrentScreenID);
		qz_Base oScreen = Utils.gObjStoreHash.get("RamadanFone_v122");
		// The screen's view has to be the very object the activity put as the first child of
		// android.R.id.content, not a copy.
		assertSame(oScreen.GetView(), ((ViewGroup)oActivity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(Utils.gObjStoreHash.get("home") instanceof qz_PageView);
		// page1's view sits inside a ViewPager, and that pager's adapter holds the three pages of
		// home.
		assertEquals(3, ((ViewPager)Utils.gObjStoreHash.get("page1").GetView().getParent()).getAdapter().getCount());
		// The height is 800 design units scaled by g_fScaleY and truncated by the int cast; a
		// scale of 0.5 would give 400.
		assertEquals((int)(800 * Utils.g_fScaleY), Utils.gObjStoreHash.get("page2").GetView().getHeight());
		assertEquals(3, qz_WidgetUtils.g_oContainers.size());
	}

	@Test
	public void aScreenActivityShowsItsOwnScreen() throws Exception
	{
		StartFone.Launch();
		// Screen12 is built after Launch so that its screen object can be looked up in the object
		// store that Launch filled.
		Activity oActivity = Robolectric.buildActivity(Screen12.class).setup().get();
		assertSame(Utils.gObjStoreHash.get("Screen12").GetView(), ((ViewGroup)oActivity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("Screen12", ((qz_Application)Utils.gObjStoreHash.get("application")).GetCurrentScreen());
	}

	@Test
	public void backMakesTheScreenBeneathCurrentAndItsHomeTakesTheMenusAdd() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		ActivityController<Screen12> oScreen = Robolectric.buildActivity(Screen12.class).setup();
		// Robolectric keeps no back stack, so Screen12 is taken through pause, stop and destroy by
		// hand. The launcher activity's onResume is then called directly to stand for it coming
		// back to the front.
		oScreen.get().onBackPressed();
		oScreen.pause().stop().destroy();
		((qz_Activity)oActivity).onResume();
		assertEquals("RamadanFone_v122", ((qz_Application)Utils.gObjStoreHash.get("application")).GetCurrentScreen());

		Menu oMenu = new RoboMenu(oActivity);
		oActivity.onPrepareOptionsMenu(oMenu);
		// size() - 4 counts back from the four items the launcher adds (Add, Settings, Share,
		// Deactivate), so with no qz_Menu items this picks index 0, Add.
		oActivity.onOptionsItemSelected(oMenu.getItem(oMenu.size() - 4));
		Idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anotherFoneOfTheClientClosesThisOne() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		// The close broadcast uses the client's package as its action prefix and names another
		// package in its extra. Getting it has to finish this fone's activity and clear the
		// service global.
		m_oApp.sendBroadcast(new Intent(Utils.GetClientPackageName(m_oApp) + ".ACTION_CLOSE").putExtra("package", "com.fc.center.other"));
		Idle();
		assertTrue(oActivity.isFinishing());
		assertEquals(null, Utils.g_oService);
	}

	@Test
	public void theSystemsEventsReachTheApplicationsHandlers() throws Exception
	{
		StartFone.Launch();
		// Each event name here is paired by position with the list in oRuns that records its
		// handler's runs.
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
		// Lock mode is not enabled here, so screen off must not start the lock screen, unlike in
		// the next test.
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
		// The lock screen is built from the very intent that was started, so it gets the same
		// extras.
		LockScreen oLockScreen = Robolectric.buildActivity(LockScreen.class, oLock).setup().get();
		// A full back press, key down then key up, must leave the lock screen open.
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
	public void menuHoldsTheItemsQzMenuAddedAndTheLaunchersOwn() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		// The item is added through qz_Menu before the options menu exists, and it must appear
		// ahead of the launcher's own four items.
		new qz_Menu("menu").AddMenuItem("prayer.png", "Prayer times");
		List<qz_Argument> oSelected = Events("menu", "OnSelected");

		Menu oMenu = new RoboMenu(oActivity);
		oActivity.onCreateOptionsMenu(oMenu);
		oActivity.onPrepareOptionsMenu(oMenu);
		String strTitles = "";
		for(int iItem = 0; iItem < oMenu.size(); iItem++)
			strTitles += oMenu.getItem(iItem).getTitle() + ",";
		assertEquals("Prayer times,Add,Settings,Share,Deactivate,", strTitles);

		// Selecting the first item must raise the menu's OnSelected once and leave its label as
		// the selected one.
		oActivity.onOptionsItemSelected(oMenu.getItem(0));
		Idle();
		assertEquals(1, oSelected.size());
		assertEquals("Prayer times", new qz_Menu("menu").GetSelectedMenuLabel());
	}

	@Test
	public void launchersSettingsAndDeactivateOpenTheirScreensAndDismissStartsTheStoredHome() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		Menu oMenu = new RoboMenu(oActivity);
		oActivity.onCreateOptionsMenu(oMenu);
		oActivity.onPrepareOptionsMenu(oMenu);
		// With no qz_Menu items, index 1 is Settings and index 3 is Deactivate.
		oActivity.onOptionsItemSelected(oMenu.getItem(1));
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(oActivity).getNextStartedActivity().getAction());

		PackageManager oManager = m_oApp.getPackageManager();
		assertEquals(1, oManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0).size());
		// This activity is made a preferred activity so the test can check that Deactivate clears
		// the preferred list to 0.
		oManager.addPreferredActivity(new IntentFilter(Intent.ACTION_MAIN), 0, null, oActivity.getComponentName());
		oActivity.onOptionsItemSelected(oMenu.getItem(3));
		assertTrue(shadowOf(oActivity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(0, oManager.getPreferredActivities(new ArrayList<IntentFilter>(), new ArrayList<ComponentName>(), null));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, oManager.getComponentEnabledSetting(new ComponentName(m_oApp, EmptyHome.class)));

		// A home app is faked to resolve MAIN with HOME and DEFAULT. Dismiss, after SetLockHome
		// names its package, has to start that app's activity.
		ResolveInfo oHome = new ResolveInfo();
		oHome.activityInfo = new ActivityInfo();
		oHome.activityInfo.packageName = "com.example.home";
		oHome.activityInfo.name = "com.example.home.Home";
		shadowOf(oManager).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT), oHome);
		((qz_Application)Utils.gObjStoreHash.get("application")).SetLockHome("com.example.home");
		((qz_Application)Utils.gObjStoreHash.get("application")).Dismiss();
		Idle();
		assertEquals("com.example.home.Home", shadowOf(oActivity).getNextStartedActivity().getComponent().getClassName());
	}
}
