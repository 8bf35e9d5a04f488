/*
 * Contract for a drawable, touchable item: it renders onto a Canvas from its own bitmap, matrix
 * and paint, reports position and size, takes touch events typed by the four EVENT_TYPE constants,
 * and handles collision and screen-edge checks.
 */
package com.fc.center.fone_40990_1944163142;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public interface CustomRawView{

	public int	EVENT_TYPE_TOUCHDOWN	= 0;

	public int	EVENT_TYPE_TOUCHUP		= 1;

	public int	EVENT_TYPE_CLICK		= 2;

	public int	EVENT_TYPE_LONGPRESS	= 3;

	public void Render( Canvas n_oCanvas );

	public int IsTouchingI( CustomRawView n_oOtherView );

	public void onTouchEvent( float n_fX, float n_fY, int n_iTouchType );

	public Matrix GetMatrix();

	public Bitmap GetBitmap();

	public Paint GetPaint();

	public float GetXI();

	public float GetYI();

	public int GetWidthI();

	public int GetHeightI();

	public void HandleCollisionEvent();

	public void CheckAndFireScreenEdgeTouchEvent();
}
