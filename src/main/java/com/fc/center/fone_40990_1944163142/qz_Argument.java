/*
 * Argument container that collects values in two ways: positionally through SetData(Object),
 * counted by GetArgCount, and by string key through SetData(String, Object), read back with
 * GetData(String). Keyed entries follow Hashtable rules, so a null key or value throws
 * NullPointerException.
 */
package com.fc.center.fone_40990_1944163142;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

public class qz_Argument extends qz_Base implements Serializable
{
	LinkedList<Object> oLL = null;
	Hashtable<String, Object> oHT = null;
	
	public qz_Argument()
	{
		oLL = new LinkedList<Object>();
		oHT = new Hashtable<String, Object>();
	}
	
	public void SetData(Object n_oObject)
	{
		oLL.add(n_oObject);
	}
	
	public void SetData(String n_strKey, Object n_oObject)
	{
		oHT.put(n_strKey, n_oObject);
	}
	
	/**
	 * The returned list is the live internal one, so changes made by callers alter this argument
	 * and its count.
	 */
	public LinkedList<Object> GetData()
	{
		return oLL;
	}
	
	public Object GetData(String n_strKey)
	{
		return oHT.get(n_strKey);
	}
	
	public int GetArgCount()
	{
		return oLL.size();
	}
}
