package com.fc.center.fone_40990_1944163142;

import android.content.Context;

import java.util.HashMap;

/**
 * The fone's logic: its objects, and its event handlers, each a state machine.
 */
class qz_ApplicationLogic
{
	public static final String APPLICATION_ID = "application";
	/**
	 * This is also the name of the activity that shows the main screen.
	 */
	public static final String MAIN_SCREEN_ID = "RamadanFone_v122";
	public static final String HOME_ID = "home";

	/**
	 * The screens, each shown by the activity of the same name.
	 */
	public static final String[] SCREEN_IDS = { MAIN_SCREEN_ID, "Screen9", "Screen10", "Screen11", "Screen12", "Screen13", "Screen14",
		"Screen15", "Screen16", "Screen17", "Screen18", "Screen19", "Screen20", "Screen21", "Screen22", "Screen23", "Screen24", "Screen25",
		"Screen26", "Screen27", "LockScreen" };

	/**
	 * Builds, for each run of an event, a state machine of its own with its states filled in.
	 */
	interface EventHandler
	{
		/**
		 * A fresh machine is built for each run, so two runs of one event share no state.
		 */
		qz_StateMachine Build();
	}

	/**
	 * "objectId:event" to what builds the state machine that the event runs.
	 */
	static HashMap<String, EventHandler> g_oEventHandlers = new HashMap<String, EventHandler>();

	/**
	 * Builds the fone's objects, registers them and initialises them: the application, its screens,
	 * the launcher home of the main screen (a page view of three pages) and its system utility.
	 */
	public static void CreateApplication(Context n_oContext)
	{
		// Kept as text because every property is set as a string.
		String strWidth = "" + Utils.GetDesignSize(n_oContext, "width");
		String strHeight = "" + Utils.GetDesignSize(n_oContext, "height");

		qz_Application oApplication = new qz_Application(APPLICATION_ID);
		Utils.gObjStoreHash.put(APPLICATION_ID, oApplication);
		for(String strScreenID : SCREEN_IDS)
			Add(oApplication, strScreenID, new qz_Screen(strScreenID), "x", "0", "y", "0", "width", strWidth, "height", strHeight, "label", strScreenID);

		// This must come after the screens, because the parent is looked up in gObjStoreHash.
		qz_Base oHome = Add(Utils.gObjStoreHash.get(MAIN_SCREEN_ID), HOME_ID, new qz_PageView(HOME_ID, MAIN_SCREEN_ID), "x", "0", "y", "0", "width", strWidth,
			"height", strHeight, "parent_id", MAIN_SCREEN_ID, "backgroundColor", "1973790", "includePageIndicator", "true", "pageIndicatorHeight", "16",
			"pageIndicatorPosition", "bottom", "pageIndicatorDefaultColor", "8421504", "pageIndicatorSelectedColor", "16777215", "homePage", "0", "visiblePages", "0,1,2");
		// Makes "page1" to "page3", the three pages that "visiblePages" 0,1,2 shows.
		for(int iPage = 1; iPage <= 3; iPage++)
			Add(oHome, "page" + iPage, new qz_ScrollView("page" + iPage, HOME_ID), "x", "0", "y", "0", "width", strWidth, "height", strHeight, "parent_id", HOME_ID);
		Add(oApplication, "systemutility", new qz_SystemUtility("systemutility"));

		oApplication.AddChildID(APPLICATION_ID);
	}

	/**
	 * Gives the object its properties (name, value, ...), registers it and makes it the parent's child.
	 */
	private static qz_Base Add(qz_Base n_oParent, String n_strID, qz_Base n_oObject, String... n_arrProperties)
	{
		// Properties come as name, value pairs; an odd count throws on the last name.
		for(int iIndex = 0; iIndex < n_arrProperties.length; iIndex += 2)
			n_oObject.SetProperty(n_arrProperties[iIndex], n_arrProperties[iIndex + 1]);
		// A second object with the same id replaces the first in the store.
		Utils.gObjStoreHash.put(n_strID, n_oObject);
		n_oParent.AddChildID(n_strID);
		return n_oObject;
	}

	/**
	 * Runs the fone's handler of the object's event with its arguments; an event with no handler,
	 * or no object, is ignored.
	 */
	public static void HandleCustomEvents(String n_strObjectId, String n_strEvent, qz_Argument n_oArgs)
	{
		// The key has the form "objectId:event", for example "home:OnSelected".
		EventHandler oHandler = g_oEventHandlers.get(n_strObjectId + ":" + n_strEvent);
		if(oHandler != null)
			Utils.g_oCustomEventManager.StartStateMachine(oHandler.Build(), n_oArgs);
	}
}
