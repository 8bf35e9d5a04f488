package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A text label showing its "label" property.
 */
public class qz_Label extends qz_UOBase implements Cloneable
{
	private TextView m_oTextView = null;

	public qz_Label(String n_strLabelID, String n_strParentID)
	{
		m_strID = n_strLabelID;
		m_strParentID = n_strParentID;
	}

	/**
	 * @return a copy with the same id and properties and no view yet, so each list row has its own.
	 */
	public Object Clone()
	{
		try
		{
			qz_Label oLabel = (qz_Label)clone();
			// The clone is shallow, so only the view is reset; the other fields point at the
			// original's objects.
			oLabel.m_oTextView = null;
			return oLabel;
		}
		catch(CloneNotSupportedException e)
		{
			return null;
		}
	}

	@Override
	public void CreateUI(Context n_oContext)
	{
		super.CreateUI(n_oContext);
		m_oTextView = new TextView(n_oContext);
		m_oTextView.setText(GetProperty("label"));
		m_oTextView.setLayoutParams(m_oLayoutParams);
		if(m_oParent != null)
			m_oParent.AddChild(m_oTextView, m_strID);
	}

	@Override
	public View GetView()
	{
		return m_oTextView;
	}

	public String GetText()
	{
		// Without a view the property is the text. With one, the view's text is returned, and
		// SetLabel may have changed it without touching the property.
		return m_oTextView == null ? GetProperty("label") : m_oTextView.getText().toString();
	}

	public void SetLabel(String n_strLabel)
	{
		// With a view, only the view changes, so a later ReleaseUI and CreateUI shows the "label"
		// property again.
		if(m_oTextView == null)
			SetProperty("label", n_strLabel);
		else
			m_oTextView.setText(n_strLabel);
	}

	@Override
	public void ReleaseUI()
	{
		m_oTextView = null;
	}
}
