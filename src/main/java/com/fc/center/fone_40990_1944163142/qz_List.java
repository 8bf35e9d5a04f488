/*
 * Shows a scrolling list whose rows are built from the child label and image controls, with each
 * row getting its own clones, and fills those rows from a Cursor. Init reads the styling
 * properties and builds the column template vector from the child IDs. CreateUI then builds and
 * styles the ListView and attaches a QzCursorAdapter, and ReleaseUI or ReleaseResources tears it
 * down again. Data arrives through SetTableSource or through the Set*Column calls, which build a
 * qz_ListCursor, while TableMap links each column index to a cursor column name. A content
 * observer on the current cursor rebuilds the adapter when autoRefresh is on. Row clones are
 * stored in two hashes keyed "rowKey:columnIndex", and bindView and the GetSelected* getters
 * rebuild that same key.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Uses m_oParent, m_strParentID, m_dWidth, m_dHeight, m_oLayoutParams, m_bIsHidden and
 * GetProperty, none of which are declared here, so they come from the qz_UOBase chain.
 */
public class qz_List extends qz_UOBase
{
	/**
	 * Serves as the event source in HandleCustomEvents, as the value of Utils.g_strTouchedUO and
	 * as the key under which the view is added to the parent.
	 */
	private String				m_strListID = "NO_DATA";
	private ListView			m_oListView;
	/**
	 * Replaced with a new adapter on every Refresh; ReleaseUI and ReleaseResources set it to null.
	 */
	private QzCursorAdapter m_oQzCursorAdapter;
    /**
     * Holds one template per child ID, in the order of m_oLinkedListOfChildID. Its size is the
     * column count, and position i is the column index used in TableMap keys (String.valueOf(i))
     * and in the hash keys.
     */
    private	Vector<qz_Base>			m_oVectorqz_Base;
    /**
     * Holds the per-column fallback values captured from the templates in newView; ResetListData
     * nulls both arrays so that the next newView reallocates them at the current column count.
     */
    private String[]				m_arrStrDefaultImages;
    private String[]				m_arrStrDefaultLabels;
    /**
     * Keyed "rowKey:columnIndex", e.g. "3:1" for the second column of the third row view built;
     * this holds the label clones and the image hash holds the image clones.
     */
    private Hashtable<String, qz_Label> m_oLabelHash;
    private Hashtable<String, qz_Image> m_oImageHash;
    private Hashtable<String, String>  m_oColumnContentHash;
    /**
     * Keyed by the column index as a string; mapping the same index again replaces the entry.
     */
    private HashMap<String, TableMap>  m_oHashMapTableMap;
    

    /**
     * Type tags recorded in each TableMap by the matching Map*DataSource method.
     */
    private static final String DATA_TYPE_STRING = "STRING";
    private static final String DATA_TYPE_NUMBER = "NUMBER";
    private static final String DATA_TYPE_PICTURE = "PICTURE";
    
    /**
     * Passed to Sort as the decimal strings "0" and "1" and returned in that form by Ascending and
     * Descending.
     */
    private static final int ASCENDING = 0;
    private static final int DESCENDING = 1;
    
    /**
     * The data source shared by the adapter; m_oContentObserver is registered on whichever cursor
     * is current.
     */
    private Cursor m_oTableSourceCursor; 
    private double	m_dBackgroundColor;
	/**
	 * After Init, m_iColor holds the background RGB with the transparency applied through
	 * GetSystemColor; m_iBorderColor is the raw numeric property value.
	 */
	private int	m_iColor, m_iBorderColor;
	
	/**
	 * In pixels after Init multiplies it by Utils.g_fScaleY; every row view measures to this
	 * height.
	 */
	private double	m_dRowHeight;
	private double	m_dCellPadding;
	private double	m_dcellSpacing;
	private boolean	m_bIsMultiSelect;
	/**
	 * Any autoRefresh property value other than "false" keeps this true.
	 */
	private boolean	m_bIsAutoRefresh = true;
	private String	m_strListType = "NO_DATA";
	private String  m_strPaddingBottom = "NO_DATA", m_strPaddingTop = "NO_DATA",  m_strPaddingLeft = "NO_DATA", m_strPaddingRight = "NO_DATA", 
	m_strBorderColor = "NO_DATA", m_strBorderThickness = "NO_DATA", m_strBorderStyle = "NO_DATA", m_strCornerRadius = "NO_DATA", m_strBackgroundImage = "NO_DATA" ;
	
    /**
     * Absolute adapter position of the last click or long press; it stays 0 until the first one.
     */
    private int m_iSelectedRow;
    /**
     * Percentage: a background image gets alpha (100 - t) * 2.55, so 40 gives 153 and 0 gives 255.
     */
    private int m_iTransparency;
    /**
     * Divider height in pixels; 0 removes the divider altogether.
     */
    private int	m_iListDivider;
  
    /**
     * Child IDs in column order; Init, CreateUI, ReleaseUI and ReleaseResources all walk this
     * list.
     */
    private LinkedList<String>		m_oLinkedListOfChildID;
    /**
     * Set on ACTION_DOWN over a clickable image cell, then consumed and reset to null by the next
     * item click or long-press handler.
     */
    private String		m_strImageClickedID;
    
    /**
     * Set in CreateUI and cleared in ReleaseUI; Refresh hands it to every new adapter.
     */
    Context m_oContext;
    /**
     * Chooses between setting image alpha and setting background color in CreateUI and
     * SetTransparency; only CreateUI sets it, and only to true.
     */
    private boolean m_bHasBackgroundImage = false;
    /**
     * Kept apart from the view so that a Hide issued before CreateUI, or before the view was
     * rebuilt, is still applied.
     */
    private boolean m_bVisibility = true;
    /**
     * Last row asked for by GoToRow; CreateUI scrolls there when the value is nonzero.
     */
    private int m_iLastRowJump = 0;
    /**
     * Counts the row views ever built; newView pre-increments it, so keys start at 1 and stay
     * unique across Refreshes because nothing resets it.
     */
    private long m_lRowCount = 0;
    
    /**
     * The parent must already be stored in Utils.gObjStoreHash under n_strParentID. The
     * collections and the observer are created here, so AddChildID, Map*DataSource and cursor
     * registration work before Init or CreateUI.
     */
    public qz_List(String n_strListID, String n_strParentID)
    {
    	m_strListID = null;
    	m_oListView = null;
    	m_oQzCursorAdapter = null;
    	m_oContext = null;
    	
    	m_strListID = n_strListID;
        m_oParent = Utils.gObjStoreHash.get(n_strParentID);
        
    	m_oLinkedListOfChildID = new LinkedList<String>();
    	m_oVectorqz_Base = new Vector<qz_Base>();
    	
    	m_oColumnContentHash = new Hashtable<String, String>();
    	m_oLabelHash = new Hashtable<String, qz_Label>();
    	m_oImageHash = new Hashtable<String, qz_Image>();
    	m_oHashMapTableMap  = new HashMap<String, TableMap>();
    	
    	// Created here so that any Set*Column or SetTableSource call can register it on a cursor
    	// before the UI exists.
    	m_oContentObserver = new CustomContentObserver();
    
    	
    	m_strParentID = n_strParentID;
    	
    	
    }
   
	/**
	 * Calls must run in this order: rebuild the hashes, make and style the view, apply the base
	 * CreateUI and layout params, add the view to the parent, set the selector, reapply
	 * background, visibility and row jump, create the child templates' UI, then set the
	 * fast-scroll thumb.
	 */
	public void CreateUI(Context n_oContext)
	{

		m_oContext = n_oContext;
		
    	// ReleaseUI nulls both hashes, so they are recreated before any newView can put row clones
    	// into them.
    	m_oLabelHash = new Hashtable<String, qz_Label>();
    	m_oImageHash = new Hashtable<String, qz_Image>();
    	
		// onDraw stores the current size in m_dWidth and m_dHeight, which newView reads for row
		// width. It draws a rounded border unless the thickness property is exactly "0", parsing
		// thickness and radius on every draw.
		m_oListView = new ListView(n_oContext)
		{
			protected void onDraw(Canvas canvas)
			{
				m_dWidth = getWidth();
				m_dHeight = getHeight();
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				if(!m_strBorderThickness.equalsIgnoreCase("0"))
				{
					paint.setColor(Utils.GetSystemColor(0, m_iBorderColor));
					paint.setStrokeWidth((float)Utils.getValueOfString(m_strBorderThickness));
					canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), (int)Utils.getValueOfString(m_strCornerRadius), (int)Utils.getValueOfString(m_strCornerRadius), paint);
					
				}
				paint.reset();
			}
		};
		// A transparent cache hint lets the styled background show while the list scrolls.
		m_oListView.setCacheColorHint(Color.TRANSPARENT);
		//create a cursorAdapter only if one is not currently present
		if (m_oQzCursorAdapter == null)
		{
			// m_oTableSourceCursor may still be null here; a CursorAdapter on a null cursor
			// reports no rows.
			m_oQzCursorAdapter = new QzCursorAdapter(m_oContext, m_oTableSourceCursor);
		}
		m_oListView.setAdapter(m_oQzCursorAdapter);
		
		
		
		
		// Records this list as the touched object and returns false, so scrolling and item clicks
		// still proceed.
		m_oListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Utils.g_strTouchedUO = m_strListID;
				return false; 
							}
		});

		// A touch on a clickable image cell sets m_strImageClickedID on ACTION_DOWN, before this
		// runs, so OnImageClicked is raised first and then the list's OnSelected.
		m_oListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				m_iSelectedRow = position;
				
				if(null != m_strImageClickedID)
				{
					qz_ApplicationLogic.HandleCustomEvents(m_strImageClickedID, "OnImageClicked", null);
					m_strImageClickedID = null;
				}

				qz_ApplicationLogic.HandleCustomEvents(m_strListID, "OnSelected", null);
				
			}
		});
		
		// Returning true consumes the long press, so no item click follows it.
		m_oListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> n_oParent, View n_oView, int n_iPosition, long n_lID)
			{
				m_iSelectedRow = n_iPosition;
				
				if(null != m_strImageClickedID)
				{
					qz_ApplicationLogic.HandleCustomEvents(m_strImageClickedID, "OnLongPress", null);
					m_strImageClickedID = null;
				}
				qz_ApplicationLogic.HandleCustomEvents(m_strListID, "OnLongPress", null);
				return true;
			}
		});

		// A name that already contains "res_" is kept; any other is converted to a resource name,
		// and an empty result means a plain background color.
		if(!m_strBackgroundImage.contains("res_"))
		{
			m_strBackgroundImage = Utils.GetAndroidResourceNameFromFileName(m_strBackgroundImage);
		}
		
		if(m_strBackgroundImage.equalsIgnoreCase(""))
		{
			m_oListView.setBackgroundColor(m_iColor);
		}
		else
		{
			// Looks the background image up among the "raw" resources of the package by name.
			int iResImage = Utils.g_oService.getResources().getIdentifier(m_strBackgroundImage, "raw", Utils.g_oBaseContext.getPackageName());
			m_oListView.setBackgroundResource(iResImage);
			m_oListView.getBackground().setAlpha((int) ((100 - m_iTransparency) * 2.55));
			
			m_bHasBackgroundImage = true;
		}
		
		m_oListView.setPadding((int)Utils.getValueOfString(m_strPaddingLeft), (int)Utils.getValueOfString(m_strPaddingTop), 
				(int)Utils.getValueOfString(m_strPaddingRight), (int)Utils.getValueOfString(m_strPaddingBottom));
			
		// m_oLayoutParams is applied only after the base CreateUI has run.
		super.CreateUI(n_oContext);
		m_oListView.setLayoutParams(m_oLayoutParams);
		
		
		
		if(m_iListDivider != 0)
		{
			m_oListView.setDividerHeight(m_iListDivider);
		}
		else
		{
			m_oListView.setDivider(null);
		}
		
		// Registers the view with the parent under the list's ID.
		m_oParent.AddChild(m_oListView, m_strListID);
		
		String strHighLightImage = Utils.GetAndroidResourceNameFromFileName(GetProperty("highlightImage"));
		int iResHighLightImage = Utils.g_oService.getResources().getIdentifier(strHighLightImage, "raw", Utils.g_oService.getPackageName());
	
        if(iResHighLightImage != 0 && GetProperty("enableHighlight").equalsIgnoreCase("true"))
        {
        	// The bitmap is sized m_dWidth by m_dRowHeight so the highlight covers one row.
        	Bitmap oBitmap = Utils.GetBitmapFromResource(null, iResHighLightImage, (int)m_dWidth, (int)m_dRowHeight, true, false);
        	if(null != oBitmap)
        	{
        		m_oListView.setSelector(new BitmapDrawable(Utils.g_oService.getResources(),oBitmap));
        	}
        }
        
        // Turning highlighting off installs a transparent selector, so pressed rows show no
        // highlight.
        if(GetProperty("enableHighlight").equalsIgnoreCase("false"))
        {
        	int iResTransparent = 0;
        	iResTransparent = Utils.g_oService.getResources().getIdentifier("transparent_16x16", "raw", Utils.g_oService.getPackageName());
			m_oListView.setSelector(iResTransparent);
        }
        
		if (m_bHasBackgroundImage)
		{
			m_oListView.getBackground().setAlpha((int) ((100 - m_iTransparency) * 2.55));
		}
		else
		{
			m_oListView.setBackgroundColor(m_iColor);
		}
		m_oListView.invalidate();
		
		// Reapplies a Hide made while no view existed, using GONE rather than Hide's INVISIBLE.
		if (!m_bVisibility)
		{
			m_oListView.setVisibility(View.GONE);
		}
		
		// 0 is skipped because it is both the default and the list's natural start.
		if (m_iLastRowJump != 0)
		{
			m_oListView.setSelection(m_iLastRowJump);
		}
		
		// Gives each template its own UI; the cells seen on screen are the separate clones made in
		// newView.
		for (int iIndex = 0; iIndex < m_oLinkedListOfChildID.size(); iIndex++)
        {
            String strChildID = m_oLinkedListOfChildID.get(iIndex);
            qz_Base oUIControl = Utils.gObjStoreHash.get(strChildID);
            oUIControl.CreateUI(m_oContext);
        }
		
		String strThumbResource = GetProperty("customThumbResource");
 
        // Runs only on API levels above Honeycomb, with enableCustomThumb "true" and a non-empty
        // resource. Reflection reaches AbsListView's private mFastScroller and its mThumbDrawable
        // and swaps in a 128x128 bitmap; any exception is printed and the default thumb stays.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && GetProperty("enableCustomThumb").equalsIgnoreCase("true") && 
        		!strThumbResource.equalsIgnoreCase(""))
        {
        	strThumbResource = Utils.GetAndroidResourceNameFromFileName(strThumbResource);
        	m_oListView.setFastScrollEnabled(true);
        	 try
             {
                 Field mFastScrollField = AbsListView.class.getDeclaredField("mFastScroller");
                 mFastScrollField.setAccessible(true);
                 Object mFastScroller = mFastScrollField.get(m_oListView);
                 mFastScrollField = mFastScrollField.getType().getDeclaredField("mThumbDrawable");
                 mFastScrollField.setAccessible(true);
                 
                 int iImageResID = Utils.g_oService.getResources().getIdentifier(strThumbResource, "raw", Utils.g_oBaseContext.getPackageName());
                 mFastScrollField.set(mFastScroller,new BitmapDrawable(Utils.GetBitmapFromResource(null, iImageResID, 128, 128, true)));
             }
             catch (Exception e)
             {
 				e.printStackTrace();
             }
        }
        	
        
	}
	
	/**
	 * Detaches the adapter before dropping the view, clears the row clone hashes, releases each
	 * child's UI and drops the context. The cursor, mappings and template vector are kept so a
	 * later CreateUI can rebuild the list.
	 */
	public void ReleaseUI()
	{
		if(m_oQzCursorAdapter!=null)
		{
			if(m_oListView!=null)
			{
				m_oListView.setAdapter(null);

			}
			m_oQzCursorAdapter = null;
		}
		if(m_oListView!=null)
		{
			m_oListView.destroyDrawingCache();
			m_oListView = null;
		}
		if(m_oLabelHash!=null)
		{
			m_oLabelHash.clear();
			m_oLabelHash = null;
		}
		if(m_oImageHash!=null)
		{
			m_oImageHash.clear();
			m_oImageHash = null;
		}
		
		if (m_oLinkedListOfChildID != null)
        {
            for (int iIndex = 0; iIndex < m_oLinkedListOfChildID.size(); iIndex++)
            {
                String strChildID = m_oLinkedListOfChildID.get(iIndex);
                qz_Base oUIControl = Utils.gObjStoreHash.get(strChildID);
                oUIControl.ReleaseUI();
            }
        }		
		m_oContext = null;
	    
	}
	
	
	/**
	 * Drops the parent link, view, adapter and every collection, after calling ReleaseResources on
	 * each child. Enter and Exit markers are appended to Utils.TAG. Methods that touch these
	 * collections fail afterwards because they are null.
	 */
	public void ReleaseResources()
	{
		Utils.TAG = Utils.TAG + "\n List " + m_strListID + " Enter";

		m_oParent = null;

 		if(m_oQzCursorAdapter!=null)
		{
			m_oQzCursorAdapter = null;
		}
		if(m_oListView!=null)
		{
			m_oListView.destroyDrawingCache();
			m_oListView = null;
		}

		if(m_oColumnContentHash!=null)
		{
			m_oColumnContentHash.clear();
			m_oColumnContentHash = null;
		}

		if(m_oVectorqz_Base!=null)
		{
			m_oVectorqz_Base.removeAllElements();
			m_oVectorqz_Base = null;
		}

		m_arrStrDefaultImages = null;
	    m_arrStrDefaultLabels = null;
	    
		if(m_oLabelHash!=null)
		{
			m_oLabelHash.clear();
			m_oLabelHash = null;
		}
		if(m_oImageHash!=null)
		{
			m_oImageHash.clear();
			m_oImageHash = null;
		}
		if(null != m_oHashMapTableMap)
		{
			m_oHashMapTableMap.clear();
			m_oHashMapTableMap = null;
		}
		
		if (m_oLinkedListOfChildID != null)
        {
            for (int iIndex = 0; iIndex < m_oLinkedListOfChildID.size(); iIndex++)
            {
                String strChildID = m_oLinkedListOfChildID.get(iIndex);
                qz_Base oUIControl = Utils.gObjStoreHash.get(strChildID);
                oUIControl.ReleaseResources();
            }
			// Cleared only after the loop, because the loop still reads child IDs from it.
			m_oLinkedListOfChildID.clear();
            m_oLinkedListOfChildID = null;
        }
		
		Utils.TAG = Utils.TAG + "\n List " + m_strListID + " Exit";
	    
	}
	
	/**
	 * The child must already be in Utils.gObjStoreHash; it is initialized and appended as the next
	 * column.
	 */
	public void AddChildID(String n_strChildId)
    {
    	m_oLinkedListOfChildID.add(n_strChildId);
    	qz_Base oUIControl = Utils.gObjStoreHash.get(n_strChildId);
        oUIControl.Init();
		m_oVectorqz_Base.add(oUIControl);
    
    }
	
	/**
	 * Reads styling and behaviour properties, then rebuilds the template vector from the child ID
	 * list, so repeated Init calls give the same columns in the same order.
	 */
	public void Init()
	{
    	super.Init();


    	m_strBorderColor = GetProperty("borderColor");
    	m_strBorderStyle = GetProperty("borderStyle");
    	m_strBorderThickness = GetProperty("borderThickness");
    	m_strPaddingBottom = GetProperty("paddingBottom");
    	m_strPaddingLeft = GetProperty("paddingLeft");
    	m_strPaddingRight = GetProperty("paddingRight");
    	m_strPaddingTop = GetProperty("paddingTop");
    	
	    m_dBackgroundColor = Utils.getValueOfString(GetProperty("backgroundColor"));
	    m_iColor = (int)m_dBackgroundColor;
	    // Forces alpha to 255 and keeps the RGB, e.g. 0x80FF0000 becomes 0xFFFF0000; transparency
	    // is applied later through GetSystemColor.
	    m_iColor = Color.argb(255, Color.red(m_iColor), Color.green(m_iColor), Color.blue(m_iColor));
	    m_iBorderColor = (int)Utils.getValueOfString(m_strBorderColor);
	    m_strCornerRadius = GetProperty("cornerRadius");
	    m_strBackgroundImage = GetProperty("backgroundImage");
	    m_dRowHeight = Utils.getValueOfString(GetProperty("rowHeight"));
	    m_dRowHeight = m_dRowHeight * Utils.g_fScaleY;
	    m_dcellSpacing = Utils.getValueOfString(GetProperty("cellspacing"));
	    m_dCellPadding = Utils.getValueOfString(GetProperty("cellpadding"));
	    m_iTransparency = Utils.getIntValueOfString(GetProperty("transparency"));
	    m_iListDivider = Utils.getIntValueOfString(GetProperty("seperatorHeight"));

	    // Only "false", in any case, turns the option off; an empty or other value turns it on.
	    if(GetProperty("multiselect").equalsIgnoreCase("false"))
	    	m_bIsMultiSelect = false;
	    else
	    	m_bIsMultiSelect = true;
	    
	    if(GetProperty("autoRefresh").equalsIgnoreCase("false"))
	    	m_bIsAutoRefresh = false;
	    else
	    	m_bIsAutoRefresh = true;
	    
	    m_strListType = GetProperty("listtype");
	    
	    // Fresh containers, so calling Init again does not append duplicate columns.
	    m_oVectorqz_Base = new Vector<qz_Base>();
		m_oColumnContentHash = new Hashtable<String, String>();
    	m_oLabelHash = new Hashtable<String, qz_Label>();
    	m_oImageHash = new Hashtable<String, qz_Image>();
    	m_iColor = Utils.GetSystemColor(m_iTransparency, m_iColor);
	    for (int iIndex = 0; iIndex < m_oLinkedListOfChildID.size(); iIndex++)
        {
            String strChildID = m_oLinkedListOfChildID.get(iIndex);
            qz_Base oUIControl = Utils.gObjStoreHash.get(strChildID);
            oUIControl.Init();
            m_oVectorqz_Base.add(oUIControl);
        }
    }
	
	/**
	 * Views handed to this method are not added; cells appear only inside the row layouts built in
	 * newView.
	 */
	public void AddChild(View n_oView, String n_strObjectID)
	{
		
	}
   
    /**
     * Returns "false" while hidden and "true" otherwise.
     */
    public String GetVisibilityStatus()
    {
        String strStatus = "true";
        if (m_bIsHidden)
            strStatus = "false";

        return strStatus;
    }
    
    /**
     * m_bVisibility is recorded even with no view so the next CreateUI honours it; m_bIsHidden
     * changes only when a view exists.
     */
    public void Show()
    {
    	m_bVisibility = true;

    	if(m_oListView!=null)
    	{
    		m_oListView.setVisibility(View.VISIBLE);
    		m_bIsHidden = false;	
    	}
    }

    public void Hide()
    {
    	m_bVisibility = false;

    	if(m_oListView!=null)
    	{
    		// INVISIBLE keeps the list's space; CreateUI uses GONE instead while
    		// hidden.
    		m_oListView.setVisibility(View.INVISIBLE);
    		m_bIsHidden = true;
    	}
    }
    
    /**
     * Takes a percentage and applies it to the background image's alpha, or to m_iColor when there
     * is no image.
     */
    public void SetTransparency(String n_strTransparencyValue)
    {       
		m_iTransparency = Utils.getIntValueOfString(n_strTransparencyValue);
		m_iColor = Utils.GetSystemColor(m_iTransparency, m_iColor);
		if(m_oListView!=null)
		{
			if(m_bHasBackgroundImage)
			{
				m_oListView.getBackground().setAlpha((int) ((100 - m_iTransparency) * 2.55));
			}
			else
			{
				m_oListView.setBackgroundColor(m_iColor);
			}
			
			m_oListView.invalidate();
		}
		
    }
	    		    
	/**
	 * newView and bindView resolve n_strColumnName with Cursor.getColumnIndex; a name the cursor
	 * lacks gives -1 and the cell shows its default.
	 */
	public void MapStringDataSource(String n_strColumnIndex, String n_strColumnName)
	{
		if(null != m_oHashMapTableMap)
		{                    
			//Remove duplicate entries before re-mapping. 
			if(null != m_oHashMapTableMap.get(n_strColumnIndex))
			{
				m_oHashMapTableMap.remove(n_strColumnIndex);
			}
			
			TableMap oTableMap = new TableMap(n_strColumnIndex, n_strColumnName, DATA_TYPE_STRING);
			m_oHashMapTableMap.put(n_strColumnIndex, oTableMap);
		}
	
	}
	
	public void MapNumberDataSource(String n_strColumnIndex, String n_strColumnName)
	{
		if(null != m_oHashMapTableMap)
		{                    
			//Remove duplicate entries before re-mapping. 
			if(null != m_oHashMapTableMap.get(n_strColumnIndex))
			{
				m_oHashMapTableMap.remove(n_strColumnIndex);
			}
			
			TableMap oTableMap = new TableMap(n_strColumnIndex, n_strColumnName, DATA_TYPE_NUMBER);
			m_oHashMapTableMap.put(n_strColumnIndex, oTableMap);
		}
	
	}
	
	
	public void MapPictureDataSource(String n_strColumnIndex, String n_strColumnName)
	{
		if(null != m_oHashMapTableMap)
		{                    
			//Remove duplicate entries before re-mapping. 
			if(null != m_oHashMapTableMap.get(n_strColumnIndex))
			{
				m_oHashMapTableMap.remove(n_strColumnIndex);
			}
			
			TableMap oTableMap = new TableMap(n_strColumnIndex, n_strColumnName, DATA_TYPE_PICTURE);
			m_oHashMapTableMap.put(n_strColumnIndex, oTableMap);
		}
	
	}
	
    
    /**
     * Creates a qz_ListCursor on first use and registers the observer on it, stores the column and
     * maps the index to itself as the column name, then refreshes. If the source came from
     * SetTableSource and is not a qz_ListCursor, the data is ignored but Refresh still runs.
     */
    public void SetStringColumn(String n_strColumnIndex, LinkedList<String> n_oLinkedListString)
	{
    	if(m_oTableSourceCursor == null)
    	{
    		m_oTableSourceCursor = new qz_ListCursor();
    		m_oTableSourceCursor.registerContentObserver(m_oContentObserver);
    	}
    	if (m_oTableSourceCursor instanceof qz_ListCursor)
		{
			((qz_ListCursor)m_oTableSourceCursor).SetColumnData(n_strColumnIndex, n_oLinkedListString);
			MapStringDataSource(n_strColumnIndex, n_strColumnIndex);
		}
    	Refresh();
    
    	
	}

    /**
     * Same flow as SetStringColumn, but records the NUMBER type in the mapping.
     */
    public void SetNumberColumn(String n_strColumnIndex, LinkedList<String> n_oLinkedListNumber)
    {
    	if(m_oTableSourceCursor == null)
    	{
    		m_oTableSourceCursor = new qz_ListCursor();
    		m_oTableSourceCursor.registerContentObserver(m_oContentObserver);
    	}
    	if (m_oTableSourceCursor instanceof qz_ListCursor)
    	{
    		((qz_ListCursor)m_oTableSourceCursor).SetColumnData(n_strColumnIndex, n_oLinkedListNumber);
    		MapNumberDataSource(n_strColumnIndex, n_strColumnIndex);
    	}
    	Refresh();
    	
    	
    }
    
    /**
     * Same flow as SetStringColumn, but records the PICTURE type, so cells in this column show
     * images or fall back to the image default.
     */
    public void SetPictureColumn(String n_strColumnIndex, LinkedList<String> n_oLinkedListImageView)
    {
    	if(m_oTableSourceCursor == null)
    	{
    		m_oTableSourceCursor = new qz_ListCursor();
    		m_oTableSourceCursor.registerContentObserver(m_oContentObserver);
    	}
    	if (m_oTableSourceCursor instanceof qz_ListCursor)
    	{
    		((qz_ListCursor)m_oTableSourceCursor).SetColumnData(n_strColumnIndex, n_oLinkedListImageView);
    		MapPictureDataSource(n_strColumnIndex, n_strColumnIndex);
    	}
    	Refresh();
    	
    	
    }
        
	/**
	 * These three overloads all forward to DoSetTableSource, one for each cursor type callers
	 * pass.
	 */
	public void SetTableSource(qz_Cursor n_oCursor)
	{
		DoSetTableSource(n_oCursor);
	}
	
	public void SetTableSource(qz_ListCursor n_oCursor)
	{
		DoSetTableSource(n_oCursor);
	}
	
	public void SetTableSource(MergeCursor n_oMergeCursor)
	{
		DoSetTableSource(n_oMergeCursor);
	}
	
	/**
	 * The observer is unregistered from the old cursor so its changes stop triggering Refresh.
	 * n_oCursor must be non-null because it is registered at once.
	 */
	public void DoSetTableSource(Cursor n_oCursor)
	{
		if(m_oTableSourceCursor!=null)
		{
			m_oTableSourceCursor.unregisterContentObserver(m_oContentObserver);
		}
		
		m_oTableSourceCursor = n_oCursor;
		//Register the observer for data change. 
		m_oTableSourceCursor.registerContentObserver(m_oContentObserver);
		
		Refresh();		
	}
	
	/**
	 * The index is remembered even when the view is absent or the row does not exist yet; with 5
	 * rows, "7" is stored but not scrolled to.
	 */
	public void GoToRow(String n_strRowID)
	{
		int iRowIndex = Utils.getIntValueOfString(n_strRowID);
		m_iLastRowJump = iRowIndex;
		if(m_oListView != null && iRowIndex < getMaxCount())
		{
			m_oListView.setSelection(iRowIndex);
		}
	}

	/**
	 * Any order other than "ASCENDING", in any case, becomes DESCENDING before Sort receives "0"
	 * or "1".
	 */
	public void SortNew(String n_strColumnIndex, String n_strOrder)
	{
		int iSortType = DESCENDING;
		if(n_strOrder.equalsIgnoreCase("ASCENDING"))
			iSortType = ASCENDING;
		Sort(n_strColumnIndex, Integer.toString(iSortType));
	}
	
	//Sorting is not implemented.
	public void Sort(String n_strColumnIndex, String n_strOrder)
	{
		
	}
	
	/**
	 * Returns "0", the form Sort expects for ascending order.
	 */
	public String Ascending()
	{
		return Integer.toString(ASCENDING);
	}
	
	/**
	 * Returns "1", the form Sort expects for descending order.
	 */
	public String Descending()
	{
		return Integer.toString(DESCENDING);
	}
	
	/**
	 * Does nothing without a view. Otherwise it clears the row caches and installs a new adapter,
	 * so newView runs again for every visible row.
	 */
	public void Refresh()
	{
		if(m_oListView != null)
		{
				ResetListData();
				
				try
				{
					m_oQzCursorAdapter = new QzCursorAdapter(m_oContext, m_oTableSourceCursor);
				}
				catch(IllegalArgumentException e)
				{
					// CursorAdapter throws this when the cursor lacks an "_id" column; the
					// previous adapter is then reattached unchanged.
					Log.i("TRACE", "CursorAdapter IllegalArgumentException: " + e.getMessage());
				}
				
				m_oListView.setAdapter(m_oQzCursorAdapter);
				
		}	
		
	}

	/**
	 * Returns the row count as a string, or "NO_DATA" when counting throws an index exception.
	 */
	public String GetRowCount()
	{
		String strData = "NO_DATA";
		try
		{
			strData = Integer.toString(getMaxCount());
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
		}
		catch(IndexOutOfBoundsException e)
		{
		}
		return strData;
	}
	
	private int getMaxCount()
	{
		// A list with no table source yet has no rows.
		int iCount = 0;
		if (m_oTableSourceCursor != null)
			iCount = m_oTableSourceCursor.getCount();
		
		return iCount;
	}

	public String GetSelectedStringElement(String n_strColumnIndex)
	{
		if (null == m_oListView)
			return "NO_DATA";
		
		int iColumnIndex = Utils.getIntValueOfString(n_strColumnIndex);

		//Get the first visible position and reduce it from the selected row.
		//this gives the row for which we get the view.
		int iLocalSelectedRow = m_iSelectedRow - m_oListView.getFirstVisiblePosition();
		AbsoluteLayout oSelectedRow = (AbsoluteLayout)m_oListView.getChildAt(iLocalSelectedRow);
		
		if (null == oSelectedRow)
			return "NO_DATA";
		
		if(iColumnIndex >= oSelectedRow.getChildCount())
		{
			return "NO_DATA";
		}
		
		//OK - we found the tag for the element in the selected row.
		View oChild = oSelectedRow.getChildAt(iColumnIndex);
		
		if (null == oChild)
			return "NO_DATA";
		
		
		// A label's view carries the same tag as its row, so the child tag plus the
		// column index rebuilds the key stored in newView.
		String id = oChild.getTag() + ":" + iColumnIndex;
		qz_Label oLabel = m_oLabelHash.get(id); 
		
		if(oLabel!=null)
		{
			return oLabel.GetText();	
		}
		else
		{
			return "NO_DATA";
		}
	}

	/**
	 * Same lookup as GetSelectedStringElement; number columns are labels too, so it returns the
	 * label text.
	 */
	public String GetSelectedNumberElement(String n_strColumnIndex)
	{
		if (null == m_oListView)
			return "NO_DATA";
		
		
		int iColumnIndex = Utils.getIntValueOfString(n_strColumnIndex);
		
		int iLocalSelectedRow = m_iSelectedRow - m_oListView.getFirstVisiblePosition();
		AbsoluteLayout oSelectedRow = (AbsoluteLayout)m_oListView.getChildAt(iLocalSelectedRow);
		
		if (null == oSelectedRow)
			return "NO_DATA";

		if(iColumnIndex >= oSelectedRow.getChildCount())
			return "NO_DATA";
		
		View oChild = oSelectedRow.getChildAt(iColumnIndex);
		
		if (null == oChild)
			return "NO_DATA";		
		
		String  id = oChild.getTag() + ":" + iColumnIndex;
		qz_Label oLabel = m_oLabelHash.get(id); 
		
		if(oLabel!=null)
		{
			return  oLabel.GetText();
		}
		else
		{
			return "NO_DATA";
		}
		
	}
	
	/**
	 * The key is built from the row layout's tag, because an image view's tag holds the image ID,
	 * not the row key.
	 */
	public String GetSelectedPictureElement(String n_strColumnIndex)
	{
		if (null == m_oListView)
			return "NO_DATA";
		
		int iColumnIndex = Utils.getIntValueOfString(n_strColumnIndex);
		
		int iLocalSelectedRow = m_iSelectedRow - m_oListView.getFirstVisiblePosition();
		AbsoluteLayout oSelectedRow = (AbsoluteLayout)m_oListView.getChildAt(iLocalSelectedRow);
		
		if (null == oSelectedRow)
			return "NO_DATA";
		
		if(iColumnIndex >= oSelectedRow.getChildCount())
			return "NO_DATA";
		
		View oChild = oSelectedRow.getChildAt(iColumnIndex);
		
		if (null == oChild)
			return "NO_DATA";
		
		String id = oSelectedRow.getTag() + ":" + iColumnIndex;
		qz_Image oImage = m_oImageHash.get(id); 
		
		if(oImage!=null)
		{
			return oImage.GetCurrentImage();
		}
		else
		{
			return "NO_DATA";
		}
	}
    
	/**
	 * The column count is the number of child templates, not the number of cursor columns.
	 */
	public String GetColumnCount()
	{
		return Integer.toString(m_oVectorqz_Base.size());
	}

    /**
     * Returns null for a column index with no entry.
     */
    public String GetColumnType(String n_strColumnIndex) 
    {
    	return m_oColumnContentHash.get(n_strColumnIndex);
    }
    
    /**
     * The value from the last click or long press, or "0" before any.
     */
    public String GetSelectedRowIndex() 
    {
    	return String.valueOf(m_iSelectedRow);
    }
	
	
    /**
     * Always returns null; multiple selection is not tracked.
     */
    public LinkedList<Double> GetSelectedRowsIndex() 
    {
		return null;
    }



    /**
     * One mapping from a list column index to a cursor column name and a type tag.
     */
    private class TableMap
    {
    	String m_strColName;
    	String m_strColType;
    	
    	private final String m_strColIndex;
    	
    	TableMap(String n_strColIndex, String n_strColName, String n_strColType)
    	{
    		m_strColIndex = n_strColIndex;
    		m_strColName = n_strColName;
    		m_strColType = n_strColType;
    	}
    	
    	public String getColIndex()
    	{
    		return m_strColIndex;
    	}
    	
    	public String getColName()
    	{
    		return m_strColName;
    	}
    	
    	public String getColType()
    	{
    		return m_strColType;
    	}
    }

	/**
	 * Nulling the default arrays makes the next newView resize them to the current column count.
	 * New hashes drop every clone from the previous adapter's rows.
	 */
	private void ResetListData()
	{
			// All the generic actions on ListData across all Sources.
			
	        m_arrStrDefaultImages = null;
		    m_arrStrDefaultLabels = null;
		    
			if(m_oLabelHash!=null)
			{
				m_oLabelHash.clear();
			}
			if(m_oImageHash!=null)
			{
				m_oImageHash.clear();
			}
	        
			m_oLabelHash = new Hashtable<String, qz_Label>();
			m_oImageHash = new Hashtable<String, qz_Image>();
	}
	
	///////Custom observer class
	public CustomContentObserver m_oContentObserver;
	
	/**
	 * When autoRefresh is on, any change reported by the cursor rebuilds the adapter through
	 * Refresh; deliverSelfNotifications returning true also lets self-change notifications
	 * through.
	 */
	public class CustomContentObserver extends ContentObserver
	{
		public CustomContentObserver()
		{
			// Notifications are delivered on the main thread, after the cursor has told all its
			// observers (Refresh registers the new adapter's own).
			super(new Handler(Looper.getMainLooper()));
		}
	    
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			if(m_bIsAutoRefresh)
			{
				Refresh();
			}
		}
	
		@Override
	    public boolean deliverSelfNotifications() 
		{
	        return true;
	    }
	}

	/**
	 * newView builds a row and fills it; bindView refills a row, found by the row's tag, from the
	 * clones stored by newView. CursorAdapter.getView runs newView only when no view is recycled,
	 * then always runs bindView.
	 */
	public class QzCursorAdapter extends CursorAdapter 
	{
		private Context context;

		public QzCursorAdapter(Context context, Cursor c) 
		{
			// autoRequery is false; data changes reach the list through m_oContentObserver
			// instead.
			super(context, c, false);
			this.context = context;
		}
		
		
		@Override
		public int getCount()
		{
			return super.getCount();
			
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{

			return super.getView(position, convertView, parent);

		}
		
		/**
		 * Builds one row: an AbsoluteLayout tagged with a new row key, plus a clone of each
		 * template stored under "rowKey:column". Each cell is filled from the cursor's current
		 * row, or from the template's default.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
	    	int iColumnCount = m_oVectorqz_Base.size();
	    	long lRowKey = ++m_lRowCount;
	    	
			AbsoluteLayout oAbsoluteLayout = new AbsoluteLayout(m_oContext)
			{
				
				@Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
				  {
				      measureChildren(widthMeasureSpec, heightMeasureSpec);
				      setMeasuredDimension((int)m_dWidth, (int)m_dRowHeight);
				  }
			};
			

			// Row views are keyed by the count of rows built, so each row has a tag of its own and
			// its labels and images have entries of their own in the hashes.
			oAbsoluteLayout.setTag(lRowKey);
			
	    	if(m_arrStrDefaultImages == null)
	    	{
	    		// The column count is fixed when the first row after a reset is built.
	    		m_arrStrDefaultImages = new String[iColumnCount];
	    	}
		    
		    if(m_arrStrDefaultLabels == null)
		    {
		    	m_arrStrDefaultLabels = new String[iColumnCount];
		    }
	    	
	    	for(int iIndex = 0; iIndex < iColumnCount; iIndex++)
	    	{
				
	    		qz_Base oqz_BaseReference = m_oVectorqz_Base.get(iIndex);
				
	    		qz_Label oqz_Label = null;
	    		qz_Image oqz_Image = null;
	    		
	        	//the key for both storing and reading should be same
	        	String strIdentifier = lRowKey + ":" + iIndex;
	        	
	    		if(oqz_BaseReference instanceof qz_Label)
	    		{
	    			qz_Label oqz_LabelRef = (qz_Label)oqz_BaseReference;
	    			
	    			String strIsFitToWidth = oqz_LabelRef.GetProperty("fitToWidth");
	    			// The template itself is rewritten in unscaled units, so 720 px at g_fScaleX
	    			// 2.0 gives "360.0". The flag is then set to "false", so later rows and clones
	    			// keep that size.
	    			if(strIsFitToWidth.equalsIgnoreCase("true"))
	    			{
	    				oqz_LabelRef.SetProperty("width", "" + m_dWidth/Utils.g_fScaleX);
	    				oqz_LabelRef.SetProperty("fitToWidth", "false");
	    			}
	    			
	    			String strIsFitToHeight = oqz_LabelRef.GetProperty("fitToHeight");
	    			if(strIsFitToHeight.equalsIgnoreCase("true"))
	    			{
	    				oqz_LabelRef.SetProperty("height", "" + m_dRowHeight/Utils.g_fScaleY);
	    				oqz_LabelRef.SetProperty("fitToHeight", "false");
	    			}
	    			
	    			//Each row should have a different copy of the label, for the actions to be registered properly
	    			oqz_Label = (qz_Label)oqz_LabelRef.Clone();
	    			oqz_Label.CreateUI(m_oContext);
	    			
	    			//if an alternate label is set, apply that if the main one is not found
	    			m_arrStrDefaultLabels[iIndex] = oqz_LabelRef.GetProperty("label");
	    			
	    			View oView = oqz_Label.GetView();
	    			oView.setTag(lRowKey); //No need for ID here
	    			
	    			oAbsoluteLayout.addView(oView);
	    			
	    			
	    			m_oLabelHash.put(strIdentifier, oqz_Label);
	    		}
	    		else if(oqz_BaseReference instanceof qz_Image)
	    		{
	    			qz_Image oqz_ImageRef = (qz_Image)oqz_BaseReference;
	    			
	    			String strIsFitToWidth = oqz_ImageRef.GetProperty("fitToWidth");
	    			if(strIsFitToWidth.equalsIgnoreCase("true"))
	    			{
	    				oqz_ImageRef.SetProperty("width", "" + m_dWidth/Utils.g_fScaleX);
	    				oqz_ImageRef.SetProperty("fitToWidth", "false");
	    			}
	    			
	    			String strIsFitToHeight = oqz_ImageRef.GetProperty("fitToHeight");
	    			if(strIsFitToHeight.equalsIgnoreCase("true"))
	    			{
	    				oqz_ImageRef.SetProperty("height", "" + m_dRowHeight/Utils.g_fScaleY);
	    				oqz_ImageRef.SetProperty("fitToHeight", "false");
	    			}
	    			
	    			//Each row should have a different copy of the image
	    			oqz_Image = (qz_Image)oqz_ImageRef.Clone();
	    			oqz_Image.CreateUI(m_oContext);
	    			
	    			String strSource = oqz_ImageRef.GetProperty("costumes");
	    			m_arrStrDefaultImages[iIndex] = strSource;
	    			
	    			View oView = oqz_Image.GetView();
	    			// The tag is the image's ID, and the touch listener reads it back as the
	    			// clicked image.
	    			oView.setTag(oqz_Image.GetID());
	    			//Add the touch listener only if the image is clickable
	    			String strClickable = oqz_Image.GetProperty("Clickable");
	    			if(strClickable.equalsIgnoreCase("true"))
	    			{
	    				oView.setOnTouchListener(new View.OnTouchListener(){
		    				public boolean onTouch(View n_oView, MotionEvent event)
		    				{
		    					if(event.getAction() == android.view.MotionEvent.ACTION_DOWN)
		    					{
		    						Object oTag = n_oView.getTag();
		    						if(oTag != null)
		    						{
		    							String strTag = (String)oTag;
		    							m_strImageClickedID = strTag;
		    						}
		    						
		    					}
		    					// Returns false so the list still receives the touch and fires the
		    					// item click that raises OnImageClicked.
		    					return false;
		    				}
		    			});
	    				
    				}
	    				    		    			
	    			oAbsoluteLayout.addView(oqz_Image.GetView());
	    			
	    			//the key for both storing and reading should be same
	    			m_oImageHash.put(strIdentifier, oqz_Image);
	    		}
				
				// -1 means the column has no mapping or the cursor lacks the column, and the
				// default is used.
				int iColIndex = -1;
				
				String strValue = null;
		        if(oqz_Label != null)
		        {

					TableMap oTableMap = m_oHashMapTableMap.get(String.valueOf(iIndex));
					
					if(null != oTableMap)
					{
						String strColumnName = oTableMap.m_strColName;
					
						iColIndex = cursor.getColumnIndex(strColumnName);
					}
					if(iColIndex>=0)
					{
						strValue = cursor.getString(iColIndex);
							
					}
					
					if(strValue==null || strValue.equalsIgnoreCase(""))
					{
						strValue = m_arrStrDefaultLabels[iIndex];
					}
	    			
	    			oqz_Label.SetLabel(strValue);
		        }
		        else if(oqz_Image != null)
		        {

					TableMap oTableMap = m_oHashMapTableMap.get(String.valueOf(iIndex));
					
					if(null != oTableMap)
					{
						String strColumnName = oTableMap.m_strColName;
					
						iColIndex = cursor.getColumnIndex(strColumnName);
					}
					if(iColIndex>=0)
					{
						strValue = cursor.getString(iColIndex);
							
					}
					
					// Falls back to the default image when the value is null or empty, or when
					// SetBitmapForListGrid returns false.
					if(strValue==null || strValue.equals("") || !oqz_Image.SetBitmapForListGrid(strValue, false))
					{
						strValue = m_arrStrDefaultImages[iIndex];
						//fall back to the default image when the data source value is missing or cannot be loaded
						if(strValue!=null)
						{
							oqz_Image.SetBitmapForListGrid(strValue, false);
						}
					}
	    			
		        }
			
			}
	    	     	    	
	    	return oAbsoluteLayout;
	      }
		  
		/**
		 * Creates nothing: it finds the clones by the layout's row tag and column index. A cell
		 * whose clone is missing from the hashes is left as it is.
		 */
		@Override
	    public void bindView(View v, Context context, Cursor c)
		  {
				int iColumnCount = m_oVectorqz_Base.size();
		    	AbsoluteLayout oAbsoluteLayout = (AbsoluteLayout)v;
		    
		    	for(int iIndex = 0; iIndex < iColumnCount; iIndex++)
		    	{
		    		qz_Base oqz_BaseReference = m_oVectorqz_Base.get(iIndex);
		    		qz_Label oqz_Label = null;
		    		qz_Image oqz_Image = null;
		    		
		    		
		        	//the key for both storing and reading should be same
		        	//And since the ViewGroup was given the tag - we get the same value here
		        	String strIdentifier = oAbsoluteLayout.getTag() + ":" + iIndex;
		    		
		    		if(oqz_BaseReference instanceof qz_Label)
		    		{
		    			oqz_Label = m_oLabelHash.get(strIdentifier);
		    		}
		        	else if(oqz_BaseReference instanceof qz_Image)
		        	{
		        		oqz_Image = m_oImageHash.get(strIdentifier);
					}
					
					int iColIndex = -1;
					String strValue = null;
			        if(oqz_Label != null)
			        {
			        	TableMap oTableMap = m_oHashMapTableMap.get(String.valueOf(iIndex));	
				        	
	
						if(null != oTableMap)
						{
							String strColumnName = oTableMap.m_strColName;
							iColIndex = c.getColumnIndex(strColumnName);
						}
				        
				        if(iColIndex>=0)
						{
							strValue = c.getString(iColIndex);
								
						}
						if(strValue==null || strValue.equalsIgnoreCase(""))
						{
							strValue = m_arrStrDefaultLabels[iIndex];
						}
		    			
		    			oqz_Label.SetLabel(strValue);
			        }
			        else if(oqz_Image != null)
			        {
			        	TableMap oTableMap = m_oHashMapTableMap.get(String.valueOf(iIndex));	
				        	
	
						if(null != oTableMap)
						{
							String strColumnName = oTableMap.m_strColName;
							iColIndex = c.getColumnIndex(strColumnName);
						}
				        
				        if(iColIndex>=0)
						{
							strValue = c.getString(iColIndex);
								
						}
						
						// Same fallback rule as in newView: the default image is used when the
						// value is empty or its bitmap fails to load.
						if(strValue==null || strValue.equals("") || !oqz_Image.SetBitmapForListGrid(strValue, false))
						{
							strValue = m_arrStrDefaultImages[iIndex];
							if(strValue!=null)
							{
								oqz_Image.SetBitmapForListGrid(strValue, false);
							}
						}
		    			
			        }
		        }
		        
		  }
	}

};
