package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

/* View that hosts a qz_DrawCanvas, forwards touch events to it and redraws
 * whenever the canvas requests a refresh.
*/

public class DrawView extends View implements View.OnTouchListener {

	//For accessing shared data from drawCanvas.
	qz_DrawCanvas m_oDrawCanvas = null;
	
	/**
	 * Last touch position. Click and long-press callbacks carry no coordinates, so they reuse it.
	 */
	private float m_fx=0, m_fy=0;
	
	private qz_Screen m_oqzScreenParent = null; 
	
	private	Handler	m_oRefreshHandler = null;

	public DrawView(Context context) 
	{
		super(context);
		
		// Set the view focusable to capture touch events.
		setFocusable(true);
		setClickable(true);
		
		// Callback to get touch event where user touch or move finger on screen. 
		setOnTouchListener(this);
		
		// Long press is fired at the last position stored by onTouch.
		setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
			 m_oDrawCanvas.FireOnTouchEvents(m_fx, m_fy, CustomRawView.EVENT_TYPE_LONGPRESS);
			 return true;
			 }
			});
		
		// Click is fired at the last position stored by onTouch.
		setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				m_oDrawCanvas.FireOnTouchEvents(m_fx, m_fy, CustomRawView.EVENT_TYPE_CLICK);
			 }
			});
		
		// Created on the constructing thread's looper, so invalidate() runs on the UI thread even
		// when the canvas posts from another thread.
		m_oRefreshHandler   = new Handler() 
				  {
				      @Override
				      public void handleMessage(Message msg) 
				      {
				    	  invalidate();
				      }
				  };
		
		m_oDrawCanvas = new qz_DrawCanvas();
		m_oDrawCanvas.AddRefreshHandler(m_oRefreshHandler);	  
		
	}
	
	public void ReleaseResources()
	{
		// Utils.TAG is used here as an accumulating trace string, not as a log tag.
		Utils.TAG = Utils.TAG  + "\n DrawView Enter" ;
		if(m_oqzScreenParent != null)
			m_oqzScreenParent = null;
		// Release drawcanvas resources
		m_oDrawCanvas.ReleaseResources();
		Utils.TAG = Utils.TAG  + "\n DrawView Exit" ;
	}
	
	public void SetParent(qz_Screen n_oqzScreen)
	{
		m_oqzScreenParent = n_oqzScreen;
	}
	
	/*Called on each ontouch action */
	public boolean onTouch(View n_oView, MotionEvent n_oMotionEvent)
	{
		// ACTION_MASK strips the pointer index, so secondary-pointer actions fall through to no
		// case.
		switch (n_oMotionEvent.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				m_fx = n_oMotionEvent.getX();
				m_fy = n_oMotionEvent.getY();
				m_oDrawCanvas.FireOnTouchEvents(m_fx, m_fy, CustomRawView.EVENT_TYPE_TOUCHDOWN);
				break;
			
			case MotionEvent.ACTION_CANCEL:
			// Cancel is reported as a touch-up so that items never see a press without a matching
			// release.
			case MotionEvent.ACTION_UP:
				m_fx = n_oMotionEvent.getX();
				m_fy = n_oMotionEvent.getY();
				m_oDrawCanvas.FireOnTouchEvents(m_fx, m_fy, CustomRawView.EVENT_TYPE_TOUCHUP);
				break;
			
			case MotionEvent.ACTION_MOVE:
				// Keep saving these two value in global variables so that it can be used whenever needed.
				m_fx = n_oMotionEvent.getX();
				m_fy = n_oMotionEvent.getY();
				break;
		}

		if( m_oqzScreenParent != null)
		{
		} 
		
		// Not consumed, so the view still delivers click and long-click callbacks.
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		m_oDrawCanvas.Draw(canvas);
	}
	
	public qz_DrawCanvas GetDrawCanvas()
	{
		return m_oDrawCanvas;
	}
}
