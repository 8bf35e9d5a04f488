package com.fc.center.fone_40990_1944163142;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the fone: each starts from a runtime with no fone in it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FoneTestCase
{
	protected Application m_oApp;

	@Before
	public void ResetRuntime()
	{
		m_oApp = RuntimeEnvironment.getApplication();
		// These statics outlive a test in the same process. Clearing each one here means no fone,
		// handler or stored object from an earlier test is seen.
		Utils.g_oService = null;
		Utils.g_oBaseContext = m_oApp;
		Utils.gObjStoreHash.clear();
		Utils.g_ArrMenuTitles.clear();
		Utils.g_ArrMenuIcons.clear();
		Utils.g_oCustomEventManager = new qz_CustomEventManager();
		qz_ApplicationLogic.g_oEventHandlers.clear();
		qz_WidgetUtils.g_oContainers = null;
		Utils.g_oCloudStorage = null;
		UtilsFone.SetLockMode(false);
	}

	protected static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the list has an entry (work of other threads posts there), 10 s at most.
	 */
	protected static void WaitFor(List<?> n_oRuns) throws InterruptedException
	{
		// The loop stops once the list has an entry. After 10 s it returns with the list still
		// empty, and the caller's own check then fails.
		for(long lEnd = System.currentTimeMillis() + 10000; n_oRuns.isEmpty() && System.currentTimeMillis() < lEnd; Thread.sleep(10))
			Idle();
	}

	/**
	 * Gives the object's event a handler that keeps the arguments of each run.
	 */
	protected static List<qz_Argument> Events(String n_strObjectId, String n_strEvent)
	{
		final List<qz_Argument> oRuns = new ArrayList<qz_Argument>();
		// The handler key is the object id and event name joined by a colon, e.g.
		// "list:OnSelected".
		qz_ApplicationLogic.g_oEventHandlers.put(n_strObjectId + ":" + n_strEvent, () -> new qz_StateMachine(n_strObjectId, n_strEvent, new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				// A run with no arguments is kept as an empty qz_Argument, so every run adds one
				// entry.
				oRuns.add(n_oStateMachine.m_oArguments == null ? new qz_Argument() : n_oStateMachine.m_oArguments);
			}
		}));
		return oRuns;
	}
}
