package com.fc.center.fone_40990_1944163142;

import java.util.LinkedList;

/**
 * A qz_List's own data, one list per column; the column is named by its index ("0", "1", ...).
 */
public class qz_ListCursor extends qz_Cursor
{
	public void SetColumnData(String n_strColumnIndex, LinkedList<String> n_oData)
	{
		// The column name is the index as text: "0" for the first column.
		SetColumnDataForColumnName(n_strColumnIndex, n_oData);
	}
}
