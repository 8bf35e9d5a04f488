package com.fc.center.fone_40990_1944163142;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.Vector;

/*
 *  PageView is CustomContainer Type Object.
 *  It can contain HBox and VBox object and has controls to show them seperately with Swiping.
 */
public class qz_PageView extends qz_Container
{
    // Following are the properties of the PageView 
    // 1. ID
    // 2. WIDTH
    // 3. HEIGHT
    // 4. X
    // 5. Y
    // 6. MARGIN
    // 7. CHILD-ID -> All the Child will have ID and here we point to it.
    // 8. BackgroundImage
   private final static String PAGING_ANIMATION_DEPTH = "DepthPage";
   private final static String PAGING_ANIMATION_ZOOM_OUT = "ZoomOut";
    
    private String m_strPageViewID = "";
    
    // This is the UI object 
    private ViewPager m_oViewPager = null;
    
    // This is internal to ViewPager.
    private PagerAdapter m_oPagerAdapter = null;
    
    // This is list of ID of the HBox and VBox Object
    private LinkedList<String> m_oLinkedListOfChildID = null;

    private double m_dBackgroundColor = 0;
    
    // Color of the Bgground to be shown
    // Currently solid color
    private int m_iColor = 0;
    private int m_iTransparency = 0 ;
    
    // If reload occurs we should remember where we are
    private int m_iCurrentPage = 0;
    
    // These will contain the views as well their visibility info 
    Vector<View> m_oPages = null;
    Vector<Integer> m_oVisiblePagesIndices =null;
    
    // We shouldn't remove the views that aren't visible. Only remove from the visible pages list during "hide".
    Vector<View> m_oChildViews = null;
    
    private int m_iHomePageIndex = 0;
    View m_oHomePage = null;
   
    // The background Image name
    private String m_strBackgroundImage = null;
    private String m_strFixedbackground =null;
    
    // User can either lock the View for particular cases 
    private boolean m_bIsPageLockedByUser = false;
    private boolean m_bIsCircular = false;
    
    Bitmap m_oBackgroundBitmap = null;
    Paint m_oPaint = null;
    int BITMAP_OUTOFMEMORY_RETRY_MAX_COUNT = 4;
    
    public View m_oBackgroundView = null;
    public int m_iCurrentPosition = 0;						// current page position (index)
    public float	m_fCurrentOffset = 0.0f;					// the scroll between the current (i_iCurrentPosition) and next (i_iCurrentPosition +1)
    Rect m_oSrcRect = new Rect();
    Rect m_oDestRect = new Rect();
    
    private boolean m_bRetainQuality = false;
    
    /* Paging animation */
    private boolean m_bIsAnimatedPaging = false;
    private String m_strPagingAnimationType = "NO_DATA";
    
    /* New widget indicators */
    private Context m_oContext = null;
    private RelativeLayout m_oBaseView = null;
    private LinearLayout m_oIndicatorsView = null;
    private boolean m_bIncludePageIndicators = false;
    private String m_strIndicatorsViewPosition = "NO_DATA";
    private String m_strCustomIndicatorNormal = "NO_DATA";
    private String m_strCustomIndicatorSelected = "NO_DATA";
    private int m_iIndicatorNormalColor = 0;
    private int m_iIndicatorSelectedColor = 0;
    private boolean m_bCustomIndicators = false;						// true when custom image indicators are specified
    private double m_dIndicatorWidth = 0;
    private double m_dIndicatorHeight = 0;
    private Bitmap m_oDefaultIndicatorSelected = null;
	private Bitmap m_oDefaultIndicatorNormal = null;
	private Bitmap m_oFirstDefaultIndicatorSelected = null;
	private Bitmap m_oFirstDefaultIndicatorNormal = null;
	private Bitmap m_oLastDefaultIndicatorSelected = null;
	private Bitmap m_oLastDefaultIndicatorNormal = null;
    private Bitmap m_oCustomIndicatorSelected = null;
	private Bitmap m_oCustomIndicatorNormal = null;
	
	/* Bitmap manager */
	private qz_BitmapManager m_oBitmapManager = null;
    
    /**
     * Constructor - A page view can be created as part of DefaultWindow.
     * @param n_strPageViewID : ID of the Ui element
     * @param n_strParentID : ID of the Parent. It could be HBox, VBox, DefaultWindow.
     */
    public qz_PageView(String n_strPageViewID,String n_strParentID)
    {
        m_strParentID = n_strParentID;
        m_strPageViewID = n_strPageViewID;
        m_strID = m_strPageViewID;
        m_oLinkedListOfChildID = new LinkedList<String>();
        m_oBitmapManager = new qz_BitmapManager(this);
    }

    @Override
    public void CreateUI(Context n_oContext)
    {
        super.CreateUI(n_oContext);       
        m_oContext = n_oContext;
     
        m_oBaseView = new RelativeLayout(n_oContext);
        m_oBaseView.setLayoutParams(m_oLayoutParams);
        
        m_oViewPager = new CustomViewPager(n_oContext);
        RelativeLayout.LayoutParams oViewPagerLayoutParams = new RelativeLayout.LayoutParams(m_oLayoutParams.width, m_oLayoutParams.height);
        oViewPagerLayoutParams.setMargins(0, 0, 0, 0);
        m_oViewPager.setLayoutParams(oViewPagerLayoutParams);
        m_oBaseView.addView(m_oViewPager);
        
        /* The indicators view contains the indicators */
        if (m_bIncludePageIndicators)
        {
        	RelativeLayout.LayoutParams oIndicatorsViewLayoutParams = new RelativeLayout.LayoutParams(m_oLayoutParams.width, (int) m_dIndicatorHeight);
        	int iIndicatorsViewBackgroundColor = Utils.GetSystemColor(100, m_iColor);
        	m_oIndicatorsView = new LinearLayout(n_oContext);
       		m_oIndicatorsView.setOrientation(LinearLayout.HORIZONTAL);
       		m_oIndicatorsView.setBackgroundColor(iIndicatorsViewBackgroundColor);
       		m_oIndicatorsView.setGravity(Gravity.CENTER);

        	if (m_strIndicatorsViewPosition.equalsIgnoreCase("bottom"))
        	{
       			// The bottom position is done with a top margin of container height minus
       			// indicator height, which places the strip over the pager's last rows.
       			oIndicatorsViewLayoutParams.setMargins(0, m_oLayoutParams.height - (int) m_dIndicatorHeight, 0, 0);         		
        	}
        	else if (m_strIndicatorsViewPosition.equalsIgnoreCase("top"))
        	{
        		oIndicatorsViewLayoutParams.setMargins(0, 0, 0, 0);
        	}
        	m_oIndicatorsView.setLayoutParams(oIndicatorsViewLayoutParams);
     	    m_oBaseView.addView(m_oIndicatorsView);
        }

        m_oPages = new Vector<View>();
        m_oChildViews = new Vector<View>();
      
        if(m_oParent == null)
        {
            m_oParent = Utils.gObjStoreHash.get(m_strParentID);
        }
        
        // At this point m_oChildViews has just been created and is empty, so this branch is never
        // taken here. Circular mode is switched on later, from AddChild, once more than one page
        // has been added.
        if(m_bIsCircular && m_oChildViews.size() > 1)
        {
        	m_oPagerAdapter = new qz_CircularPagerAdapter(m_oViewPager);
        	m_oViewPager.setAdapter(m_oPagerAdapter);
        	// In circular mode item 0 is a dummy page, so the real page n sits at item n + 1.
        	m_oViewPager.setCurrentItem(m_iCurrentPage + 1);
        }
        else
        {
        	m_oPagerAdapter = new qz_PagerAdapter();
        	m_oViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
        		public void onPageSelected(int n_iPosition) 
        		{      
        			if (m_bIncludePageIndicators)
        			{
        				// The old page is updated before m_iCurrentPage is overwritten, so its
        				// indicator can be switched back to normal.
        				updateIndicators(m_iCurrentPage, n_iPosition);
        			}

        			m_iCurrentPage = n_iPosition;
        			
        			// You might have to update the properties like Current Page you are in and total pages (if new pages are added)
        			qz_ApplicationLogic.HandleCustomEvents(m_strPageViewID,"OnPageChanged",null);
        		}
           
        		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
        		{  
	           	   m_iCurrentPosition = position;
	           	   m_fCurrentOffset = positionOffset;
	           	   // This repaints the parallax background on every scroll step. It assumes
	           	   // CreateUI has already built m_oBackgroundView.
	           	   m_oBackgroundView.invalidate();
        		}

        		public void onPageScrollStateChanged(int n_iPageScrollState) 
        		{	           	   
        			// The settling state raises no event.
        			if(n_iPageScrollState == ViewPager.SCROLL_STATE_IDLE) // the pager is idle so scrolling has ended
        			{
        				qz_ApplicationLogic.HandleCustomEvents(m_strPageViewID,"OnScrollEnd",null);
        			}
        			else if(n_iPageScrollState == ViewPager.SCROLL_STATE_DRAGGING) // pager is currently being dragged 
        			{
        				qz_ApplicationLogic.HandleCustomEvents(m_strPageViewID,"OnScrollStart",null);
        			}
        		}
      
        	});
        	m_oViewPager.setAdapter(m_oPagerAdapter);
        	m_oViewPager.setCurrentItem(m_iCurrentPage);
        }
        
        /* Call CreateUI for each child. That's where the layout is set */
        for(int iIndex =0;iIndex < m_oLinkedListOfChildID.size();iIndex++)
        {
        	String strChildID = m_oLinkedListOfChildID.get(iIndex);           
            qz_Base oChild = Utils.gObjStoreHash.get(strChildID); 
            oChild.CreateUI(n_oContext);       
        }
        m_oBackgroundView = new View(n_oContext)
        {
        	/**
        	 * Draws the part of the background bitmap matching the current scroll position
        	 */
        	protected void onDraw(Canvas canvas) 
        	{
        		super.onDraw(canvas);

        		if(m_oBackgroundBitmap != null)
        		{
        			// bitmap is already resized to window height
        			float zoom = (float)m_oBackgroundBitmap.getHeight() / (float)getHeight(); // determine how much we have to zoom in.

        			// gets the overlap where the 2 images are meeting (bg_img_width - screenwidth divided by the no of pages. this gives the overlap where the 2 images are meeting
        			float overlapWhereImagesAreJoined = Math.min(Math.max( (m_oBackgroundBitmap.getWidth()/zoom) -getWidth(), 0) / (m_oPagerAdapter.getCount() -1),getWidth() / 2);
        			// The overlap is the scroll distance per page in view pixels, capped at half
        			// the view width and never negative, then scaled back into bitmap pixels.
        			// Example: a 2000x1000 bitmap in a 500x500 view gives zoom 2, so (2000/2 -
        			// 500) / (pages - 1) = 500 / 4 = 125 with 5 pages; that is capped to 250, and
        			// times 2 it becomes 250 bitmap pixels per page. With a single page the
        			// divisor is 0, which yields Infinity before the cap applies.
        			overlapWhereImagesAreJoined = overlapWhereImagesAreJoined * zoom;
        			if(m_strFixedbackground != null)   //could be null if no property configured for app
        			{
        				if(m_strFixedbackground.equalsIgnoreCase("fixed"))
        				{
        					// A fixed background always draws the first window, whatever page is
        					// shown.
        					m_iCurrentPosition=0;
        					m_fCurrentOffset=0;
        				}
        			}
        			// The transparency is a percentage from 0 to 100 and maps to alpha 255 down to
        			// 0. Example: a transparency of 40 gives 60 * 255 / 100 = 153.
        			m_oPaint.setAlpha((100-m_iTransparency) * 255/100);      
        			// The source window slides by (position + offset) * overlap bitmap pixels and
        			// is always one view width wide in bitmap pixels. This lets the background
        			// drift more slowly than the pages.
        			m_oSrcRect.set((int)( (m_iCurrentPosition + m_fCurrentOffset)*(overlapWhereImagesAreJoined)) , 0, (int)( ((m_iCurrentPosition + m_fCurrentOffset) *(overlapWhereImagesAreJoined)) + getWidth() * zoom), m_oBackgroundBitmap.getHeight());
        			// The destination follows getScrollX so the image stays pinned to the visible
        			// area of this view.
        			m_oDestRect.set(getScrollX(),0,getScrollX() + canvas.getWidth(),canvas.getHeight() );
        			canvas.drawBitmap(m_oBackgroundBitmap, m_oSrcRect, m_oDestRect, m_oPaint);
        		}
        	}
     	};

     	m_oBackgroundView.setClickable(false);
   	 	m_oBackgroundView.setBackgroundColor(m_iColor);
   	 	m_oBackgroundView.setLayoutParams(m_oLayoutParams);
   	 	
        // The background view is added before the base view, so the pager and indicators are drawn
        // on top of it.
        m_oParent.AddChild(m_oBackgroundView,m_strPageViewID);
        m_oParent.AddChild(m_oBaseView,m_strPageViewID);
        m_oSrcRect = new Rect();
	  	m_oDestRect = new Rect();
	  	
	  	/* Create paging effect */
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && m_bIsAnimatedPaging)
        {
	        if (m_strPagingAnimationType.equals(PAGING_ANIMATION_DEPTH))	
	        {
	            m_oViewPager.setPageTransformer(true, new DepthPageTransformer());
	        }
	        else if (m_strPagingAnimationType.equals(PAGING_ANIMATION_ZOOM_OUT))
	        {
	            m_oViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
	        }
        }

		/* Create indicators box and move home page indicators */
	    if (m_bIncludePageIndicators)
	    {
	    	// A single page shows no indicator strip. The strip is hidden rather than removed, so
	    	// it keeps its space.
	    	if (m_oPagerAdapter.getCount() > 1)
	    	{
	            m_oIndicatorsView.setVisibility(View.VISIBLE);
	            createIndicators();
	    	}
	    	else	// Do not show only one indicator for single page
	    	{
	            m_oIndicatorsView.setVisibility(View.INVISIBLE);
	    	}
	    }

		// The bitmap may load asynchronously. The results come in through bitmapLoadSuccess and
		// bitmapLoadFailure, which only invalidate views that still exist.
		SetBackgroundBitmap();
    }
    
    @Override
	/**
	 * Releases the UI without resetting the child details
	 */
	public void ReleaseUI() 
	{
		// Only the views and bitmaps are dropped here. The child ID list is kept, so CreateUI can
		// rebuild the same pages.
		super.ReleaseUI();
		
		m_oViewPager = null;
		m_oPagerAdapter = null;
		m_oChildViews = null;
		m_oBackgroundBitmap = null;
		m_oBackgroundView = null;
		
		if (m_oIndicatorsView != null)
		{
			m_oIndicatorsView.destroyDrawingCache();
			m_oIndicatorsView = null;
		}
		
		if (m_oBaseView != null)
		{
			m_oBaseView.destroyDrawingCache();
			m_oBaseView = null;
		}

		if (m_oDefaultIndicatorSelected != null)
		{
			m_oDefaultIndicatorSelected.recycle();
			m_oDefaultIndicatorSelected = null;
		}

		if (m_oDefaultIndicatorNormal != null)
		{
			m_oDefaultIndicatorNormal.recycle();
			m_oDefaultIndicatorNormal = null;
		}
		
		if (m_oFirstDefaultIndicatorSelected != null)
		{
			m_oFirstDefaultIndicatorSelected.recycle();
			m_oFirstDefaultIndicatorSelected = null;
		}
		if (m_oFirstDefaultIndicatorNormal != null)
		{
			m_oFirstDefaultIndicatorNormal.recycle();
			m_oFirstDefaultIndicatorNormal = null;
		}

		if (m_oLastDefaultIndicatorSelected != null)
		{
			m_oLastDefaultIndicatorSelected.recycle();
			m_oLastDefaultIndicatorSelected = null;
		}
		
		if (m_oLastDefaultIndicatorNormal != null)
		{
			m_oLastDefaultIndicatorNormal.recycle();
			m_oLastDefaultIndicatorNormal = null;
		}
		
		if (m_oCustomIndicatorSelected != null)			
		{
			m_oCustomIndicatorSelected.recycle();
			m_oCustomIndicatorSelected = null;
		}
	    if (m_oCustomIndicatorNormal != null)			
	    {
	        m_oCustomIndicatorNormal.recycle();
	        m_oCustomIndicatorNormal = null;
	    }
		
		// Release all the child UI 
		if(m_oLinkedListOfChildID != null)
		{
			for(int iIndex =0;iIndex < m_oLinkedListOfChildID.size();iIndex++)
			{
				String strChildID = m_oLinkedListOfChildID.get(iIndex); // get child ID
				qz_Base oChild = Utils.gObjStoreHash.get(strChildID); // get child object
				oChild.ReleaseUI();
			}
		}
		
	}

    @Override
	/**
	 * calls container release resources, removes all the child and reinitializes the values
	 */
    public void ReleaseResources() {
    	super.ReleaseResources();
    	// The trace tag is appended on entry and exit, and it grows with every call.
    	Utils.TAG = Utils.TAG +"\n PageView " + m_strPageViewID + " Enter";
    	
    	m_oViewPager = null;
        m_oPagerAdapter = null;
    	m_oChildViews = null;
    	// Releasing all the Child UI 
		if(m_oLinkedListOfChildID != null)
		{
			for(int iIndex =0;iIndex < m_oLinkedListOfChildID.size();iIndex++)
			{
				String strChildID = m_oLinkedListOfChildID.get(iIndex); // get child ID
				qz_Base oChild = Utils.gObjStoreHash.get(strChildID); // get child object
				oChild.ReleaseResources();
			}
			// After this the list is null, so AddChildID, CreateUI and the per-page lookups would
			// throw until the object is built again.
			m_oLinkedListOfChildID.clear();
			m_oLinkedListOfChildID = null;
		}
    	Utils.TAG = Utils.TAG +"\n HBox " + m_strPageViewID + " Exit";

    }
    
    @Override
    public void Init()
    {
        super.Init();
        m_oPaint = new Paint();
        m_dBackgroundColor = Utils.getValueOfString(GetProperty("backgroundColor"));
        m_iColor = (int)m_dBackgroundColor;
        // The alpha is forced to opaque here. The configured transparency is applied afterwards
        // through GetSystemColor.
        m_iColor = Color.argb(255, Color.red(m_iColor), Color.green(m_iColor), Color.blue(m_iColor));
        
        if(!GetProperty("backgroundImage").equalsIgnoreCase(""))
        	m_strBackgroundImage = GetProperty("backgroundImage");
        
        // circular paging
        m_bIsCircular = Utils.getValueOfBoolean(GetProperty("circularPaging"));
        
        /* Paging animation */
        m_bIsAnimatedPaging =  Utils.getValueOfBoolean(GetProperty("animatedPaging"));
        m_strPagingAnimationType = GetProperty("pagingAnimationType");
    	
        /* Page indicators */
        m_bIncludePageIndicators = Utils.getValueOfBoolean(GetProperty("includePageIndicator"));
        // Indicator sizes are scaled from design units to screen pixels, height by Y scale and
        // width by X scale.
        m_dIndicatorHeight = Utils.getValueOfString(GetProperty("pageIndicatorHeight")) * Utils.g_fScaleY;
        m_strCustomIndicatorNormal = GetProperty("pageIndicatorDefaultImage");
        m_strCustomIndicatorSelected = GetProperty("pageIndicatorSelectedImage");
        m_strIndicatorsViewPosition = GetProperty("pageIndicatorPosition");
        m_iIndicatorNormalColor = (int) Utils.getValueOfString(GetProperty("pageIndicatorDefaultColor")); 
        m_iIndicatorNormalColor = Color.argb(255, Color.red(m_iIndicatorNormalColor), Color.green(m_iIndicatorNormalColor), Color.blue(m_iIndicatorNormalColor));
        m_iIndicatorSelectedColor = (int) Utils.getValueOfString(GetProperty("pageIndicatorSelectedColor"));
        m_iIndicatorSelectedColor = Color.argb(255, Color.red(m_iIndicatorSelectedColor), Color.green(m_iIndicatorSelectedColor), Color.blue(m_iIndicatorSelectedColor));
        m_dIndicatorWidth = Utils.getValueOfString(GetProperty("pageCustomIndicatorWidth")) * Utils.g_fScaleX;
        m_bCustomIndicators =  Utils.getValueOfBoolean(GetProperty("pageIndicatorCustomImagesEnabled"));
    	
        // Retrieve properties of the object. 
        m_strFixedbackground=GetProperty("fixedBackground"); 
        m_iTransparency= Utils.getIntValueOfString(GetProperty("transparency"));
        m_iColor = Utils.GetSystemColor(m_iTransparency, m_iColor);
  		
  		String strRetainQuality = GetProperty("retainQuality");
        if(strRetainQuality != null && strRetainQuality.equalsIgnoreCase("true"))
        {
      	  m_bRetainQuality = true;
        }
      
        String strVisiblePages = GetProperty("visiblePages");
        if(!strVisiblePages.equals(""))
        {
      	  	m_oVisiblePagesIndices = new Vector<Integer>();
      	  	// visiblePages is a comma-separated list of page indices. Integer.valueOf throws on
      	  	// blanks or spaces, for example "0, 1".
      	  	String visiblePages[] = strVisiblePages.split(",");
      	  	for(int i=0;i < visiblePages.length;i++)
      	  	{
      	  		// When this is never set, the list stays null and every page is visible. In that
      	  		// case IsPageVisible, NumberOfVisiblePages and ShowPageInSimulation would throw.
      	  		m_oVisiblePagesIndices.add(Integer.valueOf(visiblePages[i]));
      	  	}
        }
      
        String strHomePageIndex = GetProperty("homePage");
        if(!strHomePageIndex.equals(""))
        {
      	  	m_iHomePageIndex = Utils.getIntValueOfString(strHomePageIndex);
        }
    }

    @Override
    /**
     * Adds the child ID to the linkedlist
     */
    public void AddChildID(String n_strChildId)
    {
        m_oLinkedListOfChildID.add(n_strChildId); 
        qz_Base oChild = Utils.gObjStoreHash.get(n_strChildId);
        // The child is initialised when it is attached, and its x is reset to 0 so the pager alone
        // decides its horizontal position.
        oChild.Init(); // call init for each of the page in pageview
        oChild.SetProperty("x","0"); // so that each page is place at correct index based on the margin property of page box or horizontal scroll        
    }
    
    @Override
    /**
     * Adds the child view to the linkedlist
     */
    public void AddChild(View n_oView,String n_strObjectID)
    {
        //If you adding a new child that's a new view
        m_oPages.add(n_oView);
        // Every added view goes into m_oPages. Only the ones listed in visiblePages, or all of
        // them when none are listed, go into m_oChildViews, which backs the adapter.
        if(m_oVisiblePagesIndices == null || m_oVisiblePagesIndices.contains(m_oPages.indexOf(n_oView)))
        {
      	  m_oChildViews.add(n_oView);
        }
        // The home page is matched by its index among all pages, not among the visible ones.
        if(m_oPages.indexOf(n_oView) == m_iHomePageIndex)
        {
      	  m_oHomePage = n_oView;
        }
        int iNumberOfPages = m_oChildViews.size();
        
        
        // Each added page rebuilds the circular adapter, because it captures the page count when
        // it is constructed.
        if(m_bIsCircular && iNumberOfPages > 1)
        {
        	m_oPagerAdapter = new qz_CircularPagerAdapter(m_oViewPager);
        	m_oViewPager.setAdapter(m_oPagerAdapter);
          
          	if(m_iCurrentPage < iNumberOfPages)
        	{
        		m_oViewPager.setCurrentItem(m_iCurrentPage + 1);
        	}
          	else if(m_oPages.size() == m_oLinkedListOfChildID.size())
          	{
          		// When the saved page is out of range once every page is added, only the field is
          		// reset and the pager stays where it is.
          		m_iCurrentPage = 1;
          	}
        } // if-circular-loop
        else
        	m_oPagerAdapter.notifyDataSetChanged();
    }           
    
    /*
     *  This is to Save UI changes.
     */
    public void SetTransparency(String n_strTransparencyValue)
    {
  	  m_iTransparency = Utils.getIntValueOfString(n_strTransparencyValue);
  	  // Each call folds the transparency into the color again, starting from the already adjusted
  	  // color.
  	  m_iColor = Utils.GetSystemColor(m_iTransparency, m_iColor);
  	  if(m_oViewPager != null)
  		{
  			m_oViewPager.setBackgroundColor(m_iColor);
  		}
    }

	public String GetVisibilityStatus()
	{
		String strStatus = "true";
    	if(m_bIsHidden)
    		strStatus = "false";
		return strStatus;
	}
  
    /*
     *  This is to Save UI changes.
     */
    public void Show()
    {
    	m_oViewPager.setVisibility(View.VISIBLE);
    	m_bIsHidden = false;
    }
    
    /*
     *  This is to Save UI changes.
     */
    public void Hide()
    {
    	m_oViewPager.setVisibility(View.INVISIBLE);
    	m_bIsHidden = true;
    }
	
    /**
     * 
     * Returns current page no
     */
	public String CurrentPageNumber()
	{
	
		if(m_oViewPager != null)
			return ""+m_iCurrentPage;
		else
			return "";
	}
    
	/**
     * 
     * The container changes it page to given index 
     */
    public void GoToPage(String n_strPageIndex) 
    {
    	if(m_oViewPager != null)
    	{
    		int iPageIndex = Utils.getIntValueOfString(n_strPageIndex);
    		
    		int iNumOfPages = m_oChildViews.size();
    		
      		if (m_oViewPager.getAdapter() instanceof qz_CircularPagerAdapter)
      		{
      			// Indices at or below 0 clamp to the first real page, and indices at or past the
      			// last page clamp to the last one. These are circular items 1 and count.
      			if (iPageIndex <= 0)
      			{
      				m_oViewPager.setCurrentItem(1);
      			}
      			else if (iPageIndex >= iNumOfPages - 1)
      			{
      				m_oViewPager.setCurrentItem(iNumOfPages);
      			}
      			else
      			{
      				m_oViewPager.setCurrentItem(iPageIndex + 1);
      			}
      		}
      		else
      		{
      			m_oViewPager.setCurrentItem(iPageIndex);
      		}
    	}
    }
	
	/**
     * 
     * Smoothly scroll to a specific page in the data set.
     * GoToPage should be used for navigation
     */
	public void ScrollToPage(String n_strPageIndex) 
	{
		if(m_oViewPager!= null)
    	{
    		int iPageIndex = Utils.getIntValueOfString(n_strPageIndex);
    		int iNumOfPages = m_oChildViews.size();
    		
      		if (m_oViewPager.getAdapter() instanceof qz_CircularPagerAdapter)
      		{
      			if (iPageIndex <= 0)
      			{
      				m_oViewPager.setCurrentItem(1, true);
      			}
      			else if (iPageIndex >= iNumOfPages - 1)
      			{
      				m_oViewPager.setCurrentItem(iNumOfPages, true);
      			}
      			else
      			{
      				m_oViewPager.setCurrentItem(iPageIndex + 1, true);
      			}
      		}
      		else
      		{
           		m_oViewPager.setCurrentItem(iPageIndex, true);
      		}
    	}
		
	}
    
	@Override
	/**
	 * 
	 * Adds widget to the current page based on the n_oCellInfo details
	 * The container page should be specified like 0,1,2,3...
	 */
	public boolean AddWidget(qz_WidgetUtils.CellInfo n_oCellInfo, int n_iAppWidgetId, int n_iX, int n_iY) 
	{
		m_iCurrentPage = m_oViewPager.getCurrentItem();
		if (m_oViewPager.getAdapter() instanceof qz_CircularPagerAdapter)
  		{
  			if (m_iCurrentPage == 0)
  			{
  				// In circular mode the adapter item is mapped back to the real page: item 0
  				// becomes the last page, the item past the end becomes page 0, and every other
  				// item has 1 subtracted. The same mapping is repeated in AddShortcut,
  				// GetCurrentPageContainer and GetWidgetsShortcutsView.
  				m_iCurrentPage = m_oChildViews.size(); 
  			}
  			else if (m_iCurrentPage == m_oChildViews.size() + 1)
  			{
  				m_iCurrentPage = 0;
  			}
  			else
  			{
  				m_iCurrentPage = m_iCurrentPage - 1;
  			}
  		}
    
    	qz_Container oChild = (qz_Container)Utils.gObjStoreHash.get(GetCurrentPageChildID());	
    	return oChild.AddWidget(n_oCellInfo, n_iAppWidgetId, n_iX, n_iY);
	}
    
	@Override
	/**
	 * Adds the shortcut to the current page based on the n_oCellInfo details
	 * The container page should be specified like 0,1,2,3...
	 */
	public boolean AddShortcut(qz_WidgetUtils.CellInfo n_oCellInfo, qz_WidgetUtils.CustomApplicationInfo n_oAppInfo, int n_iX, int n_iY) 
	{
		m_iCurrentPage = m_oViewPager.getCurrentItem();
		if (m_oViewPager.getAdapter() instanceof qz_CircularPagerAdapter)
		{
			if (m_iCurrentPage == 0)
			{
				m_iCurrentPage = m_oChildViews.size(); 
			}
			else if (m_iCurrentPage == m_oChildViews.size() + 1)
			{
				m_iCurrentPage = 0;
			}
			else
			{
				m_iCurrentPage = m_iCurrentPage - 1;
			}
		}
  
    	qz_Container oChild = (qz_Container)Utils.gObjStoreHash.get(GetCurrentPageChildID());	
    	return oChild.AddShortcut(n_oCellInfo, n_oAppInfo, n_iX, n_iY);
    }

    /**
     * 
     * To lock the scroll of the each page.
     */
    public void LockPageScroll() 
    {
    	m_bIsPageLockedByUser = true;
    }
    
    /**
    *
    * Unlock the currently locked page scroll
    */
	public void UnLockPageScroll() {

		m_bIsPageLockedByUser = false;
	}
	
	/**
     * 
     * Returns a string with status as false/true;
     */
    public String GetLockState() 
    {
    	return (m_bIsPageLockedByUser ? "true" : "false");
    }
    
    /**
     * Create indicators according to the specified values and current number of pages
     */
    private void createIndicators()
    {
		int iNumPages = m_oChildViews.size();
		
		if (m_dIndicatorWidth == 0 || !m_bCustomIndicators)
		{
			// Default indicators, or custom ones without a width, split the full width evenly
			// between pages.
			m_dIndicatorWidth = (double) m_dWidth / iNumPages;
		}

		// Image is resized in order to preserve the aspect ratio
		double scalingFactor = (double) m_dIndicatorHeight / m_dIndicatorWidth;
		m_dIndicatorWidth = resizeIndicatorWidthIfTooManyPages((int) m_dIndicatorWidth, iNumPages);
		m_dIndicatorHeight = m_dIndicatorWidth * scalingFactor;
		
		// Pixels that the group of indicators does not take horizontally
		int iOffset = (int) (m_dWidth - (m_dIndicatorWidth * iNumPages));
		
		// Correction for the first indicator in order to horizontally center the group
		int iCorrectionToFirst;
		
		// Correction for the last indicator in order to horizontally center the group
		int iCorrectionToLast;
		
		if (iNumPages == 1)
		{
			iCorrectionToFirst = iOffset;
			iCorrectionToLast = 0;
		}
		else
		{
			iCorrectionToFirst = (int) Math.ceil(iOffset / 2.0);
			iCorrectionToLast = iOffset - iCorrectionToFirst;
		}
		
		m_oIndicatorsView.removeAllViews();
		if (m_bCustomIndicators)
		{
		    if (m_oCustomIndicatorSelected == null)
           {
		      m_oCustomIndicatorSelected = UtilsImage.GetBitmap(null, m_strCustomIndicatorSelected, (int) m_dIndicatorWidth, (int) m_dIndicatorHeight, true);
           }
	        
	        if (m_oCustomIndicatorNormal == null)
	        {
	          m_oCustomIndicatorNormal = UtilsImage.GetBitmap(null, m_strCustomIndicatorNormal, (int) m_dIndicatorWidth, (int) m_dIndicatorHeight, true);
	        }
	        
			for (int j = 0; j < iNumPages; j++)
			{
				ImageView oIndicator = new ImageView(m_oContext);
				// m_iCurrentPage is the real page index, so it matches the indicator index
				// directly.
				if (j ==  m_iCurrentPage)
				{
				    oIndicator.setImageBitmap(m_oCustomIndicatorSelected);
				}
				else
				{
					oIndicator.setImageBitmap(m_oCustomIndicatorNormal);
				}
	
				m_oIndicatorsView.addView(oIndicator);
			}
		}
		else 	// Default Indicators
		{
			// The default bitmaps are dropped so they are rebuilt at the current size and with the
			// current corrections. The old ones are not recycled here.
			m_oDefaultIndicatorSelected = null;
			m_oDefaultIndicatorNormal = null;
			m_oFirstDefaultIndicatorSelected = null;
			m_oFirstDefaultIndicatorNormal = null;
			m_oLastDefaultIndicatorSelected = null;
			m_oLastDefaultIndicatorNormal = null;
			initializeDefaultIndicators(iCorrectionToFirst, iCorrectionToLast);
			
			for (int j = 0; j < iNumPages; j++)
			{
				Bitmap oIndicatorSelectedToApply;
				Bitmap oIndicatorNormalToApply;
				if (j == 0)
				{
					oIndicatorSelectedToApply = m_oFirstDefaultIndicatorSelected;
					oIndicatorNormalToApply = m_oFirstDefaultIndicatorNormal;
				}
				else if (j == iNumPages - 1)
				{
					oIndicatorSelectedToApply = m_oLastDefaultIndicatorSelected;
					oIndicatorNormalToApply = m_oLastDefaultIndicatorNormal;
				}
				else
				{
					oIndicatorSelectedToApply = m_oDefaultIndicatorSelected;
					oIndicatorNormalToApply = m_oDefaultIndicatorNormal;
				}
	            
				ImageView oIndicator = new ImageView(m_oContext);
				if (j ==  m_iCurrentPage)
				{
				    oIndicator.setImageBitmap(oIndicatorSelectedToApply);
				}
				else
				{
					oIndicator.setImageBitmap(oIndicatorNormalToApply);
				}
	
				m_oIndicatorsView.addView(oIndicator);
			}
		}
		
		setPageIndicatorsClickListener();
    }
    
    /**
     * Add OnClickListener to each indicator so that it is possible to scroll to the page it represents
     */
    private void setPageIndicatorsClickListener()
    {
      for (int j =0; j < m_oIndicatorsView.getChildCount(); j++)
      {
    		ImageView oIndicator = (ImageView) m_oIndicatorsView.getChildAt(j);
    		oIndicator.setOnClickListener(new View.OnClickListener()
    		{
	            public void onClick(View v)
	            {
	                // The indicator index is the real page index. ScrollToPage converts it to a
	                // circular item when needed.
	                int index = m_oIndicatorsView.indexOfChild(v);
	                ScrollToPage(String.valueOf(index));
	            }
    		});
      }
    }
    
   /**
     * Resize indicator width when the indicators do not fit in the available width
     * @param n_iCurrentIndicatorWidth - Width before being checked for ratio
     * @param n_iCurrentNumberOfPages - Total number of indicators on the indicators view
     * @return The new width
     */
    private int resizeIndicatorWidthIfTooManyPages(int n_iCurrentIndicatorWidth, int n_iCurrentNumberOfPages)
    {
    	int iToReturn;
    	
    	// When the indicators fill or overflow the width, each one gets floor(width / pages).
    	// Example: a width of 320 with 7 pages at 50 each gives 45.
    	if (n_iCurrentNumberOfPages * n_iCurrentIndicatorWidth < m_dWidth)
    	{
    		iToReturn = n_iCurrentIndicatorWidth;
    	}
    	else
    	{
    		iToReturn = (int) Math.floor(m_dWidth / n_iCurrentNumberOfPages);
    	}
    	
    	return iToReturn;
    }
    
    /**
     * Initialize the different definitions of default indicator bitmaps needed for creating indicators
     * @param n_iCorrectionToFirst - Correction needed for the first indicator
     * @param n_iCorrectionToLast - Correction needed for the last indicator
     */
    private void initializeDefaultIndicators(int n_iCorrectionToFirst, int n_iCorrectionToLast)
    {
    	if (m_oDefaultIndicatorSelected == null)
    	{
    		m_oDefaultIndicatorSelected = createDefaultIndicator(true, 0);
    	}
    	if (m_oDefaultIndicatorNormal == null)
    	{
    		m_oDefaultIndicatorNormal = createDefaultIndicator(false, 0);
    	}
    	
    	if (m_oFirstDefaultIndicatorSelected == null)
    	{
    		m_oFirstDefaultIndicatorSelected = createDefaultIndicator(true, n_iCorrectionToFirst);
    	}
    	if (m_oFirstDefaultIndicatorNormal == null)
    	{
    		m_oFirstDefaultIndicatorNormal = createDefaultIndicator(false, n_iCorrectionToFirst);
    	}
    	
    	if (m_oLastDefaultIndicatorSelected == null)
    	{
    		m_oLastDefaultIndicatorSelected = createDefaultIndicator(true, n_iCorrectionToLast);
    	}
    	if (m_oLastDefaultIndicatorNormal == null)
    	{
    		m_oLastDefaultIndicatorNormal = createDefaultIndicator(false, n_iCorrectionToLast);
    	}
    }
    
    /**
     * Create a default indicator image
     * @param n_bIsSelected - Tells whether the indicator is selected
     * @param n_iCorrection - Correction in pixels
     * @return A default indicator bitmap with a given color specified by the user and the given correction
     */
    private Bitmap createDefaultIndicator(boolean n_bIsSelected, int n_iCorrection)
    {
    	Bitmap oIndicatorBitmap;
    	
    	int iDesiredWidth = (int) m_dIndicatorWidth + n_iCorrection;		
    	int iDesiredHeight = (int) m_dIndicatorHeight;
    	int[] colors;
    	
    	int iColor;
    	if (n_bIsSelected)
    	{
    		iColor = m_iIndicatorSelectedColor;
    	}
    	else
    	{
    		iColor = m_iIndicatorNormalColor;
    	}
    	colors = createColors(iDesiredWidth, iDesiredHeight, iColor);
    	// RGB_565 has no alpha channel, so the indicator colors are always opaque.
    	oIndicatorBitmap = Bitmap.createBitmap(colors, iDesiredWidth, iDesiredHeight, Bitmap.Config.RGB_565);
    	
    	return oIndicatorBitmap;
    }
    
    /**
     * Create rectangular unicolor bitmap to be used as indicator
     * @param n_iWidth - Width of the desired indicator
     * @param n_iHeight - Height of the desired indicator
     * @param n_iColor - Color of the desired indicator
     * @return The bitmap colors
     */
    private static int[] createColors(int n_iWidth, int n_iHeight, int n_iColor)
    {
        int[] colors = new int[n_iWidth * n_iHeight];
        
        for (int y = 0; y < n_iHeight; y++)
        {
            for (int x = 0; x < n_iWidth; x++)
            {
                int index = y * n_iWidth + x;
                colors[index] = n_iColor;
            }
        }
        
        return colors;
    }
    
    /**
     * Update the indicators selected/non selected when there is page change
     * @param n_iHidingIndex used to identify the indicator that has to be turned to not selected
     * @param n_iShowingIndex used to identify the indicator that has to be turned to selected
     */
    private void updateIndicators(int n_iHidingIndex, int n_iShowingIndex)
    {
		int iNumPages = m_oChildViews.size();
		
		if (m_dIndicatorWidth == 0 || !m_bCustomIndicators)
		{
			m_dIndicatorWidth = (double) m_dWidth / iNumPages;
		}
		
		// getChildAt returns null for out-of-range indices, which the null check below handles.
		// The indices come from real page numbers.
		ImageView oHidingIndicator = (ImageView) m_oIndicatorsView.getChildAt(n_iHidingIndex);
	    ImageView oShowingIndicator = (ImageView) m_oIndicatorsView.getChildAt(n_iShowingIndex);
	    
	    if (oHidingIndicator != null && oShowingIndicator != null)
	    {	
			if (m_bCustomIndicators)
			{
			    if (m_oCustomIndicatorSelected == null)
	            m_oCustomIndicatorSelected = UtilsImage.GetBitmap(null, m_strCustomIndicatorSelected, (int) m_dIndicatorWidth, (int) m_dIndicatorHeight, true);
		        
		        if (m_oCustomIndicatorNormal == null)
		        m_oCustomIndicatorNormal = UtilsImage.GetBitmap(null, m_strCustomIndicatorNormal, (int) m_dIndicatorWidth, (int) m_dIndicatorHeight, true);
		        
			    oHidingIndicator.setImageBitmap(m_oCustomIndicatorNormal);
			    oShowingIndicator.setImageBitmap(m_oCustomIndicatorSelected);
		    }
			else // Default indicators
			{
		    	Bitmap oIndicatorNormalToApply;
				// The first and last indicators use bitmaps widened by the centering correction,
				// so a swap has to pick the bitmap that matches the position.
				if (n_iHidingIndex == 0)
				{
					oIndicatorNormalToApply = m_oFirstDefaultIndicatorNormal;
				}
				else if (n_iHidingIndex == iNumPages - 1)
				{
					oIndicatorNormalToApply = m_oLastDefaultIndicatorNormal;
				}
				else
				{
					oIndicatorNormalToApply = m_oDefaultIndicatorNormal;
				}
		
				Bitmap oIndicatorSelectedToApply;
				if (n_iShowingIndex == 0)
				{
					oIndicatorSelectedToApply = m_oFirstDefaultIndicatorSelected;
				}
				else if (n_iShowingIndex == iNumPages - 1)
				{
					oIndicatorSelectedToApply = m_oLastDefaultIndicatorSelected;
				}
				else
				{
					oIndicatorSelectedToApply = m_oDefaultIndicatorSelected;
				}
		    	
				oHidingIndicator.setImageBitmap(oIndicatorNormalToApply);
	    		oShowingIndicator.setImageBitmap(oIndicatorSelectedToApply);
			}
		}
		// else if one of them is null, then maybe not all indicators have been initialized yet.
    }
    
    public qz_AnimationObject GetObject() 
    {
      qz_AnimationObject oAnimationObject = new qz_AnimationObject();
      oAnimationObject.m_oBase.add(this);
      oAnimationObject.m_iAnimationType = qz_AnimationObject.VIEW;
      return oAnimationObject;
    }
    
    public qz_AnimationObject GetContainer() 
    {
      qz_AnimationObject oAnimationObject = new qz_AnimationObject();
      oAnimationObject.m_oBase.add(this);
      oAnimationObject.m_iAnimationType = qz_AnimationObject.VIEW;
      return oAnimationObject;
    }
    
    /**
     * Returns the container object of the current page
     */
    public qz_AnimationObject GetCurrentPageContainer() 
    {
        m_iCurrentPage = m_oViewPager.getCurrentItem();
        if (m_oViewPager.getAdapter() instanceof qz_CircularPagerAdapter)
        {
            if (m_iCurrentPage == 0)
            {
                m_iCurrentPage = m_oChildViews.size(); 
            }
            else if (m_iCurrentPage == m_oChildViews.size() + 1)
            {
                m_iCurrentPage = 0;
            }
            else
            {
                m_iCurrentPage = m_iCurrentPage - 1;
            }
        }

        // This cast assumes every page is a qz_ScrollView. Other container types would throw
        // ClassCastException.
        qz_ScrollView oScrollViewChild = (qz_ScrollView)Utils.gObjStoreHash.get(GetCurrentPageChildID());

		if (oScrollViewChild != null)
		{
			return oScrollViewChild.GetContainer();
		}
		else
		{
			return GetContainer();
		}
	}

	public qz_AnimationObject GetWidgetsShortcutsView() 
	{	
		m_iCurrentPage = m_oViewPager.getCurrentItem();
		qz_AnimationObject oAnimationObject = new qz_AnimationObject();
		if (m_oViewPager.getAdapter() instanceof qz_CircularPagerAdapter)
		{
			if (m_iCurrentPage == 0)
			{
				m_iCurrentPage = m_oChildViews.size(); 
			}
			else if (m_iCurrentPage == m_oChildViews.size() + 1)
			{
				m_iCurrentPage = 0;
			}
			else
			{
				m_iCurrentPage = m_iCurrentPage - 1;
			}
		}
	
	    for (int iIndex =0;iIndex < m_oLinkedListOfChildID.size();iIndex++)
	    {
	    	qz_Container oChild = (qz_Container)Utils.gObjStoreHash.get(m_oLinkedListOfChildID.get(iIndex));
	    	oAnimationObject.m_oBase.add(oChild);
	    	oAnimationObject.m_iAnimationType = qz_AnimationObject.WIDGETS_AND_SHORTCUTS;
	    }
		
	    return oAnimationObject;
	}

    /**
     * Set the background based on the n_strFixedBackground value
     * @param n_strBackgroundImage
     * @param n_strFixedBackground
     */
	public void SetBackground(String n_strBackgroundImage, String n_strFixedBackground) 
	{
		// The background is reloaded only when the image name changes. A new fixed or scroll mode
		// alone is ignored.
		if(!n_strBackgroundImage.equals(m_strBackgroundImage))
		{
			m_strFixedbackground = n_strFixedBackground;
			m_strBackgroundImage = n_strBackgroundImage;
			SetBackgroundBitmap();
		}
	}
	
	Bitmap GetBitmapFromPath(String n_strPath)
	{
		return null;
	}
	
	private void HandleBackgroundFailedEvent()
	{
		qz_ApplicationLogic.HandleCustomEvents(m_strPageViewID,"SetBackgroundFailed",null);		
	}

	private void SetBackgroundBitmapInternal()
	{
	   // the height of the bitmap just has to match the height of the pager.
	   // the width has to be a convergence of the width of the image that would accomodate scrolling the image from start to end.
	   int iBackgroundHeight = (int)m_dHeight;
	   // A scrolling background aims for twice the pager width, so there is image to pan across
	   // while paging. A fixed one only needs one width.
	   int iBackgroundWidth = (int)m_dWidth * 2;
	       
	   if(m_strFixedbackground != null)   //could be null if no property configured for app
	   {
       		if(m_strFixedbackground.equalsIgnoreCase("fixed"))
       		{
       			// a fixed background does not scroll, so the pager width is enough
       			iBackgroundWidth = (int)m_dWidth;
       		}
       	}
    
       if(m_strBackgroundImage != null && !m_strBackgroundImage.equalsIgnoreCase(""))
       {
          if(m_strBackgroundImage.startsWith("content://com.android.contacts/contacts/"))
          {
               m_oBitmapManager.GetBitmapFromContactDatabase(m_strBackgroundImage);
          }
          else if(m_strBackgroundImage.startsWith("content://android.application/"))
          {
        	  // only application icon supported at the moment
             Drawable oAppIconDrawable =  Utils.GetDrawableFromInstalledPackage(m_strBackgroundImage);
             
	         try 
	         {
	             m_oBackgroundBitmap = ((BitmapDrawable)oAppIconDrawable).getBitmap();
	         }
	         catch (ClassCastException e)
	         {
	             Drawable oDrawableIcon =  Utils.GetDrawableFromInstalledPackage(m_strBackgroundImage);
	             // A drawable that is not a BitmapDrawable gets a blank bitmap of its intrinsic
	             // size from the manager. The drawable is fetched again rather than reused.
	             m_oBitmapManager.CreateBitmap(oDrawableIcon.getIntrinsicWidth(), oDrawableIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	         }   
          }
          else
          {
	         int iRes = 0;
         	 // read only the original image dimensions
	         BitmapFactory.Options options = new BitmapFactory.Options();
	         // The default value of inJustDecodeBounds is false. Setting this field to true allows to query the bitmap without allocating the memory for its pixels.
	         options.inJustDecodeBounds = true;
	         if (this.m_strBackgroundImage.startsWith("content://com.android.gallery/images/"))
	         {
	             // Gallery URIs lose their prefix here and are read as files, with iRes left at 0.
	             this.m_strBackgroundImage = this.m_strBackgroundImage.replace("content://com.android.gallery/images/", "");
	             BitmapFactory.decodeFile(this.m_strBackgroundImage, options);
	         }
	         // Sdcard or cache file
	         else if(m_strBackgroundImage.startsWith(Environment.getExternalStorageDirectory().getPath()) || m_strBackgroundImage.startsWith(Utils.g_oService.getCacheDir().getAbsolutePath()))
	         {
	             m_oBackgroundBitmap = BitmapFactory.decodeFile(this.m_strBackgroundImage,options);
	         }
	         // project image
	         else
	         {
	            String strResourceName = Utils.GetAndroidResourceNameFromFileName(m_strBackgroundImage);
	            iRes = Utils.g_oService.getResources().getIdentifier(strResourceName, "raw", Utils.g_oService.getPackageName());
	            m_oBackgroundBitmap = BitmapFactory.decodeResource(Utils.g_oService.getResources(), iRes, options);
	         }
	      
	         int iBitmapWidth = options.outWidth;
	         int iBitmapHeight = options.outHeight;
	         double dAspectRatio = (double)iBitmapWidth /(double) iBitmapHeight;
	         
	         // width of the image once scaled to the background height
	         int iComputedWidth = (int) (iBackgroundHeight * dAspectRatio);
	         
	         // wide image: keep the height and use the scaled width
	         if(iComputedWidth > iBackgroundWidth)
	         {
	        	 // iRes is non-zero only for project images resolved as raw resources. Everything
	        	 // else is loaded by file path.
	        	 if(iRes != 0)
	        		 m_oBitmapManager.createBitmapWithResourceID(iRes, iComputedWidth, iBackgroundHeight, true,m_bRetainQuality);
	        	 else
	        		 m_oBitmapManager.GetBitmapFromFile(m_strBackgroundImage, iComputedWidth, iBackgroundHeight, true,m_bRetainQuality);
	         }
	         // narrow image: keep the width and scale the height
	         else if(iComputedWidth < iBackgroundWidth)
	         {
	        	 // A narrow image is widened to the target width and its height grows to keep the
	        	 // ratio. Example: a ratio of 0.5 with a target width of 960 gives a height of
	        	 // 1920.
	        	 int iComputedHeight = (int)((double)iBackgroundWidth/dAspectRatio);
	        	 if(iRes != 0)
	        		 m_oBitmapManager.createBitmapWithResourceID(iRes, iBackgroundWidth, iComputedHeight, true,m_bRetainQuality);
	        	 else
	        		 m_oBitmapManager.GetBitmapFromFile(m_strBackgroundImage, iBackgroundWidth, iComputedHeight, true,m_bRetainQuality); 
	         }
	         // image fits exactly
	         else
	         {
	             if(iRes != 0)
	        		 m_oBitmapManager.createBitmapWithResourceID(iRes, iBackgroundWidth, iBackgroundHeight, true,m_bRetainQuality);
	        	 else
	        		 m_oBitmapManager.GetBitmapFromFile(m_strBackgroundImage, iBackgroundWidth, iBackgroundHeight, true,m_bRetainQuality); 
	         }
          }
       }
	}

	void SetBackgroundBitmap()
	{
	    SetBackgroundBitmapInternal();
	}
      
      /*
       *  This is for AnimationImmediate package.
       */
      public qz_AnimationObject GetAnimatableView()
      {
      	qz_AnimationObject oAnimationObject = new qz_AnimationObject();
      	oAnimationObject.m_oBase.add(this); // PageView as an Object
      	oAnimationObject.m_iAnimationType = qz_AnimationObject.VIEW;
      	return oAnimationObject;
      }
      
      /**
       * The shown page's id: m_iCurrentPage counts the visible pages, and the child ID list holds
       * every page, hidden ones too.
       */
      private String GetCurrentPageChildID()
      {
      	return m_oLinkedListOfChildID.get(m_oPages.indexOf(m_oChildViews.get(m_iCurrentPage)));
      }
      
      /*
       *  This is for widget deletion package.
       */
      @Override
      public qz_WidgetUtils.WidgetShortcutMatrix GetWidgetShortcutMatrix()
      {
      	String strChildAtCurrentIndex = GetCurrentPageChildID();
      	qz_Base oBase = Utils.gObjStoreHash.get(strChildAtCurrentIndex);
      	if(oBase instanceof qz_Container)
      	{
      		return ((qz_Container)oBase).GetWidgetShortcutMatrix();
      	}
      	return null;
      }
      
      @Override
      public String DoesOverlapWithAnyWidgetOrShortcut(String n_strX,String n_strY,String n_strWidth, String n_strHeight)
  	{
  		String strChildAtCurrentIndex = GetCurrentPageChildID();
      	qz_Base oBase = Utils.gObjStoreHash.get(strChildAtCurrentIndex);
      	if(oBase instanceof qz_Container)
      	{
      		return ((qz_Container)oBase).DoesOverlapWithAnyWidgetOrShortcut(n_strX, n_strY, n_strWidth, n_strHeight);
      	}
  		return null;
  	}

	@Override
	public void RefreshWidgetsAndShortcuts() {
		for (String strChild : m_oLinkedListOfChildID) {
			qz_Base oBase = Utils.gObjStoreHash.get(strChild);
			if(oBase instanceof qz_Container)
			{
				((qz_Container)oBase).RefreshWidgetsAndShortcuts();
			}
		}		
	}
    
	@Override
	public void bitmapLoadSuccess(Bitmap oBitmap, String n_strMsg) 
	{
		m_oBackgroundBitmap = oBitmap;
		if(m_oViewPager != null)
			m_oViewPager.invalidate();
		
		if(m_oBackgroundView != null)
			m_oBackgroundView.invalidate();
	}

	@Override
	public void bitmapLoadFailure() {
		HandleBackgroundFailedEvent();
		
	}

	/**
	 * Show a particular page in the simulation. Used when there is an hybrid or function that requires it.
	 * The page must be made visible to the user at all times when the page is shown
	 * @param n_strIndex - Index of the page as it appears when the project is made
	 */
	public void ShowPageInSimulation(String n_strIndex)
	{
		int iIndex = Utils.getIntValueOfString(n_strIndex);
		View pageToShow = m_oPages.get(iIndex);
		if (!m_oChildViews.contains(pageToShow))
		{
			// This is done to keep the relative positioning between pages that are visible
			// because they might not have the same indices as the project pages
			int insertIndex = 0;
			for (int i = 0; i < m_oPages.size(); i++)
			{
				View currentPage = m_oPages.get(i);
				if (currentPage.equals(pageToShow))
				{
					break;
				}
				else if (m_oChildViews.contains(currentPage))
				{
					insertIndex++;
				}
			}
			
			m_oChildViews.add(insertIndex, pageToShow);
			m_oVisiblePagesIndices.add(insertIndex, iIndex);
			
			// The pager item count changes, so the current index moves with any page inserted at
			// or before it. This keeps the same page on screen.
			if (insertIndex <= m_iCurrentPage)		// the current page components must always be loaded when changing the number of pages
			{
				m_iCurrentPage++;
			}
			
            if(m_bIsCircular)
            {
            	m_oPagerAdapter = new qz_CircularPagerAdapter(m_oViewPager); 
            }
          
            // The adapter is always set again, even when it is not circular, so the pager picks up
            // the new page count.
            m_oViewPager.setAdapter(m_oPagerAdapter);
             
            if(m_bIsCircular)
            {
            	m_oViewPager.setCurrentItem(m_iCurrentPage+1);
            }
        	else
        	{
        		m_oViewPager.setCurrentItem(m_iCurrentPage);
        	}
			
			if (m_bIncludePageIndicators)
			{
       			createIndicators();
			}
		}
	}
	
	/**
	 * Hide the specified page from the simulation
	 * @param n_strIndex
	 */
	public void HidePageInSimulation(String n_strIndex)
	{
		int iIndex = Utils.getIntValueOfString(n_strIndex);
		View pageToHide = m_oPages.get(iIndex);
		// The home page and the last visible page can never be hidden.
		if (pageToHide != m_oHomePage && m_oChildViews.contains(pageToHide) && m_oChildViews.size() != 1)
		{
			int iVisibleIndex = m_oChildViews.indexOf(pageToHide);
			m_oChildViews.remove(pageToHide);
			m_oVisiblePagesIndices.removeElement(iIndex);
			
			// The current page moves back with a page hidden at or before it, unless it is the first.
			if (iVisibleIndex <= m_iCurrentPage && m_iCurrentPage > 0)		// the current page components must always be loaded when changing the number of pages
			{
				m_iCurrentPage--;
			}
			
            if(m_bIsCircular)
            {
            	m_oPagerAdapter = new qz_CircularPagerAdapter(m_oViewPager); 
            }
          
            m_oViewPager.setAdapter(m_oPagerAdapter);
             
            if(m_bIsCircular)
            {
            	m_oViewPager.setCurrentItem(m_iCurrentPage+1);
            }
        	else
        	{
        		m_oViewPager.setCurrentItem(m_iCurrentPage);
        	}
			
			if (m_bIncludePageIndicators)
			{
				createIndicators();
			}
		}
	}
	
	/**
	 * Tell whether the page specified is visible or not
	 * @param n_strIndex
	 * @return true if the page is visible and false if it is not
	 */
	public String IsPageVisible(String n_strIndex)
	{
		int iIndex = Utils.getIntValueOfString(n_strIndex);
		return (m_oVisiblePagesIndices.contains(iIndex) ? "true" : "false");
	}
	
    /**
	 * Returns the number of visible pages in the container
	 */
	public String NumberOfVisiblePages()
	{
		return String.valueOf(m_oVisiblePagesIndices.size());
	}
	
	/**
	 * Returns the home index in the media simulation so that it can be diplayed when the user launches the app
	 * @return the index in the simulation for the home page
	 */
	public String GetHomeIndexInSimulation()
	{
		// This returns -1 when the home page is hidden or no page matched homePage.
		int iHomePageIndex = m_oChildViews.indexOf(m_oHomePage);
		return String.valueOf(iHomePageIndex);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	
	/**
	 * DepthPageTransformer used for the Depth paging animation
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer
	 {
	      private final float MIN_SCALE = 0.75f;
	   
	      public void transformPage(View view, float position)
	      {
	          int pageWidth = view.getWidth();
	   
	          if (position < -1)
	          { // [-Infinity,-1)
	              // This page is way off-screen to the left.
	              view.setAlpha(0);
	          }
	          else if (position <= 0)
	          { // [-1,0]
	              // Use the default slide transition when
	              // moving to the left page
	              view.setAlpha(1);
	              view.setTranslationX(0);
	              view.setScaleX(1);
	              view.setScaleY(1);
	   
	          }
	          else if (position <= 1)
	          { // (0,1]
	              // Fade the page out.
	              view.setAlpha(1 - position);
	   
	              // Counteract the default slide transition
	              view.setTranslationX(pageWidth * -position);
	   
	              // Scale the page down (between MIN_SCALE and 1)
	              float scaleFactor = MIN_SCALE
	                      + (1 - MIN_SCALE) * (1 - Math.abs(position));
	              view.setScaleX(scaleFactor);
	              view.setScaleY(scaleFactor);
	          }
	          else
	          { // (1,+Infinity]
	              // This page is way off-screen to the right.
	              view.setAlpha(0);
	          }
	      }
	  }
	  
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	 /*
	  * ZoomOutPageTransformer used for the ZoomOut paging animation
	  */
	  public class ZoomOutPageTransformer implements ViewPager.PageTransformer
	  {
	      private final float MIN_SCALE = 0.85f;
	      private final float MIN_ALPHA = 0.5f;
	   
	      public void transformPage(View view, float position)
	      {
	          int pageWidth = view.getWidth();
	          int pageHeight = view.getHeight();
	   
	          if (position < -1)
	          { // [-Infinity,-1)
	              // This page is way off-screen to the left.
	              view.setAlpha(0);
	          }
	          else if (position <= 1)
	          { // [-1,1]
	              // Modify the default slide transition to shrink the page as well
	              float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
	              float vertMargin = pageHeight * (1 - scaleFactor) / 2;
	              float horzMargin = pageWidth * (1 - scaleFactor) / 2;
	              if (position < 0)
	              {
	                  // The translation pulls a shrunken page back toward the center, partly
	                  // offset by the vertical margin.
	                  view.setTranslationX(horzMargin - vertMargin / 2);
	              }
	              else
	              {
	                  view.setTranslationX(-horzMargin + vertMargin / 2);
	              }
	   
	              // Scale the page down (between MIN_SCALE and 1)
	              view.setScaleX(scaleFactor);
	              view.setScaleY(scaleFactor);
	   
	              // Fade the page relative to its size.
	              view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
	                      / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	   
	          }
	          else
	          { // (1,+Infinity]
	              // This page is way off-screen to the right.
	              view.setAlpha(0);
	          }
	      }
	  }
	  
	// Adapter with a dummy page at each end so that paging wraps around
	private class qz_CircularPagerAdapter extends PagerAdapter
    {	
	    /**
	     * The count is captured once when the adapter is built, so every change to the visible
	     * pages must create a new adapter. AddChild and the show and hide methods do this.
	     */
	    int actualNumberOfPages = m_oChildViews.size();
	    public qz_CircularPagerAdapter(final ViewPager pager)  
	    {    
	        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
	        {
	             public void onPageSelected(int position)
	             {
	            	 int pageCount = getCount();
	            	 int destPageIndex = position;
	            	 if (position == 0)
	            	 {
	            		destPageIndex = pageCount - 2;
	            		m_iCurrentPosition = destPageIndex -1;
	            	 }
	            	 else if (position == pageCount - 1)
	            	 {
	            		 destPageIndex = 1;
	            		 m_iCurrentPosition = 0;
	            	 }
	            	 // In the circular adapter, item 0 and item count-1 are dummy copies. Example:
	            	 // with 3 real pages the items are [copy of 2, 0, 1, 2, copy of 0]. Landing on
	            	 // item 0 jumps to item 3 (real page 2), and landing on item 4 jumps to item 1
	            	 // (real page 0). The real index is always the adapter item minus 1.
	            	 int actualPageIndex = destPageIndex - 1;
	            	 // The jump to the mirrored item is not animated, so the wrap-around looks
	            	 // seamless.
	            	 pager.setCurrentItem(destPageIndex, false);
					
	            	 if (m_bIncludePageIndicators)
	             	 {
	            		 updateIndicators(m_iCurrentPage, actualPageIndex);
		             }
				
					 m_iCurrentPage = actualPageIndex;
					
					 qz_ApplicationLogic.HandleCustomEvents(m_strPageViewID, "OnPageChanged", null);
				}
				
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		  		{  
		      		m_iCurrentPosition = position;
		      		m_fCurrentOffset = positionOffset;
		      		m_oBackgroundView.invalidate();
		       	}

				public void onPageScrollStateChanged(int n_iPageScrollState) 
				{	           	   
		      		if(n_iPageScrollState == ViewPager.SCROLL_STATE_IDLE) // the pager is idle so scrolling has ended
		       		{
		       			qz_ApplicationLogic.HandleCustomEvents(m_strPageViewID, "OnScrollEnd", null);
			        }
			        else if(n_iPageScrollState == ViewPager.SCROLL_STATE_DRAGGING) // pager is currently being dragged 
			        {
		    	        qz_ApplicationLogic.HandleCustomEvents(m_strPageViewID, "OnScrollStart",null);
		        	}
		        }
			});
	    }
 	   
 	    //---returns the number of pages---
 	    public int getCount()
 	    {
 		   // 2 dummy pages are added; one before and one after 
 	        return actualNumberOfPages + 2;
 	    }
 	   
 	    //---returns the same object if the views are to be recycled---
 	    public boolean isViewFromObject(View view, Object object)
 	    {
 	        return view == object;
 	    }
 	   
 	    /*
 	     * Create the page for the given position.
 	     * The adapter is responsible for adding the view to the the container given here,
 	     * although it only must ensure this is done by the time it returns from finishUpdate(View).
 	     */
 	    public Object instantiateItem(ViewGroup collection, int position)
 	    {
 	    	// Position 0 maps to the last real page and the final position maps to the first real
 	    	// page, matching the dummy copies at each end.
 	    	int index = position - 1;
 	    	
 	    	if (position == 0)
 	    	{
 	    		index = actualNumberOfPages - 1;
 	    	}
 	    	else if (position == getCount() - 1)
 	    	{
 	    		index =0;
 	    	}

 	    	View oItem = m_oChildViews.get(index);
 	    	
 	    	// Avoid the exception that arises when the view is attached to another collection
 	    	ViewPager parent = (ViewPager) oItem.getParent();
 	    	if (parent != null)
 	    	{
 	    		// The same view can be requested twice, once for the real item and once for its
 	    		// dummy copy, so it is detached from its current parent first. This means one of
 	    		// the two items is left empty at any moment.
 	    		parent.removeView(oItem);
 	    	}
 
 	    	// When you set a child for adapter, you're limited to adding the views to the collection container
 	    	// and returning an object that identifies that view
 	    	((ViewPager) collection).addView(oItem, 0);
 	    	
 	    	return oItem;
 	    }
 	   
 	    /**
 	     * Views are never removed here, because a shared view may still be shown at another item.
 	     */
 	    @Override
 	    public void destroyItem(ViewGroup collection, int position, Object view) 
 	    {
 	    }

 	   /*
 	    * Called when a change in the shown pages has been completed.
 	    * At this point you must ensure that all of the pages you have created and added are ready.
 	    */
 	    @Override
 	    public void finishUpdate(View arg0) {}

 	    @Override
 	    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

 	    @Override
 	    public Parcelable saveState() {return null;}

 	    ////Called when a change in the shown pages will be made.
 	    @Override
 	    public void startUpdate(View arg0) {}
    }
	
	private class qz_PagerAdapter extends PagerAdapter
       {
           //---returns the number of pages---
           public int getCount()
           {
              int iCount = 0;
              if(m_oChildViews != null)
              {
            	  iCount = m_oChildViews.size();
              }
              return iCount;
           }
           
           @Override
           public boolean isViewFromObject(View view, Object object) 
           {
              return view == object;
           }
           
           @Override
           public Object instantiateItem(View collection, int position)
           {
              ((ViewPager) collection).addView(m_oChildViews.get(position), 0);
              return m_oChildViews.get(position);
           }
           
           @Override
           public void destroyItem(View collection, int position, Object view) 
           {
              ((ViewPager) collection).removeView((View) view);
           }
           
           @Override
           public void finishUpdate(View arg0) {
              
           }
           
           @Override
           public void restoreState(Parcelable arg0, ClassLoader arg1) {
              
           }
           
           @Override
           public Parcelable saveState() {
              return null;
           }
           
           @Override
           public void startUpdate(View arg0) {
              
           }
       }
	
	private class CustomViewPager extends ViewPager
	{

		public CustomViewPager(Context n_oContext)
		{
			super(n_oContext);
		}
		
		@Override
		protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) 
		{
			 // If it is copy of itself, then someone else would have taken care of it
		      if ((v != this) && ((v instanceof ViewPager) || (v instanceof HorizontalScrollView))) 
		      {
		         return true;
		      }
		      return super.canScroll(v, checkV, dx, x, y);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent n_oEvent) 
		{
			boolean bToReturn;
			// When locked by the user, this pager never intercepts touches, so swiping is disabled
			// while children still receive events.
			if(m_bIsPageLockedByUser)
				bToReturn = false;
			else
			{
				if(qz_WidgetUtils.g_bLockPageViewScrolling)
				{
					// While a widget resizer is open on the current page, paging stays blocked.
					// Otherwise the leftover resizer is removed and widget listening resumes,
					// before normal interception.
					qz_ScrollView oScrollViewChild = (qz_ScrollView)Utils.gObjStoreHash.get(GetCurrentPageChildID());
					if(oScrollViewChild.HasResizer())
						return false;
					
					((AbsoluteLayout)qz_WidgetUtils.g_oResizerView.getParent()).removeView(qz_WidgetUtils.g_oResizerView);
					qz_WidgetUtils.g_oResizerView = null;
					qz_WidgetUtils.StartListening();
					qz_WidgetUtils.g_bLockPageViewScrolling=false;
				}
				bToReturn = super.onInterceptTouchEvent(n_oEvent);
			}
			return bToReturn;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent n_oEvent) 
		{
			// Nor does it swipe on touches that no child takes while locked, or while an item is dragged.
			return !m_bIsPageLockedByUser && !qz_WidgetUtils.g_bLockPageViewScrolling && super.onTouchEvent(n_oEvent);
		}
	      
	}
}
