package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.util.LinkedList;

/**
 * A screen of the fone, shown by the qz_Activity of the same name: an absolute layout the size of
 * the screen that holds its children's views over its DrawView. It ends every parent_id chain.
 */
@SuppressWarnings("deprecation")
public class qz_Screen extends qz_Container
{
	private AbsoluteLayout m_oView = null;
	private DrawView m_oDrawView = null;

	public qz_Screen(String n_strScreenID)
	{
		m_strID = n_strScreenID;
		// A screen is its own ref id.
		m_strRefID = n_strScreenID;
		m_oLinkedListOfChildID = new LinkedList<String>();
	}

	/**
	 * Builds the screen's view once; the views outlive the activities that show them.
	 */
	@Override
	public void CreateUI(Context n_oContext)
	{
		// A second call returns early, so the children's views are not created twice.
		if(m_oView != null)
			return;
		super.CreateUI(n_oContext);
		m_oView = new AbsoluteLayout(n_oContext);
		m_oDrawView = new DrawView(n_oContext);
		m_oDrawView.SetParent(this);
		// The DrawView goes in first, so children added afterwards lie over it.
		m_oView.addView(m_oDrawView, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		// Every child id must be present in gObjStoreHash.
		for(String strChildID : m_oLinkedListOfChildID)
			Utils.gObjStoreHash.get(strChildID).CreateUI(n_oContext);
	}

	@Override
	public View GetView()
	{
		return m_oView;
	}

	@Override
	public DrawView GetDrawView()
	{
		return m_oDrawView;
	}

	@Override
	public qz_DrawCanvas GetDrawCanvas()
	{
		return m_oDrawView == null ? null : m_oDrawView.GetDrawCanvas();
	}

	@Override
	public void ReleaseUI()
	{
		for(String strChildID : m_oLinkedListOfChildID)
			Utils.gObjStoreHash.get(strChildID).ReleaseUI();
		// Nulling the view lets the next CreateUI rebuild it.
		m_oView = null;
		m_oDrawView = null;
	}

	@Override
	public void ReleaseResources()
	{
		Utils.TAG += "\n Screen " + m_strID + " Enter";
		for(String strChildID : m_oLinkedListOfChildID)
			Utils.gObjStoreHash.get(strChildID).ReleaseResources();
		// The DrawView is null if the UI was never built or was already released.
		if(m_oDrawView != null)
			m_oDrawView.ReleaseResources();
		Utils.TAG += "\t Screen " + m_strID + " Exit";
	}
}
