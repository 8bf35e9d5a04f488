package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.LinkedList;
import java.util.Vector;

/**
 * A page of a qz_PageView: a container whose cells hold widgets, shortcuts and folders, kept
 * under its id in the WidgetShortcutMatrix and ShortcutFolders preferences.
 */
@SuppressWarnings("deprecation")
public class qz_ScrollView extends qz_Container
{
	private AbsoluteLayout m_oView = null;

	public qz_ScrollView(String n_strScrollViewID, String n_strParentID)
	{
		m_strID = n_strScrollViewID;
		m_strRefID = n_strScrollViewID;
		m_strParentID = n_strParentID;
		m_oLinkedListOfChildID = new LinkedList<String>();
	}

	/**
	 * Builds the page, hands it to the page view and restores its widgets and shortcuts.
	 */
	@Override
	public void CreateUI(Context n_oContext)
	{
		super.CreateUI(n_oContext);
		m_oView = new AbsoluteLayout(n_oContext);
		m_oView.setLayoutParams(m_oLayoutParams);
		// Unlike a screen, a page needs a parent; m_oParent must be set.
		m_oParent.AddChild(m_oView, m_strID);
		for(String strChildID : m_oLinkedListOfChildID)
			Utils.gObjStoreHash.get(strChildID).CreateUI(n_oContext);

		// The cells lie below the resizer's 60-pixel delete band
		m_iWIdgetConstraintOffsetTop = 60;
		// Example: a page 800 high leaves 740 for the cells.
		RestoreWidgetsAndShortcuts((int)m_dWidth, (int)m_dHeight - m_iWIdgetConstraintOffsetTop);
		if(qz_WidgetUtils.g_oContainers == null)
			qz_WidgetUtils.g_oContainers = new Vector<qz_Container>();
		// The contains check keeps one entry per page when CreateUI runs again.
		if(!qz_WidgetUtils.g_oContainers.contains(this))
			qz_WidgetUtils.g_oContainers.add(this);
	}

	@Override
	public View GetView()
	{
		return m_oView;
	}

	/**
	 * @return this page as the target of qz_SystemUtility's Add.
	 */
	public qz_AnimationObject GetContainer()
	{
		qz_AnimationObject oAnimationObject = new qz_AnimationObject();
		oAnimationObject.m_oBase.add(this);
		oAnimationObject.m_iAnimationType = qz_AnimationObject.VIEW;
		return oAnimationObject;
	}

	@Override
	public void ReleaseUI()
	{
		for(String strChildID : m_oLinkedListOfChildID)
			Utils.gObjStoreHash.get(strChildID).ReleaseUI();
		m_oView = null;
		// The matrix goes with the view; RestoreWidgetsAndShortcuts rebuilds it on the next
		// CreateUI.
		m_oWidgetShortcutMatrixObject = null;
	}

	@Override
	public void ReleaseResources()
	{
		Utils.TAG += "\n ScrollView " + m_strID + " Enter";
		// The layout is saved before the children release their resources.
		SaveWidgetAndShortcutInformationToDatabase();
		for(String strChildID : m_oLinkedListOfChildID)
			Utils.gObjStoreHash.get(strChildID).ReleaseResources();
		if(qz_WidgetUtils.g_oContainers != null)
			qz_WidgetUtils.g_oContainers.remove(this);
		Utils.TAG += "\t ScrollView " + m_strID + " Exit";
	}
}
