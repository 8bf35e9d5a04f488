package com.fc.center.fone_40990_1944163142;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * @brief   Contains a lot of routines for Downloading and getting Data Objects
 * 			or more specifically Bitmaps.
 *
 * Helps downloading a file from a Server and also support
 * 		methods to get the Data from a Local File or the Server
 */
public class UtilsImage {
	
	/**
	 * @param n_strURL
	 * @param n_strCacheFileName
	 * @param n_strDownloadFilename
	 * @return 	true if the file was stored, false otherwise.
	 * 			Downloads a File from a Server as a Stream to a File in the Cache Location.
	 */
	public static boolean DownloadAndStoreImage(String n_strURL,String n_strCacheFileName,StringBuilder n_strDownloadFilename)
	{
		boolean bReturnValue = false;
		// The cache file is named by the caller and is overwritten on every download; the caller
		// owns the name and any later cleanup.
		File oCacheDir = Utils.g_oService.getBaseContext().getCacheDir();
		File oCacheFile = new File(oCacheDir,n_strCacheFileName);
		InputStream oInputStream;
		HttpResponse oHttpResponse = Utils.OpenHttpConnection(n_strURL);
		try {
			// Any failure to reach the body, including a null response or entity, ends the call
			// with false before any file is created.
			oInputStream = oHttpResponse.getEntity().getContent();
		}
		catch(Exception e)
		{
			return false;
		}
		Header[] oResponseHeaders = oHttpResponse.getAllHeaders();
		
		//this will be used to write the downloaded data into the file we created
		FileOutputStream oOutputStream = null;
	    try {
	    	
	    	if (oInputStream != null)
	    	{
	    		// Added filename from the Content-disposition headers if applicable
	    		String strFilename = Utils.GetFilenameFromContentDispositionHeader(oResponseHeaders, n_strURL);
	    		
	    		if (strFilename != null)
	    		{
	    			// The builder is appended to, not cleared, so a reused builder keeps whatever
	    			// text it held before.
	    			n_strDownloadFilename.append(strFilename);
	    		}
	    		
	    		//create a new file, specifying the path, and the filename
	    		//which we want to save the file as.
	    		oOutputStream = new FileOutputStream(oCacheFile);

	    		// The copy runs in 1024-byte chunks, so memory use stays constant whatever the
	    		// size of the download.
	    		byte[] cBuffer = new byte[1024];
	    		int iBufferLength = 0;
	    		while ( (iBufferLength = oInputStream.read(cBuffer)) != -1 ) {
	    			oOutputStream.write(cBuffer, 0, iBufferLength);
	    		}
	    		//close the output stream when complete //
	    		
	    		oInputStream.close();
	    		oOutputStream.flush();
	    		oOutputStream.close();

	    		// True is set only after the full body has been copied and both streams closed; an
	    		// IOException partway through returns false and leaves a partial file in the
	    		// cache.
	    		bReturnValue = true;
	    		oInputStream.close();
	    		
	    	}
	    } catch (IOException e1) {
	    	bReturnValue = false;
	    	// The streams are closed on a failure too, so no handle is left open.
	    	try {
	    		if (oOutputStream != null)
	    			oOutputStream.close();
	    		oInputStream.close();
	    	} catch (IOException e2) {
	    	}
	    }
	    
	    return bReturnValue;
		
	}

	/**
	 * @param n_oBitmapHandler
	 * @param n_strBitmapPath
	 * @param n_iWidth
	 * @param n_iHeight
	 * @param n_bFixed
	 * @return the Bitmap, or null if none could be loaded
	 * @brief	Gets the Bitmap using the GetBitmap Routine, respecting the aspect ratio and scaling to height.
	 */
	public static Bitmap GetBitmap(Handler n_oBitmapHandler, String n_strBitmapPath,int n_iWidth,int n_iHeight, boolean n_bFixed)
	{
		// Defaults are aspect ratio respected, scale to height, and quality not retained.
		return GetBitmap(n_oBitmapHandler, n_strBitmapPath, n_iWidth, n_iHeight, n_bFixed, true, true, false);
	}
	
	/**
	 * @param n_oBitmapHandler
	 * @param n_strBitmapPath
	 * @param n_iWidth
	 * @param n_iHeight
	 * @param n_bFixed
	 * @param n_bRetainQuality
	 * @return the Bitmap, or null if none could be loaded
	 * @brief	Gets the Bitmap using the GetBitmap Routine with default aspect ratio behaviour and the given quality setting.
	 */
	public static Bitmap GetBitmap(Handler n_oBitmapHandler, String n_strBitmapPath,int n_iWidth,int n_iHeight, boolean n_bFixed, boolean n_bRetainQuality)
	{
		return GetBitmap(n_oBitmapHandler, n_strBitmapPath, n_iWidth, n_iHeight, n_bFixed, true, true, n_bRetainQuality);
	}
	
	/**
	 * Resize policies for GetBitmapWithPolicy; NO_CHANGES returns the loaded bitmap as it is.
	 */
	public enum qzScaleType
	{
		FIT_TO_BIGGER_DIM,
		FIT_TO_LOWER_DIM,
		NO_CHANGES,
		CROP,
		STRETCH,
	}
	
	/**
	 * Loads the image the same way GetBitmap does, always with scale to height, then reshapes it
	 * to the requested size according to the policy.
	 */
	public static Bitmap GetBitmapWithPolicy(Handler n_oBitmapHandler, String n_strBitmapPath,int n_iWidth,int n_iHeight,qzScaleType n_iPolicy, boolean n_bRetainQuality)
	{
		
		int iRes = 0;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		Bitmap bitmap = null;
		
		if ((n_strBitmapPath != null) && (n_strBitmapPath.equalsIgnoreCase("") == false) && (n_strBitmapPath.equalsIgnoreCase("NO_DATA") == false))
		{
			if (n_strBitmapPath.startsWith("content://com.android.contacts/contacts/") == true)
			{
				bitmap = Utils.GetBitmapFromContactDatabase(n_strBitmapPath);
			}
			else if(n_strBitmapPath.startsWith("content://android.application/") == true)
			{
				Drawable oAppIconDrawable = Utils.GetDrawableFromInstalledPackage(n_strBitmapPath);
				try
				{
					bitmap = ((BitmapDrawable)oAppIconDrawable).getBitmap();
				}
				catch (ClassCastException erro)
				{
					oAppIconDrawable = Utils.GetDrawableFromInstalledPackage(n_strBitmapPath);
					// A drawable that is not a BitmapDrawable is drawn into a bitmap of its own.
					bitmap = qz_SystemUtility.drawableToBitmap(oAppIconDrawable);
				}
			}
			else if (n_strBitmapPath.startsWith("content://com.android.gallery/images/"))
			{
				// Stripping the prefix leaves only the remainder of the path, which is then loaded
				// as a file.
				n_strBitmapPath = n_strBitmapPath.replace("content://com.android.gallery/images/","");
			}
			else if ((n_strBitmapPath.startsWith(Environment.getExternalStorageDirectory().getPath())) || (n_strBitmapPath.startsWith(Utils.g_oService.getCacheDir().getAbsolutePath())))
			{
				BitmapFactory.decodeFile(n_strBitmapPath, options);				
			}
			else
			{
				String strResourceName = Utils.GetAndroidResourceNameFromFileName(n_strBitmapPath);
				// A name with no matching raw resource gives 0, and 0 sends the load down the file
				// path instead.
				iRes = Utils.g_oService.getResources().getIdentifier(strResourceName, "raw", Utils.g_oService.getPackageName());
				BitmapFactory.decodeResource(Utils.g_oService.getResources(), iRes, options);
			}
			
			// A contact photo or application icon found above is kept; other paths load here.
			if (iRes != 0)
			{
				bitmap = Utils.GetBitmapFromResource(n_oBitmapHandler, iRes, n_iWidth, n_iHeight, true);
			}
			else if (bitmap == null)
			{
				bitmap = Utils.GetBitmapFromFile(n_oBitmapHandler,n_strBitmapPath, n_iWidth, n_iHeight, true);	
			}
			
			if (bitmap == null)
			{
				bitmap = null;
			}
			else
			{
				int iWidth = bitmap.getWidth();
				int iHeight = bitmap.getHeight();
				
				if (n_iPolicy == qzScaleType.NO_CHANGES)
				{
					// Nothing do, we will just return this bitmap
				}
				else if (n_iPolicy == qzScaleType.CROP)
				{
					// Cropping keeps the top-left corner, never larger than the source, so a
					// smaller image is returned at its own size.
					int iCropWidth = Math.min(iWidth, n_iWidth);
					int iCropHeight = Math.min(iHeight, n_iHeight);
					bitmap = Bitmap.createBitmap(bitmap,
							0,
							0, 
							iCropWidth, 
							iCropHeight);					
				}
				else if (n_iPolicy == qzScaleType.STRETCH)
				{
					bitmap = Bitmap.createScaledBitmap(bitmap, n_iWidth, n_iHeight, false);
				}
				else if ((n_iPolicy == qzScaleType.FIT_TO_BIGGER_DIM) || (n_iPolicy == qzScaleType.FIT_TO_LOWER_DIM))
				{
					// A ratio above 1 means the source is larger than the target in that
					// dimension.
					double dWidthAspectRatio = ((double)iWidth / n_iWidth);
					double dHeightAspectRatio = ((double)iHeight / n_iHeight);
					
					int iCalculatedWidth = 0;
					int iCalculatedHeight = 0;
					
					if (n_iPolicy == qzScaleType.FIT_TO_BIGGER_DIM)
					{						
						// Dividing by the smaller ratio makes the image cover the target, then it
						// is cut to it. A 400x200 source into 100x100 gives ratios 4 and 2, scales
						// to 200x100 and crops to 100x100.
						double dScaleRatio = Math.min(dWidthAspectRatio, dHeightAspectRatio);
						// Rounded, so the side that fits is not cut one pixel short of the target.
						iCalculatedWidth = (int)Math.round(iWidth / dScaleRatio);
						iCalculatedHeight = (int)Math.round(iHeight / dScaleRatio);
						bitmap = Bitmap.createScaledBitmap(bitmap, iCalculatedWidth, iCalculatedHeight, false);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, n_iWidth, n_iHeight);
					}
					else if (n_iPolicy == qzScaleType.FIT_TO_LOWER_DIM)
					{

						// Dividing by the larger ratio makes the whole image fit inside the
						// target. A 400x200 source into 100x100 becomes 100x50.
						double dScaleRatio = Math.max(dWidthAspectRatio, dHeightAspectRatio);
						iCalculatedWidth = (int)(iWidth / dScaleRatio);
						iCalculatedHeight = (int)(iHeight / dScaleRatio);
						bitmap = Bitmap.createScaledBitmap(bitmap, iCalculatedWidth, iCalculatedHeight, false);
					}
					
				}
			}		
		}

		return bitmap;
		
	}
	
	/**
	 * @param n_oBitmapHandler
	 * @param n_strBitmapPath
	 * @param n_iWidth
	 * @param n_iHeight
	 * @param n_bFixed
	 * @param n_bRespectAspectRatio
	 * @param n_bScaleToHeight
	 * @return oBitmap = 	Bitmap of the Input Data, or null if none could be loaded.
	 * 
	 * @brief: Gets the Bitmap from either a local File, Resource, Contact Database or an installed application icon.  
	 */
	public static Bitmap GetBitmap(Handler n_oBitmapHandler, String n_strBitmapPath,int n_iWidth,int n_iHeight, boolean n_bFixed, boolean n_bRespectAspectRatio, boolean n_bScaleToHeight)
	{
		return GetBitmap(n_oBitmapHandler, n_strBitmapPath, n_iWidth, n_iHeight, n_bFixed, n_bRespectAspectRatio, n_bScaleToHeight, false);
	}
	
	public static Bitmap GetBitmap(Handler n_oBitmapHandler, String n_strBitmapPath,int n_iWidth,int n_iHeight, boolean n_bFixed, boolean n_bRespectAspectRatio, boolean n_bScaleToHeight, boolean n_bRetainQuality)
	{
		
		// When not fixed, the target width is doubled, while the height stays as requested.
		int iTargetWidth = n_iWidth;
		int iTargetHeight = n_iHeight;
		
		if (n_bFixed == false)
		{
			iTargetWidth = 2 * n_iWidth;
		}
		
		Bitmap oBitmap = null;
		
		if ((n_strBitmapPath != null) && (n_strBitmapPath.equalsIgnoreCase("") == false) && (n_strBitmapPath.equalsIgnoreCase("NO_DATA") == false))
		{
			if (n_strBitmapPath.startsWith("content://com.android.contacts/contacts/") == true)
			{
				oBitmap = Utils.GetBitmapFromContactDatabase(n_strBitmapPath);							
			}
			else if(n_strBitmapPath.startsWith("content://android.application/") == true)
			{
				Drawable oAppIconDrawable = Utils.GetDrawableFromInstalledPackage(n_strBitmapPath);
				try
				{
					oBitmap = ((BitmapDrawable)oAppIconDrawable).getBitmap();
				}
				catch (ClassCastException erro)
				{
					oAppIconDrawable = Utils.GetDrawableFromInstalledPackage(n_strBitmapPath);
					oBitmap = qz_SystemUtility.drawableToBitmap(oAppIconDrawable);
				}
			}
			else 
			{
				int iRes = 0;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				
				if (n_strBitmapPath.startsWith("content://com.android.gallery/images/"))
				{
					n_strBitmapPath = n_strBitmapPath.replace("content://com.android.gallery/images/","");
					BitmapFactory.decodeFile(n_strBitmapPath, options);
				}
				else if ((n_strBitmapPath.startsWith(Environment.getExternalStorageDirectory().getPath())) || (n_strBitmapPath.startsWith(Utils.g_oService.getCacheDir().getAbsolutePath())))
				{
					BitmapFactory.decodeFile(n_strBitmapPath, options);
				}
				else
				{
					String strResourceName = Utils.GetAndroidResourceNameFromFileName(n_strBitmapPath);
					iRes = Utils.g_oService.getResources().getIdentifier(strResourceName, "raw", Utils.g_oService.getPackageName());
					BitmapFactory.decodeResource(Utils.g_oService.getResources(), iRes, options);
				}
								
				// The bounds-only decode gives the source dimensions without allocating pixels.
				int iWidth = options.outWidth;
				int iHeight = options.outHeight;
				
				int iScaledWidth = n_iWidth;
				int iScaledHeight = n_iHeight;
				
				if (n_bRespectAspectRatio == true)
				{
					// With the aspect ratio kept, each side is derived from the other target side.
					// A 300x150 source with a 200x100 target gives a ratio of 2, a width of 200
					// and a height of 100.
					double dAspectRatio = (double)iWidth/iHeight;							
					iScaledWidth = (int) (iTargetHeight * dAspectRatio);
					iScaledHeight = (int) (iTargetWidth / dAspectRatio);
				}
								
				
				// An image that is wider than the target keeps the target height and takes the
				// derived width; a narrower one keeps the target width and takes the derived
				// height.
				if (iScaledWidth > iTargetWidth)
				{
										
					if (iRes != 0)
					{
						oBitmap = Utils.GetBitmapFromResource(n_oBitmapHandler, iRes, iScaledWidth, iTargetHeight, n_bScaleToHeight, n_bRetainQuality);
					}
					else
					{
						oBitmap = Utils.GetBitmapFromFile(n_oBitmapHandler,n_strBitmapPath,iScaledWidth,iTargetHeight, n_bScaleToHeight, n_bRetainQuality);
					}
					
				}
				else if(iScaledWidth < iTargetWidth)
				{
					if (iRes != 0)
					{
						oBitmap = Utils.GetBitmapFromResource(n_oBitmapHandler, iRes, iTargetWidth, iScaledHeight, n_bScaleToHeight, n_bRetainQuality);
					}
					else
					{
						oBitmap = Utils.GetBitmapFromFile(n_oBitmapHandler,n_strBitmapPath,iTargetWidth,iScaledHeight, n_bScaleToHeight, n_bRetainQuality);
					}
				}
				else
				{
					if (iRes != 0)
					{
						oBitmap = Utils.GetBitmapFromResource(n_oBitmapHandler, iRes, iTargetWidth, iTargetHeight, n_bScaleToHeight, n_bRetainQuality);
					}
					else 
					{
						oBitmap = Utils.GetBitmapFromFile(n_oBitmapHandler,n_strBitmapPath,iTargetWidth,iTargetHeight, n_bScaleToHeight, n_bRetainQuality);
					}
				}
								
			}						
		}

		return oBitmap;
		
		
	}

}
