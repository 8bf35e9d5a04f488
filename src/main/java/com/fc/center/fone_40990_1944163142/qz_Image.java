package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * An image showing a project image, a file or a content URI; its "costumes" property is the image
 * it starts with.
 */
public class qz_Image extends qz_BitmapBaseManager implements Cloneable
{
	private ImageView m_oImageView = null;
	/**
	 * Stays "NO_DATA" until a load succeeds; a failed load keeps the previous value.
	 */
	private String m_strCurrentImage = "NO_DATA";

	public qz_Image(String n_strImageID, String n_strParentID)
	{
		m_strID = n_strImageID;
		m_strParentID = n_strParentID;
	}

	/**
	 * @return a copy with the same id and properties and no view yet, so each list row has its own.
	 */
	public Object Clone()
	{
		try
		{
			// clone() is shallow: the copy shares the original's field references, and only the
			// view is reset.
			qz_Image oImage = (qz_Image)clone();
			oImage.m_oImageView = null;
			return oImage;
		}
		catch(CloneNotSupportedException e)
		{
			// Never reached while the class implements Cloneable.
			return null;
		}
	}

	@Override
	public void CreateUI(Context n_oContext)
	{
		super.CreateUI(n_oContext);
		m_oImageView = new ImageView(n_oContext);
		m_oImageView.setLayoutParams(m_oLayoutParams);
		// Must follow the ImageView's creation, since bitmapLoadSuccess sets the bitmap on it.
		SetBitmapForListGrid(GetProperty("costumes"), false);
		if(m_oParent != null)
			m_oParent.AddChild(m_oImageView, m_strID);
	}

	@Override
	public View GetView()
	{
		return m_oImageView;
	}

	public String GetID()
	{
		return m_strID;
	}

	public String GetCurrentImage()
	{
		return m_strCurrentImage;
	}

	/**
	 * Shows the image at the image's size.
	 * @return whether it could be loaded.
	 */
	public boolean SetBitmapForListGrid(String n_strSource, boolean n_bRetainQuality)
	{
		// The size is truncated to int: a width of 120.7 asks for 120 pixels.
		Bitmap oBitmap = UtilsImage.GetBitmap(null, n_strSource, (int)m_dWidth, (int)m_dHeight, true, false, false, n_bRetainQuality);
		if(oBitmap == null)
			return false;
		bitmapLoadSuccess(oBitmap, null);
		m_strCurrentImage = n_strSource;
		return true;
	}

	@Override
	public void bitmapLoadSuccess(Bitmap n_oImageBitmap, String n_strMessage)
	{
		// Needs a view: valid only between CreateUI and ReleaseUI.
		m_oImageView.setImageBitmap(n_oImageBitmap);
	}

	@Override
	public void bitmapLoadFailure()
	{
	}

	@Override
	public void ReleaseUI()
	{
		m_oImageView = null;
	}
}
