/*
 * Runs an array of states as a loop body in one of three modes: a fixed number of passes, forever,
 * or until a condition held by the parent's current state is met. An Execute* entry point records
 * the parent machine and the mode, then starts the first state with Execute(this). The machine
 * moves forward each time continueExecution or actionDone is called. At the end of a pass the mode
 * fields decide whether to restart at index 0 or to report back. Reports go out as events pushed
 * through Utils.g_oCustomEventManager, so they run after the current call rather than inside it.
 * StopStateMachine ends a run by moving the index past the end and clearing the mode fields.
 */
package com.fc.center.fone_40990_1944163142;

class qz_RepeatStateMachine extends qz_StateMachine
{
	/**
	 * Passes still to run in counted mode, lowered by one at each end of pass while above 1.
	 * ExecuteFor with 3 therefore runs the body three times, and 0 or 1 runs it once.
	 */
	private int m_iRepeatCount;
	/**
	 * Nonzero selects forever mode: each finished pass restarts at the first state, but only while
	 * Utils.g_bAppStarted is true.
	 */
	private int m_iForever;
	/**
	 * Count given to ExecuteFor; actionDone copies it back into m_iRepeatCount when the loop
	 * finishes, so the machine again holds its original count.
	 */
	private int m_iStoreRepeatcount;
	/**
	 * When true, actionDone re-evaluates the parent's condition at the end of a pass instead of
	 * looking at the counters.
	 */
	private boolean m_bIsRepeatUntil;

	public qz_RepeatStateMachine ()
	{
		m_iRepeatCount = 0;
		m_iForever = 0;
		m_iStoreRepeatcount = 0;
		m_bIsRepeatUntil = false;
	}

	/**
	 * Same reset as the no-argument constructor, plus the inherited object id and event fields.
	 */
	public qz_RepeatStateMachine (String n_strObjectId, String n_strEvent)
	{
		m_iRepeatCount = 0;
		m_iForever = 0;
		m_iStoreRepeatcount = 0;
		m_bIsRepeatUntil = false;
		
		m_strSMObjectId = n_strObjectId;
		m_strSMEvent = n_strEvent;
	}

	//Need to stop all the loops on the same level for Repeat.
	@Override
	public void StopStateMachine ()
	{
		// Acts only while the index is inside the array. A nested machine is stopped first. The
		// index is then moved to the end and all mode fields are cleared, so the end-of-pass code
		// takes the finishing branch and never restarts. Every slot's timer is cancelled before
		// the slot is set to null.
		if (m_iCurrentState < m_Vectorstate.length)
		{
			qz_States currentStates = m_Vectorstate[m_iCurrentState];

			// Only "control" states own a nested machine that must be stopped along with this one.
			if(currentStates.m_strType == "control")
			currentStates.StateMachine.StopStateMachine();

			m_iCurrentState = m_Vectorstate.length;
			m_iRepeatCount = 0;
			m_iForever = 0;
			m_bIsRepeatUntil = false;
			for (int icount = 0;icount < m_Vectorstate.length;icount++)
			{
				qz_States oState = m_Vectorstate[icount];
				
				if(oState.cttimer != null)
				{
					oState.cttimer.cancel();
					oState.cttimer = null;
				}
				// Once cleared, a slot holds null, and actionDone skips null slots instead of
				// executing them.
				m_Vectorstate[icount] = null;
			}	
		}
	}
	/**
	 * Decides whether a repeat-until loop runs its body by reading the parent's current state,
	 * which carries the comparison name and its arguments. If the condition holds, a
	 * "continueExecution" event goes to that state's forkStateMachine. If it does not, an
	 * "Execute" event for the state's StateMachine, with forkStateMachine as parent, runs the body
	 * again. When Utils.g_oCustomEventManager is null, neither happens.
	 */
	private void CheckRepeatUntilCondition()
	{
		if(m_oForkParent != null)
		{
			// Relies on the parent's index still pointing at the repeat-until state that started
			// this machine.
			qz_States currentStates = m_oForkParent.m_Vectorstate[m_oForkParent.m_iCurrentState];
			Object[] args = currentStates.m_vectorArguments;
			String strCond1 = currentStates.GetArgumentValue(args[0]);
			// NaN marks an argument that is not a float; only the GT and LT branches test for it.
			float cond1 = Float.NaN;
			try
			{
				cond1 = Float.valueOf(strCond1.toString().trim()).floatValue();
			}
			catch (NumberFormatException nfe)
			{
			}
			
			// With a single argument, cond2 stays 0 and strCond2 stays null; only the two-argument
			// comparisons read them.
			float cond2 = 0;
			String strCond2 = null;
			if (args.length > 1)
			{
				strCond2 = currentStates.GetArgumentValue(args[1]);
				cond2 = Float.NaN;
				try
				{
					cond2= Float.valueOf(strCond2.toString().trim()).floatValue();
				}
				catch (NumberFormatException nfe)
				{
				}
			}

			// Values are compared as doubles first, so "2" and "2.0" are equal. If either fails to
			// parse, the code falls back to comparing the text without case, so "Yes" equals
			// "yes".
			if(currentStates.m_strFunctionName == "REPUNTILEQ")
			{
				try
				{
					double dcond1 = Double.parseDouble(strCond1);
					double dcond2 = Double.parseDouble(strCond2);
					if (dcond1==dcond2)
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
					}
					else
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
					}
				}
				catch (NumberFormatException e)
				{
					if (strCond1.equalsIgnoreCase(strCond2))
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
					}
					else
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
					}
				}
			}
			else if(currentStates.m_strFunctionName == "REPUNTIL")
			{
				// Only the exact text "true" ends the loop here; "TRUE" runs the body again.
				if (strCond1.equals("true"))
				{
					if (Utils.g_oCustomEventManager != null)
						Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
				}
				else
				{
					if (Utils.g_oCustomEventManager != null)
						Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
				}
			}
			else if(currentStates.m_strFunctionName == "REPUNTILNEQ")
			{
				// Inverse of the EQ branch: "3" and "4" end the loop, while "4" and "4.0" run the
				// body again.
				try
				{
					double dcond1 = Double.parseDouble(strCond1);
					double dcond2 = Double.parseDouble(strCond2);
					if (dcond1!=dcond2)
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
					}
					else
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
					}
				} 
				catch (NumberFormatException nfException)
				{
					if (!strCond1.equalsIgnoreCase(strCond2))
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
					}
					else
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
					}
				}
			}
			// Both sides must parse as floats. For example, "5" and "3" end the loop, and "3" and
			// "5" run the body again.
			if(currentStates.m_strFunctionName == "REPUNTILGT")
			{
				boolean bFlag = false;
				if( (!Float.isNaN(cond1) && !Float.isNaN(cond2)) )
				{
					bFlag = false;
				}
				else
				{
					// When either side is not numeric, the condition does not hold and the body
					// runs again.
					bFlag = true;
				}
				if(!bFlag)
				{
					if(cond1 > cond2)
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
					}
					else
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
					}
				}
				else if (Utils.g_oCustomEventManager != null)
					Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);
			}
			else if(currentStates.m_strFunctionName == "REPUNTILLT")
			{
				// Mirror of GT: "3" and "5" end the loop, and a side that is not numeric runs the
				// body again.
				boolean bFlag = false;
				if( (!Float.isNaN(cond1) && !Float.isNaN(cond2)) )
				{
					bFlag = false;
				}
				else
				{
					bFlag = true;
				}
				if(!bFlag)
				{
					if(cond1 < cond2)
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
					}
					else
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
					}
				}
				else if (Utils.g_oCustomEventManager != null)
					Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);
			}
			else if((currentStates.m_strFunctionName == "REPUNTILOR") || (currentStates.m_strFunctionName == "REPUNTILAND"))
			{
				// OR ends the loop unless both values are false. AND ends it only when both are
				// true.
				boolean bCond1 = Utils.GetBooleanValueFor(strCond1);
				boolean bCond2 = Utils.GetBooleanValueFor(strCond2);

				if(currentStates.m_strFunctionName == "REPUNTILOR")
				{
					if ( !bCond1 && !bCond2)
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);
					}
					else
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);				
					}
				}
				else if(currentStates.m_strFunctionName == "REPUNTILAND")
				{
					if (bCond1 && bCond2)
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
					}
					else
					{
						if (Utils.g_oCustomEventManager != null)
							Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
					}
				}
			}
		}
	}

	/**
	 * Called when a state finishes: it starts the next state or handles the end of a pass. In
	 * forever mode the loop restarts, and in counted mode with more than one pass left the count
	 * drops and the loop restarts. Otherwise an "actionDone" event is pushed to this machine
	 * itself, so the finishing step runs in actionDone. The index is already past the end at that
	 * point, and actionDone's increment keeps it there.
	 */
	@Override
	public void continueExecution()
	{
		m_iCurrentState = m_iCurrentState + 1;

		int length = m_Vectorstate.length;
		if(m_iCurrentState < length)
		{
			qz_States state = m_Vectorstate[m_iCurrentState];
			state.Execute(this);
		}
		else 		
		{ 			
			// If Utils.g_bAppStarted is false, the loop just stops, and no event reaches the
			// parent.
			if( m_iForever != 0)
			{
				if( Utils.g_bAppStarted == true ) 
				{ 
					m_iCurrentState = 0; 
					qz_States state = m_Vectorstate[m_iCurrentState]; 
					state.Execute(this); 
				} 
			}
			else if( m_iRepeatCount > 1)
			{					
				m_iRepeatCount = (m_iRepeatCount-1);
				m_iCurrentState = 0;
				qz_States state = m_Vectorstate[m_iCurrentState];
				state.Execute(this);
			}
			else
			{
				// Without a parent, nothing is pushed and the machine stays past the end of its
				// array.
				if(m_oForkParent != null)
				{
					if (Utils.g_oCustomEventManager != null)
						Utils.g_oCustomEventManager.PushStateMachineEvent("actionDone", this, this, -1);
				}
			}
		}
	}

	/**
	 * Moves to the next state, or at the end of a pass finishes the loop. A null slot is not
	 * executed, so the run waits there until another call. Counted and forever modes behave as in
	 * continueExecution, except that the last pass restores the stored count, resets the index and
	 * pushes "continueExecution" to the parent. Repeat-until mode resets the index and
	 * re-evaluates the parent's condition.
	 */
	@Override
	public void actionDone()
	{
		m_iCurrentState ++;
		qz_States state = null;
		int length = m_Vectorstate.length;
		if (m_iCurrentState < length)
		{
			state = m_Vectorstate[m_iCurrentState];
			if (state != null) 
				state.Execute(this);
		}
		else
		{
			if( m_bIsRepeatUntil == false )
			{
				if(m_iForever != 0)
				{
					if(Utils.g_bAppStarted == true) 
					{ 
						m_iCurrentState = 0; 
						state = m_Vectorstate[m_iCurrentState]; 
						state.Execute(this); 
					}
				}
				else if (m_iRepeatCount > 1)
				{
					m_iRepeatCount = (m_iRepeatCount - 1);
					m_iCurrentState = 0;
					state = m_Vectorstate[m_iCurrentState];
					state.Execute(this);
				}
				else
				{
					// Restoring the count and index first means the stored values are in place
					// before the parent's event runs.
					m_iRepeatCount = m_iStoreRepeatcount;
					m_iCurrentState = 0;

					if(m_oForkParent != null)
					{
						if (Utils.g_oCustomEventManager != null)
								Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", m_oForkParent, null, -1);		
					}
				}
			}
			else
			{
				// Uses the same evaluation as CheckRepeatUntilCondition, guarded here by a bounds
				// check on the parent's index and a null check on its state.
				m_iCurrentState = 0;
				if(m_oForkParent != null)
				{
					int iCurrentForkedState = m_oForkParent.m_iCurrentState;
					if(iCurrentForkedState < m_oForkParent.m_Vectorstate.length)
					{
						qz_States currentStates = m_oForkParent.m_Vectorstate[iCurrentForkedState];
						if( currentStates != null )
						{
							Object[] args = currentStates.m_vectorArguments;
							String strCond1 = currentStates.GetArgumentValue(args[0]);
							float cond1 = Float.NaN;
							try
							{
								cond1 = Float.valueOf(strCond1.toString().trim()).floatValue();
							}
							catch (NumberFormatException nfe)
							{
							}

							float cond2 = 0;
							String strCond2 = null;
							if (args.length > 1)
							{
								strCond2 = currentStates.GetArgumentValue(args[1]);
								cond2 = Float.NaN;
								try
								{
									cond2 = Float.valueOf(strCond2.toString().trim()).floatValue();
								}
								catch (NumberFormatException nfe)
								{
								}
							}

							if(currentStates.m_strFunctionName == "REPUNTILEQ")
							{
								try
								{
									double dcond1 = Double.parseDouble(strCond1);
									double dcond2 = Double.parseDouble(strCond2);
									if (dcond1==dcond2)
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
									}
									else
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
									}
								}
								catch (NumberFormatException e)
								{
									if (strCond1.equalsIgnoreCase(strCond2))
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
									}
									else
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
									}
								}
							}
							else if(currentStates.m_strFunctionName == "REPUNTIL")
							{
								// Unlike CheckRepeatUntilCondition, this compare ignores case.
								if (strCond1.equalsIgnoreCase("true"))
								{
									if (Utils.g_oCustomEventManager != null)
										Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
								}
								else
								{
									if (Utils.g_oCustomEventManager != null)
										Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
								}
							}
							else if(currentStates.m_strFunctionName == "REPUNTILNEQ")
							{
								try 
								{
									double dcond1 = Double.parseDouble(strCond1);
									double dcond2 = Double.parseDouble(strCond2);
									if (dcond1!=dcond2)
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
									}
									else
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
									}
								} 
								catch (NumberFormatException nfException)
								{
									if (!strCond1.equalsIgnoreCase(strCond2))
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
									}
									else
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
									}
								}
							}
							if(currentStates.m_strFunctionName == "REPUNTILGT")
							{
								boolean bFlag = false;
								if( (!Float.isNaN(cond1) && !Float.isNaN(cond2)) )
								{
									bFlag = false;
								}
								else
								{
									bFlag = true;
								}
								if(!bFlag)
								{
									if(cond1 > cond2)
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
									}
									else
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
									}
								}
								else if (Utils.g_oCustomEventManager != null)
									Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);
							}
							else if(currentStates.m_strFunctionName == "REPUNTILLT")
							{
								boolean bFlag = false;
								if( (!Float.isNaN(cond1) && !Float.isNaN(cond2)) )
								{
									bFlag = false;
								}
								else
								{
									bFlag = true;
								}
								if(!bFlag)
								{
									if(cond1 < cond2)
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
									}
									else
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
									}
								}
								else if (Utils.g_oCustomEventManager != null)
									Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);
							}
							else if((currentStates.m_strFunctionName == "REPUNTILOR") || (currentStates.m_strFunctionName == "REPUNTILAND"))
							{
								boolean bCond1 = Utils.GetBooleanValueFor(strCond1);
								boolean bCond2 = Utils.GetBooleanValueFor(strCond2);

								if(currentStates.m_strFunctionName == "REPUNTILOR")
								{
									if ( !bCond1 && !bCond2)
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);
									}
									else
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);				
									}
								}
								else if(currentStates.m_strFunctionName == "REPUNTILAND")
								{
									if (bCond1 && bCond2)
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("continueExecution", currentStates.forkStateMachine, null, -1);
									}
									else
									{
										if (Utils.g_oCustomEventManager != null)
											Utils.g_oCustomEventManager.PushStateMachineEvent("Execute", currentStates.StateMachine, currentStates.forkStateMachine, -1);				
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Starts a counted loop. m_Vectorstate must hold at least one state, or the access at index 0
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void ExecuteFor (qz_StateMachine stm, int n_iForCount)
	{
		m_iRepeatCount = n_iForCount;
		m_iStoreRepeatcount = n_iForCount;
		m_oForkParent = stm;
		m_bIsRepeatUntil = false;
		m_iForever = 0;
		m_iCurrentState = 0;
		qz_States state = m_Vectorstate[m_iCurrentState];
		state.Execute(this);
	}

	/**
	 * The loop ends only through StopStateMachine, or when Utils.g_bAppStarted is false at the end
	 * of a pass.
	 */
	public void ExecuteForever (qz_StateMachine stm)
	{
		m_iRepeatCount = 0;
		m_iStoreRepeatcount = 0;
		m_bIsRepeatUntil = false;
		m_oForkParent = stm;
		m_iForever = 1;
		m_iCurrentState = 0;
		qz_States state = m_Vectorstate[m_iCurrentState];
		state.Execute(this);
	}

	/**
	 * The condition is checked before the first pass, so if it already holds, the body never runs
	 * and a "continueExecution" event is pushed instead. The counters are left unchanged.
	 */
	public void ExecuteRepeatUntil(qz_StateMachine stm)
	{
		m_bIsRepeatUntil = true; 
		m_oForkParent = stm; 
		CheckRepeatUntilCondition();
	}
}
