package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * Base of the UI objects: the geometry of the x, y, width and height properties, in screen pixels,
 * and the parent that holds the object's view.
 */
@SuppressWarnings("deprecation")
class qz_UOBase extends qz_Base
{
	public double m_dX = 0;
	public double m_dY = 0;
	public double m_dWidth = 0;
	public double m_dHeight = 0;
	public AbsoluteLayout.LayoutParams m_oLayoutParams = null;
	public qz_Base m_oParent = null;
	public String m_strParentID = null;
	public boolean m_bIsHidden = false;

	/**
	 * Reads the geometry from the properties, scaled from design units to pixels.
	 */
	private void ReadGeometry()
	{
		// Design units become pixels, e.g. x "100" with g_fScaleX 1.5 gives 150.
		m_dX = Utils.getIntValueOfString(GetProperty("x")) * Utils.g_fScaleX;
		m_dY = Utils.getIntValueOfString(GetProperty("y")) * Utils.g_fScaleY;
		m_dWidth = GetDefiniteWidth() * Utils.g_fScaleX;
		m_dHeight = GetDefiniteHeight() * Utils.g_fScaleY;
	}

	@Override
	public void Init()
	{
		ReadGeometry();
	}

	/**
	 * Builds m_oLayoutParams from the properties as they are now, and finds the parent by its id.
	 */
	@Override
	public void CreateUI(Context n_oContext)
	{
		// Read again, not taken from Init, so property changes since then are used.
		ReadGeometry();
		// The doubles are cut to int, e.g. 150.9 becomes 150.
		m_oLayoutParams = new AbsoluteLayout.LayoutParams((int)m_dWidth, (int)m_dHeight, (int)m_dX, (int)m_dY);
		// A parent that is already set is kept; the id is looked up only while none is set.
		if(m_oParent == null && m_strParentID != null)
			m_oParent = Utils.gObjStoreHash.get(m_strParentID);
	}
}
