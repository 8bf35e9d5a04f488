package com.fc.center.fone_40990_1944163142;

import android.graphics.Canvas;
import android.os.Handler;

import java.util.Vector;

/**
 * The raw items drawn on a screen's DrawView: each frame tick checks their collisions and screen
 * edges and redraws them, and a touch reaches the items under it.
 */
public class qz_DrawCanvas implements qz_FrameTickCallbackListener
{
	private Vector<CustomRawView> m_oItems = new Vector<CustomRawView>();
	private Handler m_oRefreshHandler = null;

	public void AddRefreshHandler(Handler n_oRefreshHandler)
	{
		m_oRefreshHandler = n_oRefreshHandler;
	}

	/**
	 * Adds an item; the first one starts the frame ticks.
	 */
	public void AddItem(CustomRawView n_oItem)
	{
		m_oItems.add(n_oItem);
		// Registers only for the first item. ReleaseResources deregisters and clears, so the next
		// AddItem registers again.
		if(m_oItems.size() == 1)
			qz_FrameTickManager.getInstance().registerFrameTickCallback(this);
		Refresh();
	}

	/**
	 * Asks the DrawView to redraw, from any thread.
	 */
	public void Refresh()
	{
		// With no handler set, Refresh does nothing.
		if(m_oRefreshHandler != null)
			m_oRefreshHandler.sendEmptyMessage(0);
	}

	public void Draw(Canvas n_oCanvas)
	{
		for(CustomRawView oItem : m_oItems)
			oItem.Render(n_oCanvas);
	}

	/**
	 * Gives the touch to every item under it.
	 */
	public void FireOnTouchEvents(float n_fX, float n_fY, int n_iTouchType)
	{
		for(CustomRawView oItem : m_oItems)
		{
			// The hit test excludes the right and bottom edges: an item at x 10 with width 20
			// takes 10 up to but not including 30.
			if(n_fX >= oItem.GetXI() && n_fX < oItem.GetXI() + oItem.GetWidthI() && n_fY >= oItem.GetYI() && n_fY < oItem.GetYI() + oItem.GetHeightI())
				oItem.onTouchEvent(n_fX, n_fY, n_iTouchType);
		}
	}

	@Override
	public void onFrameInterval()
	{
		for(CustomRawView oItem : m_oItems)
		{
			oItem.CheckAndFireScreenEdgeTouchEvent();
			// Each touching pair is found twice, once from each side, so both items get their own
			// collision event. n items cost n×n checks per tick.
			for(CustomRawView oOther : m_oItems)
			{
				if(oOther != oItem && oItem.IsTouchingI(oOther) != 0)
					oItem.HandleCollisionEvent();
			}
		}
		Refresh();
	}

	public void ReleaseResources()
	{
		qz_FrameTickManager.getInstance().deregisterFrameTickCallback(this);
		m_oItems.clear();
	}
}
