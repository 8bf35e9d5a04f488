package com.fc.center.fone_40990_1944163142;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fone's table: rows of cells kept by row key, a column index and type for each column name,
 * and the order in which the row keys are seen. Row numbers are cursor positions. A virtual "_id"
 * column gives each row's key to adapters; it is not among the column names.
 */
public class qz_Cursor extends AbstractCursor
{
	/**
	 * Row key to the row's cells, each cell kept by column index. Every row holds a cell for every
	 * column.
	 */
	private HashMap<Integer, SparseArray<String>> m_oRowsMap = new HashMap<Integer, SparseArray<String>>();
	private HashMap<String, Integer> m_oColumnsMap = new HashMap<String, Integer>();
	private HashMap<String, String> m_oColumnTypesMap = new HashMap<String, String>();
	private ArrayList<Integer> m_oOrdering = new ArrayList<Integer>();
	private ArrayList<String> m_oColumnNames = new ArrayList<String>();
	/**
	 * Keys only grow and DeleteAllRows keeps them, so a deleted row's key is never used again
	 * while the table lives.
	 */
	private int m_iNextRowKey = 0;
	private int m_iLastInsertedRowIndex = -1;
	private boolean m_bChangeNoticePending = false;

	public qz_Cursor()
	{
	}

	/**
	 * A copy of any cursor's columns and rows; only a qz_Cursor gives its column types.
	 */
	public qz_Cursor(Cursor n_oCursor)
	{
		for(String strName : n_oCursor.getColumnNames())
		{
			AddColumnOfType(strName, n_oCursor instanceof qz_Cursor ? ((qz_Cursor)n_oCursor).getColumnType(strName) : "NO_DATA");
		}
		int iPosition = n_oCursor.getPosition();
		// Walks the rows until moveToPosition fails, then restores the caller's position.
		for(int iRow = 0; n_oCursor.moveToPosition(iRow); iRow++)
		{
			AddNewRow();
			for(String strName : m_oColumnNames)
			{
				try
				{
					// A cell that cannot be read stays "".
					SetStringAtColumnOnRow(strName, iRow, n_oCursor.getString(n_oCursor.getColumnIndex(strName)));
				}
				catch(Exception e)
				{
				}
			}
		}
		n_oCursor.moveToPosition(iPosition);
	}

	/**
	 * @param n_strSerialized the text SerializeCursor gave; anything else gives an empty table.
	 */
	public qz_Cursor(String n_strSerialized)
	{
		try
		{
			JSONObject oTable = new JSONObject(n_strSerialized);
			JSONArray oColumns = oTable.getJSONArray("columns");
			for(int iCol = 0; iCol < oColumns.length(); iCol++)
			{
				AddColumnOfType(oColumns.getJSONArray(iCol).getString(0), oColumns.getJSONArray(iCol).getString(1));
			}
			JSONArray oRows = oTable.getJSONArray("rows");
			for(int iRow = 0; iRow < oRows.length(); iRow++)
			{
				AddNewRow();
				for(int iCol = 0; iCol < m_oColumnNames.size(); iCol++)
				{
					SetStringAtColumnOnRow(m_oColumnNames.get(iCol), iRow, oRows.getJSONArray(iRow).getString(iCol));
				}
			}
		}
		catch(Exception e)
		{
			// A text that fails partway through leaves an empty table, not a partial one.
			Reset();
		}
	}

	/**
	 * A copy of another table's maps and ordering.
	 */
	public qz_Cursor(HashMap<Integer, SparseArray<String>> n_oRowsMap, HashMap<String, Integer> n_oColumnsMap, HashMap<String, String> n_oColumnTypesMap, ArrayList<Integer> n_oOrdering)
	{
		String[] arrNames = new String[n_oColumnsMap.size()];
		for(String strName : n_oColumnsMap.keySet())
		{
			// Turns name-to-index into the column order, so columns keep their places.
			arrNames[n_oColumnsMap.get(strName)] = strName;
		}
		for(String strName : arrNames)
		{
			AddColumnOfType(strName, n_oColumnTypesMap.get(strName));
		}
		for(Integer oKey : n_oOrdering)
		{
			AddNewRow();
			for(int iCol = 0; iCol < arrNames.length; iCol++)
			{
				// The copy takes fresh keys from 0; the source's row keys are not kept.
				SetStringAtColumnOnRow(arrNames[iCol], m_oOrdering.size() - 1, n_oRowsMap.get(oKey).get(iCol));
			}
		}
	}

	/**
	 * Observers hear of changes on the main thread, whichever thread made them: once for all the
	 * changes made before the notice runs.
	 */
	private synchronized void NotifyChange()
	{
		if(m_bChangeNoticePending)
			return;
		m_bChangeNoticePending = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(qz_Cursor.this)
				{
					// Cleared before onChange, so a change made during onChange posts a new
					// notice.
					m_bChangeNoticePending = false;
				}
				onChange(true);
			}
		});
	}

	public synchronized void AddColumn(String n_strName)
	{
		AddColumnOfType(n_strName, "NO_DATA");
	}

	public synchronized void AddColumnOfType(String n_strName, String n_strType)
	{
		if(m_oColumnsMap.containsKey(n_strName))
			return;
		// The new column's index is the current count, so it goes last.
		m_oColumnsMap.put(n_strName, m_oColumnNames.size());
		m_oColumnTypesMap.put(n_strName, n_strType == null ? "NO_DATA" : n_strType);
		for(SparseArray<String> oRow : m_oRowsMap.values())
		{
			// Existing rows get "" in the new column so every row stays as wide as the column
			// list.
			oRow.put(m_oColumnNames.size(), "");
		}
		m_oColumnNames.add(n_strName);
		NotifyChange();
	}

	public synchronized void RemoveColumn(String n_strName)
	{
		Integer oIndex = m_oColumnsMap.get(n_strName);
		if(oIndex == null)
			return;
		for(SparseArray<String> oRow : m_oRowsMap.values())
		{
			// Cells after the removed one move left: removing column 1 of [a, b, c] gives [a, c].
			for(int iCol = oIndex; iCol < m_oColumnNames.size() - 1; iCol++)
			{
				oRow.put(iCol, oRow.get(iCol + 1));
			}
			oRow.remove(m_oColumnNames.size() - 1);
		}
		m_oColumnNames.remove((int)oIndex);
		m_oColumnsMap.remove(n_strName);
		m_oColumnTypesMap.remove(n_strName);
		// The columns after the removed one are renumbered to match their new places.
		for(int iCol = oIndex; iCol < m_oColumnNames.size(); iCol++)
		{
			m_oColumnsMap.put(m_oColumnNames.get(iCol), iCol);
		}
		NotifyChange();
	}

	public synchronized void RenameColumn(String n_strFrom, String n_strTo)
	{
		Integer oIndex = m_oColumnsMap.get(n_strFrom);
		// A rename to a name already in use is ignored, as is one from an unknown name.
		if(oIndex == null || m_oColumnsMap.containsKey(n_strTo))
			return;
		m_oColumnNames.set(oIndex, n_strTo);
		m_oColumnsMap.put(n_strTo, m_oColumnsMap.remove(n_strFrom));
		m_oColumnTypesMap.put(n_strTo, m_oColumnTypesMap.remove(n_strFrom));
		NotifyChange();
	}

	public synchronized void Reset()
	{
		m_oColumnNames.clear();
		m_oColumnsMap.clear();
		m_oColumnTypesMap.clear();
		DeleteAllRows();
	}

	public synchronized void DeleteAllRows()
	{
		m_oRowsMap.clear();
		m_oOrdering.clear();
		m_iLastInsertedRowIndex = -1;
		NotifyChange();
	}

	/**
	 * Appends a row whose cells are all "".
	 */
	public synchronized void AddNewRow()
	{
		SparseArray<String> oRow = new SparseArray<String>();
		for(int iCol = 0; iCol < m_oColumnNames.size(); iCol++)
		{
			oRow.put(iCol, "");
		}
		m_oRowsMap.put(m_iNextRowKey, oRow);
		m_oOrdering.add(m_iNextRowKey++);
		m_iLastInsertedRowIndex = m_oOrdering.size() - 1;
		NotifyChange();
	}

	/**
	 * @return the position of the row added last, -1 when there is none.
	 */
	public synchronized int GetLastInsertedRowIndex()
	{
		return m_iLastInsertedRowIndex;
	}

	public synchronized void DeleteRow(int n_iPosition)
	{
		if(n_iPosition < 0 || n_iPosition >= m_oOrdering.size())
			return;
		m_oRowsMap.remove(m_oOrdering.remove(n_iPosition));
		// Kept within the remaining rows; it becomes -1 once the table is empty.
		m_iLastInsertedRowIndex = Math.min(m_iLastInsertedRowIndex, m_oOrdering.size() - 1);
		NotifyChange();
	}

	public synchronized void DeleteColumnData(String n_strName)
	{
		Integer oIndex = m_oColumnsMap.get(n_strName);
		if(oIndex == null)
			return;
		for(SparseArray<String> oRow : m_oRowsMap.values())
		{
			oRow.put(oIndex, "");
		}
		NotifyChange();
	}

	/**
	 * Puts the value in the first row whose cell in the column is empty, or in a new row.
	 */
	public synchronized void InsertStringAtColumn(String n_strName, String n_strValue)
	{
		Integer oIndex = m_oColumnsMap.get(n_strName);
		if(oIndex == null)
			return;
		for(int iRow = 0; iRow < m_oOrdering.size(); iRow++)
		{
			// Only "" counts as empty; setters store null as "".
			if("".equals(m_oRowsMap.get(m_oOrdering.get(iRow)).get(oIndex)))
			{
				SetStringAtColumnOnRow(n_strName, iRow, n_strValue);
				return;
			}
		}
		AddNewRow();
		SetStringAtColumnOnRow(n_strName, m_oOrdering.size() - 1, n_strValue);
	}

	/**
	 * An unknown column or row is ignored; null is kept as "".
	 */
	public synchronized void SetStringAtColumnOnRow(String n_strName, int n_iPosition, String n_strValue)
	{
		Integer oIndex = m_oColumnsMap.get(n_strName);
		if(oIndex == null || n_iPosition < 0 || n_iPosition >= m_oOrdering.size())
			return;
		m_oRowsMap.get(m_oOrdering.get(n_iPosition)).put(oIndex, n_strValue == null ? "" : n_strValue);
		NotifyChange();
	}

	/**
	 * The column, added when missing, holds the list from the first row on: rows are added as the
	 * list needs them, and cells past its end are emptied.
	 */
	public synchronized void SetColumnDataForColumnName(String n_strName, List<?> n_oData)
	{
		AddColumn(n_strName);
		// Rows are added until there is one for each list element.
		while(m_oOrdering.size() < n_oData.size())
		{
			AddNewRow();
		}
		for(int iRow = 0; iRow < m_oOrdering.size(); iRow++)
		{
			// A null element is stored as the text "null".
			SetStringAtColumnOnRow(n_strName, iRow, iRow < n_oData.size() ? String.valueOf(n_oData.get(iRow)) : "");
		}
	}

	public synchronized qz_Cursor Clone()
	{
		// The clone is a separate table with fresh row keys; changes to it do not reach this one.
		return new qz_Cursor(m_oRowsMap, m_oColumnsMap, m_oColumnTypesMap, m_oOrdering);
	}

	public HashMap<Integer, SparseArray<String>> getRowsMap()
	{
		return m_oRowsMap;
	}

	public HashMap<String, Integer> getColumnsMap()
	{
		return m_oColumnsMap;
	}

	public HashMap<String, String> getColumnTypesMap()
	{
		return m_oColumnTypesMap;
	}

	public ArrayList<Integer> getOrdering()
	{
		return m_oOrdering;
	}

	public synchronized void setOrdering(ArrayList<Integer> n_oOrdering)
	{
		// Copied, so later changes to the caller's list do not reorder the rows. Every entry must
		// be a row key of this table.
		m_oOrdering = new ArrayList<Integer>(n_oOrdering);
		NotifyChange();
	}

	public synchronized void setColumnDataType(String n_strName, String n_strType)
	{
		// An unknown column is ignored.
		if(m_oColumnsMap.containsKey(n_strName))
			m_oColumnTypesMap.put(n_strName, n_strType);
	}

	/**
	 * @return the column's type, "NO_DATA" when it has none or is unknown.
	 */
	public synchronized String getColumnType(String n_strName)
	{
		String strType = m_oColumnTypesMap.get(n_strName);
		return strType == null ? "NO_DATA" : strType;
	}

	/**
	 * @return the first position whose cell in the column equals the value, else -1.
	 */
	public synchronized int GetRowIndexForStringAtColumn(String n_strValue, String n_strName)
	{
		Integer oIndex = m_oColumnsMap.get(n_strName);
		for(int iRow = 0; oIndex != null && iRow < m_oOrdering.size(); iRow++)
		{
			// A null value never matches, since cells hold "" rather than null.
			if(m_oRowsMap.get(m_oOrdering.get(iRow)).get(oIndex).equals(n_strValue))
				return iRow;
		}
		return -1;
	}

	/**
	 * @return columns with their types and rows in order, as JSON text.
	 */
	public synchronized String SerializeCursor()
	{
		JSONArray oColumns = new JSONArray();
		for(String strName : m_oColumnNames)
		{
			oColumns.put(new JSONArray().put(strName).put(getColumnType(strName)));
		}
		JSONArray oRows = new JSONArray();
		for(Integer oKey : m_oOrdering)
		{
			JSONArray oRow = new JSONArray();
			for(int iCol = 0; iCol < m_oColumnNames.size(); iCol++)
			{
				// Cells are written in column order, which the String constructor reads back by
				// index.
				oRow.put(m_oRowsMap.get(oKey).get(iCol));
			}
			oRows.put(oRow);
		}
		try
		{
			return new JSONObject().put("columns", oColumns).put("rows", oRows).toString();
		}
		catch(Exception e)
		{
			return "";
		}
	}

	@Override
	public synchronized int getCount()
	{
		return m_oOrdering.size();
	}

	@Override
	public synchronized String[] getColumnNames()
	{
		return m_oColumnNames.toArray(new String[0]);
	}

	/**
	 * Names match exactly; "_id" is the virtual index after the last column.
	 */
	@Override
	public synchronized int getColumnIndex(String n_strName)
	{
		Integer oIndex = m_oColumnsMap.get(n_strName);
		if(oIndex == null)
			return "_id".equals(n_strName) ? m_oColumnNames.size() : -1;
		return oIndex;
	}

	@Override
	public synchronized String getString(int n_iColumn)
	{
		// mPos is AbstractCursor's position; outside the rows, every column reads as null.
		if(mPos < 0 || mPos >= m_oOrdering.size())
			return null;
		// "_id" gives the row key, not the position, so it stays with the row when rows are
		// reordered or deleted.
		if(n_iColumn == m_oColumnNames.size())
			return String.valueOf(m_oOrdering.get(mPos));
		return m_oRowsMap.get(m_oOrdering.get(mPos)).get(n_iColumn);
	}

	@Override
	public short getShort(int n_iColumn)
	{
		return (short)getLong(n_iColumn);
	}

	@Override
	public int getInt(int n_iColumn)
	{
		return (int)getLong(n_iColumn);
	}

	@Override
	public long getLong(int n_iColumn)
	{
		// Reads go through a double, so "3.9" gives 3 for getInt and getLong.
		return (long)getDouble(n_iColumn);
	}

	@Override
	public float getFloat(int n_iColumn)
	{
		return (float)getDouble(n_iColumn);
	}

	@Override
	public double getDouble(int n_iColumn)
	{
		double dValue = Utils.getValueOfString(getString(n_iColumn));
		// Text that is not a number reads as 0.
		return Double.isNaN(dValue) ? 0 : dValue;
	}

	@Override
	public boolean isNull(int n_iColumn)
	{
		// Inside the rows this is never true, because cells are never null.
		return getString(n_iColumn) == null;
	}
}
