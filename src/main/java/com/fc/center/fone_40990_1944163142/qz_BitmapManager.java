/*
 * Starts bitmap loads through UtilsImage and Utils helpers and routes each outcome to the
 * qz_BitmapBaseManager given at construction, as bitmapLoadSuccess or bitmapLoadFailure. Loads
 * that take m_oBitmapHandler report later through that Handler, which reads a "hasbitmap" flag and
 * a "bitmap" parcelable from the message data. Loads called with a null handler, or that build the
 * bitmap directly, check the returned bitmap and report at once. mMessage holds the tag from the
 * latest request and is what a handler success reports, so overlapping requests share it.
 */
package com.fc.center.fone_40990_1944163142;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class qz_BitmapManager {
	
	Bitmap mBitmap = null;
	qz_BitmapBaseManager mBase=null;
	String mMessage="";

	public qz_BitmapManager(qz_BitmapBaseManager n_oBase){
		mBase = n_oBase;
	}
	
	public void createBitmapWithScale(String n_strResource,String n_strMessage, int n_iWidth, int n_Height, UtilsImage.qzScaleType n_iScaleType, boolean n_RetainQuality)
	{
		mMessage = n_strMessage;
		// The tag is stored before the request so the handler can attach it when the bitmap
		// arrives.
		UtilsImage.GetBitmapWithPolicy(m_oBitmapHandler, n_strResource, n_iWidth, n_Height, n_iScaleType, n_RetainQuality);	
	}
	
	public void createBitmapWithFixed(String n_strResource, String n_strMsg, int n_iWidth, int n_Height, boolean n_bfixed, boolean n_RetainQuality)
	{
		mMessage = n_strMsg;
		UtilsImage.GetBitmap(m_oBitmapHandler, n_strResource, n_iWidth, n_Height, n_bfixed, n_RetainQuality);
	}
	
	public void createBitmap(String n_strBitmapPath,String n_strPictureType, int n_iWidth ,int n_iHeight, boolean n_bFixed,  boolean n_bRespectAspectRatio, boolean n_bScaleToHeight)
 	{
		mMessage = n_strPictureType;
		UtilsImage.GetBitmap(m_oBitmapHandler, n_strBitmapPath, n_iWidth, n_iHeight, n_bFixed, n_bRespectAspectRatio, n_bScaleToHeight);
	}
	
	public void createBitmapWithResourceID(int n_iRes, int n_iWidth, int n_Height, boolean n_bfixed, boolean n_RetainQualit)
	{
		// No tag is set here, so a success reports whatever mMessage the previous request left.
		Utils.GetBitmapFromResource(m_oBitmapHandler, n_iRes, n_iWidth, n_Height, n_bfixed, n_RetainQualit);
	}
	
	public void GetBitmapFromFile(String n_strResource, int n_iWidth, int n_Height, boolean n_bfixed, boolean n_RetainQuality)
	{
		Utils.GetBitmapFromFile(m_oBitmapHandler, n_strResource, n_iWidth, n_Height, n_bfixed, n_RetainQuality);
	}
	
	public Bitmap GetBitmapFromResource( int n_iResImage, int n_iWidth, int n_iHeight, boolean n_bScaleToHeight )
	{
		// Takes no handler and returns the bitmap to the caller; no callback fires.
		return Utils.GetBitmapFromResource(null, n_iResImage, n_iWidth, n_iHeight, n_bScaleToHeight);
	}


	public void CreateBitmapPictureCreateUI(String n_strBitmapPath,String n_strPictureType, int n_iWidth ,int n_iHeight, boolean n_bFixed,  boolean n_bRespectAspectRatio, boolean n_bScaleToHeight)
	{
		mMessage = n_strPictureType;
		// Called with no handler and its return value used, then reported right away through the
		// callbacks below.
		mBitmap = UtilsImage.GetBitmap(null, n_strBitmapPath, n_iWidth, n_iHeight, n_bFixed, n_bRespectAspectRatio, n_bScaleToHeight);
		
		if( mBitmap != null )
		{
			mBase.bitmapLoadSuccess(mBitmap,mMessage);
		}
		else
		{
			HandleBitmapFailedEvent();
		}
	}
	
	/**
	 * This function is used to get the contact image from contact database
	 * @param n_strHref is the contact id from  contact database
	 */
	public void GetBitmapFromContactDatabase( String n_strHref)
	{
		 mBitmap = Utils.GetBitmapFromContactDatabase( n_strHref );
		 
		 if( mBitmap != null )
		{
			// Success here carries a null message rather than mMessage.
			mBase.bitmapLoadSuccess(mBitmap,null);
		}
		else
		{
			HandleBitmapFailedEvent();
		}

	}
	
	/*
	 * This function is used to create the bitmap
	 */
	public void CreateBitmap(int n_iWidth, int n_Height,  Bitmap.Config n_oConfig)
	{
		 mBitmap = Bitmap.createBitmap( n_iWidth, n_Height, n_oConfig );
		 if( mBitmap != null )
		{
			mBase.bitmapLoadSuccess(mBitmap,null);
		}
		else
		{
			HandleBitmapFailedEvent();
		}

	}
	
	private void HandleBitmapFailedEvent()
	{	mBase.bitmapLoadFailure();
		
	}
	
	/**
	 * Created with the manager, so it handles messages on the looper of the thread that built this
	 * object.
	 */
	private final Handler m_oBitmapHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			Bundle oBundle = msg.getData();
			if( oBundle != null )
			{
				// A missing flag reads as false and counts as failure; a missing bundle, a false
				// flag and a null bitmap all end in bitmapLoadFailure.
				boolean bHasbitmap = oBundle.getBoolean("hasbitmap", false  );
				if( bHasbitmap )
				{
						mBitmap = oBundle.getParcelable("bitmap");
						if(  mBitmap != null )
						{
							
							mBase.bitmapLoadSuccess(mBitmap,mMessage);
						}
						else
						{
							HandleBitmapFailedEvent();
						}
				}
				else
				{
					HandleBitmapFailedEvent();
				}
			}
			else
			{
				
				HandleBitmapFailedEvent();
			}
		}
	};

}
