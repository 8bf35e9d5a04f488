package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest
{
	private int m_iRuns;
	private boolean m_bAfterLoop;

	@Before
	public void SetUp()
	{
		Utils.g_oCustomEventManager = new qz_CustomEventManager();
		qz_ApplicationLogic.g_oEventHandlers.clear();
		Utils.g_bAppStarted = true;
	}

	/**
	 * "obj:Evt" runs a repeat block of one counting step, then a step marking the end.
	 */
	private void HoldLoop(String n_strLoop, Object... n_arrArgs)
	{
		qz_RepeatStateMachine oBody = new qz_RepeatStateMachine("obj", "Evt");
		oBody.m_Vectorstate = new Object[] { new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				m_iRuns++;
			}
		} };
		qz_States oAfter = new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				m_bAfterLoop = true;
			}
		};
		qz_ApplicationLogic.g_oEventHandlers.put("obj:Evt", new qz_StateMachine("obj", "Evt", new qz_States("control", n_strLoop, oBody, n_arrArgs), oAfter));
	}

	@Test
	public void repeatRunsTheBlockTheGivenNumberOfTimes()
	{
		HoldLoop("REPFOR", "3");
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		assertTrue(Utils.g_oCustomEventManager.IsAsyncFunctionRunning("obj:Evt"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, m_iRuns);
		assertTrue(m_bAfterLoop);
		assertFalse(Utils.g_oCustomEventManager.IsAsyncFunctionRunning("obj:Evt"));
	}

	@Test
	public void foreverRunsUntilStopped()
	{
		HoldLoop("REPFOREVER");
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		for(int iTask = 0; iTask < 50; iTask++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(m_iRuns > 10);
		Utils.g_oCustomEventManager.StopRunningExecution("obj:Evt");
		int iRuns = m_iRuns;
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(iRuns, m_iRuns);
		assertFalse(m_bAfterLoop);
		assertFalse(Utils.g_oCustomEventManager.IsAsyncFunctionRunning("obj:Evt"));
	}

	@Test
	public void repeatUntilStopsWhenTheConditionHolds()
	{
		HoldLoop("REPUNTIL", (Callable<String>)() -> String.valueOf(m_iRuns >= 4));
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, m_iRuns);
		assertTrue(m_bAfterLoop);
	}

	@Test
	public void anObjectsEventRunsItsHandlerWithItsArguments()
	{
		final Object[] arrRequest = new Object[1];
		qz_ApplicationLogic.g_oEventHandlers.put("parser:WhenParseCompleted", new qz_StateMachine("parser", "WhenParseCompleted", new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				arrRequest[0] = n_oStateMachine.m_oArguments.GetData("requestID");
			}
		}));
		new qz_Parser("parser").Parse("req1", "{\"a\":1}", "JSON");
		qz_ApplicationLogic.HandleCustomEvents("parser", "WhenParseFailed", null);
		qz_ApplicationLogic.HandleCustomEvents(null, "WhenParseCompleted", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("req1", arrRequest[0]);
	}
}
