package com.fc.center.fone_40990_1944163142;

import android.os.CountDownTimer;

import java.util.concurrent.Callable;

/**
 * One step of a state machine. An "action" runs Run, then its machine goes on with the next step;
 * a "wait" goes on after the milliseconds of its first argument; a "control" runs its repeat
 * machine StateMachine for m_strFunctionName REPFOR (count in the first argument), REPFOREVER or
 * one of the REPUNTIL conditions on its arguments.
 */
class qz_States
{
	public String m_strType = "action";
	public String m_strFunctionName = null;
	public Object[] m_vectorArguments = new Object[0];
	public qz_StateMachine StateMachine = null;
	public qz_StateMachine forkStateMachine = null;
	public CountDownTimer cttimer = null;

	public qz_States()
	{
	}

	public qz_States(String n_strType, String n_strFunctionName, qz_StateMachine n_oStateMachine, Object... n_arrArguments)
	{
		m_strType = n_strType;
		m_strFunctionName = n_strFunctionName;
		StateMachine = n_oStateMachine;
		m_vectorArguments = n_arrArguments;
	}

	/**
	 * The step's own work; the fone's logic gives it.
	 */
	public void Run(qz_StateMachine n_oStateMachine)
	{
	}

	/**
	 * @return the argument's value now: a Callable is asked for it, anything else is its text.
	 */
	public String GetArgumentValue(Object n_oArgument)
	{
		try
		{
			// A Callable is called each time the step runs, so an argument can take the value it
			// has at that moment.
			Object oValue = n_oArgument instanceof Callable ? ((Callable<?>)n_oArgument).call() : n_oArgument;
			return oValue == null ? null : oValue.toString();
		}
		catch(Exception e)
		{
			// Any exception from the Callable gives null, as does a null value.
			return null;
		}
	}

	public void Execute(final qz_StateMachine n_oStateMachine)
	{
		// Kept so the machine that ran this step can be reached later.
		forkStateMachine = n_oStateMachine;
		if(m_strType == "control")
		{
			// A control step's StateMachine must be a qz_RepeatStateMachine, or this cast throws.
			qz_RepeatStateMachine oRepeat = (qz_RepeatStateMachine)StateMachine;
			if(m_strFunctionName == "REPFOR")
				oRepeat.ExecuteFor(n_oStateMachine, Utils.getIntValueOfString(GetArgumentValue(m_vectorArguments[0])));
			else if(m_strFunctionName == "REPFOREVER")
				oRepeat.ExecuteForever(n_oStateMachine);
			else
				oRepeat.ExecuteRepeatUntil(n_oStateMachine);
		}
		else if(m_strType == "wait")
		{
			long lMillis = Utils.getIntValueOfString(GetArgumentValue(m_vectorArguments[0]));
			// The tick interval equals the whole time, so only onFinish does anything: after
			// lMillis the machine goes on, e.g. "500" waits 500 ms.
			cttimer = new CountDownTimer(lMillis, lMillis)
			{
				@Override
				public void onTick(long n_lMillisUntilFinished)
				{
				}

				@Override
				public void onFinish()
				{
					// Cleared before the machine goes on, so StopStateMachine does not cancel a
					// timer that has already ended.
					cttimer = null;
					n_oStateMachine.actionDone();
				}
			}.start();
		}
		else
		{
			Run(n_oStateMachine);
			// The next step is started through a pushed event, not called from inside this step's
			// Run.
			Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", n_oStateMachine, null, -1);
		}
	}
}
