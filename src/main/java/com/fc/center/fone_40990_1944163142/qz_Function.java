/*
 * A scriptable function that raises its own Invoked custom event through a Handler, with up to
 * four arguments. Each argument is stored under a parameter name taken from the definition given
 * to StoreDefinition, whose keys args0 to args3 hold the names by position. A call is dropped
 * while the event manager reports an Invoked run of this function still in progress, and Cancel
 * asks the manager to stop that run.
 */
package com.fc.center.fone_40990_1944163142;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class qz_Function extends qz_Base{

	private String m_strFunctionID = "";

	private qz_Argument m_oDefaultArgs = null;

	/**
	 * Created on the thread that constructs the object, so events are dispatched on that thread's
	 * looper, not on the caller's thread.
	 */
	public Handler m_oHandler = new Handler() {

		public void handleMessage(Message msg) { 

			Bundle bundle = msg.getData(); 

			String uniqueId = bundle.getString("uniqueID");
			String eventName = bundle.getString("eventName");

			// Null for the no-argument Call, and passed on unchanged.
			qz_Argument oArgs = (qz_Argument) bundle.getSerializable("args");

			qz_ApplicationLogic.HandleCustomEvents(uniqueId, eventName, oArgs);


		}
	};

	public qz_Function(String n_strfunctionId )
	{
		m_strFunctionID = n_strfunctionId;
	}

	public void StoreDefinition(qz_Argument n_oArgsObj)
	{
		// For example, a definition mapping args0 to x makes Call(5) send the argument x=5.
		m_oDefaultArgs = n_oArgsObj;
	}

	public void Call()
	{


		Message message = new Message(); 

		Bundle bundle = new Bundle(); 
		bundle.putString("uniqueID", m_strFunctionID);
		bundle.putString("eventName", "Invoked");
		bundle.putSerializable("args", null);
		message.setData(bundle); 
		// The key is the function id plus :Invoked, e.g. f1:Invoked, the same key that Cancel
		// stops.
		if(Utils.g_oCustomEventManager.IsAsyncFunctionRunning(m_strFunctionID+":Invoked") == false)
			m_oHandler.sendMessage(message); 
	}

	public void Call(Object n_oArg1)
	{
		qz_Argument oArgs = new qz_Argument();
		// m_oDefaultArgs is null until StoreDefinition runs, so calling this overload before it
		// throws NullPointerException.
		oArgs.SetData(m_oDefaultArgs.GetData("args0").toString(), n_oArg1);



		Message message = new Message(); 

		Bundle bundle = new Bundle(); 
		bundle.putString("uniqueID", m_strFunctionID);
		bundle.putString("eventName", "Invoked");
		bundle.putSerializable("args", oArgs);
		message.setData(bundle); 
		if(Utils.g_oCustomEventManager.IsAsyncFunctionRunning(m_strFunctionID+":Invoked") == false)
			m_oHandler.sendMessage(message);
	}

	public void Call(Object n_oArg1, Object n_oArg2)
	{
		qz_Argument oArgs = new qz_Argument();
		oArgs.SetData(m_oDefaultArgs.GetData("args0").toString(), n_oArg1);
		oArgs.SetData(m_oDefaultArgs.GetData("args1").toString(), n_oArg2);


		Message message = new Message(); 

		Bundle bundle = new Bundle(); 
		bundle.putString("uniqueID", m_strFunctionID);
		bundle.putString("eventName", "Invoked");
		bundle.putSerializable("args", oArgs);
		message.setData(bundle); 
		if(Utils.g_oCustomEventManager.IsAsyncFunctionRunning(m_strFunctionID+":Invoked") == false)
			m_oHandler.sendMessage(message);
	}

	public void Call(Object n_oArg1, Object n_oArg2, Object n_oArg3)
	{
		qz_Argument oArgs = new qz_Argument();
		oArgs.SetData(m_oDefaultArgs.GetData("args0").toString(), n_oArg1);
		oArgs.SetData(m_oDefaultArgs.GetData("args1").toString(), n_oArg2);
		oArgs.SetData(m_oDefaultArgs.GetData("args2").toString(), n_oArg3);

		Message message = new Message(); 

		Bundle bundle = new Bundle(); 
		bundle.putString("uniqueID", m_strFunctionID);
		bundle.putString("eventName", "Invoked");
		bundle.putSerializable("args", oArgs);
		message.setData(bundle); 
		if(Utils.g_oCustomEventManager.IsAsyncFunctionRunning(m_strFunctionID+":Invoked") == false)
			m_oHandler.sendMessage(message);
	}

	public void Call(Object n_oArg1, Object n_oArg2, Object n_oArg3, Object n_oArg4)
	{
		qz_Argument oArgs = new qz_Argument();
		oArgs.SetData(m_oDefaultArgs.GetData("args0").toString(), n_oArg1);
		oArgs.SetData(m_oDefaultArgs.GetData("args1").toString(), n_oArg2);
		oArgs.SetData(m_oDefaultArgs.GetData("args2").toString(), n_oArg3);
		oArgs.SetData(m_oDefaultArgs.GetData("args3").toString(), n_oArg4);

		Message message = new Message(); 

		Bundle bundle = new Bundle(); 
		bundle.putString("uniqueID", m_strFunctionID);
		bundle.putString("eventName", "Invoked");
		bundle.putSerializable("args", oArgs);
		message.setData(bundle); 
		if(Utils.g_oCustomEventManager.IsAsyncFunctionRunning(m_strFunctionID+":Invoked") == false)
			m_oHandler.sendMessage(message);
	}

	public void ReleaseResources() 
	{

		// Only appends enter and exit trace lines to the shared Utils.TAG string.
		Utils.TAG += "\n Function " + m_strFunctionID  + " Enter"; 

		Utils.TAG += "\t Function " + m_strFunctionID  + " Exit"; 
	}
	
	public void Cancel() {
		// Guards against the event manager not being set up yet.
		if(Utils.g_oCustomEventManager!=null) {
			Utils.g_oCustomEventManager.StopRunningExecution(m_strFunctionID+":Invoked");
		}
	}
	
}
