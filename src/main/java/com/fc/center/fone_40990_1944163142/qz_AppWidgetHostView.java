/*
 * Hosted widget view that watches touches, tracks which widget is being touched, and adds a
 * resizer on long press. Every intercepted event goes first to a GestureDetector, whose listener
 * sets m_bFlinged on a fling. On ACTION_DOWN, onInterceptTouchEvent stores this view in the shared
 * qz_WidgetUtils.g_oTouchedSystemUtility. HandleLongPressFunctionality clears that shared field
 * after adding a resizer, so the remaining move, up or cancel events of the gesture are consumed
 * here. The parent must be an AbsoluteLayout, because both methods cast it.
 */
package com.fc.center.fone_40990_1944163142;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class qz_AppWidgetHostView extends AppWidgetHostView
{
	public int m_iWidgetId = -1;
	GestureDetector m_oGestureDetector = null;
	boolean m_bFlinged = false;
	public Context m_oContext = null;
	
	public qz_AppWidgetHostView(Context n_oContext)
	{
		super(n_oContext);
		m_oContext = n_oContext;
		m_oGestureDetector = new GestureDetector(n_oContext, new CustomGestureListener());
	}
	
	@Override
	protected View getErrorView()
	{
		TextView oTextView = new TextView(m_oContext);
	    oTextView.setText("Problem loading widget");
	    return oTextView;
	}
	
	@Override 
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> oContainer) 
	{
		try
    	{
    		super.dispatchRestoreInstanceState(oContainer);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent n_oEvent)
	{
		// Starting at true means the view consumes every event while its AbsoluteLayout parent is
		// GONE, so a hidden widget's children get no touches.
		boolean bRetVal = true;
		
		m_oGestureDetector.onTouchEvent(n_oEvent);
		if(((AbsoluteLayout)this.getParent()).getVisibility() == View.GONE)
			bRetVal = true;
		else
		{
			if(n_oEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				m_bFlinged = false;
				qz_WidgetUtils.g_oTouchedSystemUtility = this;
			}
			else if(n_oEvent.getAction() == MotionEvent.ACTION_UP)
			{
				if(qz_WidgetUtils.g_oTouchedSystemUtility == null)
					return true;
			}
			else if((n_oEvent.getAction() == MotionEvent.ACTION_MOVE) || (n_oEvent.getAction() == MotionEvent.ACTION_CANCEL))
			{
				if(qz_WidgetUtils.g_oTouchedSystemUtility == null)
					return true;
			}
			
			// After a fling in the current gesture the view keeps intercepting instead of asking
			// the base class; the flag resets on the next ACTION_DOWN.
			if(!m_bFlinged)
				bRetVal = super.onInterceptTouchEvent(n_oEvent);
		}
		
		return bRetVal;
	}
	
	public void HandleLongPressFunctionality()
	{
		int iWidgetId = -1;
		int iX =-1, iY = -1;
		
		if(((AbsoluteLayout)this.getParent()).getVisibility() != View.GONE)
		{
			this.setHapticFeedbackEnabled(true);
			this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			// Only one resizer is added at a time; clearing the touched view afterwards makes
			// onInterceptTouchEvent swallow the rest of this gesture.
			if(qz_WidgetUtils.g_oResizerView == null)
			{
				qz_WidgetUtils.AddResizer(this, iX, iY, iWidgetId);
				qz_WidgetUtils.g_oTouchedSystemUtility = null;
			}
		}
	}
	
	 private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener 
	 {
		 @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		 {
			 m_bFlinged = true;
	        return false;
	    }
	}
}
