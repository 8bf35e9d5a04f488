/*
 * Lists the installed Android home-screen widgets and the activities that create shortcuts,
 * exposes them to script objects, and places picked ones into containers. LoadWidgetsAndShortcuts
 * starts an AsyncTask: onPreExecute replaces the shared static table, the background step fills it
 * through LoadWidgetsAndShortcutsInternal, and onPostExecute builds four parallel title-sorted
 * lists, clears qz_Fone.m_iNeedsRefresh and fires "OnWidgetsAndShortcutsLoaded". The getters and
 * per-ID lookups read that state afterwards and answer with empty lists or "NO_DATA" before any
 * load. Add and OpenEditAndAddArea scale script coordinates and hand placement to qz_WidgetUtils,
 * while the overlap and refresh methods forward to the first container of an animation object.
 */
package com.fc.center.fone_40990_1944163142;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsoluteLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

//===============================================================================================

public class qz_SystemUtility extends qz_Base
{
	public static Hashtable<String,qz_Fone.QzApplicationInfo>	m_oWidgetsAndShortcutsHashTable = null;

	/**
	 * Used as the event source of every HandleCustomEvents call here and copied to the picker
	 * global, so events reach the object that owns this instance.
	 */
	public String	m_strSystemUtilityID = "NO_DATA";
	
	/**
	 * The four lists are parallel: index i of each describes the same entry, in the title order
	 * set by PopulateWidgetAndShortcutsDataInternally, which rebuilds all four together.
	 */
	private LinkedList<String> 		m_oWidgetsAndShortcutsIDsLL = null;
	private LinkedList<String> 		m_oWidgetsAndShortcutsNamesLL = null;
	private LinkedList<String> 		m_oWidgetsAndShortcutsIconsLL = null;
	private LinkedList<String> 		m_oWidgetsAndShortcutLayoutInfoLL = null;

	/**
	 * Non-null while a load runs. LoadWidgetsAndShortcuts starts a task only when this is null,
	 * and onPostExecute clears it, so overlapping calls share one load.
	 */
	public AsyncTask<qz_SystemUtility, Void, qz_SystemUtility> 						m_oWidgetsAndShortcutsAsyncTask = null;

	//-------------------------------------------------------------------------------------------
	
	public qz_SystemUtility( String strObjectID )
	{
		m_strSystemUtilityID = strObjectID;
	}

	/**
	 * The ID and the manual flag are stored in qz_WidgetUtils globals before launching, because
	 * the pick comes back through those globals rather than through this object.
	 */
	public void LaunchPicker()
	{
		qz_WidgetUtils.g_strSystemUtilityID = m_strSystemUtilityID;	
		qz_WidgetUtils.g_bManualSystemUtilityPicker = true;

		qz_WidgetUtils.LaunchAddToHomeScreen();
	}
	
	/**
	 * Reads a global, so it returns the most recent pick made by any instance, not only one
	 * started by LaunchPicker on this object.
	 */
	public String  GetPickedSystemUtility()
	{
		return qz_WidgetUtils.g_strPickedSystemUtility;
	}
	
	/**
	 * Script coordinates are multiplied by the global scale factors and truncated. For example
	 * "100" with g_fScaleX 1.5 becomes 150 and is passed on as the string "150", because
	 * AddInternal parses strings.
	 */
	public void Add( String strPickedSystemUtilityID, qz_AnimationObject oTargetUO,
					 String strX, String strY )
	{
		int iLocalX =(int) (Utils.getIntValueOfString(strX) * Utils.g_fScaleX);
		int iLocalY =(int) (Utils.getIntValueOfString(strY) * Utils.g_fScaleY);

		String strLocalX = Integer.toString(iLocalX);
		String strLocalY = Integer.toString(iLocalY);

		AddInternal( strPickedSystemUtilityID,oTargetUO.m_oBase, strLocalX, strLocalY );
	}

	public int AddInternal( String strPickedSystemUtilityID,LinkedList<qz_Base> oTargetUOList, 
							 String strX, String strY )
	{
		// Stays -1 when the ID is null or "NO_DATA" in any letter case, or when the list holds no
		// qz_Container, so callers can test for -1 to see that nothing was created.
		int iAppWidgetId = -1;
		
		if( strPickedSystemUtilityID != null && !strPickedSystemUtilityID.equalsIgnoreCase("NO_DATA") )
		{
			int iX = Utils.getIntValueOfString(strX);
			int iY = Utils.getIntValueOfString(strY);

			// Every container in the list receives the utility, and the ID returned is that of the
			// last one created. Its cells begin below its top offset.
			for( int iCount = 0; iCount < oTargetUOList.size(); iCount++ )
			{
				if(oTargetUOList.get(iCount) instanceof qz_Container )
				{
					iAppWidgetId = qz_WidgetUtils.CreateSystemUtilityInUO( strPickedSystemUtilityID,
													((qz_Container)oTargetUOList.get(iCount)),
													iX, iY - ((qz_Container)oTargetUOList.get(iCount)).m_iWIdgetConstraintOffsetTop );
				}
			}
		}
		return iAppWidgetId;
	}
	
	/**
	 * Places the utility as Add does, then attaches a resizer whose margins are the touch point
	 * less the summed offsets of the utility's parent chain.
	 */
	public void OpenEditAndAddArea( String	strPickedSystemUtilityID,
									qz_AnimationObject 	oAnimationObject,
									String 			strX,
									String 			strY 	)
	{
		// These globals are reset so that the check below sees only a utility created by this
		// call, and an earlier tap does not remove its resizer.
		qz_WidgetUtils.g_oLastAddedSystemUtility = null;
		qz_WidgetUtils.g_oTouchedSystemUtility = null;
		qz_WidgetUtils.g_bRemoveResizerOnCreate = false;

		if( strPickedSystemUtilityID != null && !strPickedSystemUtilityID.equalsIgnoreCase("NO_DATA") )
		{
			// Scaled to pixels as in Add, which AddInternal expects
			int iAppWidgetId = AddInternal(strPickedSystemUtilityID, oAnimationObject.m_oBase, "" + (int)(Utils.getIntValueOfString(strX) * Utils.g_fScaleX),
				"" + (int)(Utils.getIntValueOfString(strY) * Utils.g_fScaleY));
			// A resizer is added only for a utility recorded as last added since the reset above;
			// if creation recorded none, the method ends after AddInternal.
			if(qz_WidgetUtils.g_oLastAddedSystemUtility != null)
			{
				// If a resizer view already exists it is left alone and no second one is added.
				if( qz_WidgetUtils.g_oResizerView == null )
				{
					int iLeftMargin = 0;
					int iTopMargin = 0;
		
					String strParentID;
					// When the added view is itself an AbsoluteLayout, its first child carries the
					// tag that names the owning object; otherwise the enclosing AbsoluteLayout's
					// tag does. The tag is an object ID for Utils.gObjStoreHash.
					if(qz_WidgetUtils.g_oLastAddedSystemUtility instanceof AbsoluteLayout)
					{
						strParentID = (String)((AbsoluteLayout)qz_WidgetUtils.g_oLastAddedSystemUtility).getChildAt(0).getTag();					
					}
					else
					{
						strParentID = (String)((AbsoluteLayout)qz_WidgetUtils.g_oLastAddedSystemUtility.getParent()).getTag();					
					}
					
					// Sum the offsets of all parents up to the screen
					qz_Base oTempRenderUO = Utils.gObjStoreHash.get(strParentID);					
					// The qz_Screen itself is not counted; only the objects below it add their x
					// and y.
					while(!(oTempRenderUO instanceof qz_Screen) )
					{
						iLeftMargin += Utils.getIntValueOfString(oTempRenderUO.GetProperty("x"));
						iTopMargin += Utils.getIntValueOfString(oTempRenderUO.GetProperty("y"));
						
						oTempRenderUO = Utils.gObjStoreHash.get(oTempRenderUO.GetProperty("parent_id"));
					}
					
					// The raw script X is used here, not the scaled one, and the scaled sum of
					// offsets is taken from it. For strX "200", offsets summing to 40 and
					// g_fScaleX 1.5, the left margin is 200 - 60 = 140. The top margin uses
					// g_fOriginalScaleY rather than g_fScaleY.
					float fMarginLeftInDIP = Utils.getIntValueOfString(strX) -
											iLeftMargin*Utils.g_fScaleX;
					float fMarginTopInDIP = Utils.getIntValueOfString(strY) -
										iTopMargin*Utils.g_fOriginalScaleY;
					
					qz_WidgetUtils.AddResizer( qz_WidgetUtils.g_oLastAddedSystemUtility, (int)fMarginLeftInDIP, (int)fMarginTopInDIP, iAppWidgetId );
				}
			}
		}
	}
	//-------------------------------------------------------------------------------------------

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void LoadWidgetsAndShortcutsInternal()
	{
		 // Runs on the AsyncTask background thread and writes into the shared table, which must
		 // already exist, as onPreExecute ensures. Widget providers are read first, then
		 // activities that answer the create-shortcut action. An entry whose key repeats replaces
		 // the earlier one, since Hashtable.put overwrites.
		 AppWidgetManager widgetManager = 
				 				AppWidgetManager.getInstance( Utils.g_oService );
		 List<AppWidgetProviderInfo> widgets = widgetManager.getInstalledProviders();
		 for( AppWidgetProviderInfo info : widgets )
		 {
			 qz_Fone.QzApplicationInfo application = new qz_Fone.QzApplicationInfo();
			 application.type = "widget";

			 application.title = info.label;

			 application.activityName = info.provider.getClassName();
			 application.packageName = info.provider.getPackageName();
			 application.oProvider = info.provider;
			 
			 // The span is worked out before any bitmap work, so even the out-of-memory path below
			 // stores an entry with its rows and columns.
			 CalculateCellInformation(info, application);
			
			 Bitmap oBitmap;
			 try
			 {
				 // The preview canvas is a square half the screen width wide; a screen 1080 pixels
				 // wide gives 540 by 540.
				 oBitmap =  Bitmap.createBitmap( ((int)Utils.g_fScreenResolutionX) / 2, 
						         ((int)Utils.g_fScreenResolutionX) / 2,
						         Bitmap.Config.ARGB_8888 ); 
			 }
			 catch( OutOfMemoryError e )
			 {
				 // If the canvas can't be allocated, a 10 by 10 ALPHA_8 placeholder becomes the
				 // icon and the entry is still stored, so the widget stays listed.
				 application.icon =
				 new BitmapDrawable( Bitmap.createBitmap( 10, 10,
						    Bitmap.Config.ALPHA_8 ) );
				 m_oWidgetsAndShortcutsHashTable.put( "content://android.widget/" + 
				 									  application.activityName + ":" + 
				 					          				  application.packageName,
				 				   		      application );
				 continue;
			 }
			 Resources res = null;
			 try 
			 {
				 res = Utils.g_oService.getPackageManager().getResourcesForApplication( application.packageName );
			 } 
			 catch ( PackageManager.NameNotFoundException e ) 
			 {
				 // A provider whose package resources can't be found is dropped and never reaches
				 // the table.
				 continue;
			 }

			 // The preview image comes first and the provider icon is the fallback; decodeResource
			 // yields null when neither decodes, which leads to the placeholder icon.
			 Bitmap oPreviewBitmap = BitmapFactory.decodeResource( res, info.previewImage );
			 if( oPreviewBitmap == null )
				 oPreviewBitmap = BitmapFactory.decodeResource(res, info.icon);
			 if( oPreviewBitmap != null )
			 {
				 // The image is fitted to the canvas width less 10, keeping its aspect ratio, and
				 // drawn at (5,5). On a 540 canvas an 800 by 400 preview has ratio 2 and is scaled
				 // to 530 by 265. A 200 by 100 preview is smaller on both sides (530 > 200, 265 >
				 // 100), so it is drawn unscaled.
				 double scaleratio = (double)(oPreviewBitmap.getWidth()) / (double)(oPreviewBitmap.getHeight());
				 int neww = oBitmap.getWidth() - 10;
				 int newh = (int)((double)neww / scaleratio);
				 if( neww > oPreviewBitmap.getWidth() && newh > oPreviewBitmap.getHeight() )
				 {
					 newh = oPreviewBitmap.getHeight();
					 neww = oPreviewBitmap.getWidth();
				 }
				 else
					 oPreviewBitmap = Bitmap.createScaledBitmap( oPreviewBitmap,neww, newh, true ); 

				 Canvas canvas = new Canvas( oBitmap );
				 canvas.drawBitmap(oPreviewBitmap, 5, 5, null);
				 application.icon = new BitmapDrawable( oBitmap );
			 }
			 else
				 application.icon = new BitmapDrawable( Bitmap.createBitmap( 10, 10, Bitmap.Config.ALPHA_8 ) );
			 // Stored under the widget key format that PopulateWidgetAndShortcutsDataInternally
			 // and the lookups rebuild from type, activityName and packageName.
			 m_oWidgetsAndShortcutsHashTable.put( "content://android.widget/" + 
		  		 		application.activityName + ":" + 
		  		 		application.packageName,
		  				application );
		 }

		 PackageManager manager = Utils.g_oService.getPackageManager();
		 Intent mainIntent = new Intent();
		 
		 // Finds the activities that answer the standard create-shortcut action. Each becomes a
		 // "shortcut" entry with a fixed 1 x 1 span in the layout list.
		 mainIntent.setAction("android.intent.action.CREATE_SHORTCUT");
		 final List<ResolveInfo> apps = manager.queryIntentActivities( mainIntent, 0 );
		 if( apps != null )
		 {
			 for ( ResolveInfo info : apps )
			 {
				 qz_Fone.QzApplicationInfo application = new qz_Fone.QzApplicationInfo();
				 
				 application.type = "shortcut";
				 application.title = info.loadLabel(manager);

				 Bitmap oBitmap =  Bitmap.createBitmap( ((int)Utils.g_fScreenResolutionX) / 2, 
												         ((int)Utils.g_fScreenResolutionX) / 2,
												         Bitmap.Config.ARGB_8888 ); 
				 Drawable oIconDrawable = info.loadIcon( Utils.g_oService.getPackageManager() );
				 // The icon may be any Drawable, so it is first rendered to a bitmap. That gives
				 // it a size and lets it be drawn with the same fitting rule as widget previews.
				 Bitmap oIconBitmap = drawableToBitmap(oIconDrawable);
				 double scaleratio = (double)(oIconBitmap.getWidth()) / (double)(oIconBitmap.getHeight());
				 int neww = oBitmap.getWidth() - 10;
				 int newh = (int)((double)neww / scaleratio); 
				 if( neww > oIconBitmap.getWidth() && newh > oIconBitmap.getHeight() )
				 {
					 newh = oIconBitmap.getHeight();
					 neww = oIconBitmap.getWidth();
				 }
				 else
					 oIconBitmap = Bitmap.createScaledBitmap( oIconBitmap,neww, newh, true ); 

				 Canvas canvas = new Canvas( oBitmap );
				 canvas.drawBitmap(oIconBitmap, 5, 5, null);

				 application.icon = new BitmapDrawable( oBitmap );
				 
				 application.packageName = info.activityInfo.packageName;
				 // The key uses the target of an activity alias when there is one, then the
				 // activity's own name, then the application class name.
				 application.activityName = info.activityInfo.targetActivity;
				 
				 if( application.activityName == null )
					 application.activityName = info.activityInfo.name;
				 if( application.activityName == null )
					 application.activityName = info.activityInfo.applicationInfo.name;
				 
				 m_oWidgetsAndShortcutsHashTable.put( "content://android.shortcut/" + 
						 				application.activityName + ":" + 
						 				application.packageName,
						 		application );
			}
		}
	}
	
	//-------------------------------------------------------------------------------------------
	
	public LinkedList<String>  GetInstalledWidgetAndShortcutIDs()
	{
		// Returns the live list, creating an empty one if no load has filled it, so callers never
		// get null. As with the names and icons getters, the next rebuild clears this list before
		// replacing it, so a reference kept across a reload becomes empty.
		LinkedList<String> oWidgetsAndShortcutsList = null;
		if( m_oWidgetsAndShortcutsIDsLL != null )
			oWidgetsAndShortcutsList = m_oWidgetsAndShortcutsIDsLL;
		else
		{
			m_oWidgetsAndShortcutsIDsLL = new LinkedList<String>();
			oWidgetsAndShortcutsList = m_oWidgetsAndShortcutsIDsLL;
		}
		return oWidgetsAndShortcutsList;
	}

	//-------------------------------------------------------------------------------------------
	
	public LinkedList<String>  GetInstalledWidgetAndShortcutNames()
	{
		LinkedList<String> oWidgetsAndShortcutsNamesList = null;
		if( m_oWidgetsAndShortcutsNamesLL != null )
			oWidgetsAndShortcutsNamesList = m_oWidgetsAndShortcutsNamesLL;
		else
		{
			m_oWidgetsAndShortcutsNamesLL = new LinkedList<String>();
			oWidgetsAndShortcutsNamesList = m_oWidgetsAndShortcutsNamesLL;
		}
		return oWidgetsAndShortcutsNamesList;
	}

	//-------------------------------------------------------------------------------------------

	public LinkedList<String>  GetInstalledWidgetAndShortcutIcons()
	{
		LinkedList<String> oWidgetsAndShortcutsIconsList = null;
		if( m_oWidgetsAndShortcutsIconsLL != null )
			oWidgetsAndShortcutsIconsList = m_oWidgetsAndShortcutsIconsLL;
		else
		{
			m_oWidgetsAndShortcutsIconsLL = new LinkedList<String>();
			oWidgetsAndShortcutsIconsList = m_oWidgetsAndShortcutsIconsLL;
		}
		return oWidgetsAndShortcutsIconsList;
	}

	//-------------------------------------------------------------------------------------------
	
	public LinkedList<String>  GetInstalledWidgetAndShortcutLayoutInfo()
	{
		// Unlike the other three lists, this one is replaced on reload without being cleared, so
		// an old reference keeps its former contents.
		LinkedList<String> oWidgetsAndShortcutsLayoutInfoList = null;
		if( m_oWidgetsAndShortcutLayoutInfoLL != null )
			oWidgetsAndShortcutsLayoutInfoList = m_oWidgetsAndShortcutLayoutInfoLL;
		else
		{
			m_oWidgetsAndShortcutLayoutInfoLL = new LinkedList<String>();
			oWidgetsAndShortcutsLayoutInfoList = m_oWidgetsAndShortcutLayoutInfoLL;
		}
		return oWidgetsAndShortcutsLayoutInfoList;
	}

	//-------------------------------------------------------------------------------------------
	
	private void PopulateWidgetAndShortcutsDataInternally()
	{
		// Rebuilds the four parallel lists from the shared table and is called from onPostExecute
		// after the table is filled. The ID list is built and sorted first, and every other list
		// is filled by walking it, which keeps all four in the same order.
		if( m_oWidgetsAndShortcutsIDsLL != null )
		{
			m_oWidgetsAndShortcutsIDsLL.clear();
			m_oWidgetsAndShortcutsIDsLL = null;
		}
		
		m_oWidgetsAndShortcutsIDsLL = new LinkedList<String>();
		// Without a table the ID list is empty, and so are the other lists built from it.
		if( m_oWidgetsAndShortcutsHashTable != null )
		{
			Enumeration<qz_Fone.QzApplicationInfo> en = m_oWidgetsAndShortcutsHashTable.elements();
		
			while(en.hasMoreElements())
			{
				qz_Fone.QzApplicationInfo oInfo = en.nextElement();
			
				// Only "widget" and "shortcut" entries are listed and any other type is skipped,
				// so the later loops meet only those two types.
				if( oInfo.type.equalsIgnoreCase("widget") )
					m_oWidgetsAndShortcutsIDsLL.add("content://android.widget/" + oInfo.activityName + ":" + oInfo.packageName);
				else if( oInfo.type.equalsIgnoreCase("shortcut") )
					m_oWidgetsAndShortcutsIDsLL.add("content://android.shortcut/" + oInfo.activityName + ":" + oInfo.packageName);
			}
			
			// Sort the IDs by title
			Collections.sort(m_oWidgetsAndShortcutsIDsLL, new Comparator()
			{
				@Override
				public int compare(Object lhs, Object rhs)
				{
					// Each ID is built in the same format as its table key, so the lookup finds
					// its entry. The comparison ignores case, so "clock" and "Calendar" sort as
					// Calendar, clock.
					String leftTitle = m_oWidgetsAndShortcutsHashTable.get(lhs).title.toString();
					String rightTitle = m_oWidgetsAndShortcutsHashTable.get(rhs).title.toString();
	
					return leftTitle.compareToIgnoreCase( rightTitle );
				}
	         
			});
		}
		
		//-------------------------------------------
		
		if(m_oWidgetsAndShortcutsNamesLL != null)
		{
			m_oWidgetsAndShortcutsNamesLL.clear();
			m_oWidgetsAndShortcutsNamesLL = null;
		}

		m_oWidgetsAndShortcutsNamesLL = new LinkedList<String>();
		
		int iCount = m_oWidgetsAndShortcutsIDsLL.size();
		for( int iCounter = 0; iCounter < iCount; iCounter++ )
			m_oWidgetsAndShortcutsNamesLL.add(
					m_oWidgetsAndShortcutsHashTable.get(m_oWidgetsAndShortcutsIDsLL.get( iCounter )).title.toString());
		
		if(m_oWidgetsAndShortcutsIconsLL != null)
		{
			m_oWidgetsAndShortcutsIconsLL.clear();
			m_oWidgetsAndShortcutsIconsLL = null;
		}

		// The icon strings equal the IDs, since both are built from the same type, activity and
		// package.
		m_oWidgetsAndShortcutsIconsLL = new LinkedList<String>();
		
		iCount = m_oWidgetsAndShortcutsIDsLL.size();
		String strWidgetOrShortcutIcon = "";
		for( int iCounter = 0; iCounter < iCount; iCounter++ )
		{		
			qz_Fone.QzApplicationInfo oInfo = 
					m_oWidgetsAndShortcutsHashTable.get(m_oWidgetsAndShortcutsIDsLL.get( iCounter ));
			
			if( oInfo.type.equalsIgnoreCase("widget") )
				strWidgetOrShortcutIcon = "content://android.widget/" + oInfo.activityName + ":" + oInfo.packageName;
			else if( oInfo.type.equalsIgnoreCase("shortcut") )
				strWidgetOrShortcutIcon = "content://android.shortcut/" + oInfo.activityName + ":" + oInfo.packageName;

			m_oWidgetsAndShortcutsIconsLL.add( strWidgetOrShortcutIcon );
		}
		
		m_oWidgetsAndShortcutLayoutInfoLL = new LinkedList<String>();
		
		iCount = m_oWidgetsAndShortcutsIDsLL.size();
		String strWidgetOrShortcutLayoutInfo = "";
		for( int iCounter = 0; iCounter < iCount; iCounter++ )
		{
			qz_Fone.QzApplicationInfo oInfo = 
					m_oWidgetsAndShortcutsHashTable.get(m_oWidgetsAndShortcutsIDsLL.get(iCounter));

			// A widget reads as "columns x rows" from CalculateCellInformation, for example "4 x
			// 2"; a shortcut always reads "1 x 1".
			if( oInfo.type.equalsIgnoreCase("widget") )
				strWidgetOrShortcutLayoutInfo = oInfo.iNumberOfColumns + " x " + oInfo.iNumberOfRows;
			else if( oInfo.type.equalsIgnoreCase("shortcut") )
				strWidgetOrShortcutLayoutInfo = "1 x 1";

			m_oWidgetsAndShortcutLayoutInfoLL.add( strWidgetOrShortcutLayoutInfo );
		}
	}
	
	//-------------------------------------------------------------------------------------------

	public void LoadWidgetsAndShortcuts()
	{
		// Below Jelly Bean the load fails at once: the failure event fires synchronously and no
		// task is started.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
		{
			 qz_ApplicationLogic.HandleCustomEvents(	m_strSystemUtilityID,
													"OnWidgetsAndShortcutsLoadFailed",
													null							);
			 return;
		}

		// When no refresh is pending, the existing table and lists are reused and the loaded event
		// fires at once. Before any load, this means the getters answer with empty lists and
		// "NO_DATA".
		if( (qz_Fone.m_iNeedsRefresh == 0) )
		{
			 qz_ApplicationLogic.HandleCustomEvents(	m_strSystemUtilityID,
													"OnWidgetsAndShortcutsLoaded",
													null							);
			 return;
		}
		
		// A second call while a load runs does nothing; the loaded event then fires once, from
		// that load's onPostExecute.
		if( m_oWidgetsAndShortcutsAsyncTask == null )
			m_oWidgetsAndShortcutsAsyncTask = new LoadWidgetsAndShortcuts().execute( this );
	}
	
	//-------------------------------------------------------------------------------------------

	private class LoadWidgetsAndShortcuts 
				extends AsyncTask<qz_SystemUtility, Void, qz_SystemUtility>
	{

		/**
		 * Runs on the UI thread before the background step, so the background loop always writes
		 * into a fresh empty table. Lookups from any instance see that empty table until the load
		 * ends.
		 */
		@Override
		protected void onPreExecute()
		{
			 if(m_oWidgetsAndShortcutsHashTable != null)
			 {
				m_oWidgetsAndShortcutsHashTable.clear();
			 }
			 m_oWidgetsAndShortcutsHashTable = null;

			 m_oWidgetsAndShortcutsHashTable = new Hashtable<String,qz_Fone.QzApplicationInfo>();
		}
		
		@Override
		protected qz_SystemUtility doInBackground(qz_SystemUtility... oSystemUtility)
		{
			 LoadWidgetsAndShortcutsInternal();
			 // Passes back the instance given to execute, which is this object, so onPostExecute
			 // can clear its task field.
			 return oSystemUtility[0];
		}

		@Override
        protected void onPostExecute( qz_SystemUtility oSystemUtility )
        {
			 // The task has already finished here, so cancel only marks it. Clearing the field is
			 // what lets a later LoadWidgetsAndShortcuts start a new load.
			 if(oSystemUtility.m_oWidgetsAndShortcutsAsyncTask != null)
			 {
				 oSystemUtility.m_oWidgetsAndShortcutsAsyncTask.cancel(true);			 
				 oSystemUtility.m_oWidgetsAndShortcutsAsyncTask = null;
			 }
			 
			 PopulateWidgetAndShortcutsDataInternally();
			 
			 // Clearing the flag makes later calls reuse these results until other code sets the
			 // flag again.
			 qz_Fone.m_iNeedsRefresh = 0;
			 
			 qz_ApplicationLogic.HandleCustomEvents(	m_strSystemUtilityID,
													"OnWidgetsAndShortcutsLoaded",
													null							);
        }
	}
	
	//-------------------------------------------------------------------------------------------
	
	public String GetWidgetOrShortcutName( String strWidgetOrShortcutID )
	{
		// Answers "NO_DATA" before any load or for an unknown ID; otherwise it returns the entry's
		// title as text.
		String strWidgetOrShortcutName = null;
		
		if( m_oWidgetsAndShortcutsHashTable == null )
			strWidgetOrShortcutName = "NO_DATA";
		else
		{
			qz_Fone.QzApplicationInfo oInfo = m_oWidgetsAndShortcutsHashTable.get(strWidgetOrShortcutID);
			
			if( oInfo != null )
				strWidgetOrShortcutName = oInfo.title.toString();
			else
				strWidgetOrShortcutName = "NO_DATA";
		}
	
		return strWidgetOrShortcutName;
	}
	
	//-------------------------------------------------------------------------------------------
	
	public String GetWidgetOrShortcutIcon( String strWidgetOrShortcutID )
	{
		String strWidgetOrShortcutIcon = null;
		
		if( m_oWidgetsAndShortcutsHashTable == null )
			strWidgetOrShortcutIcon = "NO_DATA";
		else
		{
			// For a known entry the result is the key rebuilt from the entry, the same string as
			// the ID passed in.
			qz_Fone.QzApplicationInfo oInfo = m_oWidgetsAndShortcutsHashTable.get(strWidgetOrShortcutID);
			
			if( oInfo != null )
			{
				if( oInfo.type.equalsIgnoreCase("widget") )
					strWidgetOrShortcutIcon = "content://android.widget/" + oInfo.activityName + ":" + oInfo.packageName;
				else if( oInfo.type.equalsIgnoreCase("shortcut") )
					strWidgetOrShortcutIcon = "content://android.shortcut/" + oInfo.activityName + ":" + oInfo.packageName;
				else
					strWidgetOrShortcutIcon = "NO_DATA";
			}
			else
				strWidgetOrShortcutIcon = "NO_DATA";
		}
		
		return strWidgetOrShortcutIcon;
	}

	//-------------------------------------------------------------------------------------------

	public String GetWidgetOrShortcutID( String strWidgetOrShortcutName )
	{
		// Scans the whole table and matches the title exactly, including case. When titles repeat,
		// the first match in Hashtable enumeration order wins, and that order is not defined. No
		// match, or no table, gives "NO_DATA".
		if( m_oWidgetsAndShortcutsHashTable != null )
		{
			Enumeration<qz_Fone.QzApplicationInfo> en = m_oWidgetsAndShortcutsHashTable.elements();
		
			while(en.hasMoreElements())
			{
				qz_Fone.QzApplicationInfo oInfo = en.nextElement();
			
				if( oInfo.title != null && oInfo.title.equals(strWidgetOrShortcutName) )
				{
					if( oInfo.type.equalsIgnoreCase("widget") )
						return ("content://android.widget/" + oInfo.activityName + ":" + oInfo.packageName);
					else if( oInfo.type.equalsIgnoreCase("shortcut") )
						return ("content://android.shortcut/" + oInfo.activityName + ":" + oInfo.packageName);
				}
			}
		}
		return "NO_DATA";
	}
	
	//-------------------------------------------------------------------------------------------
	
	public String DoesOverlapWithAnyWidgetOrShortcut(	qz_AnimationObject oAnimationObject,
														String	strX,
														String 	strY,
														String 	strWidth,
														String 	strHeight 	)
	{
		qz_Base oTempRenderUO = null;
		String strOverlaps = null;
		// Only the first object in m_oBase is checked, unlike AddInternal, which visits every
		// container; any other case answers the string "false".
		if(oAnimationObject.m_oBase != null)
			oTempRenderUO = oAnimationObject.m_oBase.getFirst();

		if( oTempRenderUO != null && oTempRenderUO instanceof qz_Container )
		{
			strOverlaps = ((qz_Container)oTempRenderUO).
												DoesOverlapWithAnyWidgetOrShortcut(
																			strX,
																			strY,
																			strWidth,
																			strHeight );
		}
		else
			strOverlaps = "false";
		
		return strOverlaps;
	}
	
	//-------------------------------------------------------------------------------------------

	public void BlockAreaFromWidgetShortcutOverlap(	qz_AnimationObject oAnimationObject,
													String	strX,
													String 	strY,
													String 	strWidth,
													String 	strHeight,
													String 	strId 	 )
	{
		qz_Base oTempRenderUO = null;
		// Does nothing unless the first object in m_oBase is a qz_Container. The ID given here is
		// the one ReleaseAreaFromWidgetShortcutOverlap later takes to free the area.
		if(oAnimationObject.m_oBase != null)
			oTempRenderUO = oAnimationObject.m_oBase.getFirst();

		if( oTempRenderUO != null && oTempRenderUO instanceof qz_Container )
		{
			((qz_Container)oTempRenderUO).BlockAreaFromWidgetShortcutOverlap(
										strX,
										strY,
										strWidth,
										strHeight,
										strId );
		}
	}
	
	//-------------------------------------------------------------------------------------------

	public void ReleaseAreaFromWidgetShortcutOverlap(	qz_AnimationObject oAnimationObject,
														String 	strId 	 )
	{
		qz_Base oTempRenderUO = null;
		if(oAnimationObject.m_oBase != null)
			oTempRenderUO = oAnimationObject.m_oBase.getFirst();

		if( oTempRenderUO != null && oTempRenderUO instanceof qz_Container )
		{
			((qz_Container)oTempRenderUO).ReleaseAreaFromWidgetShortcutOverlap(strId);
		}
	}
	
	//-------------------------------------------------------------------------------------------

	public void CalculateCellInformation( final AppWidgetProviderInfo appWidgetProviderInfo,
										    qz_Fone.QzApplicationInfo application )
	{
		// Works out how many grid cells a widget spans. The grid uses the tablet or phone cell
		// counts, each cell is the screen size divided by its count, and both spans are divided by
		// the smaller cell side.
		Rect unscaledPadding = new Rect();
        qz_WidgetUtils.GetPaddingForWidget(	Utils.g_oBaseContext,
								    		appWidgetProviderInfo.provider,
								    		unscaledPadding     );
        
		int iNoOfCellsHoriz = 0;
		int iNoOfCellsVert = 0;

		if( qz_WidgetUtils.IsTablet(Utils.g_oService) )
		{
			iNoOfCellsHoriz = qz_WidgetUtils.TABLET_CELL_COUNT_HORIZONTAL;
			iNoOfCellsVert = qz_WidgetUtils.TABLET_CELL_COUNT_VERTICAL;
		}
		else
		{
			iNoOfCellsHoriz = qz_WidgetUtils.PHONE_CELL_COUNT_HORIZONTAL;
			iNoOfCellsVert = qz_WidgetUtils.PHONE_CELL_COUNT_VERTICAL;
		}
        // The cast binds to the screen size before the division, so the division is on integers.
        int xCellSize = (int) Utils.g_fDeviceScreenWidth / iNoOfCellsHoriz;
    	int yCellSize = (int) Utils.g_fDeviceScreenHeight / iNoOfCellsVert;
    	int iSmallerCellSize = Math.min( xCellSize, yCellSize );
    	
    	int widgetWidth = appWidgetProviderInfo.minWidth + unscaledPadding.left
				+ unscaledPadding.right;
    	int widgetHeight = appWidgetProviderInfo.minHeight + unscaledPadding.bottom
				+ unscaledPadding.top;

    	// Example: cells of 270 by 384 give a smaller side of 270. minWidth 250 with 8 + 8 padding
    	// is 266, 266 / 270 = 0, and 250 % 270 > 0 adds one, giving 1 column. minHeight 110 with
    	// the same padding is 126, 126 / 270 = 0, and 110 % 384 > 0 gives 1 row.
    	application.iNumberOfRows = widgetHeight / iSmallerCellSize;
    	application.iNumberOfColumns = widgetWidth / iSmallerCellSize;
    	
    	if( appWidgetProviderInfo.minHeight % yCellSize > 0 )
    		++application.iNumberOfRows;
    	if( appWidgetProviderInfo.minWidth % xCellSize > 0 )
    		++application.iNumberOfColumns;
    	
    	// Spans are clamped to the grid, so a widget wider than the screen still reports at most
    	// the full cell count.
    	if( application.iNumberOfColumns > iNoOfCellsHoriz )
    		application.iNumberOfColumns = iNoOfCellsHoriz;

    	if( application.iNumberOfRows > iNoOfCellsVert )
    		application.iNumberOfRows = iNoOfCellsVert;
	}

	//-------------------------------------------------------------------------------------------


	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable hands back its existing bitmap and nothing new is allocated; other
		// drawables get a fresh bitmap.
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Other drawables are rendered at their intrinsic size, or one pixel where they have
			// none, onto a new ARGB bitmap.
			int width = Math.max(1, drawable.getIntrinsicWidth());
			int height = Math.max(1, drawable.getIntrinsicHeight());
			
			// Create an empty bitmap (ARGB format)
			bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			
			// Draw drawable on bitmap canvas.
			Canvas canvas = new Canvas(bitmap);
			// Setting the bounds to the whole bitmap makes the drawable fill it when drawn.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}
	
	//-------------------------------------------------------------------------------------------
	
	public void RefreshWidgetsAndShortcuts( qz_AnimationObject oAnimationObject )
	{
		// Forwards the refresh only to the first object of m_oBase, and only when that object is a
		// qz_Container.
		qz_Base oTempRenderUO = null;
		
		if(oAnimationObject.m_oBase != null)
			oTempRenderUO = oAnimationObject.m_oBase.getFirst();

		if( oTempRenderUO != null && oTempRenderUO instanceof qz_Container )
		{
			((qz_Container)oTempRenderUO).RefreshWidgetsAndShortcuts();
		}
	}
	
	//-------------------------------------------------------------------------------------------	
}
//===============================================================================================
