package com.fc.center.fone_40990_1944163142;

import android.database.Cursor;
import android.database.MergeCursor;
import android.util.Log;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeMap;

public class qz_Table extends qz_Base implements Observer
{   
	private static String ALLOW_POLICY = "ALLOW";
	private static String BLOCK_POLICY = "BLOCK";
	private static String CONTAINS_RULE = "CONTAINS";
	private static String GREATER_THAN_RULE = "GREATER THAN";
	private static String EQUAL_RULE = "EQUAL";
	private static String LESS_THAN_RULE = "LESS THAN";	

	protected static String STRING_TYPE = "String";
	protected static String NUMBER_TYPE = "Number";
	protected static String IMAGE_TYPE = "Picture";
	protected static String AUDIO_TYPE = "Audio";

	private qz_Cursor m_oCurTableBeforeFiltering;
	private qz_Cursor m_oCurTable;
	private TreeMap<String, Filter> m_oMapFilters; 
	private ArrayList<Filter> m_arrAppliedFilters;
	private ArrayList<Sorting> m_arrSortings;
	private boolean m_bIsFiltered;

	private String m_strLoadingRemoteTableId;	
	
	public qz_Table(String n_strID)
	{		
		m_strID = n_strID;
		m_oCurTable = new qz_Cursor();
		m_oMapFilters = new TreeMap<String, Filter>();
		m_arrAppliedFilters = new ArrayList<Filter>();
		m_arrSortings = new ArrayList<Sorting>();
	}
	
	@Override
	public void Init()
	{
		if (Utils.g_oCloudStorage == null)
		{
			Utils.g_oCloudStorage = new qz_CloudStorage();
		}
		
		String strColumnNames = GetProperty("columns");
		
		//check if strColumnNames is not empty - in this case add columns
		if (strColumnNames != null && !strColumnNames.equalsIgnoreCase(""))
		{
			//split all strColumnNames
			String[] oArrData = strColumnNames.split(",");
			
			for (String strData : oArrData)
			{
				String[] columnData = strData.split(":");
				
				try 
				{
					String columnName = URLDecoder.decode(columnData[0], "UTF-8");
					if (columnData.length > 1)
					{
						String columnType = URLDecoder.decode(columnData[1], "UTF-8");
						if (columnType != null && (columnType.equals(STRING_TYPE) || columnType.equals(NUMBER_TYPE) || columnType.equals(IMAGE_TYPE) || columnType.equals(AUDIO_TYPE)))
						{
							m_oCurTable.AddColumnOfType(columnName, columnType);
						}
						else
						{
							m_oCurTable.AddColumn(columnName);
						}
					}
					else 
					{
						m_oCurTable.AddColumn(columnName);
					}
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		String strRowsData = GetProperty("rows");
		
		if (strRowsData != null && !strRowsData.equalsIgnoreCase(""))
		{
			//split by ;
			String[] arrRows = strRowsData.split(";");
			for (String row : arrRows)
			{
				//add new row		
				m_oCurTable.AddNewRow();
				int iNewRowIndex = m_oCurTable.GetLastInsertedRowIndex();
								
				String[] arrCells = row.split(",");
				
				for (String cell : arrCells)
				{
					try
					{
						String[] arrKeyValuePair = cell.split(":");
						
						// Cells that do not split into exactly two parts are ignored, including
						// ones with an empty value after the ':'.
						if (arrKeyValuePair.length == 2)
						{
							String columnName = URLDecoder.decode(arrKeyValuePair[0], "UTF-8");
							String cellContent = URLDecoder.decode(arrKeyValuePair[1], "UTF-8");		
							
							m_oCurTable.SetStringAtColumnOnRow(columnName, iNewRowIndex, cellContent);
						}			
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	//this is the function called from app
	public void AddColumn(String n_strColumnName)
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.AddColumn(n_strColumnName);
		}
	}
	
	public void AddColumnOfType(String n_strColumnName, String n_strDataType)
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.AddColumnOfType(n_strColumnName, n_strDataType);
		}
	}
	
	public void RemoveColumn(String n_strColumnName)
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.RemoveColumn(n_strColumnName);
		}
	}
	
	public void RemoveAllColumns()
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			// Iterates over a copy of the names, so removing columns does not affect the loop.
			LinkedList<String> oColNamesList = GetColumnNames(); 
			for (int j = 0; j < oColNamesList.size(); j++)
			{
				String strRemovingColName = oColNamesList.get(j);
				RemoveColumn(strRemovingColName);
			}
		}
	}
	
	public void RenameColumn(String n_strFrom, String n_strTo)
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.RenameColumn(n_strFrom, n_strTo);
		}
	}

	public void Reset()
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.Reset();
		}
	}
	
	public void DeleteAllRows()
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.DeleteAllRows();
		}
	}
	
	public void AddNewRow()
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.AddNewRow();
		}
	}
	
	public void DeleteRow(String n_strRowIndex)
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			try
			{
				//try to parse the string as double - to see it if is a number
				Double.parseDouble(n_strRowIndex);
			}
			catch (NumberFormatException e)
			{
				return;
			}
			
			m_oCurTable.DeleteRow(Utils.getIntValueOfString(n_strRowIndex)); 
		}
	}
	
	public void DeleteColumnData(String n_strColumnName)
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.DeleteColumnData(n_strColumnName);
		}
	}
	
	public void InsertStringAtColumn(String n_strColumnName, String n_strStringData)
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.InsertStringAtColumn(n_strColumnName, n_strStringData);
		}
	}
	
	public void InsertNumberAtColumn(String n_strColumnName, String n_strNumberData)
	{
		InsertStringAtColumn(n_strColumnName, n_strNumberData);
	}
	
	public void InsertPictureAtColumn(String n_strColumnName, String n_strPictureData)
	{
		InsertStringAtColumn(n_strColumnName, n_strPictureData);
	}
	
	public void SetString(String n_strRowIndex, String n_strColumnName, String n_strStringData)
	{
		if (m_oCurTable instanceof qz_Cursor)
		{
			m_oCurTable.SetStringAtColumnOnRow(n_strColumnName, Utils.getIntValueOfString(n_strRowIndex), n_strStringData);
		}
	}
	
	public void SetNumber(String n_strRowIndex, String n_strColumnName, String n_strNumberData)
	{
		SetString(n_strRowIndex, n_strColumnName, n_strNumberData);
	}
	
	public void SetPicture(String n_strRowIndex, String n_strColumnName, String n_strPictureData)
	{
		SetString(n_strRowIndex, n_strColumnName, n_strPictureData);
	}
	
	public void SetAudio(String n_strRowIndex, String n_strColumnName, String n_strAudioData)
	{
		SetString(n_strRowIndex, n_strColumnName, n_strAudioData);
	}
	
	public String GetCount()
	{
		int iSize = m_oCurTable.getCount();
		return String.valueOf(iSize);
	}

	/**
	 * Falls back to the current count when no filter has been applied.
	 */
	public String GetUnfilteredTableCount()
	{
		String s;
		if (m_oCurTableBeforeFiltering == null)
		{
			s = GetCount();
		}
		else
		{
			int iSize = m_oCurTableBeforeFiltering.getCount();
			s = String.valueOf(iSize);
		}
		return s;
	}
	
	public Cursor Get()
	{
		return m_oCurTable;
	}
	
	public Cursor GetTableData()
	{
		return m_oCurTable;
	}
	
	public void SetTableData(Cursor n_oCursor)
	{
		m_oCurTable = new qz_Cursor(n_oCursor);
	}
	
	public void SetTableData(qz_Cursor n_oCursor)
	{
		m_oCurTable = n_oCursor;
	}
		
	public void SetTableData(MergeCursor n_oCursor)
	{
		m_oCurTable = new qz_Cursor(n_oCursor);
	}
	
	public void SetColumnData(String n_strColumnName, LinkedList<String> n_oData)
	{
		m_oCurTable.SetColumnDataForColumnName(n_strColumnName, n_oData);
	}
	
	public Cursor GetTableDataCopy()
	{
		return m_oCurTable.Clone();
	}
	
	public String GetString(String n_strRowIndex, String n_strColumnName)
	{
		if (m_oCurTable.moveToPosition(Utils.getIntValueOfString(n_strRowIndex)))
		{
			if (!m_oCurTable.isAfterLast() && !m_oCurTable.isBeforeFirst())
			{
				String string = m_oCurTable.getString(m_oCurTable.getColumnIndex(n_strColumnName));
				if (string != null)
				{
					return string;
				}
			}
		}
		
		return "NO_DATA";
	}
	
	public String GetNumber(String n_strRowIndex, String n_strColumnName)
	{
		return GetString(n_strRowIndex, n_strColumnName);
	}
	
	public String GetPicture(String n_strRowIndex, String n_strColumnName)
	{
		return GetString(n_strRowIndex, n_strColumnName);
	}
	
	public String GetAudio(String n_strRowIndex, String n_strColumnName)
	{
		return GetString(n_strRowIndex, n_strColumnName);
	}
	
	public void JoinAction(Cursor n_oCursor)
	{
		m_oCurTable = DoFullOuterJoin(n_oCursor);
	}
	
	public void JoinAction(qz_Cursor n_oCursor)
	{
		m_oCurTable = DoFullOuterJoin(n_oCursor);
	}
	
	public qz_Cursor JoinSensor(Cursor n_oCursor)
	{
		return DoFullOuterJoin(n_oCursor);
	}
	
	public qz_Cursor JoinSensor(qz_Cursor n_oCursor)
	{
		return DoFullOuterJoin(n_oCursor);
	}
	
	private qz_Cursor DoFullOuterJoin(Cursor n_oCursor) 
	{
		qz_Cursor oResCursor = new qz_Cursor();
		
		ArrayList<String> arrCommonCols = new ArrayList<String>();
		
		ArrayList<Integer> arrPickedRowsB = new ArrayList<Integer>();		
		
		//initialize the result cursor with columns from the first cursor - this is table
		String[] arrNames = m_oCurTable.getColumnNames();
		int nameCount = arrNames.length;
		
		for (int iName = 0; iName < nameCount; iName++)
		{
			//name of the column from the first cursor
			String colAToAdd = arrNames[iName];
			
			oResCursor.AddColumn(colAToAdd);
		}
		
		//initialize the result cursor with columns from n_oCursor 
		//if column's name is not already present
		arrNames = n_oCursor.getColumnNames();
		nameCount = arrNames.length;

		for (int iName = 0; iName < nameCount; iName++)
		{
			String colBToAdd = arrNames[iName];
			
			// A column name present in both tables becomes a join key. It appears once in the
			// result, and for matched rows it is filled from A.
			if (oResCursor.getColumnIndex(colBToAdd) == -1)
			{
				//fist time we are adding this column
				oResCursor.AddColumn(colBToAdd);
			}
			else
			{
				//this is a common col between table and n_oCursor
				arrCommonCols.add(colBToAdd);
			}
			
		}		
		
		//row index for table 
		for (int ra = 0; ra < m_oCurTable.getCount(); ra++)
		{
			//move to row index of A
			m_oCurTable.moveToPosition(ra);
			
			//stays true while row A has no matching row in n_oCursor
			boolean bMatchA = true;
			
			// There is no break after a match, so one A row can produce several result rows. For
			// example, one A row matching B rows 2 and 5 yields two rows.
			for (int rb = 0; rb < n_oCursor.getCount(); rb++)
			{
				//move to row index of B
				n_oCursor.moveToPosition(rb);
	
				//flag that indicates if A and B are matched
				boolean bMatchAB = true;
				
				//check if A and B is matched
				Iterator <String> oIterator = arrCommonCols.iterator();
				
				// With no common columns, every A row matches every B row, giving a cross product
				// of count(A) × count(B) rows.
				while (oIterator.hasNext())
				{
					//get the name of the common column
					String col = oIterator.next();
					
					//get common string A from column name and row
					String strValueA = m_oCurTable.getString(m_oCurTable.getColumnIndex(col));
					//get common string B from column name and row
					String strValueB = n_oCursor.getString(n_oCursor.getColumnIndex(col));
				
					//check if strings are same - to break
					if (!strValueA.equals(strValueB)) 
					{
						bMatchAB = false;
						break;
					}
				}
				
				//A & B are matched
				if (bMatchAB) 
				{
					bMatchA = false;
					
					// Remembers matched B rows so the final pass only adds the B rows that never
					// matched.
					arrPickedRowsB.add(rb);
					
					//A & B are matched so add a new row to result cursor
					oResCursor.AddNewRow();										
					
					//for add all collums from A
					//initialize the result cursor with columns from the first cursor - this is table
					arrNames = m_oCurTable.getColumnNames();
					nameCount = arrNames.length;
					
					for (int iCol = 0; iCol < nameCount; iCol++)
					{
						//name of the column from the first cursor
						String colA = arrNames[iCol];
						
						//get string data from A for colA
						String strValueA = m_oCurTable.getString(m_oCurTable.getColumnIndex(colA));
						
						oResCursor.SetStringAtColumnOnRow(colA, oResCursor.GetLastInsertedRowIndex(), strValueA);
					}
										
					//for add collums from B
					//initialize the result cursor with columns from n_oCursor 
					arrNames = n_oCursor.getColumnNames();
					nameCount = arrNames.length;

					for (int iCol = 0; iCol < nameCount; iCol++)
					{
						String colB = arrNames[iCol];
						
						if (!arrCommonCols.contains(colB))
						{
							String strValueB = n_oCursor.getString(n_oCursor.getColumnIndex(colB));
						
							oResCursor.SetStringAtColumnOnRow(colB, oResCursor.GetLastInsertedRowIndex(), strValueB);
						}
					}						
				}				
			}
			
			//A did not match any row of B
			if (bMatchA)
			{
				oResCursor.AddNewRow();										
				
				//for add all collums from A
				//initialize the result cursor with columns from the first cursor - this is table
				arrNames = m_oCurTable.getColumnNames();
				nameCount = arrNames.length;
				
				for (int iCol = 0; iCol < nameCount; iCol++)
				{
					//name of the column from the first cursor
					String colA = arrNames[iCol];
					
					//get string data from A for colA
					String strValueA = m_oCurTable.getString(m_oCurTable.getColumnIndex(colA));
					
					oResCursor.SetStringAtColumnOnRow(colA, oResCursor.GetLastInsertedRowIndex(), strValueA);
				}
									
				//for add collums from B
				//initialize the result cursor with columns from n_oCursor 
				arrNames = n_oCursor.getColumnNames();
				nameCount = arrNames.length;

				for (int iCol = 0; iCol < nameCount; iCol++)
				{
					String colB = arrNames[iCol];
					
					if (!arrCommonCols.contains(colB))
					{						
						//writes "NO_DATA" in result table for cols from B
						oResCursor.SetStringAtColumnOnRow(colB, oResCursor.GetLastInsertedRowIndex(), "NO_DATA");
					}
				}						
			}						
		}
				
		//for unmatched B
		//row index for n_oCursor
		for (int rb = 0; rb < n_oCursor.getCount(); rb++)
		{
			//move to row index of B
			n_oCursor.moveToPosition(rb);
			
			// Unmatched B rows keep their own values in the shared columns. Columns only A has are
			// set to "NO_DATA".
			if (!arrPickedRowsB.contains(rb))
			{
				//B did not match any row of A
				oResCursor.AddNewRow();										
												
				//for add collums from B
				//initialize the result cursor with columns from n_oCursor 
				arrNames = n_oCursor.getColumnNames();
				nameCount = arrNames.length;

				for (int iCol = 0; iCol < nameCount; iCol++)
				{
					String colB = arrNames[iCol];
					
					//get string data from B for colB
					String strValueB = n_oCursor.getString(n_oCursor.getColumnIndex(colB));
					
					oResCursor.SetStringAtColumnOnRow(colB, oResCursor.GetLastInsertedRowIndex(), strValueB);
				}
						
				//for add all collums from A
				//initialize the result cursor with columns from first
				arrNames = m_oCurTable.getColumnNames();
				nameCount = arrNames.length;
				
				for (int iCol = 0; iCol < nameCount; iCol++)
				{
					String colA = arrNames[iCol];
					
					if (!arrCommonCols.contains(colA))
					{						
						oResCursor.SetStringAtColumnOnRow(colA, oResCursor.GetLastInsertedRowIndex(), "NO_DATA");
					}
				}
				
			}
		}
		
		return oResCursor;
	}
		
	public void AddSorting(String n_strColumnName, String n_strPolicy)
	{
		Sorting oSorting = new Sorting(n_strColumnName, n_strPolicy);
		m_arrSortings.add(oSorting);
		
		// The unfiltered table is sorted too, so removing filters later keeps the same order.
		m_oCurTable.setOrdering(sort(m_oCurTable));
		
		if (m_bIsFiltered)
		{
			m_oCurTableBeforeFiltering.setOrdering(sort(m_oCurTableBeforeFiltering));
		}
	}
	
	public void SetSorting(String n_strColumnName, String n_strPolicy)
	{
		m_arrSortings.clear();
		AddSorting(n_strColumnName, n_strPolicy);
	}
	
	//sorts and returns the ordering
	public ArrayList<Integer> sort(qz_Cursor n_oCurTable)
	{
		HashMap<Integer, SparseArray<String>> oRowsMap = n_oCurTable.getRowsMap(); 
		HashMap<String, Integer> oColumnIndicesMap = n_oCurTable.getColumnsMap();
		HashMap<String, String> oColumnTypesMap = n_oCurTable.getColumnTypesMap();
		
		// The copy starts from the current ordering and must be as long as the row count, because
		// every sorted position gets overwritten below.
		ArrayList<Integer> arrOrdering = new ArrayList<Integer>(n_oCurTable.getOrdering());
		
		//define comparator
		Comparator<SparseArray<String>> comparator = new Comparator<SparseArray<String>>()
		{
			@Override
			public int compare(SparseArray<String> lhs, SparseArray<String> rhs)
			{
				// Starts from the most recently added sorting, so it is the primary key. Earlier
				// sortings only break ties, working backwards to index 0. When no sortings are
				// left, the rows compare equal (0).
				return compareInternal(lhs, rhs, m_arrSortings.size() - 1);
			}
			
			private int compareInternal(SparseArray<String> lhs, SparseArray<String> rhs, int iCurrentSortingIndex)
			{
				int iComparationResult = 0;
				
				if (iCurrentSortingIndex >= 0 && iCurrentSortingIndex < m_arrSortings.size())
				{				
					Sorting oSorting = m_arrSortings.get(iCurrentSortingIndex);
					
					//check if the column on which we will sort exists
					if (oColumnIndicesMap.get(oSorting.m_strColName) == null)
					{
						//column does not exist so cannot sort - just execute the next sorting
						Log.i("TRACE", "Cannot sort table on column " + oSorting.m_strColName + ": it does not exist!");

						// A sort on a missing column is skipped rather than failing, and the next
						// older sorting decides.
						iComparationResult = compareInternal(lhs, rhs, iCurrentSortingIndex - 1);
					}
					else
					{
						int iColIndex = oColumnIndicesMap.get(oSorting.m_strColName);
						
						String strColDataType = oColumnTypesMap.get(oSorting.m_strColName);
						// With no declared type, the type is guessed from the data and cached on
						// the cursor, so later comparisons skip the scan.
						if (strColDataType == null || strColDataType.equals("NO_DATA"))
						{
							//column data type has not been defined - so try to see what this type is
							strColDataType = ObtainColumnDataType(n_oCurTable, oSorting.m_strColName);
						}
						
						if (strColDataType.equals(NUMBER_TYPE))
						{
							//sort on numbers
							try
							{
								double leftValue = Double.parseDouble(lhs.get(iColIndex));
								double rightValue = Double.parseDouble(rhs.get(iColIndex));
	
								if (leftValue != rightValue)
								{
									// Any policy other than DESCENDING counts as ascending.
									if (oSorting.m_strPolicy.equals(Sorting.DESCENDING_POLICY))
									{
										//descending
										if (leftValue > rightValue)
										{
											iComparationResult = -1;
										}
										else
										{
											iComparationResult = 1;
										}
									}
									else
									{
										//assume ascending
										if (leftValue < rightValue)
										{
											iComparationResult = -1;
										}
										else
										{
											iComparationResult = 1;
										}
									}								
								}
								else
								{
									iComparationResult = compareInternal(lhs, rhs, iCurrentSortingIndex - 1);
								}
							}
							catch (NumberFormatException e)
							{
								// A value that does not parse as a number, such as an empty cell,
								// sorts after every number. Two such values tie, and the next
								// older sorting decides.
								boolean bLeftNumber = !Double.isNaN(Utils.getValueOfString(lhs.get(iColIndex)));
								boolean bRightNumber = !Double.isNaN(Utils.getValueOfString(rhs.get(iColIndex)));
								iComparationResult = bLeftNumber == bRightNumber ? compareInternal(lhs, rhs, iCurrentSortingIndex - 1) : (bLeftNumber ? -1 : 1);
							}
						}
						else
						{
							//all non-number column types are compared as strings
							String leftValue = lhs.get(iColIndex);
							String rightValue = rhs.get(iColIndex);
							
							// Non-number columns compare case-sensitively with String.compareTo.
							// For example, "B" sorts before "a".
							iComparationResult = leftValue.compareTo(rightValue);
							if (iComparationResult != 0)
							{
								if (oSorting.m_strPolicy.equals(Sorting.DESCENDING_POLICY))
								{
									iComparationResult *= -1;
								}
							}
							else
							{
								iComparationResult = compareInternal(lhs, rhs, iCurrentSortingIndex - 1);
							}
						}
					}
				}
				
				return iComparationResult;
			}
		};
		
		//create an ArrayList of SparseArrays - this will contain the rows of the table
		ArrayList<SparseArray<String>> rows = new ArrayList<SparseArray<String>>();
		
		Set<Integer> oRowsIndices = oRowsMap.keySet();
		Iterator<Integer> oRowsIterator = oRowsIndices.iterator();
		
		//get all rows from oRowsMap and add them to rows 
		while (oRowsIterator.hasNext())
		{
			int iRowIndex = oRowsIterator.next();
			SparseArray<String> oRow = oRowsMap.get(iRowIndex);
			
			rows.add(oRow);
		}
		
		//sort
		Collections.sort(rows, comparator);
		
		//update ordering
		oRowsIterator = oRowsIndices.iterator();
		
		while (oRowsIterator.hasNext())
		{
			int iRowIndex = oRowsIterator.next();
			SparseArray<String> oRow = oRowsMap.get(iRowIndex);
			
			// Positions in the sorted list become positions in the ordering. For example, if row
			// key 7 sorts first, arrOrdering[0] = 7. indexOf finds a row by equals, so each row
			// object in the map must be distinct.
			int iOrderedRowIndex = rows.indexOf(oRow);
			
			arrOrdering.set(iOrderedRowIndex, iRowIndex);
		}
		
		return arrOrdering;
	}
	
	private String ObtainColumnDataType(qz_Cursor n_oCurTable, String n_strColName)
	{
		String strRes = STRING_TYPE;
		
		int iColIndex = n_oCurTable.getColumnIndex(n_strColName);
		
		n_oCurTable.moveToPosition(-1);
		while (n_oCurTable.moveToNext() && !n_oCurTable.isAfterLast())
		{
			String strValue = n_oCurTable.getString(iColIndex);
			
			//skip cells with no value
			if (strValue == null || strValue.length() == 0)
			{
				continue;
			}
			
			try
			{
				Double.parseDouble(strValue);
				
				strRes = NUMBER_TYPE;
			}
			catch (NumberFormatException e)
			{
				strRes = STRING_TYPE;
			}
			
			//break after running the block once
			break;
		}
		
		//set the data column to this type so we can make faster comparations
		n_oCurTable.setColumnDataType(n_strColName, strRes);
		
		return strRes;
	}
		
	public void AddStringFilter(String n_strID, String n_strPolicy, String n_strColName, String n_strRule, String n_strValue)
	{	
		Filter oNewFilter = new Filter(n_strID, n_strPolicy, n_strColName, n_strRule, n_strValue, Filter.STRING_TYPE);

		m_oMapFilters.put(n_strID, oNewFilter);
	}
	
	public void AddNumberFilter(String n_strID, String n_strPolicy, String n_strColName, String n_strRule, String n_strValue)
	{		
		Filter oNewFilter = new Filter(n_strID, n_strPolicy, n_strColName, n_strRule, n_strValue, Filter.NUMBER_TYPE);
		
		m_oMapFilters.put(n_strID, oNewFilter);		
	}
	
	public void ApplyFilter(String n_strID)
	{		
		if (m_oCurTable != null)
		{
			if (!m_bIsFiltered)
			{
				m_oCurTableBeforeFiltering = m_oCurTable;
			}
			
			Filter oFilter = m_oMapFilters.get(n_strID);
			if (oFilter != null)
			{
				m_oCurTable = getFilteredTable(oFilter, m_oCurTable);

				m_bIsFiltered = true;	
				
				// The enabled flag lets RemoveFilter rebuild the view from the saved table by
				// reapplying only the filters still enabled.
				m_oMapFilters.get(oFilter.m_strID).m_bEnabled = true;
				
				// A filter applied again is listed once, as the last one applied.
				m_arrAppliedFilters.remove(oFilter);
				m_arrAppliedFilters.add(oFilter);
			}
		}
	}
	
	public void ApplyAllFilters()
	{
		if (m_oCurTable != null)
		{
			if (!m_bIsFiltered)
			{
				m_oCurTableBeforeFiltering = m_oCurTable;
			}
			
			Set<String> oKeySet = m_oMapFilters.keySet();
			Iterator<String> oIterator = oKeySet.iterator();
			
			while (oIterator.hasNext())
			{
				String strFilterID = oIterator.next();
				Filter oFilter = m_oMapFilters.get(strFilterID);
				
				m_oCurTable = getFilteredTable(oFilter, m_oCurTable);	
				
				m_oMapFilters.get(strFilterID).m_bEnabled = true;
				
				m_arrAppliedFilters.remove(oFilter);
				m_arrAppliedFilters.add(oFilter);
			}
			
			m_bIsFiltered = true;
		}
	}
	
	public void ApplyAllEnabledFilters()
	{		
		Set<String> oKeySet = m_oMapFilters.keySet();
		Iterator<String> oIterator = oKeySet.iterator();
		
		while (oIterator.hasNext())
		{
			String strFilterID = oIterator.next();
			Filter oFilter = m_oMapFilters.get(strFilterID);
			
			if (oFilter != null && oFilter.m_bEnabled)
			{
				m_oCurTable = getFilteredTable(oFilter, m_oCurTable);
			}
		}
		
		m_bIsFiltered = m_arrAppliedFilters.size() > 0;
	}
	
	/**
	 * Filtering cannot be undone step by step. Removing one filter restores the saved unfiltered
	 * table and reapplies every filter still enabled, in the map's key order.
	 */
	public void RemoveFilter(String n_strID)
	{		
		if (m_oMapFilters.get(n_strID) != null)
		{
			if (m_oCurTableBeforeFiltering != null)
			{
				m_oCurTable = m_oCurTableBeforeFiltering;
			}
			
			m_oMapFilters.get(n_strID).m_bEnabled = false;
			
			int iFilterIndex = m_arrAppliedFilters.indexOf(m_oMapFilters.get(n_strID));
			if (iFilterIndex >= 0)
			{
				m_arrAppliedFilters.remove(iFilterIndex);
			}	
			
			ApplyAllEnabledFilters();
		}
	}
	
	public void RemoveAllFilters()
	{
		if (m_oCurTableBeforeFiltering != null)
		{
			m_oCurTable = m_oCurTableBeforeFiltering;
		}
		
		m_oCurTableBeforeFiltering = null;
		
		m_bIsFiltered = false;	
		
		Set<String> oKeySet = m_oMapFilters.keySet();
		Iterator<String> oIterator = oKeySet.iterator();
		
		while (oIterator.hasNext())
		{
			String strFilterID = oIterator.next();
			
			if (m_oMapFilters.get(strFilterID) != null)
			{
				m_oMapFilters.get(strFilterID).m_bEnabled = false;
				
				int iFilterIndex = m_arrAppliedFilters.indexOf(m_oMapFilters.get(strFilterID));
				if (iFilterIndex >= 0)
				{
					m_arrAppliedFilters.remove(iFilterIndex);
				}	
			}	
		}				
	}
	
	private ArrayList<String[]> getAppliedFiltersArray()
	{
		ArrayList<String[]> appliedFilters = new ArrayList<String[]>();
		Filter oFilter;
		for (int j = 0; j < m_arrAppliedFilters.size(); j++)
		{
			oFilter = m_arrAppliedFilters.get(j);
			appliedFilters.add(filterToArray(oFilter));
		}
		return appliedFilters;
	}
	
	//oFilter contents are save in specific order - this must be understandble by qz_CloudStorage
	private String[] filterToArray(Filter n_oFilter)
	{
		String[] arrFilter = { n_oFilter.m_strPolicy, n_oFilter.m_strColName, n_oFilter.m_strRule, n_oFilter.m_strValue };
		return arrFilter;
	}
	
	public void LoadFromCloud(String n_strRemoteTableName) 
	{		
		m_strLoadingRemoteTableId = n_strRemoteTableName;
		Utils.g_oCloudStorage.addObserver(this);
		
		// Only filters currently applied are sent. Without any, the plain load is used.
		if (m_arrAppliedFilters.size() == 0)
		{
			Utils.g_oCloudStorage.loadRemoteTable(n_strRemoteTableName);
		}
		else
		{
			Utils.g_oCloudStorage.loadRemoteTableWithFilters(n_strRemoteTableName, getAppliedFiltersArray());
		}
	}
	
	private void remoteTableLoaded(qz_RemoteTable remoteTable)
	{
		qz_Cursor remoteTableCursor = (qz_Cursor)remoteTable.GetTableData();
		// The remote data is wrapped in a new qz_Cursor built from its maps and ordering. Any
		// saved unfiltered table is left untouched.
		m_oCurTable = new qz_Cursor(remoteTableCursor.getRowsMap(), remoteTableCursor.getColumnsMap(), remoteTableCursor.getColumnTypesMap(), remoteTableCursor.getOrdering());
		Log.i("TRACE", "Remote Table Loaded!");
		qz_Argument oArgs = new qz_Argument(); 
		oArgs.SetData("success", "true");
		// Listeners always get "OnLoadedFromCloudStorage", telling success from failure by the
		// "success" argument.
		qz_ApplicationLogic.HandleCustomEvents(m_strID, "OnLoadedFromCloudStorage", oArgs);
	}
	
	private void remoteTableLoadFailed()
	{
		Log.i("TRACE", "Remote Table Load failed!");
		qz_Argument oArgs = new qz_Argument(); 
		oArgs.SetData("success", "false");
		qz_ApplicationLogic.HandleCustomEvents(m_strID, "OnLoadedFromCloudStorage", oArgs);
	}
	
	//builds a new table with the columns of n_oCurTable and the rows that pass the filter
	private qz_Cursor getFilteredTable(Filter n_oFilter, Cursor n_oCurTable)
	{
		// The filter is checked against the value in m_strColName. Passing rows are copied cell by
		// cell, and the source cursor is left past its last row.
		qz_Cursor oFilteredTable = new qz_Cursor();
				
		String[] arrColumnNames = n_oCurTable.getColumnNames();
		int iColumnCount = arrColumnNames.length;
		
		for (int i = 0; i < iColumnCount; i++)
		{
			oFilteredTable.AddColumn(arrColumnNames[i]);
		}
		
		//go back to null position to begin iteration
		if (!n_oCurTable.isBeforeFirst())
		{
			n_oCurTable.moveToPosition(-1);
		}	

		int iExaminingColIndex = n_oCurTable.getColumnIndex(n_oFilter.m_strColName);
		
		// If the filter's type is neither STRING nor NUMBER, this keeps its last value, so no row
		// passes.
		boolean bTestPassed = false;	
		while(n_oCurTable.moveToNext() && !n_oCurTable.isAfterLast())
		{
			if (n_oFilter.m_strTypeValue.equals(Filter.STRING_TYPE))
			{
				//get the examining value; a column the table lacks reads as cells with no value
				String strExaminingValue = n_oCurTable.getString(iExaminingColIndex);
				if (strExaminingValue == null)
				{
					strExaminingValue = "";
				}
				
				//test the rule
				bTestPassed = testFilterOnStringItem(n_oFilter, strExaminingValue);
			}
			else if (n_oFilter.m_strTypeValue.equals(Filter.NUMBER_TYPE))
			{
				//get the examining value;
				double dExaminingValue = Utils.getValueOfString(n_oCurTable.getString(iExaminingColIndex));
				
				//test the rule
				bTestPassed = testFilterOnNumberItem(n_oFilter, dExaminingValue);		
			}
			
			if (bTestPassed)
			{
				//add a new row to destination table
				oFilteredTable.AddNewRow();
				
				for (int j = 0; j < iColumnCount; j++)
				{
					String strColName = arrColumnNames[j];
					
					int iColIndex = n_oCurTable.getColumnIndex(strColName);
					String strValue = n_oCurTable.getString(iColIndex);
					
					oFilteredTable.SetStringAtColumnOnRow(strColName, oFilteredTable.GetLastInsertedRowIndex(), strValue);
				}
			}
		}
		
		return oFilteredTable;	
	}
	
	private boolean testFilterOnStringItem(Filter n_oFilter, String n_strExaminingValue)
	{
		// A rule not listed here leaves the result true, so an unknown rule keeps every row under
		// ALLOW and drops every row under BLOCK.
		boolean bRes = true;
		
		//test the rule
		if (n_oFilter.m_strRule.equalsIgnoreCase(CONTAINS_RULE))
		{
			if (n_strExaminingValue.indexOf(n_oFilter.m_strValue) >= 0)
			{
				bRes = true;
			}
			else
			{
				bRes = false;
			}
		}
		else if (n_oFilter.m_strRule.equalsIgnoreCase(GREATER_THAN_RULE))
		{
			if (n_strExaminingValue.compareToIgnoreCase(n_oFilter.m_strValue) > 0)
			{
				bRes = true;
			}
			else
			{
				bRes = false;
			}
		}
		else if (n_oFilter.m_strRule.equalsIgnoreCase(EQUAL_RULE))
		{
			if (n_strExaminingValue.equals(n_oFilter.m_strValue))
			{
				bRes = true;
			}
			else
			{
				bRes = false;
			}
		}
		else if (n_oFilter.m_strRule.equalsIgnoreCase(LESS_THAN_RULE))
		{
			if (n_strExaminingValue.compareToIgnoreCase(n_oFilter.m_strValue) < 0)
			{
				bRes = true;
			}
			else
			{
				bRes = false;
			}					
		}
		
		//test the policy
		if (n_oFilter.m_strPolicy.equalsIgnoreCase(BLOCK_POLICY))
		{
			if (!bRes)
			{
				bRes = true;
			}
			else
			{
				bRes = false;
			}
		}
		
		return bRes;
	}
	
	private boolean testFilterOnNumberItem(Filter n_oFilter, double n_dExaminingValue)
	{
		boolean bRes = true;
		
		double dFilterValue = Utils.getValueOfString(n_oFilter.m_strValue); 
		// When the filter value is not a number, rule and policy are both skipped and every row
		// passes.
		if (!Double.isNaN(dFilterValue))
		{
			//test the rule
			if (n_oFilter.m_strRule.equalsIgnoreCase(GREATER_THAN_RULE))
			{
				if (n_dExaminingValue > dFilterValue)
				{
					bRes = true;
				}
				else
				{
					bRes = false;
				}
			}
			else if (n_oFilter.m_strRule.equalsIgnoreCase(EQUAL_RULE))
			{
				if (n_dExaminingValue == dFilterValue)
				{
					bRes = true;
				}
				else
				{
					bRes = false;			
				}
			}
			else if (n_oFilter.m_strRule.equalsIgnoreCase(LESS_THAN_RULE))
			{
				if (n_dExaminingValue < dFilterValue)
				{
					bRes = true;
				}
				else
				{
					bRes = false;
				}
			}
		
			//test the policy
			if (n_oFilter.m_strPolicy.equalsIgnoreCase(BLOCK_POLICY))
			{
				if (!bRes)
				{
					bRes = true;
				}
				else
				{
					bRes = false;
				}
			}
		}
		
		return bRes;
	}
	
	public String DoesContainColumnName(String n_strColName) 
	{
		LinkedList<String> arrColNames = GetColumnNames();
		return arrColNames.contains(n_strColName) ? "true" : "false";
	}
	
	public LinkedList<String> GetColumnNames()
	{
		LinkedList<String> arrColNames = new LinkedList<String>(Arrays.asList(m_oCurTable.getColumnNames()));
		return arrColNames;
	}
	
	public String GetTypeOfColumn(String n_strColumnName)
	{
		return m_oCurTable.getColumnType(n_strColumnName);
	}
	
	public String GetColumnCount()
	{
		return String.valueOf(m_oCurTable.getColumnCount());
	}
	
	public String GetRowIndexForStringAtColumn(String n_strValue, String n_strColName)
	{
		int iRowIndex = -1;
				
		if (m_oCurTable instanceof qz_Cursor)
		{
			iRowIndex = m_oCurTable.GetRowIndexForStringAtColumn(n_strValue, n_strColName);
		}
		else
		{			
			m_oCurTable.moveToPosition(-1);
			
			//search for a row that has n_strValue in that column
			while (m_oCurTable.moveToNext())
			{
				if (n_strValue.equals(m_oCurTable.getString(m_oCurTable.getColumnIndex(n_strColName))))
				{					
					iRowIndex = m_oCurTable.getPosition();
					
					//we found "n_strValue", so finish searching;
					m_oCurTable.moveToLast();
				}
			}
		}
		
		return String.valueOf(iRowIndex);
	}

	public String GetLastInsertedRowIndex()
	{
		// For a generic cursor, the last row position stands in for the last inserted row.
		return (m_oCurTable instanceof qz_Cursor) ? String.valueOf(m_oCurTable.GetLastInsertedRowIndex()) : String.valueOf(m_oCurTable.getCount() - 1);
	}

	@Override
	public void update(Observable observable, Object data) {
		// data is expected as {remote table id, qz_RemoteTable}, where a null table means the load
		// failed.
		Object[] arrData = (Object[])(Object[])data;
		String remoteTableId = (String)arrData[0];
		if (remoteTableId != null && m_strLoadingRemoteTableId != null && remoteTableId.equals(m_strLoadingRemoteTableId))
		{
			Utils.g_oCloudStorage.deleteObserver(this);
			if (arrData[1] == null)
			{
				remoteTableLoadFailed();
			}
			else
			{
				remoteTableLoaded((qz_RemoteTable)arrData[1]);
			}
		}
	}
	
	/**
	 * Holds one sort key. The policy is compared only against DESCENDING_POLICY.
	 */
	private class Sorting
	{
		public static final String ASCENDING_POLICY = "ASCENDING";
		public static final String DESCENDING_POLICY = "DESCENDING";
		
		public String m_strPolicy; 
		public String m_strColName;		
		
		public Sorting(String n_strColName, String n_strPolicy)
		{
			m_strPolicy = n_strPolicy;
			m_strColName = n_strColName;			
		}
	}
	
	/**
	 * Filters are kept by ID, so adding another filter with the same ID replaces the earlier one.
	 * New filters start disabled until applied.
	 */
	private class Filter
	{
		public static final String STRING_TYPE = "STRING";
		public static final String NUMBER_TYPE = "NUMBER";
		
		public String m_strID; 
		public String m_strPolicy; 
		public String m_strColName; 
		public String m_strRule; 
		public String m_strValue;
		public String m_strTypeValue;
		
		public boolean m_bEnabled;
		
		public Filter(String n_strID, String n_strPolicy, String n_strColName, String n_strRule, String n_strValue, String n_strTypeValue)
		{
			m_strID = n_strID;
			m_strPolicy = n_strPolicy;
			m_strColName = n_strColName;
			m_strRule = n_strRule;
			m_strValue = n_strValue;
			m_strTypeValue = n_strTypeValue;
			m_bEnabled = false;
		}
	}
}
