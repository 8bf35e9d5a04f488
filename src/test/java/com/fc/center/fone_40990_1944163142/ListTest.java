/*
 * A qz_List is built with CloudTest.Add from a label and an image child that serve as the row
 * templates. Columns are filled by index, "0" with strings and "1" with picture paths, and the
 * view shown is read back with CloudTest.ShownList. The first test follows selection, image
 * clicks, long press and GoToRow through the recorded events and the selected-element getters. The
 * second checks that the column data outlives ReleaseUI and CreateUI.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class ListTest extends FoneTestCase
{
	@Test
	public void aListOfColumnDataAnswersSelectionImageClicksLongPressAndGoToRow() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		File oPhoto = new File(oActivity.getCacheDir(), "moon.png");
		// The image file is read from the stubs folder, relative to the working directory of the
		// test run.
		Files.copy(Paths.get("stubs/fone-server/data/40990/img/mosque.png"), oPhoto.toPath());
		qz_List oList = CloudTest.Add("page1", "list", new qz_List("list", "page1"), "x", "0", "y", "0", "width", "480", "height", "180", "rowHeight", "60");
		CloudTest.Add("list", "name", new qz_Label("name", "list"), "x", "0", "y", "0", "width", "400", "height", "60", "label", "none");
		CloudTest.Add("list", "photo", new qz_Image("photo", "list"), "x", "400", "y", "0", "width", "60", "height", "60", "Clickable", "true");
		oList.CreateUI(oActivity);
		oList.SetStringColumn("0", new LinkedList<String>(Arrays.asList("Fajr", "Dhuhr", "", "Maghrib", "Isha")));
		// The picture column has three entries to the string column's five; the row count below is
		// 5, the longer column.
		oList.SetPictureColumn("1", new LinkedList<String>(Arrays.asList("", oPhoto.getPath(), oPhoto.getPath())));
		ListView oListView = CloudTest.ShownList();
		assertEquals("5", oList.GetRowCount());
		List<qz_Argument> oSelected = Events("list", "OnSelected");
		List<qz_Argument> oImageClicked = Events("photo", "OnImageClicked");
		List<qz_Argument> oLongPress = Events("list", "OnLongPress");

		oListView.performItemClick(oListView.getChildAt(1), 1, oListView.getItemIdAtPosition(1));
		Idle();
		assertEquals(1, oSelected.size());
		assertEquals("1", oList.GetSelectedRowIndex());
		assertEquals("Dhuhr", oList.GetSelectedStringElement("0"));
		assertEquals(oPhoto.getPath(), oList.GetSelectedPictureElement("1"));

		((ViewGroup)oListView.getChildAt(2)).getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		oListView.performItemClick(oListView.getChildAt(2), 2, oListView.getItemIdAtPosition(2));
		Idle();
		assertEquals(1, oImageClicked.size());
		assertEquals(2, oSelected.size());
		// Row 2's string is empty, and the selected element reads "none", the label template's own
		// text.
		assertEquals("none", oList.GetSelectedStringElement("0"));

		oListView.getOnItemLongClickListener().onItemLongClick(oListView, oListView.getChildAt(0), 0, 0);
		Idle();
		assertEquals(1, oLongPress.size());
		// The long press selects row 0, whose picture path is empty, so the getter returns
		// "NO_DATA".
		assertEquals("NO_DATA", oList.GetSelectedPictureElement("1"));

		oList.GoToRow("4");
		Idle();
		// Rows are 60 pixels high in a 180-pixel list, so three rows fit; scrolling to row 4 makes
		// it the last one visible.
		assertEquals(4, oListView.getLastVisiblePosition());
	}

	@Test
	public void aListKeepsItsColumnsAndDataThroughItsInitAndARecreatedViewAndHasNoRowsBeforeData() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		qz_List oList = CloudTest.Add("page1", "list", new qz_List("list", "page1"), "x", "0", "y", "0", "width", "480", "height", "180", "rowHeight", "60");
		CloudTest.Add("list", "name", new qz_Label("name", "list"), "x", "0", "y", "0", "width", "400", "height", "60", "label", "none");
		oList.Init();
		oList.CreateUI(oActivity);
		// Before any data the list has no rows, and GoToRow on it ends without an exception.
		assertEquals("0", oList.GetRowCount());
		oList.GoToRow("1");
		oList.ReleaseUI();
		// Data set while no view exists is still kept and shown once CreateUI runs.
		oList.SetStringColumn("0", new LinkedList<String>(Arrays.asList("Fajr", "Dhuhr")));
		oList.CreateUI(oActivity);
		assertEquals("Dhuhr", ((TextView)((ViewGroup)CloudTest.ShownList().getChildAt(1)).getChildAt(0)).getText().toString());
		oList.ReleaseUI();
		// A second release and recreation keeps both the data and the column layout.
		oList.CreateUI(oActivity);
		assertEquals("Dhuhr", ((TextView)((ViewGroup)CloudTest.ShownList().getChildAt(1)).getChildAt(0)).getText().toString());
	}
}
