package com.fc.center.fone_40990_1944163142;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * An activity of the fone: it shows the qz_Screen of its own name, starting qz_Service first when
 * it is not running, and does what the service's objects ask of an activity through broadcasts.
 */
public class qz_Activity extends Activity
{
	/**
	 * Each action is registered with the package name in front. onReceive strips that prefix
	 * again, so every entry must begin with '.'.
	 */
	private static final String[] ACTIONS = { ".ServiceStarted", ".FinishQzActivity", ".BringTaskToBackground", ".RecreateActivity",
		".RefreshLockActivity", ".LaunchQzActivity", ".General" };

	private qz_Screen m_oScreen = null;
	private boolean m_bResumed = false;
	private boolean m_bRecreated = false;
	private GestureDetector m_oGestureDetector = null;

	private final BroadcastReceiver m_oReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context n_oContext, Intent n_oIntent)
		{
			// Only actions from the filter arrive here, so the prefix is always the package name.
			HandleBroadcast(n_oIntent.getAction().substring(getPackageName().length()), n_oIntent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A saved state means the activity is being recreated; ShowScreen then skips OnAlarm so
		// the same intent does not raise it twice.
		m_bRecreated = savedInstanceState != null;
		// The scales are set before any screen is built.
		SetDisplayGlobals();

		IntentFilter oFilter = new IntentFilter();
		for(String strAction : ACTIONS)
			oFilter.addAction(getPackageName() + strAction);
		registerReceiver(m_oReceiver, oFilter);
		m_oGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public void onLongPress(MotionEvent n_oEvent)
			{
				if(qz_WidgetUtils.GetTouchedSystemUtility() instanceof qz_AppWidgetHostView)
					qz_WidgetUtils.PerformLongPressOnWidget();
			}
		});

		// The receiver registered above is already listening, so the ".ServiceStarted" that the
		// new service sends shows the screen.
		if(Utils.g_oService == null)
			startService(new Intent(this, qz_Service.class));
		else
			ShowScreen();
	}

	/**
	 * The screen size, and the scale from the fone's design size to it; the vertical scale leaves
	 * out the status and action bars, g_fOriginalScaleY does not.
	 */
	private void SetDisplayGlobals()
	{
		DisplayMetrics oMetrics = getResources().getDisplayMetrics();
		int iBars = 0;
		TypedValue oValue = new TypedValue();
		if(getActionBar() != null && getTheme().resolveAttribute(android.R.attr.actionBarSize, oValue, true))
			iBars = TypedValue.complexToDimensionPixelSize(oValue.data, oMetrics);
		int iStatusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(iStatusBarId != 0)
			iBars += getResources().getDimensionPixelSize(iStatusBarId);

		Utils.g_fDeviceScreenWidth = oMetrics.widthPixels;
		Utils.g_fDeviceScreenHeight = oMetrics.heightPixels;
		Utils.g_fScreenResolutionX = oMetrics.widthPixels;
		// A 1080 px wide display with a design width of 360 gives a scale of 3. At 1920 px tall
		// with 240 px of bars and a design height of 640, g_fOriginalScaleY is 3.0 and g_fScaleY
		// is 2.625.
		Utils.g_fScaleX = oMetrics.widthPixels / (float)Utils.GetDesignSize(this, "width");
		Utils.g_fOriginalScaleY = oMetrics.heightPixels / (float)Utils.GetDesignSize(this, "height");
		Utils.g_fScaleY = (oMetrics.heightPixels - iBars) / (float)Utils.GetDesignSize(this, "height");
	}

	/**
	 * Shows the screen, its view taken from any activity that showed it before; an alarm that
	 * started the fone raises its OnAlarm.
	 */
	private void ShowScreen()
	{
		// The screen id is the activity's simple class name, which is why SCREEN_IDS match
		// activity names.
		m_oScreen = (qz_Screen)Utils.gObjStoreHash.get(getClass().getSimpleName());
		m_oScreen.CreateUI(Utils.g_oBaseContext);
		View oView = m_oScreen.GetView();
		// A view still attached to an earlier activity's window must be detached first, or
		// setContentView throws.
		if(oView.getParent() != null)
			((ViewGroup)oView.getParent()).removeView(oView);
		setContentView(oView);
		// If the activity resumed before the screen existed, onResume has already run, so
		// listening starts here.
		if(m_bResumed)
			qz_WidgetUtils.StartListening();
		Utils.g_strCurrentScreenID = m_oScreen.m_strID;

		String strAlarmID = getIntent().getStringExtra("AlarmID");
		// Skipped on recreation, when the same starting intent comes back.
		if(strAlarmID != null && !m_bRecreated)
		{
			qz_Argument oArgs = new qz_Argument();
			oArgs.SetData("UniqueAlarmID", "" + getIntent().getIntExtra("UniqueAlarmID", 0));
			qz_ApplicationLogic.HandleCustomEvents(strAlarmID, "OnAlarm", oArgs);
		}
	}

	private void HandleBroadcast(String n_strAction, Intent n_oIntent)
	{
		// Only the first ".ServiceStarted" builds the screen; later ones are ignored.
		if(n_strAction.equals(".ServiceStarted") && m_oScreen == null)
			ShowScreen();
		else if(n_strAction.equals(".FinishQzActivity"))
		{
			// Dismiss and Terminate hand the user to the home SetLockHome stored, once: from the activity shown.
			SharedPreferences oSettings = getSharedPreferences("FONECLAY", 0);
			if(n_oIntent.getBooleanExtra("FinishFone", false) && m_bResumed && oSettings.getString("HomeClassName", null) != null)
				startActivity(new Intent().setClassName(oSettings.getString("HomePackageName", null), oSettings.getString("HomeClassName", null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		}
		else if(n_strAction.equals(".BringTaskToBackground"))
			moveTaskToBack(true);
		else if(n_strAction.equals(".RecreateActivity") || (n_strAction.equals(".RefreshLockActivity") && this instanceof LockScreen))
			recreate();
		else if(n_strAction.equals(".LaunchQzActivity") && m_bResumed)
		{
			try
			{
				startActivity(Intent.parseUri(n_oIntent.getStringExtra("ACTIVITY_URI"), 0));
			}
			catch(Exception e)
			{
			}
		}
		else if(n_strAction.equals(".General"))
			HandleGeneral(n_oIntent.getStringExtra("type"), n_oIntent);
	}

	/**
	 * The service's requests on the "<package>.General" action; a sticky one is handled once.
	 */
	private void HandleGeneral(String n_strType, Intent n_oIntent)
	{
		// The sticky broadcast is removed before handling so a receiver registered later does not
		// get it again.
		removeStickyBroadcast(n_oIntent);
		if("MenuOperation".equals(n_strType) && m_bResumed)
		{
			if("Show".equals(n_oIntent.getStringExtra("task")))
				openOptionsMenu();
			else
				closeOptionsMenu();
		}
		else if("Screen_wake_up".equals(n_strType))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// A new activity's receiver, given the last sticky one again, shows no screen yet and leaves it
		else if(m_oScreen != null && m_oScreen.m_strID.equals(Utils.g_strCurrentScreenID))
			HandleSystemUtility(n_strType, n_oIntent);
	}

	/**
	 * The home's requests, handled by the activity of the screen shown: the add-to-home dialog,
	 * the helper activity, placing a picked widget or shortcut, and the overlay views.
	 */
	private void HandleSystemUtility(String n_strType, Intent n_oIntent)
	{
		if("SystemUtilityAlertDialog".equals(n_strType))
		{
			new AlertDialog.Builder(this).setAdapter(new qz_WidgetUtils.ListAdapter(this), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface n_oDialog, int n_iItem)
				{
					if(n_iItem == 0)
						qz_WidgetUtils.LaunchWidgetPicker();
					else
						qz_WidgetUtils.LaunchShortcutPicker();
				}
			}).show();
		}
		else if("SystemUtilityLaunchHelperActivity".equals(n_strType))
			startActivity(qz_WidgetUtils.GetHelperActivityIntent().putExtras(n_oIntent));
		else if("CreateSystemUtility".equals(n_strType))
			qz_WidgetUtils.CreateSystemUtilityInUO(n_oIntent.getStringExtra("uri"), qz_WidgetUtils.g_oQzContainer, n_oIntent.getIntExtra("X", -1), n_oIntent.getIntExtra("Y", -1));
		else if("AddFolderOverlayView".equals(n_strType))
			addContentView(qz_WidgetUtils.g_oFolderOverlayView, qz_WidgetUtils.g_oFolderOverlayView.getLayoutParams());
		else if("AddOverlayView".equals(n_strType) && qz_WidgetUtils.g_oOverlayView != null)
			addContentView(qz_WidgetUtils.g_oOverlayView, qz_WidgetUtils.g_oOverlayView.getLayoutParams());
		else if("RemoveFolderOverlayView".equals(n_strType) && qz_WidgetUtils.g_oFolderOverlayView != null)
		{
			// The container the folder dimmed comes back, its folder icon closed.
			qz_Container oContainer = (qz_Container)Utils.gObjStoreHash.get(qz_WidgetUtils.GetFolderOverlayViewContainerId());
			oContainer.SetContainerAlpha(1.0f);
			oContainer.SetFolderIcon(qz_WidgetUtils.GetFolderOverlayViewFolderId(), false);
			RemoveFromWindow(qz_WidgetUtils.g_oFolderOverlayView);
			qz_WidgetUtils.g_oFolderOverlayView = null;
		}
		else if("RemoveOverlayView".equals(n_strType))
		{
			RemoveFromWindow(qz_WidgetUtils.g_oOverlayView);
			qz_WidgetUtils.g_oOverlayView = null;
		}
	}

	private static void RemoveFromWindow(View n_oView)
	{
		if(n_oView != null && n_oView.getParent() != null)
			((ViewGroup)n_oView.getParent()).removeView(n_oView);
	}

	/**
	 * Touches go to the resizer or the open folder in the screen root's coordinates, then on to the
	 * views as usual; a long press on a widget opens its resizer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent n_oEvent)
	{
		if(m_oScreen != null)
		{
			// The screen view's offset turns window coordinates into the root's: a touch at y 300
			// with the root at y 75 reaches the resizer as 225.
			int[] arrOrigin = new int[2];
			m_oScreen.GetView().getLocationInWindow(arrOrigin);
			if(n_oEvent.getAction() == MotionEvent.ACTION_DOWN)
				qz_WidgetUtils.g_oTouchedSystemUtility = null;
			qz_WidgetUtils.SendTouchEventsToResizer(n_oEvent.getAction(), n_oEvent.getX() - arrOrigin[0], n_oEvent.getY() - arrOrigin[1]);
			m_oGestureDetector.onTouchEvent(n_oEvent);
		}
		// The resizer and the gesture detector only observe; the views always get the event as
		// well.
		return super.dispatchTouchEvent(n_oEvent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu n_oMenu)
	{
		Utils.g_oMenu = n_oMenu;
		return true;
	}

	/**
	 * The menu holds the items qz_Menu added, then a launcher's own ones.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu n_oMenu)
	{
		Utils.g_oMenu = n_oMenu;
		// This runs every time the menu opens, so without the clear the items would pile up.
		n_oMenu.clear();
		for(int iIndex = 0; iIndex < Utils.g_ArrMenuTitles.size(); iIndex++)
		{
			String strIcon = Utils.GetAndroidResourceNameFromFileName(Utils.g_ArrMenuIcons.get(iIndex));
			// An icon with no raw resource of that name gives id 0.
			n_oMenu.add(Utils.g_ArrMenuTitles.get(iIndex)).setIcon(getResources().getIdentifier(strIcon, "raw", getPackageName()));
		}
		// The launcher's own items are added only for projects of type "launcher", in any case.
		if(Utils.GetProjectType(this).equalsIgnoreCase("launcher"))
			Utils.CreateAndManageDefaultOptionMenu(Utils.g_strCurrentScreenID);
		return true;
	}

	/**
	 * The launcher's Add opens the add-to-home dialog, Settings the system's settings, Share sends
	 * the fone's name, Deactivate lets the user choose another home; any other item raises the
	 * menu's OnSelected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem n_oItem)
	{
		Utils.g_oMenuItem = n_oItem;
		// Items are told apart by title, as the launcher's items have no ids.
		String strTitle = n_oItem.getTitle().toString();
		if(strTitle.equals(getString(R.string.menu_add)))
		{
			// What is added goes to the screen's home: the page view places it on its current page.
			for(String strChildID : m_oScreen.m_oLinkedListOfChildID)
				if(Utils.gObjStoreHash.get(strChildID) instanceof qz_Container)
					qz_WidgetUtils.g_oQzContainer = (qz_Container)Utils.gObjStoreHash.get(strChildID);
			qz_WidgetUtils.LaunchAddToHomeScreen();
		}
		else if(strTitle.equals(getString(R.string.menu_settings)))
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		else if(strTitle.equals(getString(R.string.menu_share)))
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, ((qz_Application)Utils.gObjStoreHash.get(Utils.gAppID)).GetApplicationName()), strTitle));
		else if(strTitle.equals(getString(R.string.menu_deactivate)))
			EmptyHome.ChooseHome(this);
		else
			qz_ApplicationLogic.HandleCustomEvents(Utils.g_strMenuID, "OnSelected", null);
		return true;
	}

	/**
	 * The activity that comes to the front, as after Back, makes its screen the current one; the
	 * widget host listens while a screen is shown.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		m_bResumed = true;
		Utils.g_bIsActivityPaused = false;
		if(m_oScreen != null)
			Utils.g_strCurrentScreenID = m_oScreen.m_strID;
		qz_WidgetUtils.StartListening();
	}

	@Override
	protected void onPause()
	{
		// The flags are cleared before super.onPause.
		m_bResumed = false;
		Utils.g_bIsActivityPaused = true;
		qz_WidgetUtils.StopListening();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// This pairs with the registerReceiver in onCreate.
		unregisterReceiver(m_oReceiver);
		if(this instanceof LockScreen)
			UtilsFone.SetLockMode(false);
		super.onDestroy();
	}
}
