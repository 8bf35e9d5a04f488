/*
 * Tests the DrawView that belongs to the screen's draw canvas. Adding items invalidates the view,
 * and drawing passes the given canvas to each item. Touches are checked against each item's bounds
 * and reach it as touch-down, touch-up and click. Frame ticks reach every item until the canvas is
 * released. A second test releases the canvas and adds an item again at once, then checks that
 * ticks do not come faster than one tick source would give.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DrawingTest extends FoneTestCase
{
	/**
	 * An item drawn on the screen's canvas, a 40 px square at 20,20 that keeps what reaches it.
	 */
	private static class Item implements CustomRawView
	{
		/**
		 * Each list records what the canvas passed in: the canvases drawn on, the touch types and
		 * the number of ticks.
		 */
		List<Canvas> m_oRenders = new ArrayList<Canvas>();
		List<Integer> m_oTouches = new ArrayList<Integer>();
		int m_iTicks = 0;

		public void Render(Canvas n_oCanvas) { m_oRenders.add(n_oCanvas); }
		public int IsTouchingI(CustomRawView n_oOther) { return 0; }
		public void onTouchEvent(float n_fX, float n_fY, int n_iTouchType) { m_oTouches.add(n_iTouchType); }
		public Matrix GetMatrix() { return null; }
		public Bitmap GetBitmap() { return null; }
		public Paint GetPaint() { return null; }
		/**
		 * The item's bounds run from 20 to 60 on both axes.
		 */
		public float GetXI() { return 20; }
		public float GetYI() { return 20; }
		public int GetWidthI() { return 40; }
		public int GetHeightI() { return 40; }
		public void HandleCollisionEvent() { }
		public void CheckAndFireScreenEdgeTouchEvent() { m_iTicks++; }
	}

	private static void Touch(DrawView n_oView, int n_iAction, float n_fX, float n_fY)
	{
		// Builds a single-pointer event with no meta state, using the current time for both its
		// down time and its event time.
		n_oView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), n_iAction, n_fX, n_fY, 0));
	}

	@Test
	public void itemsOnTheScreensCanvasAreDrawnTouchedAndTicked() throws Exception
	{
		StartFone.Launch();
		// The screen object is registered under the fone's name.
		qz_Screen oScreen = (qz_Screen)Utils.gObjStoreHash.get("RamadanFone_v122");
		DrawView oView = oScreen.GetDrawView();
		assertSame(oScreen.GetView(), oView.getParent());
		Item oItem = new Item();
		Item oOther = new Item();
		// Clears the flag so the check below sees only the invalidation that AddItem caused.
		shadowOf(oView).clearWasInvalidated();
		oScreen.GetDrawCanvas().AddItem(oItem);
		oScreen.GetDrawCanvas().AddItem(oOther);
		Idle();
		assertTrue(shadowOf(oView).wasInvalidated());

		Canvas oCanvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		oView.draw(oCanvas);
		assertTrue(oItem.m_oRenders.contains(oCanvas));

		// Down and up on the item, then down and up beside it.
		Touch(oView, MotionEvent.ACTION_DOWN, 30, 30);
		Touch(oView, MotionEvent.ACTION_UP, 30, 30);
		Idle();
		// Point 90,30 lies outside the square; the count of 3 below shows that the item received
		// none of these events.
		Touch(oView, MotionEvent.ACTION_DOWN, 90, 30);
		Touch(oView, MotionEvent.ACTION_UP, 90, 30);
		Idle();
		assertEquals(3, oItem.m_oTouches.size());
		assertEquals(CustomRawView.EVENT_TYPE_TOUCHDOWN, (int)oItem.m_oTouches.get(0));
		assertEquals(CustomRawView.EVENT_TYPE_TOUCHUP, (int)oItem.m_oTouches.get(1));
		assertEquals(CustomRawView.EVENT_TYPE_CLICK, (int)oItem.m_oTouches.get(2));

		Thread.sleep(10 * qz_FrameTickManager.FRAME_INTERVAL);
		Idle();
		assertTrue(oItem.m_iTicks > 0);
		// Every tick reaches both items, so their counts are equal.
		assertEquals(oItem.m_iTicks, oOther.m_iTicks);
		oScreen.ReleaseResources();
		// Waits a few frames for any tick already under way to finish before the count is taken.
		Thread.sleep(3 * qz_FrameTickManager.FRAME_INTERVAL);
		Idle();
		int iTicks = oItem.m_iTicks;
		Thread.sleep(5 * qz_FrameTickManager.FRAME_INTERVAL);
		Idle();
		// No ticks after release: the count is the same five frames later.
		assertEquals(iTicks, oItem.m_iTicks);
	}

	@Test
	public void aCanvasReleasedAndUsedAgainAtOnceTicksFromOneThread() throws Exception
	{
		StartFone.Launch();
		qz_Screen oScreen = (qz_Screen)Utils.gObjStoreHash.get("RamadanFone_v122");
		Item oItem = new Item();
		oScreen.GetDrawCanvas().AddItem(oItem);
		Thread.sleep(2 * qz_FrameTickManager.FRAME_INTERVAL);
		oScreen.GetDrawCanvas().ReleaseResources();
		// Adding the item right after release must not leave a second tick source running.
		oScreen.GetDrawCanvas().AddItem(oItem);
		Idle();
		int iTicks = oItem.m_iTicks;
		long lEnd = System.currentTimeMillis() + 1000;
		while(System.currentTimeMillis() < lEnd)
		{
			Thread.sleep(qz_FrameTickManager.FRAME_INTERVAL / 2);
			Idle();
		}
		iTicks = oItem.m_iTicks - iTicks;
		assertTrue(iTicks > 0);
		// One source gives about 1000 / FRAME_INTERVAL ticks a second, and the 3 allows for timing
		// slack. With a 50 ms interval the bound is 20 + 3 = 23; two sources would come close to
		// twice that.
		assertTrue("ticks in a second: " + iTicks, iTicks <= 1000 / qz_FrameTickManager.FRAME_INTERVAL + 3);
	}
}
