package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;

import java.util.LinkedList;

/**
* LocalStorage encapsulates the native storage of an application. This could be used for example for basic information about the user like name and surname,
* last downloaded version of configuration file.
* 
*/
public class qz_LocalStorage extends qz_Base
{

	/**
	 * Written by every constructor, so it always holds the ID of the most recently created
	 * instance, not of this one.
	 */
	public static String LOCALSTORE = "";
	public SharedPreferences m_LocalStorage;
	private String m_strLocalStorageID = "NO_DATA";

	public qz_LocalStorage(String n_strLocalStorageID)
	{
		m_strLocalStorageID = n_strLocalStorageID;
		LOCALSTORE = n_strLocalStorageID;
		// Opens the preferences file named by the ID, so two instances built with the same ID read
		// and write the same entries.
		m_LocalStorage = Utils.g_oBaseContext.getSharedPreferences(LOCALSTORE, Context.MODE_PRIVATE);
	}

	/**
	 * Releases currently used resources
	 * 
	 */
	@Override
	public void ReleaseResources()
	{
		Utils.TAG += "\n LocalStorage "+ m_strLocalStorageID +" Enter";

		// After this the reference is null, and any later Set, Get, Delete or Clear on this
		// instance throws NullPointerException.
		if (m_LocalStorage != null)
		{
			m_LocalStorage = null;
		}

		Utils.TAG += "\t LocalStorage "+ m_strLocalStorageID +" Exit";
	}

	/**
	* Sets value with the given key in local storage.
	* @param n_strKey , key being used to access the value	
	* @param n_strValue , value that needs to be saved in local storage
	*
	*/
	public void Set(String n_strKey, String n_strValue)
	{
		SharedPreferences.Editor editor = m_LocalStorage.edit();

		editor.putString(n_strKey, n_strValue);
		// commit() writes synchronously and blocks the calling thread until the value is on disk.
		editor.commit();

		return;
	}

	/**
	* Deletes value that is accessed by the given key in local storage.
	* @param n_strKey , key being used to access the value which needs to be deleted
	*
	*/
	public void Delete(String n_strKey)
	{
		SharedPreferences.Editor editor = m_LocalStorage.edit();

		editor.remove(n_strKey);
		editor.commit();

		return;
	}

	/**
	* Clears all the data saved in local storage.
	*
	*/
	public void Clear()
	{
		SharedPreferences.Editor editor = m_LocalStorage.edit();

		editor.clear();
		editor.commit();

		return;
	}

	/**
	* Get data accessed by the given key in local storage, or "NO_DATA" if missing
	* @param n_strKey , key being used to access the value which needs to be fetched
	*
	*/
	public String Get(String n_strKey)
	{
		// A stored value that is literally "NO_DATA" cannot be told apart from a missing key.
		String strLocalStorageData = m_LocalStorage.getString(n_strKey, "NO_DATA");
		return strLocalStorageData;
	}

	/**
	* Set data accessed by the given key as number array in local storage
	* @param n_strKeyString , key being passed to store the data to local storage
	* @param n_oLinkedListNumber , array of number that needs to be set
	*
	*/
	public void SetNumberArray(String n_strKeyString, LinkedList<Double> n_oLinkedListNumber)
	{
		String strSerializedArray = Utils.SerializeObject(n_oLinkedListNumber);

		Set(n_strKeyString, strSerializedArray);
	}

	/**
	 * Get data accessed by the given key as number array in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be fetched
	 * 
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Double> GetNumberArray(String n_strKeyString)
	{
		String strStringToDeserialize = m_LocalStorage.getString(n_strKeyString, "NO_DATA");

		// A missing key gives an empty list instead of null, so callers can iterate without a null
		// check.
		if (strStringToDeserialize.compareTo("NO_DATA") == 0)
		{

			return new LinkedList<Double>();
		}

		// The cast is unchecked, so a key written by another setter only fails later when elements
		// are read as the wrong type.
		LinkedList<Double> oLinkedListNumber = (LinkedList<Double>) Utils.DeserializeObject(strStringToDeserialize);

		return oLinkedListNumber;
	}

	/**
	 * Set data accessed by the given key as string array in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be set
	 * @param n_oLinkedListString
	 *            , array of string that needs to be set
	 * 
	 */
	public void SetStringArray(String n_strKeyString, LinkedList<String> n_oLinkedListString)
	{
		String strSerializedArray = Utils.SerializeObject(n_oLinkedListString);

		Set(n_strKeyString, strSerializedArray);
	}

	/**
	 * Get data accessed by the given key as string array in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be fetched
	 * 
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<String> GetStringArray(String n_strKeyString)
	{
		String strStringToDeserialize = m_LocalStorage.getString(n_strKeyString, "NO_DATA");

		if (strStringToDeserialize.compareTo("NO_DATA") == 0)
		{

			return new LinkedList<String>();
		}

		LinkedList<String> oLinkedListString = (LinkedList<String>) Utils.DeserializeObject(strStringToDeserialize);

		return oLinkedListString;
	}

	/**
	 * Set data accessed by the given key as image array in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be set
	 * @param n_oLinkedListImage
	 *            , array of image names that needs to be set
	 * 
	 */
	public void SetImageArray(String n_strKeyString, LinkedList<String> n_oLinkedListImage)
	{
		String strSerializedArray = Utils.SerializeObject(n_oLinkedListImage);

		Set(n_strKeyString, strSerializedArray);
	}

	/**
	 * Get data accessed by the given key as image array in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be fetched
	 * 
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<String> GetImageArray(String n_strKeyString)
	{
		String strStringToDeserialize = m_LocalStorage.getString(n_strKeyString, "NO_DATA");

		if (strStringToDeserialize.compareTo("NO_DATA") == 0)
		{

			return new LinkedList<String>();
		}

		LinkedList<String> oLinkedListString = (LinkedList<String>) Utils.DeserializeObject(strStringToDeserialize);

		return oLinkedListString;
	}

	/**
	 * Set data accessed by the given key as table data in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be set
	 * @param n_oTableData
	 *            , table data that needs to be set
	 * 
	 */
	public void SetTableData(String n_strKeyString, Cursor n_oTableData)
	{
		// The raw Cursor is wrapped in qz_Cursor first, because serialization is done by that
		// class.
		qz_Cursor oCursor = new qz_Cursor(n_oTableData);
		String strSerializedArray = oCursor.SerializeCursor();
		Set(n_strKeyString, strSerializedArray);
	}

	/**
	 * Set data accessed by the given key as table data in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be set
	 * @param n_oTableData
	 *            , table data that needs to be set
	 * 
	 */
	public void SetTableData(String n_strKeyString, qz_Cursor n_oTableData)
	{
		String strSerializedArray = n_oTableData.SerializeCursor();
		Set(n_strKeyString, strSerializedArray);
	}

	/**
	 * Set data accessed by the given key as table data in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be set
	 * @param n_oTableData
	 *            , table data that needs to be set
	 * 
	 */
	public void SetTableData(String n_strKeyString, MergeCursor n_oTableData)
	{
		qz_Cursor oCursor = new qz_Cursor(n_oTableData);
		String strSerializedArray = oCursor.SerializeCursor();
		Set(n_strKeyString, strSerializedArray);
	}

	/**
	 * Get data accessed by the given key as table data in local storage
	 * 
	 * @param n_strKeyString
	 *            , key being used to access the value which needs to be fetched
	 * 
	 */
	public qz_Cursor GetTableData(String n_strKeyString)
	{
		String strStringToDeserialize = m_LocalStorage.getString(n_strKeyString, "NO_DATA");

		if (strStringToDeserialize.compareTo("NO_DATA") == 0)
		{

			// A missing key gives an empty qz_Cursor rather than null.
			return new qz_Cursor();
		}

		// The stored string is handed to the qz_Cursor string constructor to rebuild the table.
		qz_Cursor oCursor = new qz_Cursor(strStringToDeserialize);
		
		return oCursor;
		
	}

}
