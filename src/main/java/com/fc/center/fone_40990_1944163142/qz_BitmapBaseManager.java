/*
 * Callbacks a bitmap load reports to: success with bitmap and message, or failure.
 */
package com.fc.center.fone_40990_1944163142;

import android.graphics.Bitmap;

public abstract class qz_BitmapBaseManager extends qz_UOBase{
	
	public abstract void bitmapLoadSuccess(Bitmap n_oImageBitmap, String message);
	
	public abstract void bitmapLoadFailure();
	
	
}
