package com.fc.center.fone_40990_1944163142;

/**
 * A script handler: its states run one after another. A machine started by a state of another
 * (its fork parent) hands control back to that parent when its last state is done.
 */
class qz_StateMachine
{
	public qz_States[] m_Vectorstate = new qz_States[0];
	public int m_iCurrentState = 0;
	public qz_StateMachine m_oForkParent = null;
	public String m_strSMObjectId = null;
	public String m_strSMEvent = null;
	/**
	 * The arguments of the event that started the machine.
	 */
	public qz_Argument m_oArguments = null;

	public qz_StateMachine()
	{
	}

	public qz_StateMachine(String n_strObjectId, String n_strEvent, qz_States... n_arrStates)
	{
		m_strSMObjectId = n_strObjectId;
		m_strSMEvent = n_strEvent;
		m_Vectorstate = n_arrStates;
	}

	/**
	 * Runs the states from the first.
	 * @param n_oFork the machine to resume afterwards, null for an event's own handler.
	 */
	public void Execute(qz_StateMachine n_oFork)
	{
		m_oForkParent = n_oFork;
		// Starts at -1 so that the increment in continueExecution brings the first run to state 0.
		m_iCurrentState = -1;
		continueExecution();
	}

	/**
	 * The current state is done: the next one runs, or the machine ends.
	 */
	public void continueExecution()
	{
		m_iCurrentState++;
		// After StopStateMachine the index is length + 1, so neither branch runs and a stopped
		// machine never reports an end.
		if(m_iCurrentState < m_Vectorstate.length)
			m_Vectorstate[m_iCurrentState].Execute(this);
		else if(m_iCurrentState == m_Vectorstate.length)
		{
			// The parent is resumed through a pushed event, not by a direct call from here.
			if(m_oForkParent != null)
				Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", m_oForkParent, null, -1);
			else
				Utils.g_oCustomEventManager.ExecutionFinished(this);
		}
	}

	/**
	 * An asynchronous state is done.
	 */
	public void actionDone()
	{
		continueExecution();
	}

	/**
	 * Cancels the states' timers, stops the machine a state runs, and moves past the last state.
	 */
	public void StopStateMachine()
	{
		for(qz_States oStates : m_Vectorstate)
		{
			if(oStates == null)
				continue;
			if(oStates.cttimer != null)
				oStates.cttimer.cancel();
			if(oStates.StateMachine != null)
				oStates.StateMachine.StopStateMachine();
		}
		// This is one past the end-of-run index, so later continueExecution or actionDone calls
		// from a timer or child do nothing.
		m_iCurrentState = m_Vectorstate.length + 1;
	}
}
