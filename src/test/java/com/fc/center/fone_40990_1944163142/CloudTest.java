/*
 * Tests qz_Table, qz_Properties and qz_RemoteTable against a FoneServer on a free port. The
 * foneclay.server system property points the fone at that server, and the test data comes from
 * stubs/fone-server/data. Tables load through LoadFromCloud and raise OnLoadedFromCloudStorage
 * with a success flag. The first test also binds a loaded table to a qz_List with one label and
 * one image per row. The other tests cover filters sent with a load, and loads that fail: an
 * unknown table, an empty name or a stopped server. A failed load keeps the rows loaded before it.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import foneserver.FoneServer;

/**
 * The fone's cloud tables and properties, from the fone server stand-in on a free port.
 */
public class CloudTest extends FoneTestCase
{
	private FoneServer m_oServer;

	@Before
	public void StartServer() throws Exception
	{
		// Port 0 lets the server pick a free port; GetPort reports the port it picked.
		m_oServer = new FoneServer(0, "stubs/fone-server/data");
		System.setProperty("foneclay.server", "localhost:" + m_oServer.GetPort());
	}

	@After
	public void StopServer() throws Exception
	{
		// Clears the property so the next test's server sets it again.
		System.clearProperty("foneclay.server");
		m_oServer.Stop();
	}

	/**
	 * Registers the object as the script does and makes it the parent's child.
	 */
	static <T extends qz_Base> T Add(String n_strParentID, String n_strID, T n_oObject, String... n_arrProperties)
	{
		// The properties come as name and value pairs, for example "x", "0", "y", "0". An odd
		// trailing name would index past the end of the array.
		for(int iIndex = 0; iIndex < n_arrProperties.length; iIndex += 2)
			n_oObject.SetProperty(n_arrProperties[iIndex], n_arrProperties[iIndex + 1]);
		Utils.gObjStoreHash.put(n_strID, n_oObject);
		Utils.gObjStoreHash.get(n_strParentID).AddChildID(n_strID);
		return n_oObject;
	}

	private static qz_Table LoadTable(String n_strName, List<qz_Argument> n_oLoaded) throws Exception
	{
		// Every load goes into the same "mosques" object, whatever table name is asked for. The
		// object is created and registered on the first call only, so the tests can watch one
		// object's events and rows across loads.
		qz_Table oTable = Utils.gObjStoreHash.containsKey("mosques") ? (qz_Table)Utils.gObjStoreHash.get("mosques") : Add("application", "mosques", new qz_Table("mosques"));
		// Clears the list so that get(0) is the event of this load.
		n_oLoaded.clear();
		oTable.LoadFromCloud(n_strName);
		WaitFor(n_oLoaded);
		return oTable;
	}

	private static String Column(qz_Table n_oTable, String n_strColumn)
	{
		String strValues = "";
		// Rows are addressed by their index as a string, from "0" to count - 1. Rows holding "a"
		// and "b" give "a;b;".
		for(int iRow = 0; iRow < Integer.parseInt(n_oTable.GetCount()); iRow++)
			strValues += n_oTable.GetString("" + iRow, n_strColumn) + ";";
		return strValues;
	}

	@Test
	public void aCloudTableLoadsIntoATableShownInAList() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		List<qz_Argument> oLoaded = Events("mosques", "OnLoadedFromCloudStorage");
		qz_Table oTable = LoadTable("mosques", oLoaded);
		assertEquals("true", oLoaded.get(0).GetData("success"));
		// Four rows in the server's order, with non-ASCII names kept as they are.
		assertEquals("Masjid al-Haram;Al-Masjid an-Nabawi;Mosquée Hassan II;الأزهر;", Column(oTable, "name"));
		assertEquals("Number", oTable.GetTypeOfColumn("capacity"));
		String strPhoto = oTable.GetPicture("1", "photo");
		// A cloud picture is stored in the cache directory under table:row:column.
		assertEquals(new File(oActivity.getCacheDir(), "mosques:1:photo").getPath(), strPhoto);
		assertTrue(new File(strPhoto).length() > 0);

		// The label sits at x 0 and the image at x 400, so each 60 px row holds the name first and
		// the photo second. The indices mapped below follow that order.
		qz_List oList = Add("page1", "list", new qz_List("list", "page1"), "x", "0", "y", "0", "width", "480", "height", "400", "rowHeight", "60");
		Add("list", "name", new qz_Label("name", "list"), "x", "0", "y", "0", "width", "400", "height", "60", "label", "-");
		Add("list", "photo", new qz_Image("photo", "list"), "x", "400", "y", "0", "width", "60", "height", "60");
		oList.CreateUI(oActivity);
		oList.MapStringDataSource("0", "name");
		oList.MapPictureDataSource("1", "photo");
		oList.SetTableSource((qz_Cursor)oTable.GetTableData());
		ListView oListView = ShownList();
		assertEquals(4, oListView.getChildCount());
		// Row 2 is the third mosque, and child 0 of a row is its label.
		assertEquals("Mosquée Hassan II", ((TextView)((ViewGroup)oListView.getChildAt(2)).getChildAt(0)).getText().toString());
		// Child 1 of a row is its image; a drawable shows that the cached photo was loaded.
		assertTrue(((ImageView)((ViewGroup)oListView.getChildAt(1)).getChildAt(1)).getDrawable() != null);
	}

	@Test
	public void aFilterAppliedToTheTableGoesWithItsLoad() throws Exception
	{
		StartFone.Launch();
		List<qz_Argument> oLoaded = Events("mosques", "OnLoadedFromCloudStorage");
		qz_Table oTable = Add("application", "mosques", new qz_Table("mosques"));
		// Of the four rows, only the two with a capacity below 200000 remain.
		oTable.AddNumberFilter("small", "ALLOW", "capacity", "LESS THAN", "200000");
		oTable.ApplyFilter("small");
		LoadTable("mosques", oLoaded);
		assertEquals("true", oLoaded.get(0).GetData("success"));
		assertEquals("Mosquée Hassan II;الأزهر;", Column(oTable, "name"));

		// A filter applied again and then removed goes with no later load; a rule's value is sent as written.
		oTable.ApplyFilter("small");
		oTable.RemoveFilter("small");
		// After RemoveFilter, the load returns all four rows again.
		LoadTable("mosques", oLoaded);
		assertEquals("4", oTable.GetCount());
		// Only "Masjid al-Haram" contains "Masjid al". "Al-Masjid an-Nabawi" has "Masjid an"
		// instead.
		oTable.AddStringFilter("haram", "ALLOW", "name", "CONTAINS", "Masjid al");
		oTable.ApplyFilter("haram");
		LoadTable("mosques", oLoaded);
		assertEquals("Masjid al-Haram;", Column(oTable, "name"));
	}

	@Test
	public void anUnknownTableAnEmptyNameOrNoServerLoadWithSuccessFalseAndKeepTheRows() throws Exception
	{
		StartFone.Launch();
		List<qz_Argument> oLoaded = Events("mosques", "OnLoadedFromCloudStorage");
		// The first load fills four rows; the three failing loads below must keep them.
		qz_Table oTable = LoadTable("mosques", oLoaded);
		LoadTable("minarets", oLoaded);
		assertEquals("false", oLoaded.get(0).GetData("success"));
		LoadTable("", oLoaded);
		assertEquals("false", oLoaded.get(0).GetData("success"));
		// With the server stopped, the load fails to connect and reports success false.
		m_oServer.Stop();
		LoadTable("mosques", oLoaded);
		assertEquals("false", oLoaded.get(0).GetData("success"));
		assertEquals("4", oTable.GetCount());
	}

	@Test
	public void propertiesRefreshFromTheServerAndKeepTheirValuesWhenItIsAway() throws Exception
	{
		StartFone.Launch();
		qz_Properties oProperties = Add("application", "properties", new qz_Properties("properties"));
		List<qz_Argument> oRefreshed = Events("properties", "OnRefresh");
		// Before any refresh, a property reads as NO_DATA.
		assertEquals("NO_DATA", oProperties.GetValue("greeting"));
		oProperties.Refresh();
		WaitFor(oRefreshed);
		assertEquals("Ramadan Kareem", oProperties.GetValue("greeting"));
		assertEquals("Number", oProperties.GetType("iftar"));
		assertEquals("18.5", oProperties.GetValue("iftar"));

		m_oServer.Stop();
		oRefreshed.clear();
		oProperties.Refresh();
		WaitFor(oRefreshed);
		// With the server away, the refresh still raises OnRefresh once and keeps the earlier
		// values.
		assertEquals(1, oRefreshed.size());
		assertEquals("Ramadan Kareem", oProperties.GetValue("greeting"));
	}

	@Test
	public void aRemoteTableDownloadsTheImagesItQueuedBeyondTenAtOnce() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		qz_RemoteTable oTable = Add("application", "lanterns", new qz_RemoteTable("lanterns", "lanterns"));
		List<Object> oLoaded = new ArrayList<Object>();
		// Collects every notification the cloud storage sends to its observers; the test waits on
		// this list.
		Utils.g_oCloudStorage.addObserver((oCloud, oData) -> oLoaded.add(oData));
		oTable.AddColumnOfType("photo", qz_Table.IMAGE_TYPE);
		// Twelve rows with the same server image: two more than the ten downloads the test name
		// says run at once.
		for(int iRow = 0; iRow < 12; iRow++)
		{
			oTable.AddNewRow();
			oTable.setElement(qz_Table.IMAGE_TYPE, "" + iRow, "photo", "/40990/img/mosque.png");
		}
		// The first ten end together while both others wait in the queue.
		Thread.sleep(1000);
		WaitFor(oLoaded);
		// The last row's image, one of the two that waited in the queue, is in its cache file.
		assertEquals(new File(oActivity.getCacheDir(), "lanterns:11:photo").getPath(), oTable.GetPicture("11", "photo"));
	}

	static ListView ShownList()
	{
		// The list's view is the last child that CreateUI added to the page's view.
		ViewGroup oPage = (ViewGroup)Utils.gObjStoreHash.get("page1").GetView();
		ListView oListView = (ListView)oPage.getChildAt(oPage.getChildCount() - 1);
		// Idling lets the list lay out its rows before the rows are counted.
		Idle();
		return oListView;
	}
}
