package com.fc.center.fone_40990_1944163142;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fc.center.fone_40990_1944163142.qz_WidgetUtils.CellInfo;
import com.fc.center.fone_40990_1944163142.qz_WidgetUtils.CustomApplicationInfo;
import com.fc.center.fone_40990_1944163142.qz_WidgetUtils.FolderInfo;
import com.fc.center.fone_40990_1944163142.qz_WidgetUtils.WidgetShortcutMatrix;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

// Container that holds widgets, shortcuts and folders laid out on a cell matrix.
public class qz_Container extends qz_BitmapBaseManager
{
	/**
	 * Shared by all containers and not persisted, so shortcut ids restart with each process.
	 * Shortcut ids are -2 minus this counter, so the first one is -3, then -4 and so on, which
	 * keeps them clear of -1 (free cell).
	 */
	private static int m_iShortcutIdCounter = 1;
	/**
	 * Folder ids are -100 minus this counter (first folder -101), which keeps them apart from
	 * shortcut ids as long as fewer than about a hundred shortcuts are made. Names such as
	 * "Folder_1" use the same counter.
	 */
	private static int m_iFolderIdCounter = 1;
	/**
	 * Widget id written into free cells that a blocked region covers.
	 * ReleaseAreaFromWidgetShortcutOverlap frees only cells holding this value, so a real widget
	 * id must never equal it.
	 */
	private static int DUMMY_WIDGET_ID = 9999;
	
	public LinkedList<String> m_oLinkedListOfChildID = null; 
	public WidgetShortcutMatrix m_oWidgetShortcutMatrixObject = null;
	private Intent m_oIntent = null;
	public int m_iWIdgetConstraintOffsetTop = 0;
	public int m_iWIdgetConstraintOffsetBottom = 0;
	public SparseArray<FolderInfo> m_arrFolders = null; // Maps folder id to folder object.
	private String m_strCurrentFolderName = "";
	private float m_fTouchX = 0.0f;
	private float m_fTouchY = 0.0f;
	private boolean m_bFolderGridScrolling = false;
	private float m_fFolderGridTouchYStart = 0.0f;
	private int m_iCurrentFolderGridContentHeight = 0;
	
	public DrawView GetDrawView()
	{
		return null;
	}
	
	/**
	 * Keeps the child's id and initialises the child.
	 */
	@Override
	public void AddChildID(String n_strChildId)
	{
		m_oLinkedListOfChildID.add(n_strChildId);
		Utils.gObjStoreHash.get(n_strChildId).Init();
	}
	
	/**
	 * Puts the child's view on this container's layout.
	 */
	@Override
	public void AddChild(View n_oChild, String n_strRefId)
	{
		((AbsoluteLayout)GetView()).addView(n_oChild);
	}
	
	public qz_DrawCanvas GetDrawCanvas()
	{
		return null;
	}
	
	/**
	 * Returns true only if every cell of the n_iNoOfCellsHoriz x n_iNoOfCellsVert block anchored
	 * at (n_iRowNo, n_iColNo) is inside the matrix, unoccupied and not in a blocked region. Bounds
	 * are checked before the array is indexed, so a block running off the edge returns false
	 * instead of throwing.
	 */
	private boolean CheckForWidgetAccomodation(int n_iRowNo, int n_iColNo, int n_iNoOfCellsHoriz, int n_iNoOfCellsVert)
	{
		boolean bResult = false;
		
		for(int iRowIndex = 0; iRowIndex < n_iNoOfCellsVert; iRowIndex++)
		{
			for(int iColIndex = 0; iColIndex < n_iNoOfCellsHoriz; iColIndex++)
			{
				if
				(
					(n_iRowNo + iRowIndex >= m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert)
					||
					(n_iColNo + iColIndex >= m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz)
					||
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[n_iRowNo + iRowIndex][n_iColNo + iColIndex].m_bOccupied
					||
					(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[n_iRowNo + iRowIndex][n_iColNo + iColIndex].m_strBlockedRegionId != null)
				)
				{
					return bResult;
				}
			}
		}
		
		// All cells are free
		bResult = true;
		
		return bResult;
	}
	
	/**
	 * Scans row by row, left to right, and returns the top-left cell of the first block that fits,
	 * or null if none does. A zero size fits at (0,0) because the inner loops never run.
	 */
	public CellInfo GetAvailableCellInfo(int n_iNoOfCellsHoriz, int n_iNoOfCellsVert)
	{
		for(int iRowIndex = 0; iRowIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert; iRowIndex++)
		{
			for(int iColIndex = 0; iColIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz; iColIndex++)
			{
				if(CheckForWidgetAccomodation(iRowIndex, iColIndex, n_iNoOfCellsHoriz, n_iNoOfCellsVert))
				{
					return m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex];
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Clears the source flags on the anchor cell, then frees every cell the element covered. The
	 * span is read from the counts before they are zeroed, so those two steps must stay in this
	 * order.
	 */
	private void RemoveShortcut(CellInfo n_oCellInfo)
	{
		// iRowIndexStart, iColIndexStart indices are inclusive of the host.
		int iRowIndexStart = n_oCellInfo.m_iRowNumber;
		int iColIndexStart = n_oCellInfo.m_iColNumber;
		
		// iRowIndexEnd, iColIndexEnd indices are also inclusive of the host.
		int iRowIndexEnd = (n_oCellInfo.m_iRowNumber + n_oCellInfo.m_iVerticalCellCount) - 1;
		int iColIndexEnd = (n_oCellInfo.m_iColNumber + n_oCellInfo.m_iHorizontalCellCount) - 1;
		
		// Mark host as not being source.
		m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndexStart][iColIndexStart].m_bIsSource = false;
		m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndexStart][iColIndexStart].m_iHorizontalCellCount = 0;
		m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndexStart][iColIndexStart].m_iVerticalCellCount = 0;

		// Free up cells from iRowIndexStart to iRowIndexEnd, iColIndexStart to iColIndexEnd (bothway inclusive).
		for (int iRowIndex = iRowIndexStart; iRowIndex <= iRowIndexEnd; iRowIndex++) 
		{
			for (int iColIndex = iColIndexStart; iColIndex <= iColIndexEnd; iColIndex++) 
			{
				// A span that reaches past the matrix edge is cut short here instead of aborting
				// the rest of the loop.
				try
				{
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_bOccupied = false;
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId =	-1;
				}
				catch (ArrayIndexOutOfBoundsException oException)
				{
				}	
			}
		}
		
		// Only the passed cell loses its app info. Cells it spanned keep m_strBlockedRegionId and
		// any folder info.
		n_oCellInfo.m_oAppInfo = null;
	}
	
	/**
	* Checks if shortcut exists for a given CellInfo. Returns true if exists.
	*/
	private boolean DoesShortcutAppExist(CellInfo n_oCellInfo)
	{
		boolean bExists = false;
		
		if(n_oCellInfo.m_oAppInfo == null)
		{
			return bExists;
		}
		
		String strPackageName = n_oCellInfo.m_oAppInfo.m_strPackageName;
		String strActivityName = n_oCellInfo.m_oAppInfo.m_strActivityName;
		String strExtraIntent = n_oCellInfo.m_oAppInfo.m_strExtraIntent;
		
		if(strActivityName != null)
		{
			ActivityInfo oInfo = null;
			ComponentName oComponent = new ComponentName(strPackageName, strActivityName);
			
			if(oComponent != null)
			{
				try
				{
					// The lookup throws NameNotFoundException when the package or activity is
					// gone. That is caught, so the result simply stays false.
					oInfo = Utils.g_oService.getPackageManager().getActivityInfo(oComponent, 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
				}
				
				if(oInfo != null)
				{
					bExists = true;
				}
			}
		}
		else
			if(strExtraIntent != null)
			{
				Intent oIntentExtra = null;
				ActivityInfo oActivityInfo = null;
				
				try
				{
					// If parsing fails, oIntentExtra stays null and is still passed to
					// queryIntentActivities below.
					oIntentExtra = Intent.getIntent(strExtraIntent);
				}
				catch (URISyntaxException e)
				{
					e.printStackTrace();
				}
				
				// MATCH_DEFAULT_ONLY limits this to activities that accept CATEGORY_DEFAULT. Only
				// the first match is checked.
				List<ResolveInfo> infoList = Utils.g_oService.getPackageManager().queryIntentActivities(oIntentExtra, PackageManager.MATCH_DEFAULT_ONLY);
				
				if(infoList.size() > 0)
				{
					oActivityInfo = infoList.get(0).activityInfo;
				}	
				
				if(oActivityInfo != null)
				{
					bExists = true;
				}
			}
		
		return bExists;
	}
	
	/**
	 * Places a widget in one of two modes. With n_iX/n_iY >= 0, or with no cell given, it finds
	 * room, marks the cells and records the size. With a cell given and negative coordinates, it
	 * restores using the size stored in that cell. Returns false if the widget id no longer
	 * resolves or if no room is found.
	 */
	public boolean AddWidget(CellInfo n_oCellInfo, int n_iAppWidgetId, int n_iX, int n_iY)
	{
		boolean bResult = false;
	
		// A null result means the host no longer knows this id, for example after the provider was
		// uninstalled. The stored cells are then released so the space can be reused.
		AppWidgetProviderInfo appWidgetInfo = qz_WidgetUtils.g_oAppWidgetManager.getAppWidgetInfo(n_iAppWidgetId);
		
		if(appWidgetInfo == null)
		{
			// The widget id no longer exists and cannot be recovered.
			// Free the cells occupied by this widget.
			if(n_oCellInfo != null)
			{
				int iRowIndexStart = n_oCellInfo.m_iRowNumber;
				int iColIndexStart = n_oCellInfo.m_iColNumber;
				int iRowIndexEnd = (n_oCellInfo.m_iRowNumber + n_oCellInfo.m_iVerticalCellCount) - 1;
				int iColIndexEnd = (n_oCellInfo.m_iColNumber + n_oCellInfo.m_iHorizontalCellCount) - 1;
				m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndexStart][iColIndexStart].m_bIsSource = false;
				m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndexStart][iColIndexStart].m_iHorizontalCellCount = 0;
				m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndexStart][iColIndexStart].m_iVerticalCellCount = 0;

				for (int iRowIndex = iRowIndexStart; iRowIndex <= iRowIndexEnd; iRowIndex++)
				{
					for (int iColIndex = iColIndexStart; iColIndex <= iColIndexEnd; iColIndex++)
					{
						try
						{
							m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_bOccupied = false;
							m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId = -1;
						}
						catch (ArrayIndexOutOfBoundsException oException)
						{
						}
					}
				}
				
				bResult = false;
			}
			
			return bResult;
        }
		
		// The host is expected to produce qz_AppWidgetHostView. The cast fails if it produces any
		// other view type.
		qz_AppWidgetHostView hostView = (qz_AppWidgetHostView)qz_WidgetUtils.g_oAppWidgetHost.createView(Utils.g_oBaseContext, n_iAppWidgetId, appWidgetInfo);
		hostView.m_iWidgetId = n_iAppWidgetId;
		hostView.setAppWidget(n_iAppWidgetId, appWidgetInfo);
		
		Rect oPaddingRect = new Rect();
		
		// The padding lookup is only made on API level 15 and above. Below that the padding rect
		// stays empty, so the size comes from minWidth/minHeight alone.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			qz_WidgetUtils.GetPaddingForWidget(Utils.g_oBaseContext, appWidgetInfo.provider, oPaddingRect);
		}

		// minWidth/minHeight plus padding are divided by cell size below as if they were in the
		// same unit as m_iCellWidth.
		int min_width_dp = appWidgetInfo.minWidth + oPaddingRect.left + oPaddingRect.right;
		int min_height_dp = appWidgetInfo.minHeight + oPaddingRect.bottom + oPaddingRect.top;
		
		// 1. Discover which dimension is smaller - between width and height of each cell
		int iSmallestSize = Math.min(m_oWidgetShortcutMatrixObject.m_iCellWidth, m_oWidgetShortcutMatrixObject.m_iCellHeight);
		
		// 2. Calculate number of horizontal and vertical cells occupied by widget
		float fNoOfCellsHoriz = ((float)min_width_dp / (float)iSmallestSize);
		float fNoOfCellsVert = ((float)min_height_dp / (float)iSmallestSize);
		
		// 3. Convert these values to integers, rounding them up
		fNoOfCellsHoriz = fNoOfCellsHoriz + 0.5f; 
		fNoOfCellsVert = fNoOfCellsVert + 0.5f;
		
		int iNoOfCellsHoriz = Math.round(fNoOfCellsHoriz); 
		int iNoOfCellsVert = Math.round(fNoOfCellsVert);
		
		// Clamped so a widget larger than the grid still gets the whole grid instead of never
		// fitting.
		if(iNoOfCellsHoriz > m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz)
		{
			iNoOfCellsHoriz = m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz;
		}
		
		if(iNoOfCellsVert > m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert)
		{
			iNoOfCellsVert = m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert;
		}
		
		CellInfo oAvailableCellInfo = n_oCellInfo;
		
		// Coordinates win over a passed cell. A drop position is searched first, then any free
		// block is tried as a fallback.
		if(((n_iX >= 0) && (n_iY >= 0)) || (oAvailableCellInfo == null))
		{
			if((n_iX >= 0) && (n_iY >= 0))
			{
				// FindRoom takes vertical before horizontal, unlike GetAvailableCellInfo.
				oAvailableCellInfo = FindRoom(n_iX, n_iY, iNoOfCellsVert, iNoOfCellsHoriz);
			}
			
			if(oAvailableCellInfo == null)
			{
				oAvailableCellInfo = GetAvailableCellInfo(iNoOfCellsHoriz, iNoOfCellsVert);
				
				if(oAvailableCellInfo == null)
				{
					Toast.makeText(Utils.g_oService, "No room to add this widget!", Toast.LENGTH_LONG).show();
					return false;
				}
			}
			
			// 4. Inform database about widget host
			// There shall be only one source for any given widget.
			oAvailableCellInfo.m_bIsSource = true;
			oAvailableCellInfo.m_iHorizontalCellCount = iNoOfCellsHoriz;
			oAvailableCellInfo.m_iVerticalCellCount = iNoOfCellsVert;
			
			// Mark all neighbour cells as occupied.
			for(int iRowIndex = 0; iRowIndex < iNoOfCellsVert; iRowIndex++)
			{
				for(int iColIndex = 0; iColIndex < iNoOfCellsHoriz; iColIndex++)
				{
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[oAvailableCellInfo.m_iRowNumber + iRowIndex][oAvailableCellInfo.m_iColNumber + iColIndex].m_bOccupied = true;
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[oAvailableCellInfo.m_iRowNumber + iRowIndex][oAvailableCellInfo.m_iColNumber + iColIndex].m_iWidgetId = n_iAppWidgetId;
				}
			}
		}
		else
		{
			// Restoring an existing widget: take its size from the stored cell information.
			iNoOfCellsHoriz = oAvailableCellInfo.m_iHorizontalCellCount;
			iNoOfCellsVert = oAvailableCellInfo.m_iVerticalCellCount;
		}
		
		// 5. Draw the widget on canvas
		int iNewWidth = iNoOfCellsHoriz * m_oWidgetShortcutMatrixObject.m_iCellWidth;
		int iNewHeight = iNoOfCellsVert * m_oWidgetShortcutMatrixObject.m_iCellHeight;
	
		int iX = oAvailableCellInfo.m_iColNumber * m_oWidgetShortcutMatrixObject.m_iCellWidth;
		int iY = oAvailableCellInfo.m_iRowNumber * m_oWidgetShortcutMatrixObject.m_iCellHeight + m_iWIdgetConstraintOffsetTop;
		
		// 6. Add widget view to layout / cell.
		AbsoluteLayout oAbsoluteLayout = new AbsoluteLayout(Utils.g_oBaseContext);
		// The outer AbsoluteLayout carries the position, and the host view is centered inside it
		// at the same size.
		oAbsoluteLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(iNewWidth, iNewHeight, iX, iY));
		
		RelativeLayout.LayoutParams oLayoutParams = new RelativeLayout.LayoutParams(iNewWidth, iNewHeight);
		oLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		hostView.setLayoutParams(oLayoutParams);
		
		// Add the hostView into our absolute layout.
		oAbsoluteLayout.addView(hostView);
		
		// Tag the host view with its widget id and the layout with the container id.
		hostView.setTag(n_iAppWidgetId);
		// The container-id tag makes RemoveWidgetsAndShortcutsFromContainer treat this view as one
		// of its own during refresh.
		oAbsoluteLayout.setTag(m_strID);
		((AbsoluteLayout)GetView()).addView(oAbsoluteLayout);
		
		// Let the taskbar / resizer keep track of our newly added widget.
		qz_WidgetUtils.g_oLastAddedSystemUtility = hostView;
		
		// 7. Save widget information into database.
		SaveWidgetAndShortcutInformationToDatabase();
		
		bResult = true;
		return bResult;
	}
	
	/**
	 * Only rebuilds the view for a folder that already exists in the matrix, and makes m_arrFolders
	 * hold the cell's folder info, so that a rename reaches both. It does not touch occupancy, and
	 * n_iFolderId is not read; the tag comes from the cell's folder info.
	 */
	public void AddFolder(CellInfo n_oCellInfo, int n_iFolderId)
	{
		m_arrFolders.put(n_oCellInfo.m_oFolderInfo.m_iFolderId, n_oCellInfo.m_oFolderInfo);
		Bitmap oBitmapShortcutIcon = BitmapFactory.decodeResource(Utils.g_oService.getApplicationContext().getResources(), R.drawable.folder_closed_icon);
		
		int iX = n_oCellInfo.m_iColNumber * m_oWidgetShortcutMatrixObject.m_iCellWidth;
		int iY = (n_oCellInfo.m_iRowNumber * m_oWidgetShortcutMatrixObject.m_iCellHeight) + m_iWIdgetConstraintOffsetTop;
		
		AbsoluteLayout oAbsoluteLayout = GetCellView(iX, iY, n_oCellInfo.m_oFolderInfo.m_strFolderName, oBitmapShortcutIcon);
		((AbsoluteLayout)GetView()).addView(oAbsoluteLayout);
		// The static folder counter moves past the restored folder's id, so a folder made
		// afterwards takes a new one.
		m_iFolderIdCounter = Math.max(m_iFolderIdCounter, -99 - n_oCellInfo.m_oFolderInfo.m_iFolderId);
		
		oAbsoluteLayout.setTag(n_oCellInfo.m_oFolderInfo.m_iFolderId);
		oAbsoluteLayout.setClickable(true);
		SetFolderTouchListener(oAbsoluteLayout);
		
		// Let the taskbar / resizer keep track of our newly added folder.
		qz_WidgetUtils.g_oLastAddedSystemUtility = oAbsoluteLayout;
		
		// Save shortcuts information into database.
		SaveWidgetAndShortcutInformationToDatabase();
	}
	
	/**
	 * Turns the shortcut in n_oCellInfo into a folder holding that shortcut plus n_oAppInfo, in
	 * that order. Always returns true.
	 */
	public boolean CreateFolder(CellInfo n_oCellInfo, CustomApplicationInfo n_oAppInfo)
	{
		Bitmap oBitmapShortcutIcon = BitmapFactory.decodeResource(Utils.g_oService.getApplicationContext().getResources(), R.drawable.folder_closed_icon);
		
		// Reserve the given cell for the folder.
		CellInfo oAvailableCellInfo = n_oCellInfo;
		
		// The folder occupies a single source cell.
		oAvailableCellInfo.m_bIsSource = true;
		oAvailableCellInfo.m_iHorizontalCellCount = 1;
		oAvailableCellInfo.m_iVerticalCellCount = 1;
		oAvailableCellInfo.m_bOccupied = true;
		
		// Create and initialize folder information.
		int iFolderId = -100 - m_iFolderIdCounter;
		FolderInfo oFolderInfo = new FolderInfo(iFolderId, "Folder_" + m_iFolderIdCounter);
		oFolderInfo.m_arrShortcuts.add(n_oCellInfo.m_oAppInfo);
		oFolderInfo.m_arrShortcuts.add(n_oAppInfo);
		
		oAvailableCellInfo.m_oFolderInfo = oFolderInfo;
		oAvailableCellInfo.m_iWidgetId = iFolderId;
		// A cell with folder info and no app info is restored as a folder by
		// RestoreAllWidgetsAndShortcutsFromMatrix, so the app info must be cleared here.
		oAvailableCellInfo.m_oAppInfo = null;
		
		// 5. Draw the folder on canvas.
		int iX = oAvailableCellInfo.m_iColNumber * m_oWidgetShortcutMatrixObject.m_iCellWidth;
		int iY = oAvailableCellInfo.m_iRowNumber * m_oWidgetShortcutMatrixObject.m_iCellHeight + m_iWIdgetConstraintOffsetTop;
		
		AbsoluteLayout oAbsoluteLayout = GetCellView(iX, iY, oFolderInfo.m_strFolderName, oBitmapShortcutIcon);
		
		m_iFolderIdCounter++;
		
		// Remove the views placed at the folder's position.
		for(int iChildIndex = 0; iChildIndex < ((AbsoluteLayout)GetView()).getChildCount(); iChildIndex++)
		{
			try
			{
				AbsoluteLayout oChildView = (AbsoluteLayout)((AbsoluteLayout)GetView()).getChildAt(iChildIndex);
				AbsoluteLayout.LayoutParams oParams = (AbsoluteLayout.LayoutParams)oChildView.getLayoutParams();
				
				if((oParams.x == iX) && (oParams.y == iY))
				{
					((AbsoluteLayout)GetView()).removeViewAt(iChildIndex);
				}
			}
			catch(ClassCastException e)
			{
				
			}
		}
		
		((AbsoluteLayout)GetView()).addView(oAbsoluteLayout);
		
		// Save folder information in memory.
		if(m_arrFolders == null)
		{
			m_arrFolders = new SparseArray<FolderInfo>();
		}
		m_arrFolders.put(oFolderInfo.m_iFolderId, oFolderInfo);
		
		oAbsoluteLayout.setTag(oFolderInfo.m_iFolderId);
		oAbsoluteLayout.setClickable(true);
		
		SetFolderTouchListener(oAbsoluteLayout);
		
		// Let the taskbar / resizer keep track of our newly added folder.
		qz_WidgetUtils.g_oLastAddedSystemUtility = oAbsoluteLayout;

		// Save information to database.
		SaveWidgetAndShortcutInformationToDatabase();
		
		return true;
	}
	
	/**
	* This method sets touch listener of the passed AbsoluteLayout (which holds the folder view).
	* @param n_oFolderCellView layout holding the folder view
	*/
	private void SetFolderTouchListener(final AbsoluteLayout n_oFolderCellView)
	{
		n_oFolderCellView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A hidden folder swallows touches so it cannot be pressed.
				if(v.getVisibility() == View.GONE)
				{
					return true;
				}
				
				LinearLayout oLinearLayout = (LinearLayout)(((AbsoluteLayout)v).getChildAt(0));
				
				if(oLinearLayout == null)
				{
					return false;
				}
				
				// Press dims the icon and label, and cancel or release restores them. Returning
				// false lets the click and long-click listeners still fire.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Indicate taskbar that we touched this thing. System shall perform a longpress on this.
					qz_WidgetUtils.g_oTouchedSystemUtility = v;
					
					ImageView oImageView = (ImageView)oLinearLayout.getChildAt(0);
					TextView oTextView = (TextView)oLinearLayout.getChildAt(1);
					oImageView.setColorFilter(0x80000000);
					oTextView.setTextColor(Color.GRAY);
				}
				else
					if(event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						ImageView oImageView = (ImageView)oLinearLayout.getChildAt(0);
						TextView oTextView = (TextView)oLinearLayout.getChildAt(1);
						oImageView.setColorFilter(0);
						oTextView.setTextColor(Color.WHITE);
					}
					else
						if(event.getAction() == MotionEvent.ACTION_UP)
						{
							ImageView oImageView = (ImageView)oLinearLayout.getChildAt(0);
							TextView oTextView = (TextView)oLinearLayout.getChildAt(1);
							oImageView.setColorFilter(0);
							oTextView.setTextColor(Color.WHITE);
						}
				return false;
			}
		});
		
		n_oFolderCellView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(v.getVisibility() == View.GONE)
				{
					return;
				}
				
				LinearLayout oLinearLayout = (LinearLayout)(((AbsoluteLayout)v).getChildAt(0));
				
				if(oLinearLayout != null)
				{
					ImageView oImageView = (ImageView)oLinearLayout.getChildAt(0);
					TextView oTextView = (TextView)oLinearLayout.getChildAt(1);
					oImageView.setColorFilter(0);
					oTextView.setTextColor(Color.WHITE);
					
					// Perform folder action
					int iFolderId = (Integer)v.getTag();
					PerformFolderAction(iFolderId, (AbsoluteLayout)v);
				}
			}
		});
		
		n_oFolderCellView.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				// A long press starts a resizer only when none is active. With one already
				// showing, it returns false so the press is not consumed.
				if(qz_WidgetUtils.g_oResizerView == null)
				{
					qz_WidgetUtils.AddResizer(n_oFolderCellView, -1, -1, -1);
					return true;
				}
				// Otherwise do nothing
				return false;
			}
		});
	}
	
	/**
	 * Mutates the shared FolderInfo in place. It throws if m_arrFolders is null or the cell holds
	 * no folder. Nothing is saved here.
	 */
	public boolean AddShortcutToFolder(CellInfo n_oCellInfo, CustomApplicationInfo n_oAppInfo)
	{
		n_oCellInfo.m_oFolderInfo.m_arrShortcuts.add(n_oAppInfo);
		m_arrFolders.put(n_oCellInfo.m_oFolderInfo.m_iFolderId, n_oCellInfo.m_oFolderInfo);
		return true;
	}
	
	/**
	* Removes a shortcut from a folder and adds it to the container at the given position.
	* @param n_iFolderId Id of folder from which the shortcut shall be plucked off.
	* @param n_oAppInfo CustomApplicationInfo of shortcut that shall be added to the container.
	* @param n_iShortcutPosition Position of shortcut within the folder arraylist.
	* @param n_fX X-coord where shortcut is to be released.
	* @param n_fY Y-coord where shortcut is to be released. 
	*/
	public void RemoveShortcutFromFolder(int n_iFolderId, CustomApplicationInfo n_oAppInfo, int n_iShortcutPosition, float n_fX, float n_fY)
	{
		// Removes the shortcut from the folder and refreshes the folder grid.
		DeleteShortcutFromFolder(n_iFolderId, n_iShortcutPosition);
		
		// The y value is shifted into matrix coordinates by removing the top offset, because
		// AddShortcut adds it back when it draws.
		AddShortcut(null, n_oAppInfo, (int)n_fX, (int)n_fY - m_iWIdgetConstraintOffsetTop);
	}
	
	/**
	 * Finds the folder by scanning the matrix rather than m_arrFolders. An out-of-range position
	 * leaves everything unchanged and the grid is not rebuilt.
	 */
	public void DeleteShortcutFromFolder(int n_iFolderId, int n_iShortcutPosition)
	{
		FolderInfo oTargetFolder = null;
		boolean bFound = false;
		
		for(int iRowIndex = 0; ((iRowIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert) && (bFound == false)); iRowIndex++)
		{
			for(int iColIndex = 0; ((iColIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz) && (bFound == false)); iColIndex++)
			{
				if
				(
						m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oFolderInfo != null
						&&
						m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oFolderInfo.m_iFolderId == n_iFolderId)
				{
					bFound = true;
					
					if((n_iShortcutPosition >= 0) && (n_iShortcutPosition < m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oFolderInfo.m_arrShortcuts.size()))
					{
						m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oFolderInfo.m_arrShortcuts.remove(n_iShortcutPosition);
						oTargetFolder = m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oFolderInfo;
						m_arrFolders.put(n_iFolderId, oTargetFolder);
					}
				}
			}
		}
		
		if(oTargetFolder != null)
		{
			// Reinitialize folder view grid
			int iNumColumns, iNumRows;
			// Assumes the folder overlay is open and built by GetFolderView: its LinearLayout
			// holds the EditText (0) and the GridView (1).
			GridView oGrid = (GridView)(((LinearLayout)(qz_WidgetUtils.g_oFolderOverlayView.m_oFolderView.getChildAt(0))).getChildAt(1));
			
			// For example, a 720 px grid with 120 px cells gives 6 columns, and 7 shortcuts give
			// ceil(7/6) = 2 rows, so the content is 320 px tall with 160 px cells. A grid narrower
			// than one cell gives 0 columns, and the row count then comes from a division by zero.
			iNumColumns = oGrid.getWidth() / m_oWidgetShortcutMatrixObject.m_iCellWidth;
			iNumRows = (int)Math.ceil((double)oTargetFolder.m_arrShortcuts.size() / iNumColumns);
			m_iCurrentFolderGridContentHeight = m_oWidgetShortcutMatrixObject.m_iCellHeight * iNumRows;
			
			CustomGridAdapter oGridAdapter = new CustomGridAdapter(Utils.g_oBaseContext, oTargetFolder.m_arrShortcuts);
			oGrid.setAdapter(oGridAdapter);
		}
	}
	
	/**
	 * A null n_oAppInfo or a missing icon returns false. A missing icon also clears n_oCellInfo,
	 * which must not be null in that case.
	 */
	public boolean AddShortcut(CellInfo n_oCellInfo, CustomApplicationInfo n_oAppInfo, int n_iX, int n_iY)
	{
		boolean bResult = false;
		
		if(n_oAppInfo != null)
		{
			Bitmap oBitmapShortcutIcon = n_oAppInfo.GetIconBitmap(n_oAppInfo);
			
			if(oBitmapShortcutIcon == null)
			{
				RemoveShortcut(n_oCellInfo);
			}
			else
			{
				if(n_oAppInfo.m_strExtraIntent != null)
				{
					try
					{
						// getIntentOld is used here, while the existence check and launch use
						// getIntent. m_oIntent is shared with PerformShortcutAction.
						m_oIntent = Intent.getIntentOld(n_oAppInfo.m_strExtraIntent);
					}
					catch (URISyntaxException e)
					{
						e.printStackTrace();
					}
				}
				
				// 4. Inform database about shortcut host
				CellInfo oAvailableCellInfo = n_oCellInfo;
				
				// Same placement rules as AddWidget, but for a single cell. A passed cell with
				// negative coordinates is reused as it is.
				if(((n_iX >= 0) && (n_iY >= 0)) || (oAvailableCellInfo == null))
				{
					if((n_iX >= 0) && (n_iY >= 0))
					{
						oAvailableCellInfo = FindRoom(n_iX, n_iY, 1, 1);
					}
					
					if(oAvailableCellInfo == null)
					{
						oAvailableCellInfo = GetAvailableCellInfo(1, 1);
						
						if(oAvailableCellInfo == null)
						{
							Toast.makeText(Utils.g_oService, "No room to add this shortcut!", Toast.LENGTH_LONG).show();
							return bResult;
						}
					}
				}
				
				// There shall be only one source for any given shortcut.
				oAvailableCellInfo.m_bIsSource = true;
				oAvailableCellInfo.m_iHorizontalCellCount = 1;
				oAvailableCellInfo.m_iVerticalCellCount = 1;
				oAvailableCellInfo.m_bOccupied = true;
				oAvailableCellInfo.m_oAppInfo = n_oAppInfo;
				// A new id is given even when restoring, so a shortcut's id changes every time the
				// container is refreshed. The view tag below follows the new id, and the click
				// lookup depends on that.
				oAvailableCellInfo.m_iWidgetId = -2 - qz_Container.m_iShortcutIdCounter;
				qz_Container.m_iShortcutIdCounter++;
				
				// 5. Draw the shortcut on canvas.
				int iX = oAvailableCellInfo.m_iColNumber * m_oWidgetShortcutMatrixObject.m_iCellWidth;
				int iY = (oAvailableCellInfo.m_iRowNumber * m_oWidgetShortcutMatrixObject.m_iCellHeight) + m_iWIdgetConstraintOffsetTop;
				
				AbsoluteLayout oAbsoluteLayout = GetCellView(iX, iY, n_oAppInfo.m_strShortCutName.toString(), oBitmapShortcutIcon);
				((AbsoluteLayout)GetView()).addView(oAbsoluteLayout);
				oAbsoluteLayout.setTag(oAvailableCellInfo.m_iWidgetId);
				SetShortcutTouchHandlers(oAbsoluteLayout);
				
				// 6. Save shortcut information into database.
				SaveWidgetAndShortcutInformationToDatabase();
				
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Builds the standard cell view: an AbsoluteLayout placed at (n_iX, n_iY), holding a vertical
	 * LinearLayout with the icon at index 0 and the label at index 1. The touch handlers and the
	 * folder lookup code rely on this order.
	 */
	public AbsoluteLayout GetCellView(int n_iX, int n_iY, String n_strShortcutName, Bitmap n_oBitmapShortcutIcon)
	{
		AbsoluteLayout oAbsoluteLayout = new AbsoluteLayout(Utils.g_oBaseContext);
		oAbsoluteLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(m_oWidgetShortcutMatrixObject.m_iCellWidth, m_oWidgetShortcutMatrixObject.m_iCellHeight, n_iX, n_iY));
		
		RelativeLayout.LayoutParams oLayoutParams = new RelativeLayout.LayoutParams(m_oWidgetShortcutMatrixObject.m_iCellWidth, m_oWidgetShortcutMatrixObject.m_iCellHeight);
		oLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		LinearLayout oLinearLayout = new LinearLayout(Utils.g_oBaseContext);
		oLinearLayout.setOrientation(LinearLayout.VERTICAL);
		oLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(m_oWidgetShortcutMatrixObject.m_iCellWidth, m_oWidgetShortcutMatrixObject.m_iCellHeight, 1.0f));
		// 10% padding on each side. For example, a 120 px cell gets 12 px on each side, and the
		// icon below is 120 - 12*3 = 84 px wide.
		oLinearLayout.setPadding(m_oWidgetShortcutMatrixObject.m_iCellWidth / 10, m_oWidgetShortcutMatrixObject.m_iCellHeight / 10, m_oWidgetShortcutMatrixObject.m_iCellWidth / 10, m_oWidgetShortcutMatrixObject.m_iCellHeight / 10);
		
		ImageView oImageView = new ImageView(Utils.g_oBaseContext);
		oImageView.setImageBitmap(n_oBitmapShortcutIcon);
		
		LinearLayout.LayoutParams oImageLayout = new LinearLayout.LayoutParams(m_oWidgetShortcutMatrixObject.m_iCellWidth - ((m_oWidgetShortcutMatrixObject.m_iCellWidth / 10) * 3), m_oWidgetShortcutMatrixObject.m_iCellHeight - ((m_oWidgetShortcutMatrixObject.m_iCellHeight / 10) * 3));
		oImageLayout.weight = 0.6f;
		oImageLayout.gravity = Gravity.CENTER_HORIZONTAL;
		
		oImageView.setLayoutParams(oImageLayout);
		
		oLinearLayout.addView(oImageView);
		
		TextView oTextView = new TextView(Utils.g_oBaseContext);
		oTextView.setHorizontalFadingEdgeEnabled(true);
		oTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		oTextView.setSingleLine(true);
		// The label background is drawn as a half-transparent black rounded rect the size of the
		// label.
		oTextView.setBackgroundDrawable(new ShapeDrawable(new Shape()
		{
			@Override
			public void draw (Canvas n_oCanvas, Paint n_oPaint)
			{
				n_oPaint.setColor(0x80000000);
				RectF oRectF = new RectF();
				oRectF.top = 0;
				oRectF.bottom = n_oCanvas.getHeight();
				oRectF.left = 0;
				oRectF.right = n_oCanvas.getWidth();
				
				n_oCanvas.drawRoundRect(oRectF, 8, 8, n_oPaint);
			}
		}));
		
		LinearLayout.LayoutParams oTextLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		oTextLayout.gravity = Gravity.CENTER_HORIZONTAL;
		
		oTextView.setLayoutParams(oTextLayout);
		
		oTextView.setText(n_strShortcutName);
		oTextView.setPadding(5, 1, 5, 1);
		oTextView.setTextColor(Color.WHITE);
		
		oLinearLayout.addView(oTextView);
		// The inner layout gets the container-id tag, while the outer one is tagged by the caller
		// with an Integer id.
		oLinearLayout.setTag(m_strID);
		oAbsoluteLayout.addView(oLinearLayout);

		return oAbsoluteLayout;
	}
	
	/**
	* Stores the edited name of the open folder, updates the folder's label in the container and saves it.
	*/
	private void ChangeCurrentFolderName()
	{
		if(qz_WidgetUtils.g_oFolderOverlayView.m_oFolderView != null)
		{
			LinearLayout oChild = (LinearLayout)qz_WidgetUtils.g_oFolderOverlayView.m_oFolderView.getChildAt(0);
			int iCurrentFolderId = (Integer)oChild.getTag();
			
			// Change folder name in memory.
			m_arrFolders.get(iCurrentFolderId).m_strFolderName = m_strCurrentFolderName;
			
			// Change folder name on the folder's cell view as well.
			int iChildCount = ((AbsoluteLayout)GetView()).getChildCount();
			
			for(int iChildIndex = 0; iChildIndex < iChildCount; iChildIndex++)
			{
				View oChildView = ((AbsoluteLayout)GetView()).getChildAt(iChildIndex);
				Integer iChildTag = null;
				
				// Widgets are tagged with m_strID (a String), so only Integer tags are read.
				if(oChildView.getTag() instanceof Integer)
					iChildTag = (Integer)oChildView.getTag();
				
				if((iChildTag != null) && (iChildTag == iCurrentFolderId))
				{
					TextView oTextView = (TextView)(((LinearLayout)(((AbsoluteLayout)oChildView).getChildAt(0))).getChildAt(1));
					oTextView.setText(m_strCurrentFolderName);
					break;
				}
			}
			
			SaveWidgetAndShortcutInformationToDatabase();
		}
	}
	
	/**
	 * Swaps the icon on the first container child tagged with n_iFolderId. String-tagged children
	 * are skipped through the caught ClassCastException.
	 */
	public void SetFolderIcon(int n_iFolderId, boolean n_bOpen)
	{
		Bitmap oBitmapShortcutIcon = null;
		
		if(n_bOpen)
		{
			oBitmapShortcutIcon = BitmapFactory.decodeResource(Utils.g_oService.getApplicationContext().getResources(), R.drawable.folder_open_icon);
		}
		else
		{
			oBitmapShortcutIcon = BitmapFactory.decodeResource(Utils.g_oService.getApplicationContext().getResources(), R.drawable.folder_closed_icon);
		}
		
		int iChildCount = ((AbsoluteLayout)GetView()).getChildCount();
		
		for(int iChildIndex = 0; iChildIndex < iChildCount; iChildIndex++)
		{
			View oChildView = ((AbsoluteLayout)GetView()).getChildAt(iChildIndex);
			Integer iChildTag = null;
			
			try
			{
				iChildTag = (Integer)oChildView.getTag();
				
				if((iChildTag != null) && (iChildTag == n_iFolderId))
				{
					ImageView oImageView = (ImageView)(((LinearLayout)(((AbsoluteLayout)oChildView).getChildAt(0))).getChildAt(0));
					oImageView.setImageBitmap(oBitmapShortcutIcon);
					break;
				}
			}
			catch(ClassCastException e)
			{
				
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void SetContainerAlpha(float alpha)
	{
		// View.setAlpha exists only from API level 11. Before that, a zero-length AlphaAnimation
		// with fillAfter keeps the alpha in place.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);
			
			((AbsoluteLayout)GetView()).startAnimation(animation);
		}
		else
		{
			((AbsoluteLayout)GetView()).setAlpha(alpha);
		}
	}
	
	public void PerformFolderAction(int n_iFolderId, AbsoluteLayout n_oFolderCellView)
	{
		// Opens only when no folder overlay is already showing, which keeps it to one open folder.
		// An id missing from m_arrFolders gives a null view, so nothing happens.
		if(qz_WidgetUtils.g_oFolderOverlayView == null)
		{
			FolderInfo oFolderInfo = m_arrFolders.get(n_iFolderId);
			FrameLayout oCurrentFolderView = GetFolderView(oFolderInfo);
			
			if(oCurrentFolderView != null)
			{
				// Dim the container while the folder is open
				SetContainerAlpha(0.5f);
				SetFolderIcon(n_iFolderId, true);
				
				AbsoluteLayout.LayoutParams oParams = (AbsoluteLayout.LayoutParams)n_oFolderCellView.getLayoutParams();
				qz_WidgetUtils.AddFolderOverlayView(oCurrentFolderView, oParams.x, oParams.y, oParams.width, oParams.height);
			}
		}
	}
	
	/**
	 * An "Application" type launches the stored component as a new task. Any other type is handled
	 * through the stored intent URI, with quick-contact, unsupported-email and privileged-call
	 * cases picked out by string match.
	 */
	public void PerformShortcutAction(CustomApplicationInfo oAppInfo, View v)
	{
		if(oAppInfo.m_strType.equalsIgnoreCase("Application")) 
		{
			Intent oIntent = new Intent();
			
			if(oAppInfo.m_strPackageName != null)
			{
				oIntent.setComponent(new ComponentName(oAppInfo.m_strPackageName, oAppInfo.m_strActivityName));
				oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				oIntent.setAction(Intent.ACTION_MAIN);
				oIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				UtilsFone.LaunchActivityfromService(oIntent);
			}
		}
		else
		{
				try
				{
					m_oIntent = Intent.getIntentOld(oAppInfo.m_strExtraIntent);
				}
				catch (URISyntaxException e)
				{
				}
				
				// This branch is taken only when an intent was parsed and there is no activity
				// name. If getIntentOld fails, m_oIntent keeps its previous value.
				if((m_oIntent != null) && (oAppInfo.m_strActivityName == null))
				{
					String strAction = m_oIntent.getAction();
					
					if((strAction != null) && (oAppInfo.m_strExtraIntent.contains("QUICK_CONTACT")))
					{
				        ContactsContract.QuickContact.showQuickContact(Utils.g_oService, v, m_oIntent.getData(), ContactsContract.QuickContact.MODE_LARGE, null); 
					}
					else
						if((strAction != null) && (strAction.contains("EmailShortcutSettingsActivity")))
						{
							Toast.makeText(Utils.g_oService, "Currently not supported.", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Intent oIntentTemp = null;
							
							try
							{
								// If parsing fails, oIntentTemp stays null and is passed straight
								// to the launcher.
								oIntentTemp = Intent.getIntent(oAppInfo.m_strExtraIntent);
							} catch (URISyntaxException e)
							{
								e.printStackTrace();
							}
							
							if(oAppInfo.m_strExtraIntent.contains("CALL_PRIVILEGED"))
							{
								Toast.makeText(Utils.g_oService, "Your action need special permission from Android.", Toast.LENGTH_SHORT).show();
							}
							else
							{
								UtilsFone.LaunchActivityfromService(oIntentTemp);
							}
						}
				}
				else
				{
					Intent oIntent = null;
					
					try
					{
						oIntent = Intent.getIntent(oAppInfo.m_strExtraIntent);
					}
					catch (URISyntaxException e)
					{
					}
					
					UtilsFone.LaunchActivityfromService(oIntent);
				}
		}
	}
	
	/**
	* Initialize the widget matrix, starting allocation.
	* @param n_iWidth Width of the cell area.
	* @param n_iHeight Height of the cell area.
	*/
	public void InitializeCellAllocationInfo(int n_iWidth, int n_iHeight)
	{
		int iCellWidth, iCellHeight;
		int iNoOfCellsHoriz = 0;
		int iNoOfCellsVert = 0;
		
		if(qz_WidgetUtils.IsTablet(Utils.g_oService))
		{
			iNoOfCellsHoriz = qz_WidgetUtils.TABLET_CELL_COUNT_HORIZONTAL;
			iNoOfCellsVert = qz_WidgetUtils.TABLET_CELL_COUNT_VERTICAL;
		
			iCellWidth = n_iWidth / iNoOfCellsHoriz;
			iCellHeight = n_iHeight / iNoOfCellsVert;
		}
		else
		{
			iNoOfCellsHoriz = qz_WidgetUtils.PHONE_CELL_COUNT_HORIZONTAL;
			iNoOfCellsVert = qz_WidgetUtils.PHONE_CELL_COUNT_VERTICAL;
			
			iCellWidth = n_iWidth / iNoOfCellsHoriz;
			iCellHeight = n_iHeight / iNoOfCellsVert;
		}
		
		if(m_oWidgetShortcutMatrixObject == null)
		{
			// 1. Create a WidgetShortcutMatrix
			m_oWidgetShortcutMatrixObject = new WidgetShortcutMatrix(iNoOfCellsVert, iNoOfCellsHoriz);
			m_oWidgetShortcutMatrixObject.m_iCellWidth = iCellWidth;
			m_oWidgetShortcutMatrixObject.m_iCellHeight = iCellHeight;
			
			// 2. Populate all cell information objects. Provide default -1 value to widget id.
			for(int iRowIndex = 0; iRowIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert; iRowIndex++)
			{
				for(int iColIndex = 0; iColIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz; iColIndex++)
				{
					// Create cell information
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex] = new CellInfo();
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iRowNumber = iRowIndex;
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iColNumber = iColIndex;
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId = -1;
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_bIsSource = false;
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iHorizontalCellCount = 0;
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iVerticalCellCount = 0;
				}
			}
		}
	}
	
	/**
	* Adds views for all widgets, folders and shortcuts stored as source cells in the WidgetShortcutMatrix.
	*/
	public void RestoreAllWidgetsAndShortcutsFromMatrix()
	{
		for(int iRowIndex = 0; iRowIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert; iRowIndex++)
		{
			for(int iColIndex = 0; iColIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz; iColIndex++)
			{
				int iWidgetId = m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId;
				
				if((m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_bOccupied == true) && (m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_bIsSource == true))
				{
					if(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oAppInfo == null)
					{
						if(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oFolderInfo == null)
						{
							// Trying to add widget.
							AddWidget(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex], iWidgetId, -1, -1);
						}
						else
						{
							// Trying to add folder.
							AddFolder(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex], iWidgetId);
						}
					}
					else
					{
						// Trying to add shortcut.
						AddShortcut(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex], m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oAppInfo, -1, -1);
					}
				}
			}
		}
	}
	
	/**
	* Restores widget, folder and shortcut information from preferences and adds their views to the container.
	*/
	public void RestoreWidgetsAndShortcuts(int n_iWidth, int n_iHeight)
	{
		if(m_oWidgetShortcutMatrixObject == null)
		{
			SharedPreferences oSharedPreferences = Utils.g_oService.getSharedPreferences("WidgetShortcutMatrix", 0);
			String strWidgetMatrixString = oSharedPreferences.getString(this.m_strRefID, "");
			m_oWidgetShortcutMatrixObject = (WidgetShortcutMatrix)Utils.DeserializeObject(strWidgetMatrixString);
		}
		
		if(m_oWidgetShortcutMatrixObject == null)
		{
			InitializeCellAllocationInfo(n_iWidth, n_iHeight);
		}
		
		// Restores folder information from database.
		RestoreFolders();
		// Restores widget and shortcut information from the matrix.
		RestoreAllWidgetsAndShortcutsFromMatrix();
	}
	
	/**
	* Restores folder information from database onto memory and keeps it in m_arrFolders. 
	*/
	public void RestoreFolders()
	{
		// Always replaces m_arrFolders, so unsaved in-memory folders are lost. A missing entry
		// gives an empty map.
		SharedPreferences oFolderPreferences = Utils.g_oService.getSharedPreferences("ShortcutFolders", 0);
		String strFoldersMap = oFolderPreferences.getString(this.m_strRefID, "");
		HashMap<Integer, FolderInfo> oFoldersMap = (HashMap<Integer, FolderInfo>)Utils.DeserializeObject(strFoldersMap);
		m_arrFolders = new SparseArray<FolderInfo>();
		
		if(oFoldersMap != null)
		{
			Set<Integer> oIndices = oFoldersMap.keySet();
			Iterator<Integer> oIterator = oIndices.iterator();
			
			while(oIterator.hasNext())
			{
				Integer key = oIterator.next();
				FolderInfo value = oFoldersMap.get(key);
				m_arrFolders.put(key, value);
			}
		}
	}
	
	/**
	 * This method saves the widget matrix to the 'WidgetShortcutMatrix' preferences and then saves the folders.
	 */
	public void SaveWidgetAndShortcutInformationToDatabase()
	{
		if(m_oWidgetShortcutMatrixObject != null)
		{
			SharedPreferences oSharedPreferences = Utils.g_oService.getSharedPreferences("WidgetShortcutMatrix", 0);
			String strWidgetMatrixString = Utils.SerializeObject(m_oWidgetShortcutMatrixObject);
			oSharedPreferences.edit().putString(this.m_strRefID, strWidgetMatrixString).commit();
			SaveFoldersInformationToDatabase();
		}
	}
	
	/**
	* This method saves folder information, including the folders' shortcuts, to database.
	*/
	public void SaveFoldersInformationToDatabase()
	{
		// An empty folder map is never written, so the last non-empty map stays stored.
		if((m_arrFolders == null) || (m_arrFolders.size() == 0))
		{
			return;
		}
		
		SharedPreferences oSharedPreferences = Utils.g_oService.getSharedPreferences("ShortcutFolders", 0);
		Integer iIndex = 0;
		FolderInfo oFolderInfo = null;
		HashMap<Integer, FolderInfo> oFoldersMap = new HashMap<Integer, FolderInfo>();
		
		for(int iFolderIndex = 0; iFolderIndex < m_arrFolders.size(); iFolderIndex++)
		{
			iIndex = m_arrFolders.keyAt(iFolderIndex);
			oFolderInfo = m_arrFolders.get(iIndex);
			oFoldersMap.put(iIndex, oFolderInfo);
		}
		
		String strFoldersArray = Utils.SerializeObject(oFoldersMap);
		oSharedPreferences.edit().putString(this.m_strRefID, strFoldersArray).commit();	
	}
	
	/**
	 * Checks whether a resizer is active on container or not.
	 * @return True if resizer is present, false if not so.
	 */
	public boolean HasResizer()
	{
		boolean bHasResizer = false;
		
		for(int iIndex = 0; iIndex < ((AbsoluteLayout)GetView()).getChildCount(); iIndex++)
		{
			View oChild = ((AbsoluteLayout)GetView()).getChildAt(iIndex);
			
			if(oChild instanceof qz_ResizerView)
			{
				bHasResizer = true;
				break;
			}
		}
		
		return bHasResizer;
	}

	/**
	* Finds room in the widget matrix at the place where 'n_iX' and 'n_iY' lie, for an element of the given size.
	* @param n_iX X coordinate of cell.
	* @param n_iY Y coordinate of cell.
	* @param n_iNoOfCellsVert Number of vertical cells to be occupied by widget / folder.
	* @param n_iNoOfCellsHoriz Number of horizontal cells to be occupied by widget.
	* @return a free CellInfo instance, or null if none is found.
	*/
	public CellInfo FindRoom(int n_iX, int n_iY, int n_iNoOfCellsVert, int n_iNoOfCellsHoriz)
	{
		CellInfo oCellInfo = null;
		
		// Find out which cell this (n_iX, n_iY) lies in
		int iStartColIndex = n_iX / m_oWidgetShortcutMatrixObject.m_iCellWidth;
		int iStartRowIndex = n_iY / m_oWidgetShortcutMatrixObject.m_iCellHeight;
		
		if((iStartColIndex + n_iNoOfCellsHoriz <= m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz) && (iStartRowIndex + n_iNoOfCellsVert <= m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert))
		{
			for(int iRowIndex = iStartRowIndex; iRowIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert; iRowIndex++)
			{
				for(int iColIndex = iStartColIndex; iColIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz; iColIndex++)
				{
					// The first cell from here on where the whole block is free
					if(CheckForWidgetAccomodation(iRowIndex, iColIndex, n_iNoOfCellsHoriz, n_iNoOfCellsVert))
					{
						oCellInfo = m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex];
						return oCellInfo;
					}
				}
			}
		}
		
		return oCellInfo;
	}
	
	public WidgetShortcutMatrix GetWidgetShortcutMatrix()
	{
		return m_oWidgetShortcutMatrixObject;
	}
	
	/**
	 * String inputs are scaled by the global screen scale factors before they are mapped to cells,
	 * which begin below the top offset.
	 */
	public void BlockAreaFromWidgetShortcutOverlap(String n_strX, String n_strY, String n_strWidth, String n_strHeight, String n_strId)
	{
		int iX = (int)(Utils.getIntValueOfString(n_strX) * Utils.g_fScaleX);
		int iY = (int)(Utils.getIntValueOfString(n_strY) * Utils.g_fScaleY) - m_iWIdgetConstraintOffsetTop;
		int iWidth = (int)(Utils.getIntValueOfString(n_strWidth) * Utils.g_fScaleX);
		int iHeight = (int)(Utils.getIntValueOfString(n_strHeight) * Utils.g_fScaleY);
		
		BlockCells(iX, iY, iWidth, iHeight, n_strId);
	}
	
	/**
	 * Blocked cells that a widget or shortcut also holds keep their occupancy. Only cells marked
	 * with DUMMY_WIDGET_ID are freed.
	 */
	public void ReleaseAreaFromWidgetShortcutOverlap(String n_strBlockedRegionId)
	{
		for(int iRowIndex = 0; iRowIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert; iRowIndex++)
		{
			for(int iColIndex = 0; iColIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz; iColIndex++)
			{
				if((m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_strBlockedRegionId != null) && (m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_strBlockedRegionId.equals(n_strBlockedRegionId)))
				{
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_strBlockedRegionId = null;
					
					if(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId == qz_Container.DUMMY_WIDGET_ID)
					{
						// This region is not occupied by a widget or shortcut, so it is safe to clear it.
						m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId = -1;
						m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_bOccupied = false;
					}
				 }
			}
		}
	}

	/**
	 * For example, with 120 px cells, x=100 and width=150 give start column 0 and ceil(150/120) =
	 * 2 columns. The end index is clamped to the grid, but the start index is not, so an origin
	 * past the grid leaves the loop empty.
	 */
	private void BlockCells(int n_iX, int n_iY, int n_iWidth, int n_iHeight, String n_strBlockedRegionId)
	{
		if(m_oWidgetShortcutMatrixObject != null)
		{
			int iStartColIndex = n_iX / m_oWidgetShortcutMatrixObject.m_iCellWidth;
			int iStartRowIndex = n_iY / m_oWidgetShortcutMatrixObject.m_iCellHeight;
			
			// Get number of horiz and vert cells to be marked as colliding.
			int iNoOfHorizontalCollidingCells = (int)Math.ceil((double)n_iWidth / (double)m_oWidgetShortcutMatrixObject.m_iCellWidth);   
			int iNoOfVerticalCollidingCells = (int)Math.ceil((double)n_iHeight / (double)m_oWidgetShortcutMatrixObject.m_iCellHeight);
			
			int iEndColIndex = Math.min(iStartColIndex + iNoOfHorizontalCollidingCells - 1, m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz - 1);
			int iEndRowIndex = Math.min(iStartRowIndex + iNoOfVerticalCollidingCells - 1, m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert - 1);
		
			for(int iRowIndex = iStartRowIndex; iRowIndex <= iEndRowIndex; iRowIndex++)
			{
				for(int iColIndex = iStartColIndex; iColIndex <= iEndColIndex; iColIndex++)
				{
					// Setting each cell as blocked.
					m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_strBlockedRegionId = n_strBlockedRegionId;
					
					// A blocking region overlaps a free cell. Mark this cell as occupied.
					if(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId == -1)
					{
						m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId = qz_Container.DUMMY_WIDGET_ID;
						m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_bOccupied = true;
					}
				}
			}
		}
	}
	
	/**
	 * Relies upon m_oWidgetShortcutMatrixObject to find out whether a widget or shortcut already occupies [n_strX, n_strY, n_strX + n_strWidth, n_strY + n_strHeight] 
	 * @param n_strX X-Coordinate of element's top left position.
	 * @param n_strY Y-Coordinate of element's top left position.
	 * @param n_strWidth Width of element.
	 * @param n_strHeight Height of element.
	 * @return "true" if there exists an overlap, otherwise "false"
	 */
	public String DoesOverlapWithAnyWidgetOrShortcut(String n_strX, String n_strY, String n_strWidth, String n_strHeight)
	{
		// Scale the values by the screen scale factors.
		int iX = (int)(Utils.getIntValueOfString(n_strX) * Utils.g_fScaleX);
		int iY = (int)(Utils.getIntValueOfString(n_strY) * Utils.g_fScaleY) - (int)m_dY - m_iWIdgetConstraintOffsetTop;
		int iWidth = (int)(Utils.getIntValueOfString(n_strWidth) * Utils.g_fScaleX);
		int iHeight = (int)(Utils.getIntValueOfString(n_strHeight) * Utils.g_fScaleY);
		
		return DoesOverlapWithAnyWidgetOrShortcutInternal(iX, iY, iWidth, iHeight);
	}
	
	/**
	 * Relies upon m_oWidgetShortcutMatrixObject to find out whether a widget or shortcut already occupies [n_iX, n_iY, n_iX + n_iWidth, n_iY + n_iHeight] 
	 * @param n_iX X-Coordinate of element's top left position. [in pixels]
	 * @param n_iY Y-Coordinate of element's top left position. [in pixels]
	 * @param n_iWidth Width of element. [in pixels]
	 * @param n_iHeight Height of element [in pixels]
	 * @return "true" if there exists an overlap, otherwise "false"
	 */
	private String DoesOverlapWithAnyWidgetOrShortcutInternal(int n_iX, int n_iY, int n_iWidth, int n_iHeight)
	{
		String strIsOccupied = "false";
		
		if(m_oWidgetShortcutMatrixObject != null)
		{
			int iStartColIndex = n_iX / m_oWidgetShortcutMatrixObject.m_iCellWidth;
			
			if(iStartColIndex >= m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz)
			{
				iStartColIndex = m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz - 1;
			}

			if(iStartColIndex < 0)
			{
				iStartColIndex = 0;
			}
			
			int iStartRowIndex = n_iY / m_oWidgetShortcutMatrixObject.m_iCellHeight;
			
			if(iStartRowIndex >= m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert)
			{
				iStartRowIndex = m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert - 1;
			}

			if(iStartRowIndex < 0)
			{
				iStartRowIndex = 0;
			}
			
			int iEndColIndex = (n_iX + n_iWidth) / m_oWidgetShortcutMatrixObject.m_iCellWidth;
			
			if(iEndColIndex >= m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz)
			{
				iEndColIndex = m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz - 1;
			}

			if(iEndColIndex < 0)
			{
				iEndColIndex = 0;
			}

			int iEndRowIndex = (n_iY + n_iHeight) / m_oWidgetShortcutMatrixObject.m_iCellHeight;
			
			if(iEndRowIndex >= m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert)
			{
				iEndRowIndex = m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert - 1;
			}

			if(iEndRowIndex < 0)
			{
				iEndRowIndex = 0;
			}
			
			for(int iRowIndex = iStartRowIndex; iRowIndex <= iEndRowIndex; iRowIndex++)
			{
				for(int iColIndex = iStartColIndex; iColIndex <= iEndColIndex; iColIndex++)
				{
					if((m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_bOccupied == true) || (m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_strBlockedRegionId != null))
					{
						strIsOccupied = "true";
					}
				}
			}
		}
		
		return strIsOccupied;
	}
	
	/**
	 * This method refreshes the container by first removing all widget, folder and shortcut views and then restoring them freshly
	 * from the stored matrix information.
	 */
	public void RefreshWidgetsAndShortcuts()
	{
		RemoveWidgetsAndShortcutsFromContainer();
		RestoreWidgetsAndShortcuts((int)m_dWidth, (int)m_dHeight - m_iWIdgetConstraintOffsetTop - m_iWIdgetConstraintOffsetBottom);
	}
	
	/**
	* Removes all tagged child views (widgets, folders and shortcuts) from the container.
	*/
	private void RemoveWidgetsAndShortcutsFromContainer()
	{
		int iIndex = 0;
		ArrayList<View> oList = new ArrayList<View>();
		
		for(iIndex = 0; iIndex < ((AbsoluteLayout)GetView()).getChildCount(); iIndex++)
		{
			View oChild = ((AbsoluteLayout)GetView()).getChildAt(iIndex);
			
			if(oChild.getTag() != null)
			{
				oList.add(oChild);
			}
		}
		
		for(iIndex = 0; iIndex < oList.size(); iIndex++)
		{
			((AbsoluteLayout)GetView()).removeView(oList.get(iIndex));
			oList.set(iIndex, null);
		}
		
		oList.clear();
	}
	
	/**
	* Sets touch, click and long click handlers on a shortcut cell view.
	*/
	private void SetShortcutTouchHandlers(final AbsoluteLayout n_oShortcutCellView)
	{
		n_oShortcutCellView.setClickable(true);
		
		n_oShortcutCellView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(v.getVisibility() == View.GONE)
				{
					return true;
				}
				
				LinearLayout oLinearLayout = (LinearLayout)(((AbsoluteLayout)v).getChildAt(0));
				
				if(oLinearLayout == null)
				{
					return false;
				}
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					qz_WidgetUtils.g_oTouchedSystemUtility = v;
					
					ImageView oImageView = (ImageView)oLinearLayout.getChildAt(0);
					TextView oTextView = (TextView)oLinearLayout.getChildAt(1);
					oImageView.setColorFilter(0x80000000);
					oTextView.setTextColor(Color.GRAY);
				}
				else
					if(event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						ImageView oImageView = (ImageView)oLinearLayout.getChildAt(0);
						TextView oTextView = (TextView)oLinearLayout.getChildAt(1);
						oImageView.setColorFilter(0);
						oTextView.setTextColor(Color.WHITE);
					}
					else
						if(event.getAction() == MotionEvent.ACTION_UP)
						{
							ImageView oImageView = (ImageView)oLinearLayout.getChildAt(0);
							TextView oTextView = (TextView)oLinearLayout.getChildAt(1);
							oImageView.setColorFilter(0);
							oTextView.setTextColor(Color.WHITE);
						}
				
				// Recorded on every event and used as the drop position for CloneShortcutView. The
				// values are local to the touched view.
				m_fTouchX = event.getX();
				m_fTouchY = event.getY();
				
				return false;
			}
		});
		
		n_oShortcutCellView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(v.getVisibility() == View.GONE)
				{
					return;
				}
				
				LinearLayout oLinearLayout = (LinearLayout)(((AbsoluteLayout)v).getChildAt(0));
				
				if(oLinearLayout != null)
				{
					ImageView oImageView = (ImageView)oLinearLayout.getChildAt(0);
					TextView oTextView = (TextView)oLinearLayout.getChildAt(1);
					oImageView.setColorFilter(0);
					oTextView.setTextColor(Color.WHITE);
					
					CustomApplicationInfo oAppInfo = null;
					
					if(qz_WidgetUtils.g_oFolderOverlayView == null)
					{
						// Look up the shortcut in the widget matrix by its id.
						int iWidgetId = (Integer)v.getTag();
						CellInfo oCellInfo = null;
						
						// The first cell with a matching id wins. The break leaves only the inner
						// loop, and the outer loop stops only once app info is found.
						for(int iRowIndex = 0; iRowIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsVert; iRowIndex++)
						{
							for(int iColIndex = 0; iColIndex < m_oWidgetShortcutMatrixObject.m_iNoOfCellsHoriz; iColIndex++)
							{
								if(m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId == iWidgetId)
								{
									oAppInfo = m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex].m_oAppInfo;
									oCellInfo = m_oWidgetShortcutMatrixObject.m_oArrCellInfoMatrix[iRowIndex][iColIndex];
									break;
								}
							}
							
							if(oAppInfo != null)
							{
								break;
							}
						}
						
						if(oCellInfo != null)
						{
							boolean bIsShortcutExist = DoesShortcutAppExist(oCellInfo);
							
							// A shortcut whose target is gone is removed on tap instead of being
							// launched. Its cells are freed but the matrix is not saved.
							if(bIsShortcutExist == false)
							{
								n_oShortcutCellView.removeView(oLinearLayout);
								RemoveShortcut(oCellInfo);
								oLinearLayout.removeAllViews();
								oLinearLayout.destroyDrawingCache();
								return;
							}
						}
					}
					else
					{
						int iShortcutPosition = (Integer)v.getTag();
						GridView oGrid = (GridView)(((LinearLayout)(qz_WidgetUtils.g_oFolderOverlayView.m_oFolderView.getChildAt(0))).getChildAt(1));
						oAppInfo = (CustomApplicationInfo)oGrid.getAdapter().getItem(iShortcutPosition);
					}
					
					if(oAppInfo != null)
					{		
						PerformShortcutAction(oAppInfo, v);
					}
					else
					{
						// Launch launcher
						Intent oIntentTemp = new Intent(Intent.ACTION_MAIN);
						oIntentTemp.addCategory(Intent.CATEGORY_LAUNCHER);
						oIntentTemp.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
						UtilsFone.LaunchActivityfromService(oIntentTemp);
					}
				}
			}
		});
		
		n_oShortcutCellView.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				if(qz_WidgetUtils.g_oResizerView == null)
				{
					if(qz_WidgetUtils.g_oFolderOverlayView != null)
					{
						HandleLongClickOnShortcutInFolderView(n_oShortcutCellView);
					}
					else
					{
						qz_WidgetUtils.AddResizer(n_oShortcutCellView, -1, -1, -1);
					}
					
					return true;
				}
				// Otherwise do nothing
				return false;
			}
		});
		
		// Let the taskbar / resizer keep track of this view.
		qz_WidgetUtils.g_oLastAddedSystemUtility = n_oShortcutCellView;
	}
	
	/**
	* This method will be called when a shortcut inside a folder view is long clicked and is pulled out of it.
	* @param n_oView view which needs to be moved out of folder view.
	*/
	private void HandleLongClickOnShortcutInFolderView(AbsoluteLayout n_oView)
	{
		// Get shortcut position.
		GridView oGridParent = (GridView)n_oView.getParent();
		int iChildIndex = oGridParent.indexOfChild(n_oView);
		AbsoluteLayout oClonedView = null;
		
		// Get folder information.
		FolderInfo oFolderInfo = m_arrFolders.get(qz_WidgetUtils.g_oFolderOverlayView.m_iFolderId);
		CustomApplicationInfo oAppInfo = oFolderInfo.m_arrShortcuts.get(iChildIndex);
		
		// Clone shortcut view. This object shall be dragged into Container for restoration of removed shortcut.
		oClonedView = CloneShortcutView(oAppInfo);
		
		// Start drag mode for the shortcut.
		qz_WidgetUtils.StartFolderDragMode(n_oView, oAppInfo, iChildIndex, oClonedView);
	}
	
	/**
	* Creates a cell view for the given shortcut at the last touch position. Called when a folder grid item is long clicked.
	* @param n_oAppInfo info of shortcut long clicked in folder grid.
	* @return an AbsoluteLayout instance containing cell view of shortcut.
	*/
	private AbsoluteLayout CloneShortcutView(CustomApplicationInfo n_oAppInfo)
	{
		Bitmap oBitmapShortcutIcon = n_oAppInfo.GetIconBitmap(n_oAppInfo);
		String strShortcutName = n_oAppInfo.m_strShortCutName.toString();
		return GetCellView((int)m_fTouchX, (int)m_fTouchY, strShortcutName, oBitmapShortcutIcon);
	}

	/**
	* This method returns a folder's view, which shows an editable folder name and a grid of the shortcuts it contains.
	* @param n_oFolderInfo folder to show
	* @return FrameLayout that contains FolderView, or null if n_oFolderInfo is null.
	*/
	private FrameLayout GetFolderView(FolderInfo n_oFolderInfo)
	{
		FrameLayout oFrameLayout = null;
		
		if(n_oFolderInfo == null)
		{
			return oFrameLayout;
		}
		
		oFrameLayout = new FrameLayout(Utils.g_oBaseContext);
		// The folder view spans the full width and half the container height, placed below the top
		// offset.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)m_dWidth, (int)m_dHeight / 2);
		frameParams.gravity = Gravity.TOP;
		frameParams.setMargins(0, m_iWIdgetConstraintOffsetTop, 0, 0);
		oFrameLayout.setLayoutParams(frameParams);
		
		LinearLayout oLinearLayout = new LinearLayout(Utils.g_oBaseContext);
		oLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        oLinearLayout.setLayoutParams(params);
		
		// We shall have a name editor field which must set the folder's name.
		final EditText oEditText = new EditText(Utils.g_oBaseContext);
		oEditText.setHorizontalFadingEdgeEnabled(true);
		oEditText.setSingleLine(true);
		
		LinearLayout.LayoutParams oTextLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		oTextLayout.gravity = Gravity.LEFT;
		
		oEditText.setLayoutParams(oTextLayout);
		
		m_strCurrentFolderName = n_oFolderInfo.m_strFolderName;
		oEditText.setText(m_strCurrentFolderName);
		oEditText.setPadding(5, 1, 5, 1);
		oEditText.setTextColor(Color.rgb(170, 238, 255));
		oEditText.setBackgroundColor(Color.BLACK);
		
		oEditText.setOnKeyListener(new View.OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter key commits the new folder name.
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					oEditText.setTextColor(Color.rgb(170, 238, 255));
					ChangeCurrentFolderName();
					oEditText.clearFocus();
				}
				return false;
			}
		});
		
		oEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				oEditText.setTextColor(Color.WHITE);
				m_strCurrentFolderName = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		oLinearLayout.addView(oEditText);
		
		// Create a gridview for Folder.
		// Populate the grid with custom adapter and enclose it within OnTouchListener for scroll.
		GridView oGridView = new GridView(Utils.g_oBaseContext)
		{
			@Override
            public boolean onInterceptTouchEvent(MotionEvent e)
            {
				// Intercept touches only when the grid content is taller than the grid and a vertical drag starts.
				if(m_iCurrentFolderGridContentHeight > getHeight())
				{
					if((e.getAction() == MotionEvent.ACTION_MOVE) && (qz_WidgetUtils.g_oFolderOverlayView.m_bShortcutDragEnabled == false))
					{
						if(Math.abs(m_fFolderGridTouchYStart - e.getY()) > 10)
						{
							m_bFolderGridScrolling = true;
							return true;
						}
					}
					else
						if(e.getAction() == MotionEvent.ACTION_DOWN)
						{
							m_fFolderGridTouchYStart = e.getY();
						}
						else
							if((e.getAction() == MotionEvent.ACTION_UP) || (e.getAction() == MotionEvent.ACTION_CANCEL))
							{
								m_bFolderGridScrolling = false;
							}
				}
				return false;
            }
		};
		
		oGridView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean bConsumed = false;
				
				if(m_bFolderGridScrolling)
				{
					// Scroll within the bounds of the grid content.
					int iScrollAmount = (int)(m_fFolderGridTouchYStart - event.getY());
					int iScrollY = v.getScrollY();
					int iMaxScrollPosition = m_iCurrentFolderGridContentHeight - v.getHeight();
					
					if(iScrollY + iScrollAmount < 0)
					{
						v.scrollTo(0, 0);
					}
					else
						if(iScrollY + iScrollAmount > iMaxScrollPosition)
						{
							v.scrollTo(0, iMaxScrollPosition);
						}
						else
						{
							v.scrollBy(0, iScrollAmount);
						}
					bConsumed = true;
				}
				
				return bConsumed;
			}
		});
		
		LinearLayout.LayoutParams oGridLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		oGridView.setLayoutParams(oGridLayout);
		oGridView.setBackgroundColor(Color.BLACK);
		
		// Collect necessary info. to calculate space divide.
		int iWidth = frameParams.width;
		// The column count comes from the frame width. For example, 720 / 120 gives 6.
		// DeleteShortcutFromFolder repeats this calculation from the grid's measured width.
		int iNumColumns = iWidth / m_oWidgetShortcutMatrixObject.m_iCellWidth;
		oGridView.setNumColumns(iNumColumns);
		oGridView.setHorizontalSpacing(0);
		oGridView.setVerticalSpacing(0);
		oGridView.setPadding(0, 0, 0, 0);
		int iNumRows = (int)Math.ceil((double)n_oFolderInfo.m_arrShortcuts.size() / iNumColumns);
		m_iCurrentFolderGridContentHeight = (iNumRows * m_oWidgetShortcutMatrixObject.m_iCellHeight);
		
		CustomGridAdapter oGridAdapter = new CustomGridAdapter(Utils.g_oBaseContext, n_oFolderInfo.m_arrShortcuts);
		
		oGridView.setAdapter(oGridAdapter);
		oLinearLayout.addView(oGridView);
		
		// Tag the folder view with the folder id.
		oLinearLayout.setTag(n_oFolderInfo.m_iFolderId);
		
		oFrameLayout.addView(oLinearLayout);
		oFrameLayout.setTag(m_strID);
		
		return oFrameLayout;
	}
	
	@Override
	public void bitmapLoadSuccess(Bitmap n_oBitmap, String n_strMsg)
	{
		
	}
	
	@Override
	public void bitmapLoadFailure()
	{
		
	}
	
	/**
	* Adapter that shows a folder's shortcuts in a grid.
	*/
	public class CustomGridAdapter extends BaseAdapter
	{
	
	    private Context context;
	    private ArrayList<CustomApplicationInfo> items;
	
	    public CustomGridAdapter(Context n_oContext, ArrayList<CustomApplicationInfo> n_arrItems)
	    {
	        this.context = n_oContext;
	        this.items = n_arrItems;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    { 
	    	// A new view is built only when no view is recycled. A recycled view keeps the
	    	// position tag from its first build, and the click handler reads that tag as the item
	    	// position.
	    	if (convertView == null)
	    	{
		        convertView = new AbsoluteLayout(this.context);
		        convertView.setLayoutParams(new AbsListView.LayoutParams(m_oWidgetShortcutMatrixObject.m_iCellWidth, m_oWidgetShortcutMatrixObject.m_iCellHeight));
		        
				LinearLayout oLinearLayout = new LinearLayout(context);
				oLinearLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams oViewParams = new LinearLayout.LayoutParams(m_oWidgetShortcutMatrixObject.m_iCellWidth, m_oWidgetShortcutMatrixObject.m_iCellHeight, 1.0f);
				oLinearLayout.setLayoutParams(oViewParams);
				oLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
				
				ImageView oImageView = new ImageView(context);
				LinearLayout.LayoutParams oImageLayout = new LinearLayout.LayoutParams(m_oWidgetShortcutMatrixObject.m_iCellWidth - ((m_oWidgetShortcutMatrixObject.m_iCellWidth / 10) * 3), m_oWidgetShortcutMatrixObject.m_iCellHeight - ((m_oWidgetShortcutMatrixObject.m_iCellHeight / 10) * 3));
				oImageLayout.weight = 0.6f;
				oImageLayout.gravity = Gravity.CENTER_HORIZONTAL;
				
				oImageView.setLayoutParams(oImageLayout);
				
				oLinearLayout.addView(oImageView);
				
				TextView oTextView = new TextView(context);
				oTextView.setHorizontalFadingEdgeEnabled(true);
				oTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				oTextView.setSingleLine(true);
				
				LinearLayout.LayoutParams oTextLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				oTextLayout.gravity = Gravity.CENTER_HORIZONTAL;
				
				oTextView.setLayoutParams(oTextLayout);
				oTextView.setPadding(5, 1, 5, 1);
				oTextView.setTextColor(Color.WHITE);
				
				oLinearLayout.addView(oTextView);
				
				((AbsoluteLayout)convertView).addView(oLinearLayout);
				((AbsoluteLayout)convertView).setTag(position);
				
				SetShortcutTouchHandlers(((AbsoluteLayout)convertView));
	    	}
			
	    	CustomApplicationInfo oAppInfo = this.items.get(position);
	    	LinearLayout oLinearLayoutChild = (LinearLayout)(((AbsoluteLayout)convertView).getChildAt(0));
	    	ImageView oImageChild = (ImageView)oLinearLayoutChild.getChildAt(0);
	    	oImageChild.setImageBitmap(oAppInfo.GetIconBitmap(oAppInfo));
	    	TextView oTextChild = (TextView)oLinearLayoutChild.getChildAt(1);
	    	oTextChild.setText(oAppInfo.m_strShortCutName);
	    	
	        return convertView;  
	    }
	
		@Override 
	    public int getCount()
		{ 
			return this.items.size();
		}
	
	    @Override 
	    public Object getItem(int position)
	    { 
	    	return this.items.get(position);  
	    }
	
	    @Override 
	    public long getItemId(int position) 
	    { 
	        return position; 
	    }
	}
}
