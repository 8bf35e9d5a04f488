/*
 * Checks qz_Table's row edits, sorting, filters, joins and its round trip through qz_LocalStorage.
 * NewTable sets the columns and rows as property strings and then calls Init. Columns are
 * "name:Type" or a bare name; rows are separated by ";" and cells by ",", each cell as
 * "column:value". Column reads a column back over the rows GetCount reports, joined by spaces, so
 * it shows the result after sorting and filtering.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TableTest
{
	private static qz_Table NewTable(String n_strID, String n_strColumns, String n_strRows)
	{
		qz_Table oTable = new qz_Table(n_strID);
		oTable.SetProperty("columns", n_strColumns);
		oTable.SetProperty("rows", n_strRows);
		oTable.Init();
		return oTable;
	}

	private static String Column(qz_Table n_oTable, String n_strColumn)
	{
		String strValues = "";
		// GetCount is returned as a string and is parsed again on each pass.
		for(int iRow = 0; iRow < Integer.parseInt(n_oTable.GetCount()); iRow++)
			strValues += n_oTable.GetString("" + iRow, n_strColumn) + " ";
		return strValues.trim();
	}

	@Test
	public void editedFilteredSortedAndJoinedTableGivesTheRightRows()
	{
		qz_Table oFruit = NewTable("fruit", "name:String,price:Number", "name:apple,price:3;name:pear,price:10;name:fig,price:2");
		// The new row goes last at index 3. Deleting row 0 then removes apple and moves the others
		// up.
		oFruit.AddNewRow();
		String strLast = oFruit.GetLastInsertedRowIndex();
		oFruit.SetString(strLast, "name", "kiwi");
		oFruit.SetNumber(strLast, "price", "5");
		oFruit.DeleteRow("0");
		assertEquals("pear fig kiwi", Column(oFruit, "name"));

		// Prices fig 2, kiwi 5 and pear 10 give this order.
		oFruit.AddSorting("price", "ASCENDING");
		assertEquals("fig kiwi pear", Column(oFruit, "name"));
		assertEquals("Number", oFruit.GetTypeOfColumn("price"));

		oFruit.AddNumberFilter("cheap", "ALLOW", "price", "LESS THAN", "6");
		oFruit.ApplyFilter("cheap");
		assertEquals("fig kiwi", Column(oFruit, "name"));
		// The filter hides pear, but the unfiltered count stays 3.
		assertEquals("3", oFruit.GetUnfilteredTableCount());
		oFruit.RemoveAllFilters();
		// BLOCK on "contains k" hides kiwi only, and the price sorting still holds.
		oFruit.AddStringFilter("no-k", "BLOCK", "name", "CONTAINS", "k");
		oFruit.ApplyFilter("no-k");
		assertEquals("fig pear", Column(oFruit, "name"));
		oFruit.RemoveAllFilters();

		qz_Table oColour = NewTable("colour", "name,colour", "name:fig,colour:purple;name:plum,colour:red");
		// The join matches on name: fig gets purple, and plum is added as a new row. Cells the
		// other table lacks read NO_DATA and sort after the prices, which puts plum last at index
		// 3.
		oFruit.JoinAction(oColour.GetTableData());
		assertEquals("fig kiwi pear plum", Column(oFruit, "name"));
		assertEquals("purple NO_DATA NO_DATA red", Column(oFruit, "colour"));
		assertEquals("2 5 10 NO_DATA", Column(oFruit, "price"));
		assertEquals("3", oFruit.GetRowIndexForStringAtColumn("plum", "name"));
	}

	@Test
	public void removingAFilterThatNeverRanLeavesTheTableUnfiltered()
	{
		qz_Table oFruit = NewTable("fruit", "name:String,price:Number", "name:pear,price:10;name:fig,price:2");
		oFruit.AddNumberFilter("cheap", "ALLOW", "price", "LESS THAN", "6");
		// The filter is removed before it ever ran. Applying it afterwards and clearing all
		// filters must still show both rows.
		oFruit.RemoveFilter("cheap");
		oFruit.AddSorting("price", "ASCENDING");
		assertEquals("fig pear", Column(oFruit, "name"));
		oFruit.ApplyFilter("cheap");
		oFruit.RemoveAllFilters();
		assertEquals("fig pear", Column(oFruit, "name"));
	}

	@Test
	public void cellsWithNoValueSortAfterTheNumbersAndFilterAsEmpty()
	{
		qz_Table oFruit = NewTable("fruit", "name:String,price:Number,stock", "name:apple,price:3;name:pear,stock:10;name:fig,price:2,stock:9;name:kiwi");
		// By stock, fig 9 and pear 10 come first. apple and kiwi have no stock and follow in their
		// insertion order; the price sorting works the same way.
		oFruit.SetSorting("stock", "ASCENDING");
		assertEquals("fig pear apple kiwi", Column(oFruit, "name"));
		oFruit.SetSorting("price", "ASCENDING");
		assertEquals("fig apple pear kiwi", Column(oFruit, "name"));
		// The filter names a column the table lacks, so every cell reads as empty and none of the
		// 4 rows is blocked.
		oFruit.AddStringFilter("no-red", "BLOCK", "colour", "CONTAINS", "red");
		oFruit.ApplyFilter("no-red");
		assertEquals("4", oFruit.GetCount());
	}

	@Test
	public void localStorageKeepsATableAcrossInstances()
	{
		// This is the only test here that uses local storage, and the only one that sets this
		// context.
		Utils.g_oBaseContext = RuntimeEnvironment.getApplication();
		// The city value is percent-encoded and must read back as "Cairo, Egypt" after the round
		// trip.
		qz_Table oTable = NewTable("t", "city:String,people:Number", "city:Mecca,people:2;city:Cairo%2C%20Egypt,people:10");
		new qz_LocalStorage("store").SetTableData("cities", (qz_Cursor)oTable.GetTableData());

		qz_Table oRestored = new qz_Table("r");
		oRestored.SetTableData(new qz_LocalStorage("store").GetTableData("cities"));
		assertEquals("Mecca Cairo, Egypt", Column(oRestored, "city"));
		assertEquals("Number", oRestored.GetTypeOfColumn("people"));
		// A table with no data counts "0", and a key never stored gives an empty cursor rather
		// than null.
		assertEquals("0", new qz_Table("e").GetCount());
		assertEquals("0", String.valueOf(new qz_LocalStorage("store").GetTableData("missing").getCount()));
	}
}
