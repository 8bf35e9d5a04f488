package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.view.View;

import java.util.Hashtable;

/**
 * Base class for qz objects.
 */
class qz_Base
{
	/**
	 * Enable/disable info logs.
	 */
	public static boolean INFO = false; 
	
	/**
	 * Enable/disable debug logs.
	 */
	public static boolean DEBUG = false; 
	
	/**
	 * Enable/disable error logs.
	 */
	public static boolean ERROR = false; 
	
	/**
	 * Enable/disable warn logs.
	 */
	public static boolean WARN = false; 
	
	/**
	 * Tracks Object IDs.
	 */
	public String m_strID = null;
	/**
	 * Tracks Reference parent IDs.
	 */
	public String m_strRefID = null;
	
	/**
	 * Hash table to hold all the UI properties of UI object.
	 */
	private Hashtable<String,String> m_oHashtableProperties = null;
	
	
	/** 
	 * Initialize properties hash table.
	 */
	public qz_Base()
	{
		// Hashtable rejects null keys and values, so SetProperty throws NullPointerException for a
		// null name or value.
		m_oHashtableProperties = new Hashtable<String,String>();
	
	}
	
	/**
	 * Initialization hook for extending classes.
	 */
	public void Init()
	{
		
	}
	
	/**
	 * Clean up.
	 */
	public void ReleaseResources()
	{
		
	}
	
	/** 
	 *@param n_strChildId When Childs are added in qz, then we track the child by id. In some cases refId is same as ID, so  for such cases we do not track their ids.
	 */
	public void AddChildID(String n_strChildId)
	{
		
	}
	
	/** 
	 * Check if UI object click event has to fire for children properties.
	 * For example, in case of slider drag stop event is handled by thumb and if click event also fires, then drag event should not fire. 
	 * In such cased we need to disable click event for children
	 * @return Whether click event for children should fire true or false based upon use case.
	 */
	public boolean allowClickForChildren()
	{
		return true; //allow click for children if true and not allow if false.
	}
	
	
	/** 
	 * Adds the child to current UI Object. Extending classes should override it.
	 * @param n_oChild to add
	 * @param n_strRefId child ref id. If it is same as object id then just pass null to ignore it. 
	 */
	public void AddChild(View n_oChild, String n_strRefId)
	{
		
	}

	/**
	 * Set the UI properties.
	 * @param n_strPropertyName property name.
	 * @param n_strValue property value.
	 */
	public void SetProperty( String n_strPropertyName, String n_strValue )
	{
		m_oHashtableProperties.put(n_strPropertyName, n_strValue);
	}
	
	/**
	 * Get the UI properties
	 * @param n_strPropertyName property name.
	 * @return value of the desired property. If not found an empty string will be returned.
	 */
	public String GetProperty( String n_strPropertyName )
	{
		String retVal = m_oHashtableProperties.get(n_strPropertyName);
		
		// A missing property comes back as "", never null, so callers can call string methods on
		// the result directly.
		if( retVal == null )
		{
			retVal = "";
		}
		return retVal;
	}
	
	/**
	 * Return object's view. Returns null always. extending classes should override.
	 * @return View
	 */
	public View GetView()
	{
		return null;
	}
	
	/**
	 * Create UI component and all its properties and styles. Extending classes should override it.
	 * @param n_oContext object of context.
	 */
	public void CreateUI(Context n_oContext)
	{
		
	}
	
	/**
	 * Clean up UI object.Extending classes should override it.
	 */
	public void ReleaseUI()
	{
		
	}
	
	/**
	 * Applies a costume. Extending classes should override it.
	 * @param n_strKey costume path.
	 */
	public void ApplyCostume(String n_strKey)
	{
	
	}	
	

	/**
	 * Get width of UI component. Extending classes should override.
	 * @return Definite width of component
	 */
	public int GetDefiniteWidth()
	{
		// With fitToWidth set, the width comes from the object named by parent_id, which recurses
		// up the chain. The chain must not loop back on itself. When the parent is not in
		// gObjStoreHash, the device screen width is used.
		int iRet = 0;
		if (Utils.getValueOfBoolean(GetProperty("fitToWidth")))
		{
			// Get Width from parent
			qz_Base oBase = Utils.gObjStoreHash.get(GetProperty("parent_id"));
			if (oBase != null)
			{
				iRet = oBase.GetDefiniteWidth();
			}
			else
			{
				iRet = (int) Utils.g_fDeviceScreenWidth;
			}
		}
		else
		{
			// Without fitToWidth, the width is the "width" property converted to int.
			iRet = Utils.getIntValueOfString(GetProperty("width"));
		}
		return iRet;
	}

	/**
	 * Get height of UI component. Extending classes should override.
	 * @return Definite height of component.
	 */
	public int GetDefiniteHeight()
	{
		int iRet = 0;
		
		// Same rule as GetDefiniteWidth: the parent_id chain is followed up to the device screen
		// height.
		if (Utils.getValueOfBoolean(GetProperty("fitToHeight")))
		{
			// Get height from parent
			qz_Base oBase = Utils.gObjStoreHash.get(GetProperty("parent_id"));
			
			if (oBase != null)
			{
				iRet = oBase.GetDefiniteHeight();
			}
			else
			{
				iRet = (int) Utils.g_fDeviceScreenHeight;
			}
		}
		else
		{
			iRet = Utils.getIntValueOfString(GetProperty("height"));
		}
		return iRet;
	}
}
