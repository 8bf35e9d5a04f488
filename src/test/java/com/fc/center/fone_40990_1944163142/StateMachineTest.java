/*
 * Runs event handlers as state machines through qz_ApplicationLogic.HandleCustomEvents. Handler
 * factories are put into g_oEventHandlers under "object:event" keys, and the main looper is
 * stepped to move the runs along. SetUp gives each test a fresh custom event manager and an empty
 * handler map, so handlers from one test don't reach the next. The fields count loop runs and
 * record steps with their time since m_lStart, which lets the tests check both order and waits in
 * milliseconds of the looper clock.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest
{
	/**
	 * Counts how many times the loop body ran; the repeat conditions in the tests read it.
	 */
	private int m_iRuns;
	private boolean m_bAfterLoop;
	private final List<String> m_oLog = new ArrayList<String>();
	private final long m_lStart = SystemClock.uptimeMillis();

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
		// The lambda calls Loop again for each event, so every run gets a new machine.
		qz_ApplicationLogic.g_oEventHandlers.put("obj:Evt", () -> Loop(n_strLoop, n_arrArgs));
	}

	private qz_StateMachine Loop(String n_strLoop, Object... n_arrArgs)
	{
		// The body is a repeat machine of one step that only increments m_iRuns.
		qz_RepeatStateMachine oBody = new qz_RepeatStateMachine("obj", "Evt");
		oBody.m_Vectorstate = new qz_States[] { new qz_States()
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
		// The control step wraps the body with the loop kind and its arguments, for example "3"
		// for REPFOR or a Callable for REPUNTIL. oAfter runs once the loop ends.
		return new qz_StateMachine("obj", "Evt", new qz_States("control", n_strLoop, oBody, n_arrArgs), oAfter);
	}

	@Test
	public void repeatRunsTheBlockTheGivenNumberOfTimes()
	{
		HoldLoop("REPFOR", "3");
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		// The run stays registered under "obj:Evt" as running until the looper has worked through
		// it.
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
		// Only 50 tasks are run, since REPFOREVER never drains the looper. More than 10 runs means
		// a body run takes at most about five tasks.
		for(int iTask = 0; iTask < 50; iTask++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(m_iRuns > 10);
		// After the stop, idling adds no run and oAfter never runs, so a stopped loop is dropped
		// rather than finished.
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
		// The Callable is read after each body run. It stays "false" for runs 1 to 3 and becomes
		// "true" after run 4, so the body runs 4 times.
		HoldLoop("REPUNTIL", (Callable<String>)() -> String.valueOf(m_iRuns >= 4));
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, m_iRuns);
		assertTrue(m_bAfterLoop);
	}

	@Test
	public void repeatUntilGreaterRunsTheBlockAgainWhileItsValueIsNoNumber()
	{
		// Run 1 gives "", which is no number, so the body repeats. Run 2 gives "2", not greater
		// than "2". Run 3 gives "3", which ends the loop, so the body runs 3 times.
		HoldLoop("REPUNTILGT", (Callable<String>)() -> m_iRuns < 2 ? "" : String.valueOf(m_iRuns), "2");
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, m_iRuns);
		assertTrue(m_bAfterLoop);
	}

	@Test
	public void anObjectsEventRunsItsHandlerWithItsArguments()
	{
		final Object[] arrRequest = new Object[1];
		qz_ApplicationLogic.g_oEventHandlers.put("parser:WhenParseCompleted", () -> new qz_StateMachine("parser", "WhenParseCompleted", new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				arrRequest[0] = n_oStateMachine.m_oArguments.GetData("requestID");
			}
		}));
		// Of these three events, the handler is registered only for parser:WhenParseCompleted, and
		// arrRequest must end holding the requestID of this parse.
		new qz_Parser("parser").Parse("req1", "{\"a\":1}", "JSON");
		qz_ApplicationLogic.HandleCustomEvents("parser", "WhenParseFailed", null);
		qz_ApplicationLogic.HandleCustomEvents(null, "WhenParseCompleted", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("req1", arrRequest[0]);
	}

	private qz_States Log(final String n_strWhat)
	{
		return new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				// An entry reads label, argument n, "@", then milliseconds, for example
				// "starta@0".
				m_oLog.add(n_strWhat + n_oStateMachine.m_oArguments.GetData("n") + "@" + (SystemClock.uptimeMillis() - m_lStart));
			}
		};
	}

	private static qz_Argument Args(String n_strName)
	{
		qz_Argument oArgs = new qz_Argument();
		oArgs.SetData("n", n_strName);
		return oArgs;
	}

	/**
	 * Runs in one turn keep their own arguments, a run's wait is its own, and a stopped loop runs again.
	 */
	@Test
	public void eachRunOfAnEventHasAMachineOfItsOwn()
	{
		// Each run logs start, waits 500 ms, then logs end.
		qz_ApplicationLogic.g_oEventHandlers.put("obj:Log", () -> new qz_StateMachine("obj", "Log", Log("start"), new qz_States("wait", null, null, "500"), Log("end")));
		qz_ApplicationLogic.HandleCustomEvents("obj", "Log", Args("a"));
		qz_ApplicationLogic.HandleCustomEvents("obj", "Log", Args("b"));
		// a and b start at 0 and c starts at 200. Each waits its own 500 ms, so a and b end at 500
		// and c at 700.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		qz_ApplicationLogic.HandleCustomEvents("obj", "Log", Args("c"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Arrays.asList("starta@0", "startb@0", "startc@200", "enda@500", "endb@500", "endc@700"), m_oLog);

		// The loop is started, stopped after one task, then started again for one more task. Two
		// runs show that a stopped key can run again.
		HoldLoop("REPFOREVER");
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		shadowOf(Looper.getMainLooper()).runOneTask();
		Utils.g_oCustomEventManager.StopRunningExecution("obj:Evt");
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		shadowOf(Looper.getMainLooper()).runOneTask();
		Utils.g_oCustomEventManager.StopRunningExecution("obj:Evt");
		assertEquals(2, m_iRuns);
	}

	@Test
	public void aFunctionThatDoesNotWaitIsCalledAgain()
	{
		final qz_Function oGreet = new qz_Function("greet");
		qz_Argument oDefinition = new qz_Argument();
		// "args0" names the function's first parameter n, so the Invoked handler's arguments carry
		// the value passed to Call under n.
		oDefinition.SetData("args0", "n");
		oGreet.StoreDefinition(oDefinition);
		qz_ApplicationLogic.g_oEventHandlers.put("greet:Invoked", () -> new qz_StateMachine("greet", "Invoked", Log("greet")));
		qz_ApplicationLogic.g_oEventHandlers.put("obj:Evt", () -> new qz_StateMachine("obj", "Evt", new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				oGreet.Call("Zaid");
			}
		}, new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				oGreet.Call("Huda");
			}
		}));
		qz_ApplicationLogic.HandleCustomEvents("obj", "Evt", null);
		shadowOf(Looper.getMainLooper()).idle();
		// Both calls log at time 0 and in order, so a function whose handler does not wait can be
		// called again from the next step.
		assertEquals(Arrays.asList("greetZaid@0", "greetHuda@0"), m_oLog);
	}
}
