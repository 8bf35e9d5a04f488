/*
 * Places app widgets and shortcuts into containers, tracks the grid cells they occupy and runs the
 * editing overlays for them, with all shared state held in static fields. InitWidgetManager must
 * run first, because the picker, bind and configure paths use the static widget manager and host.
 * A pick starts with a sticky broadcast on the "<package>.General" action that wraps a system
 * picker intent. Results come back through SendActivityResultFromHelperActivity, CreateWidget and
 * CreateShortcut, which encode the item as a ":#:"-separated string and either hand it to the
 * custom event handler or broadcast "CreateSystemUtility". CreateSystemUtilityInUO decodes such
 * strings into a container, while AddResizer, RemoveResizer and SendTouchEventsToResizer manage
 * the resizer and folder overlays that receive forwarded touches.
 */
package com.fc.center.fone_40990_1944163142;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class qz_WidgetUtils 
{	
	/**
	 * Host id given to the qz_AppWidgetHost built in InitWidgetManager; every id from
	 * allocateAppWidgetId belongs to that host.
	 */
	static final int APPWIDGET_HOST_ID = 2037;
	/**
	 * Stays null until InitWidgetManager runs; AddAppWidget, AddResizer and
	 * LaunchConfigureActivityIfRequired query provider info through it.
	 */
	public static AppWidgetManager g_oAppWidgetManager = null;
	/**
	 * Stays null until InitWidgetManager runs; StartListening and StopListening check for null,
	 * while the id allocation in LaunchWidgetPicker and CreateSystemUtilityInUO needs it already
	 * set.
	 */
	public static qz_AppWidgetHost g_oAppWidgetHost = null;
	public static int TABLET_CELL_COUNT_VERTICAL = 7;
	public static int TABLET_CELL_COUNT_HORIZONTAL = 6;
	public static int PHONE_CELL_COUNT_VERTICAL = 4;
	public static int PHONE_CELL_COUNT_HORIZONTAL = 4;
	/**
	 * Cleared by RemoveResizer once the resizer is taken down.
	 */
	public static boolean g_bLockPageViewScrolling = false;
	/**
	 * Read as a qz_ResizerView wherever it is used; while it is non-null, SendTouchEventsToResizer
	 * sends touches to it first, and RemoveResizer detaches it and sets it back to null.
	 */
	public static View g_oResizerView = null;
	/**
	 * Parallel to g_oArrAddIcons: entry i here is the label for icon i, and ListAdapter indexes
	 * both by row position, so the two arrays must keep the same length.
	 */
	public static int g_oArrAddItems[] =  { R.string.widget, R.string.shortcut};
	public static int g_oArrAddIcons[] = {R.drawable.widgets_icon, R.drawable.shortcuts_icon};
	
	/**For retrieving the Intent of the Application */
	public static Intent m_oIntentOriginal = null;

	/** Touch pressed coordinates */
	public static float g_fTouchX = 0.0f, g_fTouchY = 0.0f;
	

	/** This is the view which is used as an overlay for the DragLayer */
	public static View g_oOverlayView = null;

	/** Reference to the folder overlay view. This folder overlay will be persistent as it */
	/** needs to respond to touch events */
	public static qz_FolderOverlayView g_oFolderOverlayView = null;
	
	/** Stores the touched system utility */
	public static View g_oTouchedSystemUtility = null;
	
	/** Stores the picked system utility */
	public static String g_strPickedSystemUtility = null;
	/** Flag used for identifying whether the system utility is being picked manually */
	/** instead of being placed on the page directly */
	public static boolean g_bManualSystemUtilityPicker = false;
	/** Stores the id of the system utility that receives the picked event */
	public static String g_strSystemUtilityID = null;
	
	/** Icon used for the add item */
	public static int g_iAddIcon = R.drawable.ic_add;
	
	/** Flag used for identifying if a custom icon was set during shortcut creation */
	private static boolean bHasCustomIcon = false;
	
	/** Stores the custom bitmap icon */
	private static byte[] m_oImageBytedata = null;
	
	/** Stores the last added system utility */
	public static View g_oLastAddedSystemUtility = null;
	
	/** Set on touch up when no resizer or folder overlay is shown, so that a resizer */
	/** created afterwards is removed right away */
	public static boolean g_bRemoveResizerOnCreate = false;
	
	/** Contains the reference to the UO container that requested the permission */
	/** to bind the widget */
	public static qz_Container g_oQzContainer = null;
	
	/**Stores the X coordinate of the widget waiting for the bind permission*/
	public static int g_iLastX = 0;
	
	/**Stores the Y coordinate of the widget waiting for the bind permission*/
	public static int g_iLastY = 0;
	
	/** Appwidget id of the last created widget */
	public static int g_iLastAppWidgetId = 0;
	
	/** Stores the X coordinate of the system utility which is being placed */
	private static int g_iSystemUtilityPlacingX = -1;
	
	/** Stores the Y coordinate of the system utility which is being placed */
	private static int g_iSystemUtilityPlacingY = -1;
	
	/** Stores the references to all the UO container objects which have their containers */
	/**ready to accept widgets and shortcuts */
	public static Vector <qz_Container> g_oContainers = null;

	/**ListAdapter class to show the list of Widget and Shortcut items*/
	public static class ListAdapter extends BaseAdapter
	{
		
		/**
		 * Context for the row's outer LinearLayout; the image and text views inside are built on
		 * Utils.g_oService instead.
		 */
		Context m_oContext;
		
		/**
		 * Constructor.
		 * 
		 * @param c - Context
		 */
		public ListAdapter(Context c)
		{
			m_oContext = c;
		}
		/**Returns the total number of list entries*/
		public int getCount() 
		{
			// One row per label, so this adapter has two rows.
			return g_oArrAddItems.length;
		}
		/**No item object is associated with the entries*/
		public Object getItem(int position) 
		{
			return null;
		}
		/**Returns the position as the item id*/
		public long getItemId(int position) 
		{
			return position;
		}
		/**Builds the row with the icon and the text of the item
		@param position position of the item being fetched.
		@param convertView View that can be reused.
		@param parent Parent view of the row.
		*/
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A new row is built on every call and convertView is not reused, so each row is icon
			// followed by label with 15 px padding all round.
			LinearLayout oLinearLayout = new LinearLayout(m_oContext);
			oLinearLayout.setPadding(15, 15, 15, 15);
			oLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			ImageView oImageView = new ImageView(Utils.g_oService);
			oImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			oImageView.setImageResource(g_oArrAddIcons[position]);
			oLinearLayout.addView(oImageView);
			
			TextView oTextView = new TextView(Utils.g_oService);
			oTextView.setTextSize(24);
			oTextView.setTextColor(Color.BLACK);
			// The int overload of setText treats the value as a string resource id.
			oTextView.setText(g_oArrAddItems[position]);
			oTextView.setGravity(Gravity.CENTER_VERTICAL);
			oTextView.setPadding(20, 10, 0, 0);
			oLinearLayout.addView(oTextView);
			
			return oLinearLayout;
		}
	}
	/**
	 * One grid cell of a container; -1 row, column and widget id mean not set, and a cell refers
	 * to a widget id, a shortcut or a folder through the fields below.
	 */
	public static class CellInfo implements Serializable
	{
		/**
		 * Fixed serial id, so serialized cells keep loading as long as the field layout stays
		 * compatible.
		 */
		private static final long serialVersionUID = 5120232080363904657L;
		/** Cell number for this entry */
		public int m_iRowNumber = -1, m_iColNumber = -1;
		/** Specifies widget associated with this cell */
		public int m_iWidgetId = -1;
		/** Specifies the shortcut associated with this cell */
		public CustomApplicationInfo m_oAppInfo = null;
		/** Specifies the folder associated with this cell */
		public FolderInfo m_oFolderInfo = null;
		/** Row cell count */
		public int m_iVerticalCellCount = 0;
		/** Specifies column cell count */
		public int m_iHorizontalCellCount = 0;
		/** Flag to determine whether this cell is occupied or not */
		public boolean m_bOccupied = false;
		/** Determines if this location is the source of drag */
		public boolean m_bIsSource = false;
		/**Specifies the blocked region that the current cell lies in*/
		public String m_strBlockedRegionId = null;
		
		
	}
	/**
	 * Grid of CellInfo entries for one container, with the grid size and pixel size of one cell.
	 */
	public static class WidgetShortcutMatrix implements Serializable
	{
		private static final long serialVersionUID = -257314900989909761L;
		/** Info for the grid cell elements in each screen */
		public CellInfo[][] m_oArrCellInfoMatrix = null;
		/**
		 * The counts are set by the constructor; the cell width and height stay 0 until set from
		 * outside, and AddResizer divides by them, so they must be nonzero before a shortcut
		 * resizer is shown.
		 */
		public int m_iNoOfCellsHoriz = -1, m_iNoOfCellsVert = -1, m_iCellWidth = 0, m_iCellHeight = 0;
		/** Specifies the application/shortcut associated with this cell */
		public CustomApplicationInfo m_oAppInfo = null;
		
		/**
		 * This constructor needs to be called for initialising
		 * the array matrix
		 * 
		 * @param n_iNoOfCellsVert - No of vertical cells that will be required for grid
		 * @param n_iNoOfCellsHoriz - No of horizontal cells that will be required for grid
		 */
		public WidgetShortcutMatrix(int n_iNoOfCellsVert, int n_iNoOfCellsHoriz)
		{
			m_iNoOfCellsHoriz = n_iNoOfCellsHoriz;
			m_iNoOfCellsVert = n_iNoOfCellsVert;
			// Array.newInstance with dimensions {vert, horiz} yields CellInfo[vert][horiz],
			// indexed [row][col]; a 4 by 4 phone grid gets 16 slots, all null until cells are
			// stored.
			m_oArrCellInfoMatrix = (CellInfo[][]) Array.newInstance(CellInfo.class, new int[] { m_iNoOfCellsVert, m_iNoOfCellsHoriz });
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// Shortcut and Application related - START
	/////////////////////////////////////////////////////////////////////////////////
	public static class CustomApplicationInfo implements Serializable 
	{
		/**
		 * Fixed serial id for stored shortcut records.
		 */
		private static final long serialVersionUID = 1627302595073134713L;
		public String m_strPackageName = null, m_strActivityName = null;
		public CharSequence m_strShortCutName = null;
		/**
		 * URI string of the intent the item was read from, parsed again by GetIconBitmap.
		 */
		public String m_strOriginalIntent = null;
		public String m_strExtraIntent = null;
		public String m_strType = null;
		
		/**
		 * Fully qualified icon resource name, looked up in m_strIconResourcePackage when no bitmap
		 * icon exists.
		 */
		public String m_strIconResourceName = null;
		public String m_strIconResourcePackage = null;
		/** Used by the shortcuts which are assigned custom icons */
		public byte []m_oImagebyte = null;
		/**
		 * Set only by ReadShortcutDetailsFromIntent when a custom icon was recorded for the last
		 * created shortcut.
		 */
		public boolean m_bCustomIcon = false;
		public String m_strAction = null;
		
		/**
		 * Expects an intent that carries EXTRA_SHORTCUT_INTENT and a non-null extras bundle
		 * holding the keys that CreateSystemUtilityInUO copies in (IconResourcePackageName,
		 * IconResourceName, ComponentPackageName, ComponentClassName).
		 */
		public void ReadShortcutDetailsFromIntent(Intent n_oIntent)
		{
			// The wrapped shortcut intent must be present, since its URI is taken two lines down.
			Intent intent = (Intent) n_oIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	        m_strOriginalIntent = n_oIntent.toURI();
	        m_strExtraIntent = intent.toURI();
	        m_strShortCutName = n_oIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME); 
	        m_strIconResourcePackage = n_oIntent.getExtras().getString("IconResourcePackageName");
	        m_strIconResourceName = n_oIntent.getExtras().getString("IconResourceName");
	        m_strPackageName = n_oIntent.getExtras().getString("ComponentPackageName");
	        m_strActivityName = n_oIntent.getExtras().getString("ComponentClassName");
	        // bHasCustomIcon and m_oImageBytedata are static and set by CreateShortcut, so the
	        // bytes copied here are those of the most recently created shortcut, not anything
	        // carried by n_oIntent.
	        if (bHasCustomIcon)
	        {
	        	m_oImagebyte = m_oImageBytedata;
	        	m_bCustomIcon = true;
	        }
		}
		
		/**
		 * Tries in order: custom icon bytes; then, with no package name, the icons reachable from
		 * the stored intents; otherwise a custom icon association or the activity's own icon. The
		 * flag and intent strings come from n_oCustomInfo, but the bytes and icon resource fields
		 * come from this object.
		 */
		public Bitmap GetIconBitmap(CustomApplicationInfo n_oCustomInfo)
		{
			Bitmap oBitmap = null;
			if (n_oCustomInfo.m_bCustomIcon)
			{
	        	// If the bytes are missing or do not decode, oBitmap stays null and the lookup
	        	// continues below.
	        	if (m_oImagebyte != null)
	        	oBitmap = BitmapFactory.decodeByteArray(m_oImagebyte, 0, m_oImagebyte.length);
	        	if (oBitmap != null)
	        		return oBitmap;
			}
			
			if (n_oCustomInfo.m_strOriginalIntent != null) 
			{
				try {
					// The parsed intent is kept in the static m_oIntentOriginal, which all
					// instances share.
					m_oIntentOriginal = Intent.getIntent(n_oCustomInfo.m_strOriginalIntent);
				} catch (URISyntaxException e) {
				}
			}
			
			// A null package name selects the intent-based icon path; a set package name selects
			// the component path in the else branch.
			if (m_oIntentOriginal != null && n_oCustomInfo.m_strPackageName == null) 
			{
				Bitmap bitmap  = (Bitmap) m_oIntentOriginal.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

				Drawable drawable = null;
				
				// A bitmap in EXTRA_SHORTCUT_ICON has priority over any named icon resource.
				if (bitmap !=null) { // custom bitmap icon
					drawable= new BitmapDrawable(bitmap);
				}
				if(drawable != null){}
				else 
				{
					// getIdentifier with null type and package requires the fully qualified
					// "package:type/name" form, which is what a ShortcutIconResource carries.
					if(m_strIconResourceName !=null)
					{
						try {
							Resources resources = Utils.g_oService.getPackageManager()
									.getResourcesForApplication(m_strIconResourcePackage);
							final int id = resources.getIdentifier(m_strIconResourceName,
									null, null);
							drawable = resources.getDrawable(id);
						} catch (NameNotFoundException e) {
						}

					}
					else 
					{
						// With no stored resource name, the icon resource extra of the original
						// intent is checked first.
						Parcelable obj = m_oIntentOriginal
								.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						boolean getIconfromIntentFlag = false;
						Intent shortCutIntent = null;
						if (obj !=null && obj instanceof ShortcutIconResource) {
							// get icon resource by name
							drawable = GetIconFromExtra(obj);
						} else if(obj ==null){
							try {
								shortCutIntent = Intent.getIntent(n_oCustomInfo.m_strExtraIntent);
							} catch (URISyntaxException e) {
							}
						    obj = shortCutIntent
									.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						    if (obj !=null && obj instanceof ShortcutIconResource) {
								// get icon resource by name
								drawable = GetIconFromExtra(obj);
							} 
						    // Only when neither intent carries an icon resource does it resolve
						    // the target activity of the wrapped intent and use its application
						    // icon.
						    if(obj == null)
						    	getIconfromIntentFlag = true;
							
						}
						if(getIconfromIntentFlag && shortCutIntent !=null)
							drawable = GetIconFromIntent(shortCutIntent);

					}
				}
				// Last fallback is the platform default activity icon.
				if(drawable == null)
					drawable = Utils.g_oService.getPackageManager().getDefaultActivityIcon();
				// The drawable is assumed to be a BitmapDrawable; any other drawable type fails on
				// this cast.
				BitmapDrawable bd = (BitmapDrawable)drawable;
				
				oBitmap = bd.getBitmap();
			}
			else
			{
				// Component path: the icon belongs to the activity named by package and class.
				ComponentName componentName = new ComponentName(n_oCustomInfo.m_strPackageName, n_oCustomInfo.m_strActivityName);
				PackageManager pm = Utils.g_oService.getPackageManager();
		        ActivityInfo activityInfo = null;
				try 
				{
				    activityInfo = pm.getActivityInfo(componentName, 0);
				} 
				catch (NameNotFoundException e) 
				{
				    // A missing activity is only logged; activityInfo stays null and the method
				    // may return null.
				    Log.e("LOG_TAG", "Couldn't find ActivityInfo for selected application", e);
				}
				
		        Bitmap oBackgroundBitmap = null;
				// Now check if the custom icon table has an entry for this application/shortcut
				if (qz_Fone.m_oHashTableIconAssociations != null)
				{
					// Associations are keyed "activity:package", for example
					// "com.example.Main:com.example".
					String strCustomIcon = qz_Fone.m_oHashTableIconAssociations.get(n_oCustomInfo.m_strActivityName + ":" + n_oCustomInfo.m_strPackageName);
					if (strCustomIcon != null)
					{						
						// Fetch the size of this custom icon image
						BitmapFactory.Options options = new BitmapFactory.Options();
						// With inJustDecodeBounds set, decodeResource only fills outWidth and
						// outHeight and returns null, so oBackgroundBitmap stays null.
						options.inJustDecodeBounds = true;
						String strBackgroundImage = Utils.GetAndroidResourceNameFromFileName(strCustomIcon);
						// getIdentifier returns 0 when no raw resource has the derived name, which
						// skips the branch below.
						int iRes = Utils.g_oService.getResources().getIdentifier(strBackgroundImage, "raw", Utils.g_oService.getPackageName());
						oBackgroundBitmap = BitmapFactory.decodeResource(Utils.g_oService.getResources(), iRes, options);
						int iBitmapWidth = options.outWidth;
						int iBitmapHeight = options.outHeight;
						if (iRes != 0)
						{
							// The custom image is decoded through Utils at its own measured size
							// and returned at once, without the activity icon.
							oBitmap = Utils.GetBitmapFromResource(null, iRes, iBitmapWidth, iBitmapHeight, true);
							return oBitmap;
						}
					}
				}
				// oBackgroundBitmap is null after the bounds-only decode, so this falls back to
				// the activity icon whenever the activity was found.
				if (oBackgroundBitmap == null && activityInfo != null)
				{
					// loadIcon must return a BitmapDrawable for this cast to hold.
					BitmapDrawable oDrawable = (BitmapDrawable) activityInfo.loadIcon(pm);
					oBitmap = oDrawable.getBitmap();
				}
			}
			return oBitmap;
		}
		
		/**
		 * Always stores the intent URI; the package, activity, action and label are filled only
		 * when the intent's component resolves to an installed activity.
		 */
		public void ReadApplicationDetailsFromIntent(Intent n_oIntent)
		{
			m_strOriginalIntent = n_oIntent.toURI();
			
			ComponentName componentName = n_oIntent.getComponent();
			PackageManager pm = Utils.g_oService.getPackageManager();
	        ActivityInfo activityInfo = null;
			try 
			{
			    activityInfo = pm.getActivityInfo(componentName, 0);
			} 
			catch (NameNotFoundException e) 
			{
			}
			
			if (activityInfo != null) 
	        {
	        	m_strPackageName = componentName.getPackageName();
	        	m_strActivityName = componentName.getClassName();
	        	m_strAction = n_oIntent.getAction();
	        	
	        	// The label falls back to the activity class name when loadLabel gives null.
	        	m_strShortCutName = activityInfo.loadLabel(pm);
				if (m_strShortCutName == null) 	m_strShortCutName = activityInfo.name;
	        }
		}
		
		/**
		 * Loads the drawable named by a ShortcutIconResource; any failure, such as a wrong
		 * parcelable type or a missing package, is logged and yields null.
		 */
		private Drawable GetIconFromExtra(Parcelable extra)
		{
			Drawable drawable = null;
			try {
				ShortcutIconResource iconResource = (ShortcutIconResource) extra;

				final PackageManager packageManager = Utils.g_oService.getPackageManager();
				Resources resources = packageManager
						.getResourcesForApplication(iconResource.packageName);
				// resourceName is fully qualified, so type and package arguments are not needed.
				final int id = resources.getIdentifier(iconResource.resourceName,
						null, null);
				drawable = resources.getDrawable(id);

			} catch (Exception e) {
				Log.w("LOG_TAG", "Could not load shortcut icon: " + extra);
			}
		
			return drawable;
		}
		
		/**
		 * Builds a bare intent with only the component and data of the shortcut intent, resolves
		 * it with MATCH_DEFAULT_ONLY, and returns the application icon of the first match, or null
		 * when nothing matches.
		 */
		@SuppressLint("NewApi")
		private Drawable GetIconFromIntent(Intent shortCutIntent)
		{
			Drawable drawable = null;
			Intent intent = new Intent();
			intent.setComponent(shortCutIntent.getComponent());
			intent.setData(shortCutIntent.getData());
			ActivityInfo activityInfo = null;
			
			List<ResolveInfo> infoList = Utils.g_oService.getPackageManager().queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (infoList.size() > 0) {
				activityInfo = infoList.get(0).activityInfo;
				
			}
			if (activityInfo != null) {
				drawable = activityInfo.applicationInfo.loadIcon(Utils.g_oService.getPackageManager());
			}
			return drawable;
		}
	}
	
	/** Information for the folder */
	public static class FolderInfo implements Serializable
	{
		/**
		 * Fixed serial id for stored folders.
		 */
		private static final long serialVersionUID = 4627833965358879276L;
		
		public int m_iFolderId = -1;
		public String m_strFolderName = null;
		/**
		 * Created empty by the constructor, so it is never null for a constructed folder.
		 */
		public ArrayList <CustomApplicationInfo> m_arrShortcuts = null;
		
		/**
		 * Constructor
		 * 
		 * @param n_iFolderId		-	Folder id of the new folder
		 * @param n_strFolderName	- 	Name of the new folder
		 */
		public FolderInfo(int n_iFolderId, String n_strFolderName)
		{
			m_iFolderId = n_iFolderId;
			m_strFolderName = n_strFolderName;
			m_arrShortcuts = new ArrayList <CustomApplicationInfo>();
		}
	}
	/////////////////////////////////////////////////////////////////////////////////
	// Shortcut and Application related - END
	/////////////////////////////////////////////////////////////////////////////////
	/** If add widget menu icon is clicked once the helper activity is installed */
	public static void LaunchAddToHomeScreen()
	{
		// Every broadcast here uses the action "<package>.General" and differs only in its "type"
		// extra; this one carries "SystemUtilityAlertDialog".
		Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
		oIntent.putExtra("type", "SystemUtilityAlertDialog");
		Utils.g_oService.sendBroadcast(oIntent);
	}
	
	@SuppressLint("InlinedApi")
	public static void LaunchWidgetPicker()
	{
		// A fresh id is allocated before the picker runs and passed as EXTRA_APPWIDGET_ID, so the
		// chosen provider is bound to that id and AddAppWidget reads the same id back.
		final int appWidgetId = g_oAppWidgetHost.allocateAppWidgetId();
        Intent customIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        customIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
        Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
        // The picker intent rides in the "intent" extra and "qzType" tags which kind of request it
        // is.
        oIntent.putExtra("intent", customIntent);
        oIntent.putExtra("qzType", "WidgetPick");
        oIntent.putExtra("type", "SystemUtilityLaunchHelperActivity");

		// A sticky broadcast stays available after sending, so a receiver registered later still
		// receives it.
		Utils.g_oService.sendStickyBroadcast(oIntent);
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static void LaunchShortcutPicker()
	{
		// Adds one custom "Applications" entry to the ACTION_PICK_ACTIVITY list of
		// ACTION_CREATE_SHORTCUT activities; the name list and icon list are matched by index, so
		// they must stay the same length.
		Intent.ShortcutIconResource iconResource;
		Bundle b =new Bundle();
		ArrayList<String> shortcutNames = new ArrayList<String>();
		shortcutNames.add("Applications");
		b.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);

		ArrayList<ShortcutIconResource> shortcutIcons = new ArrayList<ShortcutIconResource>();
		iconResource = Intent.ShortcutIconResource.fromContext(
				Utils.g_oService, R.drawable.apps_icon);
		shortcutIcons.add(iconResource);
		b.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, //
				shortcutIcons);
		
		Intent customIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		customIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		customIntent.putExtra(Intent.EXTRA_TITLE, "Select shortcut");
		customIntent.putExtras(b);

		Intent oIntent = new Intent(Utils.g_oService.getPackageName()	+ ".General");
		oIntent.putExtra("intent", customIntent);
		oIntent.putExtra("qzType", "Shortcut");
		oIntent.putExtra("type", "SystemUtilityLaunchHelperActivity");

		Utils.g_oService.sendStickyBroadcast(oIntent);
	}
	
	/**
	 * Non-OK results are ignored. Of the request codes only PICK_APPWIDGET, CREATE_APPWIDGET and
	 * BIND_APPWIDGET are acted on, so other codes fall through with no effect.
	 */
	public static void SendActivityResultFromHelperActivity(int n_iRequestCode, int n_iResultCode, Intent n_oData)
	{
		if (n_iResultCode == Activity.RESULT_OK) 
		{
            switch (n_iRequestCode) 
            {
                case REQUEST_PICK_APPWIDGET:
                {
                	AddAppWidget(n_oData);
                	break;
                }
                case REQUEST_CREATE_APPWIDGET:
                {
                	CreateWidget(n_oData);
                	break;
                }
                case REQUEST_BIND_APPWIDGET:
                {
	               	// Uses the container, position and widget id that CreateSystemUtilityInUO
	               	// stored when bindAppWidgetIdIfAllowed was refused; a later CreateWidgetInUO
	               	// or CreateShortcutInUO call overwrites g_oQzContainer before this runs.
	               	g_oQzContainer.AddWidget(null, g_iLastAppWidgetId, g_iLastX, g_iLastY);
                	LaunchConfigureActivityIfRequired(g_iLastAppWidgetId);
                	break;
                }
            }
		}
	}
	
	/**
	 * Request codes matched in SendActivityResultFromHelperActivity; the values must stay distinct
	 * from one another.
	 */
	public static final int REQUEST_PICK_APPWIDGET = 9;
    public static final int REQUEST_CREATE_APPWIDGET = 5;
    public static final int REQUEST_PICK_SHORTCUT = 11;
    public static final int REQUEST_PICK_APPLICATION = 12;
    public static final int REQUEST_CREATE_SHORTCUT = 13;
    public static final int REQUEST_BIND_APPWIDGET = 14;
    public static final int REQUEST_CONFIGURE_APPWIDGET = 15;

	public static void AddAppWidget(Intent n_oData) 
	{
        // Falls back to -1 when the extra is missing; the id must be bound so that
        // getAppWidgetInfo returns provider info.
        int appWidgetId = n_oData.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidget = g_oAppWidgetManager.getAppWidgetInfo(appWidgetId);
 
        // With a configure activity, the helper is asked to run it ("WidgetCreate"); without one,
        // the widget is created at once through the CREATE_APPWIDGET branch of the dispatcher.
        if (appWidget.configure != null) 
        {
 			Intent customIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			customIntent.setComponent(appWidget.configure);
			customIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			
			Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
	        oIntent.putExtra("intent", customIntent);
	        oIntent.putExtra("qzType", "WidgetCreate");
	        oIntent.putExtra("type", "SystemUtilityLaunchHelperActivity");
	        Utils.g_oService.sendStickyBroadcast(oIntent);
        } 
        else 
        {
        	// If the widget doesn't have a custom configuration activity then simply create the widget
        	SendActivityResultFromHelperActivity(REQUEST_CREATE_APPWIDGET, Activity.RESULT_OK, n_oData);
        }
    }
	
	public static void CreateWidget(Intent n_oIntent) 
	{
    	// "qz_Widget:#:<intent uri>" splits in CreateSystemUtilityInUO into token 0 "qz_Widget",
    	// which sends it to CreateWidgetInUO, where EXTRA_APPWIDGET_ID is read back from the
    	// parsed intent.
    	String strUri = "qz_Widget:#:" + n_oIntent.toURI();
    	
		// In manual pick mode the string is stored and OnSystemUtilityPicked goes to the handler
		// named by g_strSystemUtilityID; otherwise the item is broadcast for placement at the
		// pending coordinates, which are -1 when none were set.
		if (g_bManualSystemUtilityPicker)
		{
			g_strPickedSystemUtility = strUri;
			qz_ApplicationLogic.HandleCustomEvents(g_strSystemUtilityID, "OnSystemUtilityPicked", null);
		}
		else
		{
			Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
			oIntent.putExtra("type", "CreateSystemUtility");
			oIntent.putExtra("uri", strUri);
			oIntent.putExtra("X", g_iSystemUtilityPlacingX);
			oIntent.putExtra("Y", g_iSystemUtilityPlacingY);
			Utils.g_oService.sendStickyBroadcast(oIntent);
		}
		// The picker mode and placing position are used once; resetting them makes the next pick
		// default to direct placement at -1, -1.
		g_bManualSystemUtilityPicker = false;
		g_iSystemUtilityPlacingX = -1;
		g_iSystemUtilityPlacingY = -1;
    }
	
	/** Creates the system utility with the passed URI encoded string. This is used to create system utilities */
	/** in all the UO containers */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static int CreateSystemUtilityInUO(String n_strURI, qz_Container n_oUOContainer, int n_iX, int n_iY)
	{
		// Returns the allocated widget id for table widgets and -1 for every other kind of item.
		int iWidgetAppId = -1;
		String strShortcutType = null;
		String []oArrTokens = n_strURI.split(":#:");
		Intent oIntent = null;
    	
    	if (n_strURI.contains("content://android.widget/"))
    	{
    		qz_Fone.QzApplicationInfo oInfo = qz_SystemUtility.m_oWidgetsAndShortcutsHashTable.get(n_strURI);
    		if (oInfo != null)
    		{
    			// bindAppWidgetIdIfAllowed returns false when this app may not bind the provider
    			// directly; the id is then handed to the helper activity for the bind request and
    			// returned before the widget is added.
    			iWidgetAppId = g_oAppWidgetHost.allocateAppWidgetId();
        		{
        			// Ask the user for the bind permission if the widget can't be bound directly
        			if (!g_oAppWidgetManager.bindAppWidgetIdIfAllowed(iWidgetAppId, oInfo.oProvider))
        			{
        				Intent intent = new Intent(Utils.g_oService.getBaseContext(), qz_HelperActivity.class);
        				oIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
    					oIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, iWidgetAppId);
    					oIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, oInfo.oProvider);

    					// NEW_TASK lets startActivity run from a context that is not an activity.
    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					intent.putExtra("intent", oIntent);
    					intent.putExtra("qzType", "WidgetBindPermissionRequest");
    					
    					// These four values are read back by the REQUEST_BIND_APPWIDGET branch
    					// once the user grants the bind.
    					g_oQzContainer = n_oUOContainer;
    					g_iLastX = n_iX;
    					g_iLastY = n_iY;
    					g_iLastAppWidgetId = iWidgetAppId;
    					
    					Utils.g_oService.startActivity(intent);	
    					
        				return iWidgetAppId;
        			}
        		}
        		// Bound at once, so the widget is added right away at the requested position.
        		n_oUOContainer.AddWidget(null, iWidgetAppId, n_iX, n_iY);
        		return iWidgetAppId;
    		}
    		// A widget the table does not list is not made
    		return iWidgetAppId;
    	}
    	else
    	if (n_strURI.contains("content://android.shortcut/"))
    	{
    		// An unknown shortcut key adds nothing and returns -1.
    		qz_Fone.QzApplicationInfo oInfo = qz_SystemUtility.m_oWidgetsAndShortcutsHashTable.get(n_strURI);
    		if (oInfo == null)
    			return iWidgetAppId;
    		oIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            oIntent.setComponent(new ComponentName(oInfo.packageName, oInfo.activityName));
            
            Intent intent = new Intent(Utils.g_oService.getBaseContext(), qz_HelperActivity.class);
            intent.putExtra("intent", oIntent);
            intent.putExtra("qzType", "CreateShortcut");
            // The created shortcut comes back through CreateSystemUtility, which places it here
            g_oQzContainer = n_oUOContainer;
            // Read and reset to -1 by CreateShortcut when the created shortcut comes back.
            g_iSystemUtilityPlacingX = n_iX;
            g_iSystemUtilityPlacingY = n_iY;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.g_oService.startActivity(intent);
            return iWidgetAppId;
    	}
		else
		{
			// A single token is an "activity:package" application reference
			if (oArrTokens.length == 1)
			{
				// For example "com.example.Main:com.example" splits into class "com.example.Main"
				// and package "com.example"; only the first two parts are used.
				oArrTokens = n_strURI.split(":");
        		if (oArrTokens.length > 1)
        		{
        			strShortcutType = "qz_Application";
        			oIntent = new Intent();
        			oIntent.setComponent(new ComponentName(oArrTokens[1], oArrTokens[0]));
        		}
        		else return iWidgetAppId;
			}
			else
			{
	    		// For example "qz_Shortcut:#:<uri>:#:ExtraShortcutName:##:Mail" gives type
	    		// "qz_Shortcut", an intent parsed from <uri> and a name extra "Mail".
	    		strShortcutType = oArrTokens[0];
	    		String strIntentURI = oArrTokens[1];
	    		
	    		try {
					// Parses the URI form that toURI produced when the string was built.
					oIntent = Intent.getIntent(strIntentURI);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					return iWidgetAppId;
				}
	    		
	    		// Setup some of the shortcut properties for the added shortcuts - START
	    		if (oArrTokens[0].equalsIgnoreCase("qz_Widget"))
	    		{	    			
	    			{
	    				CreateWidgetInUO(oIntent, n_oUOContainer, n_iX, n_iY);
		    			return iWidgetAppId;
	    			}
		    	}
	    		// Index 1 is the intent URI itself; it counts as a pair only if splitting it on
	    		// ":##:" yields exactly two parts.
	    		for (int iTokenIndex = 1; iTokenIndex < oArrTokens.length; ++iTokenIndex)
	    		{	    			
	    			String strToken = oArrTokens[iTokenIndex];
	    			String []oArrKeyAndValue = strToken.split(":##:");
	    			// Tokens that do not split into exactly two parts are skipped; keys are
	    			// compared ignoring case.
	    			if (oArrKeyAndValue.length == 2)
	    			{
	    				String strKey = oArrKeyAndValue[0];
	    				String strValue = oArrKeyAndValue[1];
	    				if (strKey.equalsIgnoreCase("OriginalIntent"))
	    				{
	    					Intent oIntentOriginal = null;
							try {
								oIntentOriginal = Intent.getIntent(strValue);
							} catch (URISyntaxException e) {
								e.printStackTrace();
								return iWidgetAppId;
							}
	    					// OriginalIntent and ExtraIntent both write EXTRA_SHORTCUT_INTENT, so
	    					// whichever pair comes later in the string wins.
	    					oIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, oIntentOriginal);
	    				}
	    				else
	    				if (strKey.equalsIgnoreCase("ExtraIntent"))
	    				{
	    					Intent oIntentExtra = null;
							try {
								oIntentExtra = Intent.getIntent(strValue);
							} catch (URISyntaxException e) {
								e.printStackTrace();
								return iWidgetAppId;
							}
	    					oIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, oIntentExtra);
	            		}
	    				else
	    				if (strKey.equalsIgnoreCase("ExtraShortcutName"))
	    				{
	    					// Read back as the shortcut name by ReadShortcutDetailsFromIntent.
	    					oIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strValue);
	    				}
	    				else
	    				if (strKey.equalsIgnoreCase("IconResourcePackageName"))
	    				{
	    					// The icon and component pairs are copied as extras under their own
	    					// names, which ReadShortcutDetailsFromIntent reads through
	    					// getExtras().
	    					oIntent.putExtra("IconResourcePackageName", strValue);
	    				}
	    				else
	    				if (strKey.equalsIgnoreCase("IconResourceName"))
	    				{
	    					oIntent.putExtra("IconResourceName", strValue);
	    				}
	    				else
	    				if (strKey.equalsIgnoreCase("ComponentPackageName"))
	    				{
	    					oIntent.putExtra("ComponentPackageName", strValue);
	    				}
	    				else
	    				if (strKey.equalsIgnoreCase("ComponentClassName"))
	    				{
	    					oIntent.putExtra("ComponentClassName", strValue);
	    				}
	    			}
	    		}
				// Setup some of the shortcut properties for the added shortcuts - END
			}
		}
		// Reached for applications and non-widget encoded items; a type CreateShortcutInUO does
		// not recognise adds nothing.
		CreateShortcutInUO(oIntent, n_oUOContainer, strShortcutType, n_iX, n_iY);
		return iWidgetAppId;
    }
	
	/**
	 * Encodes the bitmap as PNG, where the quality argument has no effect; the buffer starts at
	 * the raw ARGB size, for example 48 by 48 gives 4 * 2304 = 9216 bytes.
	 */
	private static byte[] ConvertBitmapToByteArray(Bitmap n_oBitmap)
    {
        int size = n_oBitmap.getWidth() * n_oBitmap.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        byte bytearray[] = null;
        try {
			n_oBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			bytearray = out.toByteArray();
		}
		catch (IOException ioException) { }
        return bytearray;
    }
	
	public static void CreateFolder(Object n_oContainerId, CellInfo n_oCellInfo, CustomApplicationInfo n_oAppInfo)
	{
		// The id is turned into a string for the gObjStoreHash lookup; an unknown id makes this
		// and the folder helpers below do nothing.
		String strContainerId = String.valueOf(n_oContainerId);
		qz_Container oContainer = (qz_Container) Utils.gObjStoreHash.get(strContainerId);
		if (oContainer != null)
		{
			oContainer.CreateFolder(n_oCellInfo, n_oAppInfo);
		}
	}
	
	public static void AddShortcutToFolder(Object n_oContainerId, CellInfo n_oCellInfo, CustomApplicationInfo n_oAppInfo)
	{
		String strContainerId = String.valueOf(n_oContainerId);
		qz_Container oContainer = (qz_Container) Utils.gObjStoreHash.get(strContainerId);
		if (oContainer != null)
		{
			oContainer.AddShortcutToFolder(n_oCellInfo, n_oAppInfo);
		}
	}
	
	public static void DeleteShortcutFromFolder(String n_strContainerId, int n_iFolderId, int n_iShortcutPosition)
	{		
		// No container under this id means nothing is deleted.
		qz_Container oContainer = (qz_Container) Utils.gObjStoreHash.get(n_strContainerId);
		if (oContainer != null)
		{
			oContainer.DeleteShortcutFromFolder(n_iFolderId, n_iShortcutPosition);
		}
	}
	
	public static void RemoveShortcutFromFolder(String n_strContainerId, int n_iFolderId, CustomApplicationInfo n_oAppInfo, int n_iShortcutPosition, float n_fX, float n_fY)
	{		
		// No container under this id means nothing is moved.
		qz_Container oContainer = (qz_Container) Utils.gObjStoreHash.get(n_strContainerId);
		if (oContainer != null)
		{
			oContainer.RemoveShortcutFromFolder(n_iFolderId, n_oAppInfo, n_iShortcutPosition, n_fX, n_fY);
		}
	}
	
	/**
	 * Encodes a shortcut creation result into the ":#:" string that CreateSystemUtilityInUO
	 * decodes; n_strShortcutType must be non-null, and types other than "Shortcut" and
	 * "Application" leave the URI without a type prefix.
	 */
	public static void CreateShortcut(Intent n_oIntent, String n_strShortcutType) 
	{		
        // Cleared first so a shortcut without its own bitmap does not pick up the flag of the
        // previous one; only the flag guards the older bytes in m_oImageBytedata.
        bHasCustomIcon = false;
        if (n_oIntent != null)
        {
        	String strUri = n_oIntent.toURI();
			if (n_strShortcutType.equalsIgnoreCase("Shortcut"))
			{
				strUri = "qz_Shortcut:#:" + strUri;
			}
			else
			if (n_strShortcutType.equalsIgnoreCase("Application"))
			{
				strUri = "qz_ApplicationShortcut:#:OriginalIntent:##:" + strUri;
			}
			// ExtraIntent, the name and the icon resource pairs are appended only when the result
			// wraps a shortcut intent.
			Intent intent = (Intent) n_oIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (intent != null)
			{
				strUri = strUri + ":#:ExtraIntent:##:" + intent.toURI();
				strUri = strUri + ":#:ExtraShortcutName:##:" + n_oIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				Parcelable obj = n_oIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
				// When the outer intent has no icon resource, the wrapped shortcut intent is
				// checked for one.
				if (obj == null) 
				{
					Intent intentIcon = (Intent) n_oIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
					obj = intentIcon.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
				}
				if (obj != null && obj instanceof ShortcutIconResource)
				{
					try 
					{
						Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) obj;
						strUri = strUri + ":#:IconResourcePackageName:##:" + iconResource.packageName;
						strUri = strUri + ":#:IconResourceName:##:" + iconResource.resourceName;
					} 
					catch (Exception e) { }
				}
			}
			
			ComponentName oComponentName = n_oIntent.getComponent();
			if (oComponentName != null)
			{
				strUri = strUri + ":#:ComponentPackageName:##:" + oComponentName.getPackageName();
				strUri = strUri + ":#:ComponentClassName:##:" + oComponentName.getClassName();
			}
			
			Bitmap oBitMapIcon = null;
			try
			{
				// The cast sits inside the try, so a non-Bitmap extra leaves the icon null.
				oBitMapIcon = (Bitmap) n_oIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
			}
			catch (Exception exception) { }
			// If we have a custom icon then we need to persist that icon
			if (oBitMapIcon != null)
			{
				// The PNG bytes stay in the static field, and the flag tells
				// ReadShortcutDetailsFromIntent to copy them when this string is turned back into
				// a shortcut.
				m_oImageBytedata = ConvertBitmapToByteArray(oBitMapIcon);
				strUri = strUri + ":#:customIcon:##:true";
				bHasCustomIcon = true;
			}
			
			// Same dispatch as CreateWidget: event in manual mode, placement broadcast otherwise.
			if (g_bManualSystemUtilityPicker)
			{
				g_strPickedSystemUtility = strUri;
				qz_ApplicationLogic.HandleCustomEvents(g_strSystemUtilityID, "OnSystemUtilityPicked", null);
			}
			else
			{
				Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
				oIntent.putExtra("type", "CreateSystemUtility");
				oIntent.putExtra("uri", strUri);
				oIntent.putExtra("X", g_iSystemUtilityPlacingX);
				oIntent.putExtra("Y", g_iSystemUtilityPlacingY);
				Utils.g_oService.sendStickyBroadcast(oIntent);
			}
			// One-shot state reset, as in CreateWidget.
			g_bManualSystemUtilityPicker = false;
			g_iSystemUtilityPlacingX = -1;
			g_iSystemUtilityPlacingY = -1;
        }
    }
	
	/** For creating the widget in any UO container */
	public static void CreateWidgetInUO(Intent n_oIntent, qz_Container n_oUOContainer, int n_iX, int n_iY) 
	{	
		// Records the container as the current target; the intent must carry extras, and a missing
		// widget id is passed on as -1.
		g_oQzContainer = n_oUOContainer;
		int appWidgetId = n_oIntent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        n_oUOContainer.AddWidget(null, appWidgetId, n_iX, n_iY);
    }
	
	/** For creating the shortcut in any UO container */
	public static void CreateShortcutInUO(Intent n_oIntent, qz_Container n_oUOContainer, String n_strShortcutType, int n_iX, int n_iY) 
	{
		// "qz_ApplicationShortcut" and "qz_Application" are read the same way, while "qz_Shortcut"
		// uses the shortcut extras; any other type adds nothing.
		CustomApplicationInfo oAppInfo = null;		
		
		g_oQzContainer = n_oUOContainer;
		
		if (n_strShortcutType.equalsIgnoreCase("qz_Shortcut"))
		{
			oAppInfo = new CustomApplicationInfo();
			oAppInfo.m_strType = "Shortcut";
			oAppInfo.ReadShortcutDetailsFromIntent(n_oIntent);
		}
		else
		if (n_strShortcutType.equalsIgnoreCase("qz_ApplicationShortcut"))
		{
			oAppInfo = new CustomApplicationInfo();
			oAppInfo.m_strType = "Application";
			oAppInfo.ReadApplicationDetailsFromIntent(n_oIntent);
		}
		else
		if (n_strShortcutType.equalsIgnoreCase("qz_Application"))
		{
			oAppInfo = new CustomApplicationInfo();
			oAppInfo.m_strType = "Application";
			oAppInfo.ReadApplicationDetailsFromIntent(n_oIntent);
		}
        if (oAppInfo != null)
        {
        	// An explicit component on the intent overrides the package and activity names read
        	// from the extras.
        	ComponentName oComponentName = n_oIntent.getComponent();    
        	if (oComponentName != null)
	        {
        		oAppInfo.m_strPackageName = oComponentName.getPackageName();
	        	oAppInfo.m_strActivityName = oComponentName.getClassName();
	        }
        	n_oUOContainer.AddShortcut(null, oAppInfo, n_iX, n_iY);     	
        }
    }
	
	/**
	 * Safe to call before InitWidgetManager; RemoveResizer calls it to resume widget updates after
	 * editing.
	 */
	public static void StartListening()
	{
		if (g_oAppWidgetHost != null)
			g_oAppWidgetHost.startListening();
	}
	
	/**
	 * AddResizer calls it so the host stops listening while a resizer is shown.
	 */
	public static void StopListening()
	{
		if (g_oAppWidgetHost != null)
			g_oAppWidgetHost.stopListening();
	}
	
	public static void InitWidgetManager()
	{
		// Must run before any picker, bind or resizer call, since those use the manager and host
		// set here.
		g_oAppWidgetManager = AppWidgetManager.getInstance(Utils.g_oService);
		g_oAppWidgetHost = new qz_AppWidgetHost(Utils.g_oService, APPWIDGET_HOST_ID);
	}
	
	public static boolean IsTablet(Context context)
	{
	    // Large and xlarge screen layouts count as tablets; small and normal ones do not.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	/**
	 * Touches go to the resizer first, then to the folder overlay, and are reported unhandled only
	 * when neither exists. ACTION_DOWN records the point and clears the remove flag; ACTION_UP
	 * with no overlay sets it, so a resizer that AddResizer creates after the finger lifts is
	 * removed at once.
	 */
	public static boolean SendTouchEventsToResizer(int n_iAction, float n_fX, float n_fY)
	{
		boolean bHandled = true;
		if (n_iAction == android.view.MotionEvent.ACTION_DOWN)
		{
			g_fTouchX = n_fX;
			g_fTouchY = n_fY;
			g_bRemoveResizerOnCreate = false;
		}
		if (g_oResizerView != null)
		{
			((qz_ResizerView)g_oResizerView).HandleTouchEvents(g_oResizerView, n_iAction, n_fX, n_fY, true);
		}
		else
		if (g_oFolderOverlayView != null)
		{
			g_oFolderOverlayView.HandleTouchEvents(n_iAction, n_fX, n_fY, true);
		}
		else
		{
			if (n_iAction == android.view.MotionEvent.ACTION_UP)
			{
				g_bRemoveResizerOnCreate = true;
			}
			bHandled = false;
		}
		return bHandled;
	}
	
	public static void AddFolderOverlayView(FrameLayout n_oCurrentFolderView, int n_iFolderCellX, int n_iFolderCellY, int n_iFolderCellWidth, int n_iFolderCellHeight)
	{
		// Each call builds a new overlay and replaces the earlier reference, using
		// Utils.g_oBaseContext.
		g_oFolderOverlayView = new qz_FolderOverlayView(Utils.g_oBaseContext);
		g_oFolderOverlayView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
       	g_oFolderOverlayView.AddFolderView(n_oCurrentFolderView); // CurrentFolderView is of type FrameLayout
       	g_oFolderOverlayView.SetFolderCellParams(n_iFolderCellX, n_iFolderCellY, n_iFolderCellWidth, n_iFolderCellHeight);
       	
    	g_oFolderOverlayView.setClickable(true);
    	// A click anywhere on the overlay requests its removal.
    	g_oFolderOverlayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				RemoveFolderOverlayView();
			}
		});
    	
    	// The overlay is attached by the receiver of the "AddFolderOverlayView" broadcast.
    	Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
		oIntent.putExtra("type", "AddFolderOverlayView");
		Utils.g_oService.sendBroadcast(oIntent);
	}
	
	public static void RemoveFolderOverlayView()
	{		
		Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
		oIntent.putExtra("type", "RemoveFolderOverlayView");
		Utils.g_oService.sendBroadcast(oIntent);
	}
	
	public static int GetFolderOverlayViewFolderId()
	{
		// Needs AddFolderOverlayView to have run, since the overlay reference is read directly.
		return g_oFolderOverlayView.m_iFolderId;
	}
	
	public static String GetFolderOverlayViewContainerId()
	{
		return g_oFolderOverlayView.m_strContainerId;
	}
	
	/** Starts the shortcut drag from the folder */
	public static void StartFolderDragMode(AbsoluteLayout n_oView, CustomApplicationInfo n_oAppInfo, int n_iPosition, AbsoluteLayout n_oClonedView)
	{
		// The item must sit directly in a GridView with AbsListView params; Y adds the grid's own
		// top, so item top 120 in a grid at 40 gives 160 in the grid's parent.
		GridView oGridParent = (GridView) n_oView.getParent();
		AbsListView.LayoutParams oLayoutParams = (AbsListView.LayoutParams) n_oView.getLayoutParams();
		int iX = n_oView.getLeft();
		int iY = n_oView.getTop() + oGridParent.getTop();
		int iWidth = oLayoutParams.width;
		int iHeight = oLayoutParams.height;
		
		g_oFolderOverlayView.StartShortcutDragMode(n_oClonedView, iX, iY, iWidth, iHeight, n_oAppInfo, n_iPosition);
	}
	
	public static void AddResizer(View n_oView, int n_iX, int n_iY, int n_iAppWidgetID)
	{
		FolderInfo oFolderInfo = null;
		CustomApplicationInfo oAppInfo = null;
		WidgetShortcutMatrix oWidgetShortcutMatrixObject = null;
		String strID = null;
		AbsoluteLayout oImmediateParent = null;
		
		// A widget view sits in an AbsoluteLayout tagged with the container id; for a shortcut,
		// n_oView is that AbsoluteLayout and its first child carries the id.
		if (n_oView instanceof qz_AppWidgetHostView)
		{
			oImmediateParent = (AbsoluteLayout) n_oView.getParent();
			strID = (String)oImmediateParent.getTag();    	
		}
		else
		{
			oImmediateParent = (AbsoluteLayout) n_oView;
			strID = (String) oImmediateParent.getChildAt(0).getTag();
		}
		
		AbsoluteLayout oParent = (AbsoluteLayout) oImmediateParent.getParent();
		AbsoluteLayout.LayoutParams oLayoutParams = (AbsoluteLayout.LayoutParams) oImmediateParent.getLayoutParams();
		// Brings the edited item to the front so it draws above its siblings.
		oParent.bringChildToFront(oImmediateParent);
		int iX = oLayoutParams.x, iY = oLayoutParams.y, iWidth = oLayoutParams.width, iHeight = oLayoutParams.height;
		
		// A touch position is scaled and centred on the item: n_iX 100, scale 1.5 and width 80
		// give 150 - 40 = 110.
		if (n_iX != -1 && n_iY != -1)
		{
			iX = (int)(n_iX * Utils.g_fScaleX) - iWidth/2;
			iY = (int)(n_iY * Utils.g_fScaleY) - iHeight/2;
		}
		
		// The view's tag must be an Integer widget id, for shortcut wrappers too.
		int appWidgetId = (Integer)n_oView.getTag();
		int rowNumber, colNumber;
		
		oWidgetShortcutMatrixObject = ((qz_Container) Utils.gObjStoreHash.get(strID)).m_oWidgetShortcutMatrixObject;
    	
    	if (n_oView instanceof qz_AppWidgetHostView) 
    	{
    		// Widgets carry no shortcut or folder information
    	}
    	else 
    	{
    		// Row and column come from integer division of the layout position: y 250 with cell
    		// height 100 gives row 2, and the matrix must hold a cell at that index.
    		rowNumber = oLayoutParams.y/oWidgetShortcutMatrixObject.m_iCellHeight;
    		colNumber = oLayoutParams.x/oWidgetShortcutMatrixObject.m_iCellWidth;
    		if (oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[rowNumber][colNumber].m_oAppInfo != null)
    		{	    			
    			oAppInfo = oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[rowNumber][colNumber].m_oAppInfo;
    		}
    		else
    		if (oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[rowNumber][colNumber].m_oFolderInfo != null)
    		{
    			oFolderInfo = oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[rowNumber][colNumber].m_oFolderInfo;
    		}
    	}
    	
    	qz_ResizerView oResizer = new qz_ResizerView(Utils.g_oService);
    	oResizer.setTag(strID);		// Widget/Shortcut Id
    	
    	qz_Container oContainer = (qz_Container) Utils.gObjStoreHash.get(strID);
    	// The resizer spans the parent's width and its height less both constraint offsets,
    	// starting at the top offset: a parent 1000 high with offsets 50 and 80 gives height 870
    	// at y 50, so an item at y 300 is passed as 250.
    	oResizer.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
    									oParent.getHeight() - oContainer.m_iWIdgetConstraintOffsetTop - oContainer.m_iWIdgetConstraintOffsetBottom,
    									0, oContainer.m_iWIdgetConstraintOffsetTop));
        oResizer.Init(Utils.g_oService, oImmediateParent, oWidgetShortcutMatrixObject, 
    					iX, iY - oContainer.m_iWIdgetConstraintOffsetTop, iWidth, iHeight, 
    					appWidgetId, oAppInfo, oFolderInfo, oContainer.m_iWIdgetConstraintOffsetTop, oContainer.m_iWIdgetConstraintOffsetBottom);
        
        ((qz_ResizerView)g_oResizerView).m_bTrashAreaEnabled = false;
    	// When the provider has a configure activity, its widget id is handed to the resizer.
    	if (n_iAppWidgetID != -1)
		{
			AppWidgetProviderInfo appWidget = g_oAppWidgetManager.getAppWidgetInfo(n_iAppWidgetID);
			if (appWidget.configure != null)
			{
				((qz_ResizerView)g_oResizerView).m_iConfigureAppWidgetID = n_iAppWidgetID;
			}
		}

        oParent.addView(oResizer);
        // The overlay draws the trash area only after the resizer has moved, in red while the
        // trash area is enabled.
        g_oOverlayView = new View(Utils.g_oService)
    	{
    		@Override
    		public void onDraw(Canvas c) 
    		{
    			// Calculate the height offset of this view with respect to the parent screen
    			int iY = 0;
    			if (g_oResizerView != null)
    			{
    				String strID = (String)g_oResizerView.getTag();
					qz_Base oFullContainer = Utils.gObjStoreHash.get(strID);
					// Sums the "y" properties up the parent chain until a qz_Screen is reached,
					// then scales: y 20 inside a parent at y 100 gives 120 * g_fScaleY; the chain
					// must end at a qz_Screen.
					while(!(oFullContainer instanceof qz_Screen))
					{						
						iY += Utils.getIntValueOfString(oFullContainer.GetProperty("y"));
						oFullContainer = Utils.gObjStoreHash.get(oFullContainer.GetProperty("parent_id"));
					}
					iY = (int) (iY * Utils.g_fScaleY);
    				if (((qz_ResizerView)g_oResizerView).m_bMoved)
    				{
    					if (((qz_ResizerView)g_oResizerView).m_bTrashAreaEnabled)
    					{	 	    			
    						// The band covers the full width and twice the trash icon's height
    						// plus the offset, with the icon centred horizontally at the offset.
    						c.drawBitmap(((qz_ResizerView)g_oResizerView).m_oDeleteAreaBmpRed, null,
	    					 		 new Rect(0, 0, c.getWidth(), ((qz_ResizerView)g_oResizerView).m_oTrashBmp.getHeight() * 2 + iY),
	    					 			 ((qz_ResizerView)g_oResizerView).m_oDeleteAreaPaint);
	    					c.drawBitmap(((qz_ResizerView)g_oResizerView).m_oTrashBmpRed, c.getWidth()/2 - ((qz_ResizerView)g_oResizerView).m_oTrashBmpRed.getWidth()/2, iY, 
	    									((qz_ResizerView)g_oResizerView).m_oDeleteAreaPaint);
    					}
    					else
    					{	 	    			
    						c.drawBitmap(((qz_ResizerView)g_oResizerView).m_oDeleteAreaBmp, null,
	    					 		 new Rect(0, 0, c.getWidth(), ((qz_ResizerView)g_oResizerView).m_oTrashBmp.getHeight() * 2 + iY),
	    					 			 ((qz_ResizerView)g_oResizerView).m_oDeleteAreaPaint);
	    					c.drawBitmap(((qz_ResizerView)g_oResizerView).m_oTrashBmp, c.getWidth()/2 - ((qz_ResizerView)g_oResizerView).m_oTrashBmp.getWidth()/2, iY, 
	    									((qz_ResizerView)g_oResizerView).m_oDeleteAreaPaint);
    					}
    				}
    			}
    		}
    	};
    	    	
    	g_oOverlayView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	g_oOverlayView.setClickable(false);
    	
    	// One 300 ms delay; the overlay broadcast is sent only if the resizer still exists then,
    	// so a resizer removed sooner never gets an overlay.
    	new CountDownTimer(300, 300) 
    	{
    		@Override
    		public void onTick(long arg0) {
			}

			@Override
			public void onFinish() 
			{
				if (g_oResizerView != null)
				{
					Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
					oIntent.putExtra("type", "AddOverlayView");
					Utils.g_oService.sendBroadcast(oIntent);
				}
			}
    	}.start();
    	// Widget updates pause while the resizer is shown and resume in RemoveResizer.
    	StopListening();
    	// The finger was lifted before the resizer appeared, so it is removed at once and the flag
    	// cleared.
    	if (g_bRemoveResizerOnCreate)
    	{
    		RemoveResizer();
    		g_bRemoveResizerOnCreate = false;
    	}
	}
	
	/**
	 * Does nothing without a resizer. The tag is read before the view is dropped, then the overlay
	 * goes, listening resumes, scrolling unlocks and the container is saved in the background.
	 */
	public static void RemoveResizer()
	{
		if (g_oResizerView != null) 
    	{
    		String strID = (String) g_oResizerView.getTag();
	    	((AbsoluteLayout)g_oResizerView.getParent()).removeView(g_oResizerView);
	    	g_oResizerView = null;
	    	    	
    		Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
			oIntent.putExtra("type", "RemoveOverlayView");
			Utils.g_oService.sendBroadcast(oIntent);
    	    
    	    StartListening();
    	    g_bLockPageViewScrolling = false;
    	    SaveSystemUtility(strID);
    	}
	}
	
	public static void SaveSystemUtility(final String n_strID)
	{
    	// The save runs on a new thread; the container must still be in gObjStoreHash when it
    	// runs.
    	new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				qz_Container oContainer = (qz_Container) Utils.gObjStoreHash.get(n_strID);
		    	oContainer.SaveWidgetAndShortcutInformationToDatabase();
			}
    	}).start();
	}
	
	public static View GetTouchedSystemUtility()
	{
		return g_oTouchedSystemUtility;
	}
	
	/**
	 * The touched utility must be a qz_AppWidgetHostView for this cast to hold.
	 */
	public static void PerformLongPressOnWidget()
	{
		((qz_AppWidgetHostView) g_oTouchedSystemUtility).HandleLongPressFunctionality();
	}
	
	public static Drawable GetDrawableFromWidget(String n_strURI)
	{
		Drawable d = null;
		
        // Returns the table icon, or null for a URI the table does not list.
        qz_Fone.QzApplicationInfo oInfo = qz_SystemUtility.m_oWidgetsAndShortcutsHashTable.get(n_strURI);
        if (oInfo == null) 
        	d = null;
        else 
        	d = oInfo.icon;
        return d;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public static void GetPaddingForWidget(Context n_oContext, ComponentName n_oComponent, Rect n_oPaddingRect)
	{		
		// Fills n_oPaddingRect with the platform's default padding for the provider, on API levels
		// that have this call.
		AppWidgetHostView.getDefaultPaddingForWidget(n_oContext, n_oComponent, n_oPaddingRect);
	}
	
	/**
     * Launches a configure activity for the given app widget id, if needed.
     */
    public static void LaunchConfigureActivityIfRequired(int n_iAppWidgetID) 
    {
    	// Nothing is launched when the id has no provider info or the provider has no configure
    	// activity.
    	AppWidgetProviderInfo appWidget = g_oAppWidgetManager.getAppWidgetInfo(n_iAppWidgetID);
        if (appWidget != null) 
        {
        	 if (appWidget.configure != null) 
        	 {
            	Intent customIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
    			customIntent.setComponent(appWidget.configure);
    			customIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, n_iAppWidgetID);

    			Intent oIntent = new Intent(Utils.g_oService.getPackageName() + ".General");
            	oIntent.putExtra("intent", customIntent);
            	// Tagged "WidgetConfigure", as opposed to the "WidgetCreate" request sent by
            	// AddAppWidget.
            	oIntent.putExtra("qzType", "WidgetConfigure");
            	oIntent.putExtra("type", "SystemUtilityLaunchHelperActivity");

    			Utils.g_oService.sendStickyBroadcast(oIntent);
            }
        } 
    }
    
    public static Intent GetHelperActivityIntent()
    {
    	// Explicit intent for qz_HelperActivity built on the service's base context.
    	return new Intent(Utils.g_oService.getBaseContext(), qz_HelperActivity.class);
    }
}
