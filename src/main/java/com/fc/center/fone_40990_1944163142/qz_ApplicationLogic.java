package com.fc.center.fone_40990_1944163142;

import java.util.HashMap;

/**
 * The fone's logic: its event handlers, each a state machine.
 */
class qz_ApplicationLogic
{
	/**
	 * "objectId:event" to the state machine that the event runs.
	 */
	static HashMap<String, qz_StateMachine> g_oEventHandlers = new HashMap<String, qz_StateMachine>();

	/**
	 * Runs the fone's handler of the object's event with its arguments; an event with no handler,
	 * or no object, is ignored.
	 */
	public static void HandleCustomEvents(String n_strObjectId, String n_strEvent, qz_Argument n_oArgs)
	{
		qz_StateMachine oStateMachine = g_oEventHandlers.get(n_strObjectId + ":" + n_strEvent);
		if(oStateMachine != null)
			Utils.g_oCustomEventManager.StartStateMachine(oStateMachine, n_oArgs);
	}
}
