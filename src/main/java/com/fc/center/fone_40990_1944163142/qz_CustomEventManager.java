package com.fc.center.fone_40990_1944163142;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Runs the script's state machines on the main thread: their steps are queued and run in order,
 * and each event's running machines are kept, under "objectId:event", until they end or are stopped.
 */
class qz_CustomEventManager
{
	private final Handler m_oHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<qz_StateMachine> m_oRunning = new ArrayList<qz_StateMachine>();

	/**
	 * @return "objectId:event" of the machine, the same instance for the same text.
	 */
	private static String GetKey(qz_StateMachine n_oStateMachine)
	{
		// Interned so the key can be compared with == and so the same object serves as the Handler
		// token that StopRunningExecution removes.
		return (n_oStateMachine.m_strSMObjectId + ":" + n_oStateMachine.m_strSMEvent).intern();
	}

	/**
	 * Queues a call of Execute(argument), continueExecution or actionDone on the target.
	 * @param n_iDelay milliseconds to wait, -1 for none.
	 */
	public void PushStateMachineEvent(final String n_strMethod, final qz_StateMachine n_oTarget, final qz_StateMachine n_oArgument, int n_iDelay)
	{
		// Posting with the key as token groups every queued step of one "objectId:event", so they
		// can be dropped together. A delay of -1 or any negative value becomes 0: the step runs
		// when the queue reaches it.
		m_oHandler.postAtTime(new Runnable()
		{
			@Override
			public void run()
			{
				// A method name other than these three runs nothing.
				if(n_strMethod.equals("Execute"))
					n_oTarget.Execute(n_oArgument);
				else if(n_strMethod.equals("continueExecution"))
					n_oTarget.continueExecution();
				else if(n_strMethod.equals("actionDone"))
					n_oTarget.actionDone();
			}
		}, GetKey(n_oTarget), SystemClock.uptimeMillis() + Math.max(n_iDelay, 0));
	}

	/**
	 * Queues the machine's run for its event, with the event's arguments.
	 */
	public synchronized void StartStateMachine(qz_StateMachine n_oStateMachine, qz_Argument n_oArguments)
	{
		m_oRunning.add(n_oStateMachine);
		n_oStateMachine.m_oArguments = n_oArguments;
		PushStateMachineEvent("Execute", n_oStateMachine, null, -1);
	}

	public synchronized void ExecutionFinished(qz_StateMachine n_oStateMachine)
	{
		m_oRunning.remove(n_oStateMachine);
	}

	/**
	 * @return whether a machine under the key waits: its current state is a wait or a loop.
	 */
	public synchronized boolean IsAsyncFunctionRunning(String n_strKey)
	{
		String strKey = n_strKey.intern();
		for(qz_StateMachine oStateMachine : m_oRunning)
		{
			int iState = oStateMachine.m_iCurrentState;
			// == works because both keys are interned. A current state outside the array never
			// counts as waiting.
			if(GetKey(oStateMachine) == strKey && iState >= 0 && iState < oStateMachine.m_Vectorstate.length
				&& oStateMachine.m_Vectorstate[iState].m_strType != "action")
				return true;
		}
		return false;
	}

	/**
	 * Stops the machines running under the key and drops the steps they have queued.
	 */
	public synchronized void StopRunningExecution(String n_strKey)
	{
		String strKey = n_strKey.intern();
		// Walks backwards so a removal does not shift the next item past the loop.
		for(int iIndex = m_oRunning.size() - 1; iIndex >= 0; iIndex--)
			if(GetKey(m_oRunning.get(iIndex)) == strKey)
				m_oRunning.remove(iIndex).StopStateMachine();
		// The machines are stopped first, then their still-queued steps are dropped.
		m_oHandler.removeCallbacksAndMessages(strKey);
	}
}
