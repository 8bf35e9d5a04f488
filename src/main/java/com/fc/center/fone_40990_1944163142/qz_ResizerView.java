/*
 * Lets the user move, resize or delete one item placed on a grid of cells: a hosted app widget, a
 * shortcut or a folder. Init registers this view as the shared global resizer, copies the grid
 * geometry and the shared cell matrix, and starts a drag with a synthetic ACTION_DOWN. Touches
 * arrive through HandleTouchEvents as absolute coordinates, because onTouch does nothing. Every
 * event reruns ChosenCellsForCurrentSize, which maps the live rectangle to grid cells, checks them
 * against the matrix and sets the colours and handle bitmaps that onDraw paints. On release,
 * SnapToChosenCells aligns the item to the last accepted cells and ConcludeResizer writes the
 * placement into the matrix, unless a release in the top band deletes the item through one of the
 * Remove methods.
 */
package com.fc.center.fone_40990_1944163142;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * The live rectangle (anchor, width, height) is kept in pixels relative to the grid origin, which
 * sits m_iWidgetConstraintOffsetTop below the container's top. Every LayoutParams built for the
 * item adds that offset back onto y.
 */
public class qz_ResizerView extends View implements View.OnTouchListener
{
   //resize box unaccepted size
   static final int WIDGET_OVERLAY_RECTANGLE_COLOR_REJECT = 0x80FFA500;
   //resize box accepted size
   static final int WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT = 0x00000000;
   //resize box normal
   static final int WIDGET_OVERLAY_RECTANGLE_COLOR_NORMAL = 0x2000FF00;
   static final int WIDGET_OVERLAY_RECTANGLE_COLOR_DELETE = 0x80FF0000;
   
   
   /**
    * The outline paint takes REJECT while the chosen cells clash with other items and ACCEPT
    * otherwise. REJECT also fills the rectangle while it is marked for deletion.
    */
   static final int RESIZE_RECTANGLE_COLOR_REJECT = 0x80FF0000;
   static final int RESIZE_RECTANGLE_COLOR_ACCEPT = 0x8000FF00;
   
   /**
    * Two 2-pixel stroke outlines, the inner one inset by 2 pixels, frame the block of accepted
    * cells so it reads on both light and dark backgrounds.
    */
   static final int CHOSEN_CELL_STROKE_RECTANGLE_OUTER_COLOR = 0X80FFFFFF;
   static final int CHOSEN_CELL_STROKE_RECTANGLE_INNER_COLOR = 0X80000000;
   
   /**
    * The same outer/inner stroke pair frames the whole canvas.
    */
   static final int BORDER_COLOR_OUTER = 0X80CCCCCC;
   static final int BORDER_COLOR_INNER = 0X80222222;
   
   
   /**
    * Geometry recorded by Init; the current fields below start from these values.
    */
   public int   m_iInitialWidth = 0;
   public int   m_iInitialHeight = 0;
   public int   m_iInitialAnchorX = 0;
   public int   m_iInitialAnchorY = 0;
   
   /**
    * Bitmaps currently drawn for each edge handle. Each field points at one of the white, green or
    * red variants below and is swapped as the touch state changes, so comparing by reference tells
    * which variant is showing.
    */
   Bitmap m_oResizeWidthLeftBmp = null;
   Bitmap m_oResizeWidthRightBmp = null;
   Bitmap m_oResizeHeightTopBmp = null;
   Bitmap m_oResizeHeightBottomBmp = null;
   /**
    * Decoded in Init; the delete-area pair is rescaled to the view width on every layout pass.
    */
   Bitmap m_oTrashBmp = null;
   Bitmap m_oTrashBmpRed = null;
   Bitmap m_oDeleteAreaBmp = null;
   Bitmap m_oDeleteAreaBmpRed = null;
   
   /**
    * White is the idle handle, green a grabbed handle whose placement is accepted, and red a
    * grabbed handle whose placement is rejected.
    */
   Bitmap m_oWhiteWidthResizeBmp = null;
   Bitmap m_oGreenWidthResizeBmp = null;
   Bitmap m_oRedWidthResizeBmp = null;
   Bitmap m_oWhiteHeightResizeBmp = null;
   Bitmap m_oGreenHeightResizeBmp = null;
   Bitmap m_oRedHeightResizeBmp = null;

   /**
    * The m_iDiff pair is the finger's offset from the anchor when a drag starts, so the rectangle
    * follows the finger without jumping to put its corner under it.
    */
   public int   m_iCurrentWidth = 0;
   public int   m_iCurrentHeight = 0;
   public int   m_iCurrentAnchorX = 0;
   public int   m_iCurrentAnchorY = 0;
   public int   m_iDiffAnchorX = 0;
   public int   m_iDiffAnchorY = 0;
   /**
    * ACTION_DOWN sets one of these through an else-if chain and ACTION_UP clears it. MOVE and UP
    * each act on the first flag found set.
    */
   boolean  m_bLeftWidthResizeEnabled = false;
   boolean  m_bRightWidthResizeEnabled = false;
   boolean  m_bTopHeightResizeEnabled = false;
   boolean  m_bBottomHeightResizeEnabled = false;
   boolean  m_bDragEnabled = false;
   /**
    * Set while a drag is inside the top band. onDraw then fills the rectangle with the delete
    * paint instead of outlining the chosen cells.
    */
   boolean  m_bMarkedForDeletion = false;
   
   public Paint m_oResizeBoxPaint, m_oHandlePaint, m_oResizeBoxOutlinePaint, m_oChosenCellOuterPaint, m_oDeleteAreaPaint, m_oDeleteBoxPaint, m_oChosenCellInnerPaint, m_oBorderOuterPaint, m_oBorderInnerPaint; //object paints
   //color ints
   int m_iCurrentDragBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_NORMAL;
   /**
    * The resize box colour is the fill applied in onDraw every frame. The drag box colour is what
    * the fill switches to when a handle or drag starts. ChosenCellsForCurrentSize flips both
    * between ACCEPT and REJECT.
    */
   int m_iCurrentResizeBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT;
   /**
    * Wrapper layout for the item. Its first child is the item view, which is always given the
    * wrapper's size at position (0, 0).
    */
   AbsoluteLayout m_oWidgetView = null;
   /**
    * Indexed [row][col]. Init assigns the array reference from the matrix it receives, so every
    * write here changes that shared placement data.
    */
   qz_WidgetUtils.CellInfo  m_arrCellInfoMatrix[][] = null;
   /**
    * Stays -1 until Init. onDraw skips cell drawing while the column count is -1.
    */
   int   m_iRowCount = -1; //row count
   int   m_iColCount = -1; //column count
   int   m_iCellWidth = -1;
   int   m_iCellHeight = -1;
   /**
    * Inclusive row and column bounds of the last accepted cell block. They stay -1 until the first
    * call of ChosenCellsForCurrentSize, which fills them without checking the matrix.
    */
   int   m_iChosenCellRowIndexStart = -1;
   int   m_iChosenCellColIndexStart= -1;
   int   m_iChosenCellRowIndexEnd = -1;
   int   m_iChosenCellColIndexEnd= -1;  
   AppWidgetHost   m_oAppWidgetHost = null;
   /**
    * Captured once, on the first frame, and reused by every later onDraw.
    */
   int   m_iCanvasWidth = 0;
   int   m_iCanvasHeight = 0; 
   /**
    * Id written into matrix cells for shortcuts and folders. For hosted widgets the host view's
    * own m_iWidgetId is used instead.
    */
   int   m_iWidgetId = -1;
   int 	 m_iPrevRow = 0;	//to hold the row before the drag
   int 	 m_iPrevCol = 0;	//to hold the col before the drag
   /**
    * A non-null m_oAppInfo hides the resize handles and disables their hit testing. Together with
    * m_oFolderInfo it decides which matrix fields and which removal path apply.
    */
   qz_WidgetUtils.CustomApplicationInfo    m_oAppInfo = null;
   qz_WidgetUtils.FolderInfo    m_oFolderInfo = null;
   public boolean    m_bStartObservingTouchEvents = false;
   /**
    * Becomes true once the finger travels more than 10 pixels from the touch start on either axis.
    * A drag released without it on a non-shortcut, non-folder item only snaps and keeps the
    * resizer up.
    */
   public boolean    m_bMoved = false;
   public boolean    m_bTrashAreaEnabled = false;
   /**
    * Touch start in grid coordinates, recorded on ACTION_DOWN.
    */
   float m_fTouchStartX = 0;
   float m_fTouchStartY = 0; 
   int m_iWidgetConstraintOffsetBottom = 0;
   int m_iWidgetConstraintOffsetTop = 0;
   
   /**
    * -1 means no configuration step. Any other value makes ConcludeResizer ask for the configure
    * activity after placing the item.
    */
   public int 	m_iConfigureAppWidgetID = -1;
   
	/**
	 * Only builds the view. Init must run before the view is laid out, drawn or given
	 * HandleTouchEvents, because paints, bitmaps and grid sizes are set only there.
	 */
	public qz_ResizerView(Context context) 
	{
		super(context);
	}
	
	/**
	 * Replaces any previous global resizer and sets the shared scroll-lock flag. It then copies
	 * the item and grid data, decodes bitmaps, builds paints and computes the first cell block.
	 * Finally it stops the app widget host from listening and replays the pending touch as
	 * ACTION_DOWN with n_bExternal false.
	 */
	public void Init( Context context,AbsoluteLayout n_oWidgetView, qz_WidgetUtils.WidgetShortcutMatrix n_oMatrix, int n_iAnchorX, int n_iAnchorY, int n_iWidth, int n_iHeight, int n_iWidgetId, qz_WidgetUtils.CustomApplicationInfo n_oAppInfo, qz_WidgetUtils.FolderInfo n_oFolderInfo, int n_iWidgetConstraintOffsetTop, int n_iWidgetConstraintOffsetBottom)
	{
		//remove the old one
		if(qz_WidgetUtils.g_oResizerView != null)
		{
			// Assumes the previous resizer's parent is an AbsoluteLayout.
			AbsoluteLayout oParent =(AbsoluteLayout) qz_WidgetUtils.g_oResizerView.getParent();
			if(oParent != null)
			{
				oParent.removeView(qz_WidgetUtils.g_oResizerView);
				// Cleared here only when the old view still had a parent; the next assignment
				// replaces the global in every case.
				qz_WidgetUtils.g_oResizerView = null;
			}
		}
		
		
		
		qz_WidgetUtils.g_oResizerView = this;
		qz_WidgetUtils.g_bLockPageViewScrolling = true;
		m_oWidgetView = n_oWidgetView;
		m_oAppWidgetHost = qz_WidgetUtils.g_oAppWidgetHost;
		m_iWidgetId =  n_iWidgetId;
		// Keeps a reference to the same array the matrix object holds, not a copy.
		m_arrCellInfoMatrix = n_oMatrix.m_oArrCellInfoMatrix;
		m_iInitialWidth = n_iWidth;
		m_iInitialHeight =  n_iHeight;
		m_iInitialAnchorX =  n_iAnchorX;
		m_iInitialAnchorY =  n_iAnchorY;
		
		m_oAppInfo = n_oAppInfo;
		m_oFolderInfo = n_oFolderInfo;
		m_iWidgetConstraintOffsetBottom = n_iWidgetConstraintOffsetBottom;
		m_iWidgetConstraintOffsetTop = n_iWidgetConstraintOffsetTop;
		
		m_iCurrentAnchorX = m_iInitialAnchorX;
		m_iCurrentAnchorY = m_iInitialAnchorY;
		m_iCurrentWidth = m_iInitialWidth;
		m_iCurrentHeight = m_iInitialHeight;
		
		
		// Rows come from the vertical cell count and columns from the horizontal count.
		m_iRowCount = n_oMatrix.m_iNoOfCellsVert;
		m_iColCount = n_oMatrix.m_iNoOfCellsHoriz;
		m_iCellWidth = n_oMatrix.m_iCellWidth;
		m_iCellHeight = n_oMatrix.m_iCellHeight;
		
		// Each bitmap is decoded again on every Init call.
		m_oWhiteWidthResizeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.resize_width);
		m_oGreenWidthResizeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.resize_width_selected);
		m_oRedWidthResizeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.resize_width_selected_forbidden);
		m_oWhiteHeightResizeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.resize_height);
		m_oGreenHeightResizeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.resize_height_selected);
		m_oRedHeightResizeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.resize_height_selected_forbidden);
		m_oTrashBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
		m_oTrashBmpRed = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_active);
		m_oDeleteAreaBmp = BitmapFactory.decodeResource(getResources(), R.drawable.red_gradient);
		m_oDeleteAreaBmpRed = BitmapFactory.decodeResource(getResources(), R.drawable.red_gradient_active);
		m_oDeleteAreaPaint = new Paint();
		
		// All four handles start in the idle white state.
		m_oResizeWidthLeftBmp = m_oWhiteWidthResizeBmp;
		m_oResizeWidthRightBmp = m_oWhiteWidthResizeBmp;
		m_oResizeHeightTopBmp = m_oWhiteHeightResizeBmp;
		m_oResizeHeightBottomBmp = m_oWhiteHeightResizeBmp;
		m_oTrashBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
		m_oDeleteAreaBmp = BitmapFactory.decodeResource(getResources(), R.drawable.red_gradient);
		
		m_oResizeBoxPaint = new Paint();//for the rectangle
		m_oResizeBoxPaint.setColor(m_iCurrentResizeBoxColor);
		m_oHandlePaint = new Paint();//for the resize element
		m_oResizeBoxOutlinePaint = new Paint();//for the line elements to the rectangle
		m_oResizeBoxOutlinePaint.setStyle(Paint.Style.STROKE);
	    // The outline starts in the accept colour until a matrix check rejects the placement.
	    m_oResizeBoxOutlinePaint.setColor(RESIZE_RECTANGLE_COLOR_ACCEPT);
	    m_oResizeBoxOutlinePaint.setStrokeWidth(2);

	    
	    m_oChosenCellOuterPaint = new Paint();
	    m_oChosenCellOuterPaint.setColor(CHOSEN_CELL_STROKE_RECTANGLE_OUTER_COLOR);
	    m_oChosenCellOuterPaint.setAntiAlias(true);
	    
	    m_oChosenCellInnerPaint = new Paint();
	    m_oChosenCellInnerPaint.setColor(CHOSEN_CELL_STROKE_RECTANGLE_INNER_COLOR);
	    m_oChosenCellInnerPaint.setAntiAlias(true);
	    
		
	   m_oBorderOuterPaint =  new Paint();
	   m_oBorderOuterPaint.setStyle(Paint.Style.STROKE);
	   m_oBorderOuterPaint.setStrokeWidth(2);
	    m_oBorderOuterPaint.setColor(BORDER_COLOR_OUTER);
	    m_oBorderOuterPaint.setAntiAlias(true);
	    
	    m_oBorderInnerPaint =  new Paint();
	    m_oBorderInnerPaint.setStyle(Paint.Style.STROKE);
 	   m_oBorderInnerPaint.setStrokeWidth(2);
 	    m_oBorderInnerPaint.setColor(BORDER_COLOR_INNER);
 	    m_oBorderInnerPaint.setAntiAlias(true);
 	    
		// These stroke settings take effect from here on, before any onDraw can use the paints.
		m_oChosenCellOuterPaint.setStyle(Paint.Style.STROKE);
		m_oChosenCellOuterPaint.setStrokeWidth(2);
		
		m_oChosenCellInnerPaint.setStyle(Paint.Style.STROKE);
		m_oChosenCellInnerPaint.setStrokeWidth(2);
		m_oDeleteAreaPaint = new Paint();
		m_oDeleteBoxPaint = new Paint();
		m_oDeleteBoxPaint.setColor(RESIZE_RECTANGLE_COLOR_REJECT);
	    
	    // The listener only consumes events; the real handling happens in HandleTouchEvents.
	    this.setClickable(true);
	    this.setOnTouchListener(this);
	   
		//see where it is at first
	    ChosenCellsForCurrentSize(MotionEvent.ACTION_DOWN);
		
	    //make sure no-more messages from Home
	    m_oAppWidgetHost.stopListening();
	    // Passing n_bExternal false fails every handle branch, so the final branch starts a drag
	    // wherever the global touch point lies. The ChosenCellsForCurrentSize call just before
	    // runs with the chosen start still -1 on a new view. It therefore skips the matrix check
	    // and adopts the rounded cells as accepted.
	    HandleTouchEvents(this, MotionEvent.ACTION_DOWN, qz_WidgetUtils.g_fTouchX, qz_WidgetUtils.g_fTouchY, false);
	}
	
	
	/**
	 * Paints, in order: the canvas border, then either the chosen cell block or the delete box,
	 * then the filled rectangle. While no drag is active it adds the rectangle outline and, unless
	 * the item is a shortcut, the four edge handles.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Read only on the first frame; later size changes of the canvas are not picked up.
		if(m_iCanvasWidth == 0)
		{
		   m_iCanvasWidth = canvas.getWidth();
		   m_iCanvasHeight = canvas.getHeight();
		}
		
		//draw the border
		canvas.drawRect(0, 0, m_iCanvasWidth, m_iCanvasHeight,m_oBorderOuterPaint);
		// Inset by 2 on each side so the two 2-pixel strokes sit side by side.
		canvas.drawRect(2, 2, m_iCanvasWidth - 2, m_iCanvasHeight -2,m_oBorderInnerPaint);
		
		
		// Cell drawing needs the grid sizes, which Init sets.
		if(m_iColCount != -1)
		{
			if(!m_bMarkedForDeletion)
			{
				//draw the chosen cells
				canvas.drawRect(m_iChosenCellColIndexStart*  m_iCellWidth, m_iChosenCellRowIndexStart * m_iCellHeight, m_iChosenCellColIndexStart*  m_iCellWidth + (m_iChosenCellColIndexEnd - m_iChosenCellColIndexStart+1) * m_iCellWidth , m_iChosenCellRowIndexStart * m_iCellHeight + (m_iChosenCellRowIndexEnd - m_iChosenCellRowIndexStart+1) * m_iCellHeight, m_oChosenCellOuterPaint);
				// Example: columns 1..2 and row 0 with 100 x 120 cells give an outer rectangle
				// (100, 0)-(300, 120) and an inner one (102, 2)-(298, 118).
				canvas.drawRect(2 + m_iChosenCellColIndexStart*  m_iCellWidth, 2 + m_iChosenCellRowIndexStart * m_iCellHeight, m_iChosenCellColIndexStart*  m_iCellWidth + (m_iChosenCellColIndexEnd - m_iChosenCellColIndexStart+1) * m_iCellWidth -2 , m_iChosenCellRowIndexStart * m_iCellHeight + (m_iChosenCellRowIndexEnd - m_iChosenCellRowIndexStart+1) * m_iCellHeight-2, m_oChosenCellInnerPaint); 
				
			}
			else
			{
				// While the item is marked for deletion, the live rectangle is filled with the
				// reject colour instead of outlining the cells.
				canvas.drawRect(m_iCurrentAnchorX, m_iCurrentAnchorY, m_iCurrentAnchorX + m_iCurrentWidth, m_iCurrentAnchorY + m_iCurrentHeight, m_oDeleteBoxPaint);
			}
		}
		//draw the resize rectangle
		m_oResizeBoxPaint.setColor(m_iCurrentResizeBoxColor);
		// The colour is reapplied every frame because the touch code changes the int rather than
		// the paint. With ACCEPT, whose alpha is 0, this fill is invisible.
		canvas.drawRect(m_iCurrentAnchorX, m_iCurrentAnchorY, m_iCurrentAnchorX + m_iCurrentWidth, m_iCurrentAnchorY + m_iCurrentHeight, m_oResizeBoxPaint);
		
		
		// While dragging, only the fill is shown.
		if(m_bDragEnabled == false)
		{
			//draw the outline and resize elements only if not getting dragged
			canvas.drawRect(m_iCurrentAnchorX, m_iCurrentAnchorY, m_iCurrentAnchorX + m_iCurrentWidth, m_iCurrentAnchorY + m_iCurrentHeight, m_oResizeBoxOutlinePaint);
			
			//shortcuts get no resize handles
			if(m_oAppInfo == null)
			{
				// Each handle is centred on an edge midpoint by subtracting half its bitmap size.
				// With anchor (100, 200), size 200 x 100 and a 40 x 40 bitmap, the right handle is
				// drawn at (280, 230).
				canvas.drawBitmap(m_oResizeWidthRightBmp, m_iCurrentAnchorX + m_iCurrentWidth - m_oResizeWidthLeftBmp.getWidth()/2, m_iCurrentAnchorY + m_iCurrentHeight/2 - m_oResizeWidthLeftBmp.getHeight()/2, m_oHandlePaint);
				canvas.drawBitmap(m_oResizeWidthLeftBmp, m_iCurrentAnchorX - m_oResizeWidthRightBmp.getWidth()/2, m_iCurrentAnchorY + m_iCurrentHeight/2 - m_oResizeWidthRightBmp.getHeight()/2, m_oHandlePaint);
				canvas.drawBitmap(m_oResizeHeightTopBmp, m_iCurrentAnchorX + m_iCurrentWidth/2 - m_oResizeHeightTopBmp.getWidth()/2, m_iCurrentAnchorY - m_oResizeHeightTopBmp.getHeight()/2, m_oHandlePaint);
				canvas.drawBitmap(m_oResizeHeightBottomBmp, m_iCurrentAnchorX + m_iCurrentWidth/2 - m_oResizeHeightBottomBmp.getWidth()/2, m_iCurrentAnchorY + m_iCurrentHeight - m_oResizeHeightBottomBmp.getHeight()/2, m_oHandlePaint);
				
			}
		}
	}
	

	/**
	 * Returning true consumes every event delivered to this view so nothing beneath reacts to it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		//NOT USED
		return true;
	}
	
	
	/**
	 * Converts the absolute touch into grid coordinates and rechecks the chosen cells. It then
	 * dispatches on the action: DOWN picks a handle or starts a drag, MOVE resizes or moves the
	 * rectangle, and UP snaps, concludes or deletes. It always returns true.
	 */
	public boolean HandleTouchEvents(View v, int n_iAction, float n_fTouchAbsX, float n_fTouchAbsY, boolean n_bExternal)
	{
	 //get the touch coordinates w.r.t the container
	 
	 String strID = (String)getTag(); 
	 // The view's tag is the key of its container in the object store.
	 qz_Base oBase = Utils.gObjStoreHash.get(strID);
	 
	 
	 // Sums the scaled x and y of each ancestor up the parent_id chain until a qz_Screen is
	 // reached. The chain must end in a qz_Screen, or oBase turns null and the next GetProperty
	 // call throws. Example at scale 1.5: a container at x 10 inside a parent at x 20 gives iX =
	 // (int)(0 + 15) = 15, then (int)(15 + 30) = 45.
	 int iX = 0, iY = 0;
	 
	 while (!(oBase instanceof qz_Screen))
	 {
		 iX = (int) (iX + Utils.getIntValueOfString((oBase.GetProperty("x"))) * Utils.g_fScaleX);
		 iY = (int) (iY + Utils.getIntValueOfString((oBase.GetProperty("y"))) * Utils.g_fScaleY);
		 
		 oBase = Utils.gObjStoreHash.get(oBase.GetProperty("parent_id"));
	 }
	
	 
	 float n_fTouchX = n_fTouchAbsX - iX;
	 float n_fTouchY = n_fTouchAbsY - iY;
	 // Removes the top offset so the touch is in the same space as the anchors.
	 n_fTouchY -= m_iWidgetConstraintOffsetTop;
	 
	 // Runs before the action branches so every event, UP included, sees fresh acceptance colours
	 // and chosen cells.
	 ChosenCellsForCurrentSize(n_iAction);
	 
	  if (n_iAction == MotionEvent.ACTION_DOWN) 
	  {
		  m_fTouchStartX = n_fTouchX;
		  m_fTouchStartY = n_fTouchY;
		  
		  // The hit test below checks left, right, top and bottom handles, then the body. Handle
		  // zones reach a full bitmap size outward but half inward. For the left handle, with
		  // anchor x 100 and a 40-pixel bitmap, x must lie in 60..120 and y within one bitmap
		  // height of the vertical middle.
		  m_bMoved = false;
		  
		  //check if it was touched in any of the corners or part of it
		  if((n_fTouchX >= m_iCurrentAnchorX - m_oResizeWidthLeftBmp.getWidth()/1 && n_fTouchX <= m_iCurrentAnchorX + m_oResizeWidthLeftBmp.getWidth()/2) && (n_fTouchY >= m_iCurrentAnchorY + m_iCurrentHeight/2 - m_oResizeWidthLeftBmp.getHeight() && n_fTouchY <= m_iCurrentAnchorY + m_iCurrentHeight/2 + m_oResizeWidthLeftBmp.getHeight()) && (m_oAppInfo == null) && n_bExternal == true)
			{
				m_bLeftWidthResizeEnabled = true;
				m_oResizeWidthLeftBmp = m_oGreenWidthResizeBmp;
				// The box takes the drag colour, which reflects the last acceptance check.
				m_iCurrentResizeBoxColor = m_iCurrentDragBoxColor;
				invalidate();
			}
		  else if((n_fTouchX >= m_iCurrentAnchorX +  m_iCurrentWidth - m_oResizeWidthRightBmp.getWidth()/2 && n_fTouchX <= m_iCurrentAnchorX +  m_iCurrentWidth + m_oResizeWidthRightBmp.getWidth()/1) && (n_fTouchY >= m_iCurrentAnchorY +  m_iCurrentHeight/2 - m_oResizeWidthRightBmp.getHeight()/1  && n_fTouchY <= m_iCurrentAnchorY +  m_iCurrentHeight/2 + m_oResizeWidthRightBmp.getHeight()/1) && (m_oAppInfo == null) && n_bExternal == true)
			{
				m_bRightWidthResizeEnabled = true;
				m_oResizeWidthRightBmp = m_oGreenWidthResizeBmp;
				m_iCurrentResizeBoxColor = m_iCurrentDragBoxColor;
				invalidate();
			}
		  else if(( n_fTouchX >= m_iCurrentAnchorX +  m_iCurrentWidth/2 - m_oResizeHeightTopBmp.getWidth()/1  && n_fTouchX <= m_iCurrentAnchorX +  m_iCurrentWidth/2 + m_oResizeHeightTopBmp.getWidth()/1) && (n_fTouchY >= m_iCurrentAnchorY - m_oResizeHeightTopBmp.getHeight()/1 && n_fTouchY <= m_iCurrentAnchorY + m_oResizeHeightTopBmp.getHeight()/2) && (m_oAppInfo == null) && n_bExternal == true)
			{
				m_bTopHeightResizeEnabled = true;
				m_oResizeHeightTopBmp = m_oGreenHeightResizeBmp;
				m_iCurrentResizeBoxColor = m_iCurrentDragBoxColor;
				invalidate();
			}
		  else if((n_fTouchX >= m_iCurrentAnchorX + m_iCurrentWidth/2 - m_oResizeHeightBottomBmp.getWidth()/1  && n_fTouchX <= m_iCurrentAnchorX + m_iCurrentWidth/2 + m_oResizeHeightBottomBmp.getWidth()/1) && (n_fTouchY >= m_iCurrentAnchorY + m_iCurrentHeight - m_oResizeHeightBottomBmp.getHeight()/2 && n_fTouchY <= m_iCurrentAnchorY + m_iCurrentHeight + m_oResizeHeightBottomBmp.getHeight()/1) && (m_oAppInfo == null) && n_bExternal == true)
			{
				m_bBottomHeightResizeEnabled = true;
				m_oResizeHeightBottomBmp = m_oGreenHeightResizeBmp;
				m_iCurrentResizeBoxColor = m_iCurrentDragBoxColor;
				invalidate();
			}
		  else if((n_fTouchX >= m_iCurrentAnchorX && n_fTouchX <= m_iCurrentAnchorX + m_iCurrentWidth) && (n_fTouchY >= m_iCurrentAnchorY && n_fTouchY <= m_iCurrentAnchorY + m_iCurrentHeight) || n_bExternal == false)
			{
				// Example: a touch at (150, 230) on an anchor at (100, 200) stores the offset (50,
				// 30), which MOVE subtracts to keep the same point of the rectangle under the
				// finger.
				m_bDragEnabled = true;
				m_iCurrentResizeBoxColor = m_iCurrentDragBoxColor;
				m_oResizeBoxPaint.setColor(m_iCurrentResizeBoxColor);
				m_iDiffAnchorX = (int) n_fTouchX - m_iCurrentAnchorX;
				m_iDiffAnchorY = (int) n_fTouchY - m_iCurrentAnchorY;
				// Repositions the wrapper with the top offset added back.
				m_oWidgetView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth, m_iCurrentHeight, m_iCurrentAnchorX, m_iCurrentAnchorY + m_iWidgetConstraintOffsetTop));
				invalidate();				
			}
		  
	  }
	  else if(n_iAction == MotionEvent.ACTION_UP)
	  {
		  //make the resizer a widget again
		if(m_bRightWidthResizeEnabled)
		{
			// Releasing a handle restores its white bitmap and clears the fill. It then snaps to
			// the last accepted block, so a rejected size reverts to the previous accepted cells.
			// The resizer stays up for further edits.
			m_oResizeWidthRightBmp = m_oWhiteWidthResizeBmp;
			m_iCurrentResizeBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT;
			m_bRightWidthResizeEnabled = false;
		
			//snap to the target position
			SnapToChosenCells();
			
			m_oResizeBoxOutlinePaint.setColor(RESIZE_RECTANGLE_COLOR_ACCEPT);
			invalidate();
		}
		else if(m_bLeftWidthResizeEnabled)
		{
			m_oResizeWidthLeftBmp = m_oWhiteWidthResizeBmp;
			m_iCurrentResizeBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT;
			m_bLeftWidthResizeEnabled = false;
			
			//snap to the target position
			SnapToChosenCells();
			m_oResizeBoxOutlinePaint.setColor(RESIZE_RECTANGLE_COLOR_ACCEPT);
			invalidate();
		}
		else if(m_bTopHeightResizeEnabled)
		{
			m_oResizeHeightTopBmp = m_oWhiteHeightResizeBmp;
			m_iCurrentResizeBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT;
			m_bTopHeightResizeEnabled = false;
			
			//snap to the target position
			SnapToChosenCells();
			m_oResizeBoxOutlinePaint.setColor(RESIZE_RECTANGLE_COLOR_ACCEPT);
			invalidate();
		}
		else if(m_bBottomHeightResizeEnabled)
		{
			m_oResizeHeightBottomBmp = m_oWhiteHeightResizeBmp;
			m_iCurrentResizeBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT;
			m_bBottomHeightResizeEnabled = false;
			
			//snap to the target position
			SnapToChosenCells();
			m_oResizeBoxOutlinePaint.setColor(RESIZE_RECTANGLE_COLOR_ACCEPT);
			invalidate();
		}
		else if(m_bDragEnabled == true)
		{
			// Releasing within the container's top 60 pixels deletes the item. This is the same band
			// that MOVE uses to show the trash area.
			if(n_fTouchY + m_iWidgetConstraintOffsetTop <= 60)
			{
				//delete
				
				//remove the widgetView and mark the corresponding cells FREE in the matrix
				if(m_oWidgetView.getChildAt(0) instanceof qz_AppWidgetHostView)
				{
					//is a widget call removewidget
					RemoveWidget();
				}
				else if(m_oAppInfo != null)
				{
					//is a shortcut delete as such
					RemoveShortcut();
				}
				else if(m_oFolderInfo != null)
				{
					//is a folder, delete as such
					RemoveFolder();
				}
				
			}
			else
			{
				// Shortcuts, folders and any item that really moved are dropped. The method
				// returns at once and skips the state reset below.
				if(m_oAppInfo != null || m_oFolderInfo != null || m_bMoved)
				{
					//this means drop
					ConcludeResizer();
					
					return true;
					
				}
				else
				{
					//row and col before
					m_iPrevCol = (m_iCurrentAnchorX / m_iCellWidth);
					// Integer division maps the pre-snap anchor to a cell; anchor x 250 with
					// 100-pixel cells gives column 2.
					m_iPrevRow = (m_iCurrentAnchorY / m_iCellHeight);
					
					//else just snap
					SnapToChosenCells();
				}
			}
			
			//draw the node again ...
			m_oResizeBoxPaint.setColor(m_iCurrentResizeBoxColor);
			// The paint takes the old colour before the int is reset to ACCEPT, and the next
			// onDraw reapplies the int anyway.
			m_oResizeBoxOutlinePaint.setColor(RESIZE_RECTANGLE_COLOR_ACCEPT);
			m_iCurrentResizeBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT;
	
			m_bDragEnabled = false;
			
			invalidate();
		}
		else
		{
			// UP with no active mode places the item and ends resizing.
			ConcludeResizer();
		}
	  }
	  else if(n_iAction == MotionEvent.ACTION_MOVE)
	  {
		  // 10 pixels on either axis separates a tap from a real move.
		  if(Math.abs(n_fTouchX - m_fTouchStartX) > 10 || Math.abs(n_fTouchY - m_fTouchStartY) > 10)
		  {
			  m_bMoved = true;
		  }
		  
			// The new width is the finger x minus the anchor. It is applied only when it is at
			// least one cell wide: with anchor 100 and 100-pixel cells, a finger at 180 proposes
			// 80 and the width stays as it was.
			if(m_bRightWidthResizeEnabled)
			{
				//the offsets are absolute
				int iProposedWidth = (int) n_fTouchX - m_iCurrentAnchorX;  
				
				if(iProposedWidth >= m_iCellWidth)
				{
					m_iCurrentWidth = iProposedWidth;
					m_oWidgetView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth, m_iCurrentHeight, m_iCurrentAnchorX, m_iCurrentAnchorY + m_iWidgetConstraintOffsetTop));
					
					// The item view inside the wrapper is resized to match, at position (0, 0).
					View oWidget = m_oWidgetView.getChildAt(0);
					oWidget.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth,m_iCurrentHeight, 0, 0));
					
					invalidate();
				}
			}
			else if(m_bLeftWidthResizeEnabled)
			{
				// The anchor moves to the finger and the width grows by the same amount, so the
				// right edge stays fixed. Anchor 200 and width 200 with the finger at 150 give
				// anchor 150 and width 250.
				int iTentativeAnchor = (int) n_fTouchX;
				int iProposedWidth = ((m_iCurrentAnchorX - iTentativeAnchor) + m_iCurrentWidth);  
				if (iProposedWidth >= m_iCellWidth)
				{
					//here we have a new anchor
					m_iCurrentAnchorX = iTentativeAnchor;
					m_iCurrentWidth = iProposedWidth;
					m_oWidgetView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth, m_iCurrentHeight, m_iCurrentAnchorX, m_iCurrentAnchorY + m_iWidgetConstraintOffsetTop));
					
					View oWidget = m_oWidgetView.getChildAt(0);
					oWidget.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth,m_iCurrentHeight, 0, 0));
					
					invalidate();
				}
			}
			else if(m_bBottomHeightResizeEnabled)
			{
				// The new height is the finger y minus the anchor; at least one cell height is
				// required.
				int iProposedHeight = (int) n_fTouchY - m_iCurrentAnchorY;
				
				if(iProposedHeight >= m_iCellHeight)
				{
					m_iCurrentHeight = iProposedHeight;
					m_oWidgetView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth, m_iCurrentHeight, m_iCurrentAnchorX, m_iCurrentAnchorY + m_iWidgetConstraintOffsetTop));
					View oWidget = m_oWidgetView.getChildAt(0);
					oWidget.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth,m_iCurrentHeight, 0, 0));
					
					invalidate();
				}
			}
			else if(m_bTopHeightResizeEnabled)
			{
				// The top edge follows the finger and the bottom edge stays fixed. This edge needs
				// strictly more than one cell height, while the other three accept exactly one.
				int iTentativeAnchor = (int) n_fTouchY;
				int iProposedHeight = (m_iCurrentAnchorY - iTentativeAnchor) + m_iCurrentHeight;
				
				if(iProposedHeight > m_iCellHeight)
				{
					m_iCurrentAnchorY = iTentativeAnchor;
					m_iCurrentHeight = iProposedHeight;
					m_oWidgetView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth, m_iCurrentHeight, m_iCurrentAnchorX, m_iCurrentAnchorY + m_iWidgetConstraintOffsetTop));
					View oWidget = m_oWidgetView.getChildAt(0);
					oWidget.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth,m_iCurrentHeight, 0, 0));
					
					invalidate();
				}
			}
			else if(m_bDragEnabled == true)
			{
				//move the drawing rectangle and move the widget as well
				if(n_fTouchY + m_iWidgetConstraintOffsetTop <= 60)
				{
					// The top band uses the same 60-pixel threshold as the delete check on
					// ACTION_UP. The overlay view is invalidated in both cases so it can redraw
					// the trash area.
					m_bTrashAreaEnabled = true;
					m_bMarkedForDeletion = true;
					qz_WidgetUtils.g_oOverlayView.invalidate();
				}
				else
				{
					m_bTrashAreaEnabled = false;
					qz_WidgetUtils.g_oOverlayView.invalidate();
					m_bMarkedForDeletion = false;
				}
				// The anchor follows the finger minus the grab offset stored on ACTION_DOWN.
				m_iCurrentAnchorX = (int) n_fTouchX - m_iDiffAnchorX;
				m_iCurrentAnchorY = (int) n_fTouchY - m_iDiffAnchorY;
				m_oWidgetView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth, m_iCurrentHeight, m_iCurrentAnchorX, m_iCurrentAnchorY + m_iWidgetConstraintOffsetTop));
				invalidate();
			}
	  }
	  
	  return true;
	}
	
	
	/**
	 * Snaps to the accepted block first. It returns early if the resizer is already detached.
	 * Otherwise it removes the resizer and chooses the matrix entries from the item type and the
	 * target cell. It then marks the block's top-left cell as the source and writes every covered
	 * cell, launching configuration when an id is pending.
	 */
	public void ConcludeResizer()
	{
		// this method is responsible for getting rid of the resizer and also putting it to its correct place
		SnapToChosenCells();
		
		//write the matrix stuff as well
		AbsoluteLayout oContainer = (AbsoluteLayout) this.getParent();
		// Once detached, a call only re-snaps and leaves the matrix alone.
		if(oContainer == null)//already removed
		{
			return;
		}
		

		//remove resizer
		qz_WidgetUtils.RemoveResizer();//works for overlay view
		
		View oWidget = m_oWidgetView.getChildAt(0);
		int iWidgetID = -1;
		int iNoOfHorizontalCells = 0;
		int iNoOfVerticalCells = 0;
		
		// For a widget, every cell carrying its id is cleared before the new block is written, so
		// old and new positions never both stay occupied.
		if(oWidget instanceof qz_AppWidgetHostView)
		{
			//clear the widget's old cells
			RemoveWidgetEntryFromMatrix((qz_AppWidgetHostView)oWidget);
			
			iWidgetID = ((qz_AppWidgetHostView)oWidget).m_iWidgetId;
			iNoOfHorizontalCells = m_iChosenCellColIndexEnd - m_iChosenCellColIndexStart + 1;
	        iNoOfVerticalCells = m_iChosenCellRowIndexEnd - m_iChosenCellRowIndexStart + 1;
	        
		}
		else
		{
			// An occupied target start cell means one of three cases. A shortcut dropped on
			// another shortcut creates a folder. A shortcut dropped on a folder joins it. A
			// shortcut or folder dropped on itself stays 1 x 1.
			if(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_bOccupied == true)// this is used in a special fashion hence it has to be checked
			{
				//add application directly without the folder and check
				if(m_oAppInfo != null)
				{
					if(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_oAppInfo != null)
					{
						// Compares references, so only the same info object counts as dropping
						// back on itself.
						if(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_oAppInfo != m_oAppInfo)
						{
							//creating a folder
							RemoveShortcut();
							// Returns before the matrix writes below, leaving the target cell's
							// entries as they were.
							qz_WidgetUtils.CreateFolder(getTag(), m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart], m_oAppInfo);	
							
							return;
						}
						else
						{
							//pick old  replace nothing.
							iWidgetID = m_iWidgetId;
					        iNoOfHorizontalCells = 1;
					        iNoOfVerticalCells = 1;
						}
					}
					else if(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_oFolderInfo != null)
					{
						RemoveShortcut();
						//update image
						UpdateFolderIcon(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_oFolderInfo.m_iFolderId, false);
						//folder exists so just add it into the folder
						qz_WidgetUtils.AddShortcutToFolder(this.getTag(), m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart], m_oAppInfo);
						
						return;
					}
					
				}
				else if(m_oFolderInfo != null)
				{
					if(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_oFolderInfo != null)
					{
						//dropped back on itself
						if(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_oFolderInfo == m_oFolderInfo)
						{
							//pick old  replace nothing.
							iWidgetID = m_iWidgetId;
					        iNoOfHorizontalCells = 1;
					        iNoOfVerticalCells = 1;
						}
					}
				}
				
			}
			else
			{
				// A free target gets a 1 x 1 block. The item's old cells are cleared by id before
				// the loop below writes the new ones, because doing it afterwards would wipe the
				// new cells too.
				iWidgetID = m_iWidgetId;
		        iNoOfHorizontalCells = 1;
		        iNoOfVerticalCells = 1;
		        
		        if(m_oAppInfo != null)
				{
					RemoveShortcutEntryFromMatrix();
				}
				else if(m_oFolderInfo != null)
				{
					RemoveFolderEntryFromMatrix();
				}
			}
		}
		
		//update the cell info matrix with the current dimensions
		//make sure code does not access a negative index before calling
		m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_bIsSource = true;
		// The source cell holds the block size, e.g. 2 x 3 for a widget covering columns 4..5 and
		// rows 1..3.
		m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_iHorizontalCellCount = iNoOfHorizontalCells;
		m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_iVerticalCellCount = iNoOfVerticalCells;
		
		// Every covered cell is marked occupied with the item's id. Shortcut and folder cells also
		// get a reference to their info object.
		for(int iRowIndex = m_iChosenCellRowIndexStart; iRowIndex <= m_iChosenCellRowIndexEnd; iRowIndex++)
        {
        	for(int iColIndex = m_iChosenCellColIndexStart; iColIndex <= m_iChosenCellColIndexEnd; iColIndex++)
        	{
        		m_arrCellInfoMatrix[iRowIndex][iColIndex].m_bOccupied = true;
        		m_arrCellInfoMatrix[iRowIndex][iColIndex].m_iWidgetId = iWidgetID;
        		
        		if(!(oWidget instanceof qz_AppWidgetHostView))
        		{
        			if(m_oAppInfo != null)
					{
        				m_arrCellInfoMatrix[iRowIndex][iColIndex].m_oAppInfo = m_oAppInfo;
					}
					else if(m_oFolderInfo != null)
					{
						m_arrCellInfoMatrix[iRowIndex][iColIndex].m_oFolderInfo = m_oFolderInfo;
					}
        			
        		}
        	}	
        }
		
		// Only set ids reach the configure launcher.
		if(m_iConfigureAppWidgetID != -1)
		{
			qz_WidgetUtils.LaunchConfigureActivityIfRequired(m_iConfigureAppWidgetID);
		}
		
	}
	
	
	
	
	/**
	 * Rounds the live size and anchor to whole cells, shifts the block inside the grid and checks
	 * each cell against the matrix. Only an accepted block replaces the stored chosen cells.
	 * Example with 100-pixel cells: width 250 gives 2.5, which rounds to 3 cells, and anchor x 140
	 * gives 1.4, which rounds to column 1, so the block spans columns 1..3.
	 */
	public void ChosenCellsForCurrentSize(int n_iAction)
	{
		float no_of_cells_horiz =  ((float)m_iCurrentWidth / (float)m_iCellWidth);
        float no_of_cells_vert = ((float)m_iCurrentHeight / (float)m_iCellHeight);

        int iChosenCellCountHoriz = Math.round(no_of_cells_horiz);
        int iChosenCellCountVert = Math.round(no_of_cells_vert);
        
        // we now need the start and end row and column numbers, note the row and column numbers are 0 - n -1
        float cell_index_horiz =  ((float)m_iCurrentAnchorX / (float)m_iCellWidth);
        float cell_index_vert =  ((float) m_iCurrentAnchorY / (float)m_iCellHeight);

        int iChosenCellRowIndexStart = Math.round(cell_index_vert);
        int iChosenCellColIndexStart = Math.round(cell_index_horiz);
        
       int iChosenCellRowIndexEnd = iChosenCellRowIndexStart + (iChosenCellCountVert - 1);
       int iChosenCellColIndexEnd = iChosenCellColIndexStart + (iChosenCellCountHoriz - 1);
       
       // A block starting above or left of the grid is shifted so it starts at 0 and keeps its
       // cell count.
       if(iChosenCellRowIndexStart < 0)
       {
    	  iChosenCellRowIndexEnd = iChosenCellRowIndexEnd - iChosenCellRowIndexStart;// move it so 0 is the start
    	  iChosenCellRowIndexStart = 0;
       }
       if(iChosenCellColIndexStart < 0)
       {
    	  iChosenCellColIndexEnd = iChosenCellColIndexEnd - iChosenCellColIndexStart;// move it so 0 is the start
    	  iChosenCellColIndexStart = 0;
       }
       
       // A block past the last row or column is shifted back. With 4 rows, start 2 and 3 rows the
       // end is 4, so both move up by 1 to rows 1..3.
       if(iChosenCellRowIndexEnd >= m_iRowCount)
       {
    	  int iDiffCellRow =   iChosenCellRowIndexEnd - (m_iRowCount - 1);
    	  iChosenCellRowIndexStart = iChosenCellRowIndexStart - iDiffCellRow;
    	  iChosenCellRowIndexEnd = iChosenCellRowIndexEnd - iDiffCellRow;
       }
       if(iChosenCellColIndexEnd >= m_iColCount)
       {
    	  int iDiffCellCol =   iChosenCellColIndexEnd - (m_iColCount - 1);
    	  iChosenCellColIndexStart = iChosenCellColIndexStart - iDiffCellCol;
    	  iChosenCellColIndexEnd = iChosenCellColIndexEnd - iDiffCellCol;
        }
        
       //////////CHECK MATRIX///////////////
       
       boolean bAccepted = true;
       // The id that marks the item's own cells: the host view's id for widgets, the stored id for
       // everything else.
       View oWidget = m_oWidgetView.getChildAt(0);
       
       int iWidgetId;
       
       if(oWidget instanceof qz_AppWidgetHostView)
		{
		    iWidgetId = ((qz_AppWidgetHostView)oWidget).m_iWidgetId;
		}
       else
       {
    	   iWidgetId = m_iWidgetId;
       }
       
       
       // Skipped while nothing has been accepted yet, so the first call accepts unconditionally.
       if(m_iChosenCellRowIndexStart != -1)
       {
	       for(int i=iChosenCellRowIndexStart;i<=iChosenCellRowIndexEnd;i++)
	       {
	    	   for(int j=iChosenCellColIndexStart;j<=iChosenCellColIndexEnd;j++)
	    	   {
	    		   //if it is occupied by any one else other then the id
	    		   if((!m_arrCellInfoMatrix[i][j].m_bOccupied) && (m_arrCellInfoMatrix[i][j].m_strBlockedRegionId == null) || (m_arrCellInfoMatrix[i][j].m_iWidgetId == iWidgetId) || (AcceptDrop(oWidget, m_arrCellInfoMatrix[i][j]) == true))
	    		   {
	    			   
	    		   }
	    		   else
	    		   {
	    			   // A cell is acceptable if it is free and unblocked, carries this item's id,
	    			   // or passes AcceptDrop. AcceptDrop runs only when the first two tests fail,
	    			   // and it can open a folder icon. Break leaves only the column loop, so the
	    			   // row loop keeps checking further rows.
	    			   m_iCurrentResizeBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_REJECT;
	    			   m_iCurrentDragBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_REJECT;
	    			   //enable the red symbols
	    			   
	    			   if(m_bLeftWidthResizeEnabled)
	   				{
	   					m_oResizeWidthLeftBmp = m_oRedWidthResizeBmp;
	   				}
	   			  else if(m_bRightWidthResizeEnabled)
	   				{
	   					m_oResizeWidthRightBmp = m_oRedWidthResizeBmp;
	   				}
	   			  else if(m_bTopHeightResizeEnabled)
	   				{
	   					m_oResizeHeightTopBmp = m_oRedHeightResizeBmp;
	   				}
	   			  else if(m_bBottomHeightResizeEnabled)
	   				{
	   					m_oResizeHeightBottomBmp = m_oRedHeightResizeBmp;
	   				}
	    			   
	    			   m_oResizeBoxOutlinePaint.setColor(RESIZE_RECTANGLE_COLOR_REJECT);
	    			   bAccepted = false;
	    			   break;
	    		   }
	    	   }//all cols
	       }//all rows
    			   
    	   
    	   //if the start has changed, close the icon of the folder left behind
    	   if(!(m_iChosenCellRowIndexStart == iChosenCellRowIndexStart && m_iChosenCellColIndexStart == iChosenCellColIndexStart))
    	   {
    		   // When the rounded start moves off a folder cell, that folder's icon is closed
    		   // again.
    		   if(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_oFolderInfo != null)
    		   {
    			   UpdateFolderIcon(m_arrCellInfoMatrix[m_iChosenCellRowIndexStart][m_iChosenCellColIndexStart].m_oFolderInfo.m_iFolderId, false);
    		   }
    	   }
    	   
       }
       
       if(bAccepted)
       {
    	   
    	   // The block becomes the new placement target and both colours return to accept.
    	   m_iCurrentResizeBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT;
    	   
    	   //make it equal
    	   m_iChosenCellRowIndexStart = iChosenCellRowIndexStart;
           m_iChosenCellColIndexStart = iChosenCellColIndexStart;
           m_iChosenCellRowIndexEnd = iChosenCellRowIndexEnd;
           m_iChosenCellColIndexEnd = iChosenCellColIndexEnd;
           
           m_iCurrentDragBoxColor = WIDGET_OVERLAY_RECTANGLE_COLOR_ACCEPT;
		   
		   if(m_oResizeWidthLeftBmp == m_oRedWidthResizeBmp)
		   {
			   // Only the first red handle found is turned green, checking left, right, top and
			   // bottom in that order.
			   m_oResizeWidthLeftBmp = m_oGreenWidthResizeBmp;
		   }
		   else if(m_oResizeWidthRightBmp == m_oRedWidthResizeBmp)
		   {
			   m_oResizeWidthRightBmp = m_oGreenWidthResizeBmp;
		   }
		   else if(m_oResizeHeightTopBmp == m_oRedHeightResizeBmp)
		   {
			   m_oResizeHeightTopBmp = m_oGreenHeightResizeBmp;
		   }
		   else if(m_oResizeHeightBottomBmp == m_oRedHeightResizeBmp)
		   {
			   m_oResizeHeightBottomBmp = m_oGreenHeightResizeBmp;
		   }
		   
		   m_oResizeBoxOutlinePaint.setColor(RESIZE_RECTANGLE_COLOR_ACCEPT);
       }
       else
       {
    	   if(m_iChosenCellRowIndexStart == -1)
    	   {
		    	if(n_iAction != MotionEvent.ACTION_DOWN)
		    	{
			    	for(int i=0;i<m_iRowCount;i++)
			        {
			        	for(int j=0;j<m_iColCount;j++)
			        	{
			        		if(m_arrCellInfoMatrix[i][j].m_iWidgetId == m_iWidgetId && m_arrCellInfoMatrix[i][j].m_bIsSource)
			        		{
			        			m_iChosenCellColIndexStart = j;
			        			m_iChosenCellRowIndexStart = i;
			        			m_iChosenCellRowIndexEnd = i + iChosenCellCountVert - 1;
			        			m_iChosenCellColIndexEnd = j + iChosenCellCountHoriz - 1;
			        			break;
			        		}
			        	}
			        }
		    	}
    	   }
       }
		
	}
	
	/**
	 * Decides whether the dragged item may share an occupied cell. Widgets and folders are always
	 * refused. A shortcut is allowed only on a cell holding a shortcut or a folder, and hovering a
	 * folder opens its icon.
	 */
	public boolean AcceptDrop(View n_oDroppingObject, qz_WidgetUtils.CellInfo n_oTargetCell)
	{
		boolean bResult = false;
		
		if(n_oDroppingObject instanceof qz_AppWidgetHostView)
		{
			return bResult;
		}
		
		if(m_oFolderInfo != null)
		{
			return bResult;
		}
		
		if(m_oAppInfo != null) //u can only drop shortcuts on top of shortcuts {folders not allowed}
		{
			if(n_oTargetCell.m_oAppInfo != null || n_oTargetCell.m_oFolderInfo != null) //u can only drop it on app/shortcuts OR in a folder
			{
				if(n_oTargetCell.m_oFolderInfo != null)
				{
					//change icon of the specified one
					UpdateFolderIcon(n_oTargetCell.m_oFolderInfo.m_iFolderId, true);
				}
				
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Looks up this view's container in the object store by tag and does nothing if none is found.
	 */
	private void UpdateFolderIcon(int n_iFolderId, boolean n_bOpen)
	{
		 String strID = (String)getTag();
	     
	     qz_Container oContainer = (qz_Container) Utils.gObjStoreHash.get(strID);
	     if(oContainer != null)
	     {
	    	 oContainer.SetFolderIcon(n_iFolderId,n_bOpen);
	     }
	}
	
	/**
	 * Aligns the rectangle and both views to the stored chosen cells. Columns 1..2 and row 3 with
	 * 100 x 120 cells give anchor (100, 360) and size 200 x 120.
	 */
	public void SnapToChosenCells()
	{
		m_iCurrentAnchorX = m_iChosenCellColIndexStart * m_iCellWidth;
		m_iCurrentAnchorY = m_iChosenCellRowIndexStart *  m_iCellHeight;
		
		m_iCurrentWidth = (m_iChosenCellColIndexEnd - m_iChosenCellColIndexStart + 1) * m_iCellWidth;
		m_iCurrentHeight = (m_iChosenCellRowIndexEnd - m_iChosenCellRowIndexStart + 1) * m_iCellHeight;
		
		m_oWidgetView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth, m_iCurrentHeight, m_iCurrentAnchorX, m_iCurrentAnchorY + m_iWidgetConstraintOffsetTop));
		View oWidget = m_oWidgetView.getChildAt(0);
		oWidget.setLayoutParams(new AbsoluteLayout.LayoutParams(m_iCurrentWidth,m_iCurrentHeight, 0, 0));
		
	}
	
	
	/**
	 * Removes the resizer first, then frees the widget id in the host, detaches the wrapper and
	 * clears the matrix. The host uses the view's getAppWidgetId, while the matrix is searched by
	 * the view's m_iWidgetId field.
	 */
	public void RemoveWidget()
	{
			//remove the resizer
			qz_WidgetUtils.RemoveResizer();
			
			qz_AppWidgetHostView oWidget = (qz_AppWidgetHostView)m_oWidgetView.getChildAt(0);
			m_oAppWidgetHost.deleteAppWidgetId(oWidget.getAppWidgetId());
			//remove it from the main scrolling container
			AbsoluteLayout oContainer = (AbsoluteLayout) m_oWidgetView.getParent();
			oContainer.removeView(m_oWidgetView);
			
			//remove it from the matrix
			RemoveWidgetEntryFromMatrix(oWidget);
			
	}
	
	/**
	 * Detaches the wrapper and clears every cell carrying this item's id, including its app info.
	 */
	public void RemoveShortcut()
	{
			//remove the resizer
			qz_WidgetUtils.RemoveResizer();
			
			//remove it from main scrolling container
			AbsoluteLayout oContainer = (AbsoluteLayout) m_oWidgetView.getParent();
			oContainer.removeView(m_oWidgetView);
			
			//remove it from the matrix
			RemoveShortcutEntryFromMatrix();
			
	}
	
	/**
	 * Same removal as for shortcuts, but clears the folder info of the cells.
	 */
	public void RemoveFolder()
	{
			//remove the resizer
			qz_WidgetUtils.RemoveResizer();
			
			//remove it from main scrolling container
			AbsoluteLayout oContainer = (AbsoluteLayout) m_oWidgetView.getParent();
			oContainer.removeView(m_oWidgetView);
			
			//remove it from the matrix
			RemoveFolderEntryFromMatrix();
			
	}
	
	
	/**
	 * Clears every cell in the grid that carries the widget's id, not only its last block. App and
	 * folder info in those cells are left as they are.
	 */
	public void RemoveWidgetEntryFromMatrix(qz_AppWidgetHostView n_oWidget)
	{
		for(int i = 0; i < m_iRowCount; i++)
        {
        	for(int j=0;j<m_iColCount;j++)
        	{
        		if(m_arrCellInfoMatrix[i][j].m_iWidgetId == n_oWidget.m_iWidgetId)
        		{
        			m_arrCellInfoMatrix[i][j].m_bOccupied = false;
        			m_arrCellInfoMatrix[i][j].m_iWidgetId = -1;
        			m_arrCellInfoMatrix[i][j].m_bIsSource = false;
        			m_arrCellInfoMatrix[i][j].m_iHorizontalCellCount = 0;
        			m_arrCellInfoMatrix[i][j].m_iVerticalCellCount = 0;
        		}
        	}
        }
	}
	
	public void RemoveShortcutEntryFromMatrix()
	{
		for(int i = 0; i < m_iRowCount; i++)
        {
        	for(int j=0;j<m_iColCount;j++)
        	{
        		if(m_arrCellInfoMatrix[i][j].m_iWidgetId == m_iWidgetId)
        		{
        			m_arrCellInfoMatrix[i][j].m_bOccupied = false;
        			m_arrCellInfoMatrix[i][j].m_iWidgetId = -1;
        			m_arrCellInfoMatrix[i][j].m_bIsSource = false;
        			m_arrCellInfoMatrix[i][j].m_iHorizontalCellCount = 0;
        			m_arrCellInfoMatrix[i][j].m_iVerticalCellCount = 0;
        			m_arrCellInfoMatrix[i][j].m_oAppInfo = null;
        		}
        	}
        }
	}
	
	public void RemoveFolderEntryFromMatrix()
	{
		for(int i = 0; i < m_iRowCount; i++)
        {
        	for(int j=0;j<m_iColCount;j++)
        	{
        		if(m_arrCellInfoMatrix[i][j].m_iWidgetId == m_iWidgetId)
        		{
        			m_arrCellInfoMatrix[i][j].m_bOccupied = false;
        			m_arrCellInfoMatrix[i][j].m_iWidgetId = -1;
        			m_arrCellInfoMatrix[i][j].m_bIsSource = false;
        			m_arrCellInfoMatrix[i][j].m_iHorizontalCellCount = 0;
        			m_arrCellInfoMatrix[i][j].m_iVerticalCellCount = 0;
        			m_arrCellInfoMatrix[i][j].m_oFolderInfo = null;
        			
        		}
        	}
        }
	}

	/**
	 * On every layout pass the delete-area bitmaps are scaled to the view width and 80 pixels
	 * high, each time starting from the bitmap produced by the previous pass.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		m_oDeleteAreaBmp = Bitmap.createScaledBitmap(m_oDeleteAreaBmp, (r -l) ,80, false);
		m_oDeleteAreaBmpRed = Bitmap.createScaledBitmap(m_oDeleteAreaBmpRed, (r -l) , 80, false);
	}


	


}
