/*
 * The launcher home is driven through the activity's own touch dispatch, options menu and helper
 * activity, and its state is read back from each page container's cell matrix. Touch is the base
 * of every gesture: it moves page-relative points into window coordinates and lets the main looper
 * run 20 ms after each event. Tap, LongPress, Move, Drag and Swipe build on it, while Add and
 * Answer play the menu, its dialog and the pickers. Restart and Kill reset all statics and launch
 * again, so anything found after them must come from state the earlier run stored.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher home as a user works it: menu Add, long presses, drags, folders, swipes, a
 * restart, and the system utility's script calls. Cells are 80x82 pixels below the page's top
 * 60, the delete band; a row of Cells() per page row: a widget's id, s a shortcut, f a folder, . free.
 */
public class HomeTest extends FoneTestCase
{
	/**
	 * Set by Start to the provider it installs; AddWidget binds each allocated id to it.
	 */
	private ComponentName m_oClock = null;
	/**
	 * Shared between Touch calls: set only on ACTION_DOWN, so the move and up events that follow
	 * carry the same down time and read as one gesture.
	 */
	private long m_lDownTime = 0;

	/**
	 * The home's statics, as a new process has them.
	 */
	@Before
	public void ResetHome()
	{
		// Kill also runs this, so a resizer, overlay or open folder from the run being killed is
		// not carried into the new launch.
		qz_WidgetUtils.g_oResizerView = null;
		qz_WidgetUtils.g_oOverlayView = null;
		qz_WidgetUtils.g_oFolderOverlayView = null;
		qz_WidgetUtils.g_bLockPageViewScrolling = false;
		qz_WidgetUtils.g_oQzContainer = null;
		qz_Fone.m_iNeedsRefresh = 1;
		// These statics are private, so they are set by reflection; -1 for both placing
		// coordinates.
		ReflectionHelpers.setStaticField(qz_WidgetUtils.class, "g_iSystemUtilityPlacingX", -1);
		ReflectionHelpers.setStaticField(qz_WidgetUtils.class, "g_iSystemUtilityPlacingY", -1);
		// Because this counter is back at 1 after every Kill, a folder made after a restart gets
		// an unused id only if the home accounts for the folder ids it saved;
		// aFolderMadeAfterARestartTakesAnIdOfItsOwn depends on that.
		ReflectionHelpers.setStaticField(qz_Container.class, "m_iFolderIdCounter", 1);
	}

	/**
	 * Starts the fone on a device with a 150x70 "Clock" widget (3x2 cells with its padding).
	 */
	private Activity Start() throws Exception
	{
		// The provider goes onto the manager the home holds in qz_WidgetUtils, and only once the
		// launch has run, so the home's own queries see it.
		Activity oActivity = StartFone.Launch();
		AppWidgetProviderInfo oInfo = new AppWidgetProviderInfo();
		oInfo.provider = m_oClock = new ComponentName(m_oApp.getPackageName(), "Clock");
		oInfo.minWidth = 150;
		oInfo.minHeight = 70;
		oInfo.label = "Clock";
		shadowOf(qz_WidgetUtils.g_oAppWidgetManager).addInstalledProvider(oInfo);
		return oActivity;
	}

	/**
	 * Reads the page's matrix row by row, one character per cell, and ends each row with '|'. A
	 * free cell gives '.', a cell with app info gives 's', one with folder info gives 'f', and any
	 * other cell gives its widget id. For example, widget 5 on 3x2 cells at the top left plus one
	 * shortcut at row 0, column 3 gives "555s|555.|....|....|". A widget id with more than one
	 * digit adds more than one character per cell.
	 */
	private static String Cells(String n_strPage)
	{
		StringBuilder oCells = new StringBuilder();
		for(qz_WidgetUtils.CellInfo[] arrRow : ((qz_Container)Utils.gObjStoreHash.get(n_strPage)).m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix)
		{
			for(qz_WidgetUtils.CellInfo oCell : arrRow)
				oCells.append(!oCell.m_bOccupied ? "." : oCell.m_oAppInfo != null ? "s" : oCell.m_oFolderInfo != null ? "f" : "" + oCell.m_iWidgetId);
			oCells.append("|");
		}
		return oCells.toString();
	}

	/**
	 * Walks the tree depth first and joins the text of every TextView, each followed by ';'.
	 * Because the order is kept, a regex such as "Folder_\\d+;Ramadan Fone;" checks both which
	 * texts appear and their order; an EditText is a TextView, so it is included.
	 */
	private static String Texts(View n_oView)
	{
		String strTexts = n_oView instanceof TextView ? ((TextView)n_oView).getText() + ";" : "";
		for(int iChild = 0; n_oView instanceof ViewGroup && iChild < ((ViewGroup)n_oView).getChildCount(); iChild++)
			strTexts += Texts(((ViewGroup)n_oView).getChildAt(iChild));
		return strTexts;
	}

	/**
	 * A touch at screen-root coordinates, then a moment passes.
	 */
	private void Touch(Activity n_oActivity, int n_iAction, float n_fX, float n_fY)
	{
		// Callers give points relative to the current screen's view, and the view's window
		// position is added to them, so (280,101) always means the same cell whatever sits above
		// the page.
		int[] arrOrigin = new int[2];
		Utils.gObjStoreHash.get(Utils.g_strCurrentScreenID).GetView().getLocationInWindow(arrOrigin);
		if(n_iAction == MotionEvent.ACTION_DOWN)
			m_lDownTime = SystemClock.uptimeMillis();
		n_oActivity.dispatchTouchEvent(MotionEvent.obtain(m_lDownTime, SystemClock.uptimeMillis(), n_iAction, n_fX + arrOrigin[0], n_fY + arrOrigin[1], 0));
		// Advancing the clock 20 ms gives each event a later time and runs anything the event
		// posted before the next event is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * The 20 ms between down and up stays below the long-press timeout, so this counts as a click.
	 */
	private void Tap(Activity n_oActivity, float n_fX, float n_fY)
	{
		Touch(n_oActivity, MotionEvent.ACTION_DOWN, n_fX, n_fY);
		Touch(n_oActivity, MotionEvent.ACTION_UP, n_fX, n_fY);
	}

	private void LongPress(Activity n_oActivity, float n_fX, float n_fY)
	{
		Touch(n_oActivity, MotionEvent.ACTION_DOWN, n_fX, n_fY);
		// A full second held down goes past the long-press timeout, so the long click fires and
		// the finger stays down for a following Move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Sends four moves at equal steps, then the up at the target. For example, 280,101 to 280,183
	 * moves through y 121.5, 142, 162.5 and lifts at 183.
	 */
	private void Move(Activity n_oActivity, float n_fX, float n_fY, float n_fToX, float n_fToY)
	{
		for(int iStep = 1; iStep <= 4; iStep++)
			Touch(n_oActivity, MotionEvent.ACTION_MOVE, n_fX + (n_fToX - n_fX) * iStep / 4, n_fY + (n_fToY - n_fY) * iStep / 4);
		Touch(n_oActivity, MotionEvent.ACTION_UP, n_fToX, n_fToY);
	}

	/**
	 * A long press starts the drag before any movement; without it, the moves would scroll the
	 * page instead.
	 */
	private void Drag(Activity n_oActivity, float n_fX, float n_fY, float n_fToX, float n_fToY)
	{
		LongPress(n_oActivity, n_fX, n_fY);
		Move(n_oActivity, n_fX, n_fY, n_fToX, n_fToY);
	}

	/**
	 * A swipe across the page, then the frames that end the page's scroll.
	 */
	private void Swipe(Activity n_oActivity, float n_fX, float n_fToX) throws Exception
	{
		// There is no one-second hold, so the motion reads as a page swipe and not a drag.
		Touch(n_oActivity, MotionEvent.ACTION_DOWN, n_fX, 200);
		Move(n_oActivity, n_fX, 200, n_fToX, 200);
		View oRoot = n_oActivity.getWindow().getDecorView();
		// Each draw of the decor view runs the views' computeScroll, so three frames 500 ms apart
		// (1.5 s in all) let a scroll advanced from drawing reach its end.
		for(int iFrame = 0; iFrame < 3; iFrame++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			oRoot.draw(new Canvas(Bitmap.createBitmap(oRoot.getWidth(), oRoot.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		Idle();
	}

	/**
	 * The menu's Add, then an item of its dialog: the helper activity it starts.
	 */
	private static qz_HelperActivity Add(Activity n_oActivity, int n_iItem)
	{
		Menu oMenu = new RoboMenu(n_oActivity);
		n_oActivity.onCreateOptionsMenu(oMenu);
		n_oActivity.onPrepareOptionsMenu(oMenu);
		// The menu's Add is the fourth item from the end, so this index depends on the order the
		// activity fills the menu in.
		n_oActivity.onOptionsItemSelected(oMenu.getItem(oMenu.size() - 4));
		Idle();
		// Item 0 of the dialog is the widget picker and item 1 is the application or shortcut
		// picker, as AddWidget and AddApplication use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n_iItem);
		Idle();
		// The helper is built from the intent the home actually started, so it receives the same
		// extras the home put on it.
		return Robolectric.buildActivity(qz_HelperActivity.class, shadowOf(n_oActivity).getNextStartedActivity()).setup().get();
	}

	/**
	 * The helper's next request answered as the picker the user works would answer it.
	 */
	private static ShadowActivity.IntentForResult Answer(qz_HelperActivity n_oHelper, int n_iResult, Intent n_oData)
	{
		// Takes the helper's next request and returns its result to it. The request is returned so
		// callers can check its request code and target.
		ShadowActivity.IntentForResult oRequest = shadowOf(n_oHelper).getNextStartedActivityForResult();
		shadowOf(n_oHelper).receiveResult(oRequest.intent, n_iResult, n_oData);
		Idle();
		return oRequest;
	}

	private void AddWidget(Activity n_oActivity, int n_iId)
	{
		// The host hands out this id on its next allocation, which the helper then asks the widget
		// picker to fill.
		shadowOf(qz_WidgetUtils.g_oAppWidgetHost).setAppWidgetIdToAllocate(n_iId);
		qz_HelperActivity oHelper = Add(n_oActivity, 0);
		// The system's widget picker binds the id it was given to the widget picked
		shadowOf(qz_WidgetUtils.g_oAppWidgetManager).bindAppWidgetId(n_iId, m_oClock);
		Answer(oHelper, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, n_iId));
		assertTrue(oHelper.isFinishing());
	}

	private static void AddApplication(Activity n_oActivity, Class<?> n_oApplication)
	{
		qz_HelperActivity oHelper = Add(n_oActivity, 1);
		// Answering the first picker with a create-shortcut intent named "Applications" makes the
		// helper ask next for an application; the requests are REQUEST_PICK_SHORTCUT and then
		// REQUEST_PICK_APPLICATION.
		ShadowActivity.IntentForResult oRequest = Answer(oHelper, Activity.RESULT_OK, new Intent(Intent.ACTION_CREATE_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Applications"));
		assertEquals(qz_WidgetUtils.REQUEST_PICK_SHORTCUT, oRequest.requestCode);
		oRequest = Answer(oHelper, Activity.RESULT_OK, new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(n_oActivity, n_oApplication)));
		assertEquals(qz_WidgetUtils.REQUEST_PICK_APPLICATION, oRequest.requestCode);
	}

	/**
	 * A widget, and a folder of two applications made by dropping one on the other.
	 */
	private void MakeFolder(Activity n_oActivity)
	{
		// The 3x2 widget takes the top left, and each shortcut takes the next free cell in reading
		// order: row 0, column 3, then row 1, column 3.
		AddWidget(n_oActivity, 5);
		AddApplication(n_oActivity, Screen12.class);
		AddApplication(n_oActivity, Screen13.class);
		assertEquals("555s|555s|....|....|", Cells("page1"));
		// With the 60-pixel band on top, y 101 lies in row 0 (60 to 142) and y 183 lies in row 1
		// (142 to 224); x 280 lies in column 3 (240 to 320). So the upper shortcut is dropped on
		// the lower one, and the lower cell becomes the folder.
		Drag(n_oActivity, 280, 101, 280, 183);
		assertEquals("555.|555f|....|....|", Cells("page1"));
	}

	/**
	 * The open folder's name edited and confirmed.
	 */
	private static void Rename(String n_strName)
	{
		// The name field is the first child of the first child of the open folder's view.
		EditText oName = (EditText)((ViewGroup)qz_WidgetUtils.g_oFolderOverlayView.m_oFolderView.getChildAt(0)).getChildAt(0);
		oName.setText(n_strName);
		// Enter confirms the new name without closing the folder.
		oName.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * The fone shut down, its activity gone, and started again as a new process.
	 */
	private Activity Restart(Activity n_oActivity) throws Exception
	{
		// The shutdown broadcast gives the fone its chance to save before the activity is
		// destroyed; Kill skips this step.
		m_oApp.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		Idle();
		return Kill(n_oActivity);
	}

	/**
	 * The fone's process killed with no shutdown, and started again.
	 */
	private Activity Kill(Activity n_oActivity) throws Exception
	{
		// onDestroy is called by reflection and the statics are then reset, so the new launch has
		// only what the previous run stored.
		ReflectionHelpers.callInstanceMethod(n_oActivity, "onDestroy");
		ResetRuntime();
		ResetHome();
		return StartFone.Launch();
	}

	@Test
	public void menuAddPlacesAWidgetAndAnApplicationOnFreeCellsOfTheCurrentPageAndATapLaunchesIt() throws Exception
	{
		Activity oActivity = Start();
		// Swiping from x 300 to x 20 moves the home to page number 1, which holds page2.
		Swipe(oActivity, 300, 20);

		AddWidget(oActivity, 5);
		AddApplication(oActivity, Screen12.class);
		// What the menu adds goes to the page on screen, so page1 stays empty.
		assertEquals("555s|555.|....|....|", Cells("page2"));
		assertEquals("....|....|....|....|", Cells("page1"));
		// The page's first child holds the widget's host view as its first child.
		assertTrue(((ViewGroup)((ViewGroup)Utils.gObjStoreHash.get("page2").GetView()).getChildAt(0)).getChildAt(0) instanceof qz_AppWidgetHostView);

		// 280,101 is row 0, column 3, the shortcut's cell, so the tap launches Screen12.
		Tap(oActivity, 280, 101);
		assertEquals(new ComponentName(oActivity, Screen12.class), shadowOf(m_oApp).getNextStartedActivity().getComponent());

		// A new activity's receiver gets the last sticky CreateSystemUtility again, and leaves it
		Robolectric.buildActivity(RamadanFone_v122.class).setup();
		Idle();
		// The cells are unchanged, so the repeated sticky broadcast did not place anything a
		// second time.
		assertEquals("555s|555.|....|....|", Cells("page2"));
	}

	@Test
	public void cancellingAPickerAddsNothing() throws Exception
	{
		Activity oActivity = Start();
		qz_HelperActivity oHelper = Add(oActivity, 0);
		// The first request of the widget path is REQUEST_PICK_APPWIDGET; cancelling it finishes
		// the helper with nothing placed.
		assertEquals(qz_WidgetUtils.REQUEST_PICK_APPWIDGET, Answer(oHelper, Activity.RESULT_CANCELED, null).requestCode);
		assertTrue(oHelper.isFinishing());
		oHelper = Add(oActivity, 1);
		// The application path ends at its first picker when that picker is cancelled.
		Answer(oHelper, Activity.RESULT_CANCELED, null);
		assertTrue(oHelper.isFinishing());
		assertEquals("....|....|....|....|", Cells("page1"));
	}

	@Test
	public void aWidgetWithAConfigureScreenIsPlacedOnceConfigured() throws Exception
	{
		Activity oActivity = Start();
		AppWidgetProviderInfo oInfo = new AppWidgetProviderInfo();
		oInfo.provider = new ComponentName(m_oApp.getPackageName(), "Weather");
		oInfo.configure = new ComponentName(m_oApp.getPackageName(), "WeatherSetup");
		// Unlike Clock, this provider names a configure activity and gives no minimum size.
		shadowOf(qz_WidgetUtils.g_oAppWidgetManager).addInstalledProvider(oInfo);
		shadowOf(qz_WidgetUtils.g_oAppWidgetHost).setAppWidgetIdToAllocate(4);

		qz_HelperActivity oHelper = Add(oActivity, 0);
		shadowOf(qz_WidgetUtils.g_oAppWidgetManager).bindAppWidgetId(4, oInfo.provider);
		Answer(oHelper, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4));
		// Binding alone places nothing while a configure screen is still due.
		assertEquals("....|....|....|....|", Cells("page1"));
		// The home starts a second helper, which opens the provider's configure activity with
		// REQUEST_CREATE_APPWIDGET. Widget 4 is placed only once that answer is OK, on a single
		// cell because Weather gives no minimum size.
		oHelper = Robolectric.buildActivity(qz_HelperActivity.class, shadowOf(oActivity).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult oRequest = Answer(oHelper, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4));
		assertEquals(oInfo.configure, oRequest.intent.getComponent());
		assertEquals(qz_WidgetUtils.REQUEST_CREATE_APPWIDGET, oRequest.requestCode);
		assertEquals("4...|....|....|....|", Cells("page1"));
	}

	@Test
	public void longPressMovesAndResizesAWidget() throws Exception
	{
		Activity oActivity = Start();
		AddWidget(oActivity, 5);

		// From row 0 (y 101) to row 2 (y 265, within 224 to 306), the widget moves down two rows
		// and keeps its column.
		Drag(oActivity, 40, 101, 40, 265);
		assertEquals("....|....|555.|555.|", Cells("page1"));
		assertNull(qz_WidgetUtils.g_oResizerView);

		// Held without moving, the resizer stays, its trash overlay on the window
		LongPress(oActivity, 40, 265);
		Touch(oActivity, MotionEvent.ACTION_UP, 40, 265);
		assertNotNull(qz_WidgetUtils.g_oOverlayView.getParent());
		// Its right handle drawn to the edge, then a tap elsewhere drops it
		Touch(oActivity, MotionEvent.ACTION_DOWN, 240, 306);
		Move(oActivity, 240, 306, 318, 306);
		// 200,50 lies outside the widget and its handles.
		Tap(oActivity, 200, 50);
		assertEquals("....|....|5555|5555|", Cells("page1"));
		assertNull(qz_WidgetUtils.g_oResizerView);
		assertNull(qz_WidgetUtils.g_oOverlayView);
		// Four columns of 80 pixels give the 320-pixel width.
		assertEquals(320, ((ViewGroup)Utils.gObjStoreHash.get("page1").GetView()).getChildAt(0).getLayoutParams().width);

		// Its size comes back after a restart; its provider uninstalled, its cells are freed at the next
		oActivity = Restart(oActivity);
		assertEquals(320, ((ViewGroup)Utils.gObjStoreHash.get("page1").GetView()).getChildAt(0).getLayoutParams().width);
		// Clearing the shadow's private widgetInfos map leaves the manager with no provider for id
		// 5; the second restart then frees the widget's cells.
		ReflectionHelpers.<Map<?, ?>>getField(shadowOf(qz_WidgetUtils.g_oAppWidgetManager), "widgetInfos").clear();
		Restart(oActivity);
		assertEquals("....|....|....|....|", Cells("page1"));
	}

	@Test
	public void droppedOnTheTrashAWidgetOrShortcutIsRemoved() throws Exception
	{
		Activity oActivity = Start();
		AddWidget(oActivity, 5);
		AddApplication(oActivity, Screen12.class);

		// y 30 and y 20 lie in the top 60-pixel band, the delete band, so each drop removes the
		// item it carries.
		Drag(oActivity, 40, 150, 40, 30);
		Drag(oActivity, 280, 101, 280, 20);
		assertEquals("....|....|....|....|", Cells("page1"));
		// Besides the matrix, the page's views are also removed.
		assertEquals(0, ((ViewGroup)Utils.gObjStoreHash.get("page1").GetView()).getChildCount());
	}

	@Test
	public void twoShortcutsMakeAFolderThatOpensRenamesAndLetsOneOut() throws Exception
	{
		Activity oActivity = Start();
		MakeFolder(oActivity);
		View oPage = Utils.gObjStoreHash.get("page1").GetView();

		// 280,183 is the folder's cell; opening it puts the folder overlay on the window and dims
		// the page to half alpha.
		Tap(oActivity, 280, 183);
		assertNotNull(qz_WidgetUtils.g_oFolderOverlayView.getParent());
		assertEquals(0.5f, oPage.getAlpha(), 0);
		Rename("Prayers");
		// The new name shows on the folder's label on the page.
		assertTrue(Texts(oPage).contains("Prayers;"));

		// The folder's first shortcut, held in its grid, dragged out onto the page
		Drag(oActivity, 40, 151, 200, 340);
		// x 200 is column 2 and y 340 is row 3 (306 to 388), so the shortcut lands at "..s." while
		// the folder keeps the other one.
		assertEquals("555.|555f|....|..s.|", Cells("page1"));
		assertEquals(1, ((qz_Container)Utils.gObjStoreHash.get("page1")).m_arrFolders.valueAt(0).m_arrShortcuts.size());

		// 300,380 is a free cell outside the open folder, and tapping it closes the folder and
		// restores full alpha.
		Tap(oActivity, 300, 380);
		assertNull(qz_WidgetUtils.g_oFolderOverlayView);
		assertEquals(1f, oPage.getAlpha(), 0);
	}

	@Test
	public void theLayoutComesBackAfterARestart() throws Exception
	{
		Activity oActivity = Start();
		MakeFolder(oActivity);
		Tap(oActivity, 280, 183);
		Drag(oActivity, 40, 151, 200, 340);
		Tap(oActivity, 300, 380);

		// Only stored state survives Restart, so the cells, the widget host and the folder below
		// must all be rebuilt from it.
		oActivity = Restart(oActivity);
		assertEquals("555.|555f|....|..s.|", Cells("page1"));
		View oPage = Utils.gObjStoreHash.get("page1").GetView();
		assertTrue(((ViewGroup)((ViewGroup)oPage).getChildAt(0)).getChildAt(0) instanceof qz_AppWidgetHostView);
		// Exactly two texts appear, in view order: the folder's default name and the loose
		// shortcut's label.
		assertTrue(Texts(oPage).matches("Folder_\\d+;Ramadan Fone;"));

		// Renamed after the restart, it keeps its new name on the page after the next one
		Tap(oActivity, 280, 183);
		Rename("Family");
		Tap(oActivity, 300, 380);
		oActivity = Restart(oActivity);
		assertTrue(Texts(Utils.gObjStoreHash.get("page1").GetView()).matches("Family;Ramadan Fone;"));

		// Renamed again, it keeps the name when the process is killed with no shutdown
		Tap(oActivity, 280, 183);
		Rename("Friends");
		// The folder is still open and no shutdown is sent, so the name passes this only if it was
		// stored when Enter confirmed it.
		Kill(oActivity);
		assertTrue(Texts(Utils.gObjStoreHash.get("page1").GetView()).matches("Friends;Ramadan Fone;"));
	}

	@Test
	public void aFolderMadeAfterARestartTakesAnIdOfItsOwn() throws Exception
	{
		Activity oActivity = Start();
		MakeFolder(oActivity);
		((qz_Container)Utils.gObjStoreHash.get("page1")).RefreshWidgetsAndShortcuts();
		// After MakeFolder the first free cells are row 0, column 3 and then row 2, column 0.
		AddApplication(oActivity, Screen12.class);
		AddApplication(oActivity, Screen13.class);
		// The shortcut at row 2, column 0 (40,265) is dropped on the one at row 0, column 3
		// (280,101), which makes a second folder.
		Drag(oActivity, 40, 265, 280, 101);

		oActivity = Restart(oActivity);
		// After the restart the id counter is back at 1; the two new shortcuts take row 2, columns
		// 0 and 1.
		AddApplication(oActivity, Screen12.class);
		AddApplication(oActivity, Screen13.class);
		Drag(oActivity, 120, 265, 40, 265);
		// Three folders mean the one made after the restart did not take the id of a saved folder
		// and replace it.
		assertEquals("555f|555f|f...|....|", Cells("page1"));
		assertEquals(3, ((qz_Container)Utils.gObjStoreHash.get("page1")).m_arrFolders.size());
	}

	@Test
	public void swipingChangesPageWithItsEventsAndIndicatorUnlessLocked() throws Exception
	{
		Activity oActivity = Start();
		// Events records one entry for each run of these home events, so the counts below are
		// event counts.
		List<qz_Argument> oChanged = Events("home", "OnPageChanged");
		List<qz_Argument> oStarted = Events("home", "OnScrollStart");
		List<qz_Argument> oEnded = Events("home", "OnScrollEnd");
		qz_PageView oHome = (qz_PageView)Utils.gObjStoreHash.get("home");

		// A single swipe fires one scroll start, one scroll end and one page change.
		Swipe(oActivity, 300, 20);
		assertEquals("1", oHome.CurrentPageNumber());
		assertEquals(1, oChanged.size());
		assertEquals(1, oStarted.size());
		assertEquals(1, oEnded.size());
		// The page indicators are the second child of page1's grandparent view; the current page's
		// dot (index 1) is white and the others are grey.
		ViewGroup oIndicators = (ViewGroup)((ViewGroup)Utils.gObjStoreHash.get("page1").GetView().getParent().getParent()).getChildAt(1);
		assertEquals(0xFFFFFFFF, ((BitmapDrawable)((ImageView)oIndicators.getChildAt(1)).getDrawable()).getBitmap().getPixel(0, 0));
		assertEquals(0xFF808080, ((BitmapDrawable)((ImageView)oIndicators.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0));

		// While scrolling is locked, a swipe leaves the page where it is and adds no page change.
		oHome.LockPageScroll();
		Swipe(oActivity, 20, 300);
		assertEquals("1", oHome.CurrentPageNumber());
		oHome.UnLockPageScroll();
		Swipe(oActivity, 20, 300);
		assertEquals("0", oHome.CurrentPageNumber());

		oHome.GoToPage("2");
		Idle();
		assertEquals("2", oHome.CurrentPageNumber());
		// Three changes: the first swipe to 1, the swipe back to 0 and GoToPage to 2; the locked
		// swipe added none.
		assertEquals(3, oChanged.size());
	}

	@Test
	public void theSystemUtilityListsWidgetsAndShortcutsAndAddsThemWhereAsked() throws Exception
	{
		Activity oActivity = Start();
		ResolveInfo oDirectDial = new ResolveInfo();
		// An activity resolving ACTION_CREATE_SHORTCUT with the label "Direct dial" gives the
		// utility one shortcut to list beside the widget.
		oDirectDial.activityInfo = shadowOf(m_oApp.getPackageManager()).addActivityIfNotPresent(new ComponentName(m_oApp, Screen13.class));
		oDirectDial.nonLocalizedLabel = "Direct dial";
		shadowOf(m_oApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), oDirectDial);
		// AsyncTasks run inline, so the load has finished when Idle delivers its event.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		List<qz_Argument> oLoaded = Events("systemutility", "OnWidgetsAndShortcutsLoaded");
		qz_SystemUtility oUtility = (qz_SystemUtility)Utils.gObjStoreHash.get("systemutility");

		oUtility.LoadWidgetsAndShortcuts();
		Idle();
		assertEquals(1, oLoaded.size());
		assertEquals("[Clock, Direct dial]", oUtility.GetInstalledWidgetAndShortcutNames().toString());
		// Sizes follow the names in order: Clock takes 3 x 2 cells and the shortcut 1 x 1.
		assertEquals("[3 x 2, 1 x 1]", oUtility.GetInstalledWidgetAndShortcutLayoutInfo().toString());
		String strClock = oUtility.GetWidgetOrShortcutID("Clock");
		assertEquals("content://android.widget/Clock:" + m_oApp.getPackageName(), strClock);

		// A shortcut at cell 1,3 of page 3; the widget asked for below it finds no room there
		qz_AnimationObject oPage3 = ((qz_ScrollView)Utils.gObjStoreHash.get("page3")).GetContainer();
		// An application is named <activity class>:<package>; design point 180,677 falls on cell
		// 1,3 of page3.
		oUtility.Add(Screen12.class.getName() + ":" + m_oApp.getPackageName(), oPage3, "180", "677");
		shadowOf(qz_WidgetUtils.g_oAppWidgetHost).setAppWidgetIdToAllocate(6);
		// The widget is asked for at 0,500 and ends up at the top left instead, because it finds
		// no room where it was asked for.
		oUtility.Add(strClock, oPage3, "0", "500");
		// Allowed to bind only by the user, through the helper
		qz_HelperActivity oHelper = Robolectric.buildActivity(qz_HelperActivity.class, shadowOf(m_oApp).getNextStartedActivity()).setup().get();
		// The bind permission is asked through the helper with REQUEST_BIND_APPWIDGET before
		// widget 6 is placed.
		assertEquals(qz_WidgetUtils.REQUEST_BIND_APPWIDGET, Answer(oHelper, Activity.RESULT_OK, new Intent()).requestCode);
		assertEquals("666.|666.|....|.s..|", Cells("page3"));
		// Overlap checks return the strings "true" and "false": 0,0 lies on widget 6, and 0,520
		// lies on free cells.
		assertEquals("true", oUtility.DoesOverlapWithAnyWidgetOrShortcut(oPage3, "0", "0", "60", "60"));
		assertEquals("false", oUtility.DoesOverlapWithAnyWidgetOrShortcut(oPage3, "0", "520", "60", "60"));
		// A blocked area counts as occupied until it is released under the same tag, here "note".
		oUtility.BlockAreaFromWidgetShortcutOverlap(oPage3, "0", "520", "60", "60", "note");
		assertEquals("true", oUtility.DoesOverlapWithAnyWidgetOrShortcut(oPage3, "0", "520", "60", "60"));
		oUtility.ReleaseAreaFromWidgetShortcutOverlap(oPage3, "note");
		assertEquals("false", oUtility.DoesOverlapWithAnyWidgetOrShortcut(oPage3, "0", "520", "60", "60"));

		// A shortcut made by another application goes to the page and place asked for
		qz_AnimationObject oPage2 = ((qz_ScrollView)Utils.gObjStoreHash.get("page2")).GetContainer();
		// Design point 420,700 maps to row 3, column 3 of page2.
		oUtility.Add(oUtility.GetWidgetOrShortcutID("Direct dial"), oPage2, "420", "700");
		oHelper = Robolectric.buildActivity(qz_HelperActivity.class, shadowOf(m_oApp).getNextStartedActivity()).setup().get();
		// The helper takes the other application's answer: a dial intent, the name "Mum" and an
		// icon resource for the new shortcut.
		Answer(oHelper, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")))
			.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum").putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(m_oApp, R.drawable.ic_add)));
		assertEquals("....|....|....|...s|", Cells("page2"));
		assertTrue(Texts(Utils.gObjStoreHash.get("page2").GetView()).contains("Mum;"));
		// Ids it does not list add nothing
		oUtility.Add("content://android.widget/Gone:" + m_oApp.getPackageName(), oPage2, "0", "0");
		oUtility.Add("content://android.shortcut/Gone:" + m_oApp.getPackageName(), oPage2, "0", "0");
		assertEquals("....|....|....|...s|", Cells("page2"));

		// Placed at the cell under the design point, with its resizer open there
		oUtility.OpenEditAndAddArea(Screen12.class.getName() + ":" + m_oApp.getPackageName(), ((qz_ScrollView)Utils.gObjStoreHash.get("page1")).GetContainer(), "300", "300");
		// Design point 300,300 is row 1, column 2, and the resizer opened on the new shortcut
		// starts at that same cell.
		assertEquals("....|..s.|....|....|", Cells("page1"));
		assertEquals(1, ((qz_ResizerView)qz_WidgetUtils.g_oResizerView).m_iChosenCellRowIndexStart);
		assertEquals(2, ((qz_ResizerView)qz_WidgetUtils.g_oResizerView).m_iChosenCellColIndexStart);
	}

	@Test
	public void aDraggedItemKeepsThePageAndOneDroppedOnTheFirstRowMakesAFolder() throws Exception
	{
		Activity oActivity = Start();
		AddWidget(oActivity, 5);
		AddApplication(oActivity, Screen12.class);
		AddApplication(oActivity, Screen13.class);
		// The widget of the first row dragged left stays under the finger and leaves the page where it is
		qz_Container oPage = (qz_Container)Utils.gObjStoreHash.get("page1");
		// 200,183 is row 1, column 2, inside the widget, which occupies rows 0 and 1.
		LongPress(oActivity, 200, 183);
		Touch(oActivity, MotionEvent.ACTION_MOVE, 120, 183);
		View oWidget = ((qz_ResizerView)qz_WidgetUtils.g_oResizerView).m_oWidgetView;
		// The widget's y is still the page's top offset, so a sideways drag keeps it on row 0 and
		// does not draw it into the band above.
		assertEquals(oPage.m_iWIdgetConstraintOffsetTop, ((AbsoluteLayout.LayoutParams)oWidget.getLayoutParams()).y);
		Move(oActivity, 120, 183, 40, 183);
		// Dragged to the left edge, the item still leaves the page number at 0.
		assertEquals("0", ((qz_PageView)Utils.gObjStoreHash.get("home")).CurrentPageNumber());

		// The second shortcut, held near its top, dropped near the top of the first
		int iTop = oPage.m_iWIdgetConstraintOffsetTop + 10;
		Drag(oActivity, 280, iTop + oPage.m_oWidgetShortcutMatrixObject.m_iCellHeight, 280, iTop);
		// Held and dropped near the tops of their cells, the lower shortcut still lands on row 0,
		// column 3 and makes the folder there.
		assertEquals("555f|555.|....|....|", Cells("page1"));
	}

	@Test
	public void theScriptShowsAndHidesPagesAndPlacesWithoutSideEffects() throws Exception
	{
		Activity oActivity = Start();
		qz_PageView oHome = (qz_PageView)Utils.gObjStoreHash.get("home");
		// Pages are numbered from "0"; hiding number "2" takes page3 out of the swipe.
		assertEquals("3", oHome.NumberOfVisiblePages());
		oHome.HidePageInSimulation("2");
		assertEquals("false", oHome.IsPageVisible("2"));

		// After a tap, the resizer the script opens stays until the next one
		Tap(oActivity, 200, 300);
		((qz_SystemUtility)Utils.gObjStoreHash.get("systemutility")).OpenEditAndAddArea(Screen12.class.getName() + ":" + m_oApp.getPackageName(),
			((qz_ScrollView)Utils.gObjStoreHash.get("page1")).GetContainer(), "300", "300");
		assertNotNull(qz_WidgetUtils.g_oResizerView);
		// A second tap closes the resizer the script opened.
		Tap(oActivity, 40, 300);

		// The menu's next Add takes the first free cell of the page swiped to
		Swipe(oActivity, 300, 20);
		// Page 1 is page2, so the shortcut goes to page2's first free cell.
		assertEquals("1", oHome.CurrentPageNumber());
		AddApplication(oActivity, Screen13.class);
		assertEquals("s...|....|....|....|", Cells("page2"));
	}

	@Test
	public void withAPageHiddenBeforeItTheShownPageTakesWhatIsAddedAndHiddenShowsThePageBefore() throws Exception
	{
		Activity oActivity = Start();
		qz_PageView oHome = (qz_PageView)Utils.gObjStoreHash.get("home");
		oHome.HidePageInSimulation("1");
		// With page number 1 hidden, the swipe from page 0 lands on page number 2, page3.
		Swipe(oActivity, 300, 20);
		AddApplication(oActivity, Screen13.class);
		assertEquals("s...|....|....|....|", Cells("page3"));

		oHome.HidePageInSimulation("2");
		// Hiding the shown page moves the home to the nearest visible page before it, 0, since 1
		// is hidden.
		assertEquals("0", oHome.CurrentPageNumber());
	}

	@Test
	public void aGalleryImageAsBackgroundIsScaledToTheHome() throws Exception
	{
		Start();
		// A 100x50 PNG written to the cache directory.
		File oFile = new File(m_oApp.getCacheDir(), "wide.png");
		try(FileOutputStream oOut = new FileOutputStream(oFile))
		{
			Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, oOut);
		}
		qz_PageView oHome = (qz_PageView)Utils.gObjStoreHash.get("home");
		// A gallery content URI with the file path at its end, in "fixed" mode.
		oHome.SetBackground("content://com.android.gallery/images/" + oFile.getPath(), "fixed");
		Idle();
		// The background bitmap is scaled to the home's height, truncated to an int.
		assertEquals((int)oHome.m_dHeight, oHome.m_oBackgroundBitmap.getHeight());
	}
}
