/*
 * Lazily created singleton that calls every registered listener's onFrameInterval about once per
 * FRAME_INTERVAL milliseconds. The first registration starts a background thread that sleeps, then
 * posts a tick runnable to a Handler, so listeners run on the Handler's thread. Removing the last
 * listener clears the running flag and interrupts the thread.
 */
package com.fc.center.fone_40990_1944163142;

import android.os.Handler;

import java.util.Vector;

public class qz_FrameTickManager 
{
	/**
	 * 40 ms gives at most 25 ticks per second; handler queue delay adds to each interval, and a
	 * changed value takes effect at the next sleep.
	 */
	public static int FRAME_INTERVAL = 40;//in millisecond

	private static qz_FrameTickManager m_oqz_FrameTickManager = null;

	private Vector <qz_FrameTickCallbackListener> m_oVectorCallbacks = null;

	private boolean m_bRunning = false;

	private Handler m_oHandler = null;

	private Thread m_oThread = null;

	protected qz_FrameTickManager ()
	{
		m_oVectorCallbacks = new Vector<qz_FrameTickCallbackListener>();
		// The no-argument Handler binds to the looper of the constructing thread, which is
		// whichever thread first calls getInstance, so ticks run there.
		m_oHandler = new Handler();
	}

	public static qz_FrameTickManager getInstance()
	{
		if(m_oqz_FrameTickManager == null)
		{
			m_oqz_FrameTickManager = new qz_FrameTickManager ();
		}

		return m_oqz_FrameTickManager;
	}

	public void registerFrameTickCallback(qz_FrameTickCallbackListener n_oqz_FrameTickCallbackListener)
	{
		// Vector allows duplicates: registering a listener twice makes it fire twice per tick, and
		// each deregister removes one occurrence.
		m_oVectorCallbacks.add(n_oqz_FrameTickCallbackListener);

		// The flag keeps a second registration from starting another thread while one is running.
		if(m_bRunning==false) {
			start();
		}
	}

	public void deregisterFrameTickCallback(qz_FrameTickCallbackListener n_oqz_FrameTickCallbackListener)
	{
		m_oVectorCallbacks.remove(n_oqz_FrameTickCallbackListener);

		// The thread stops only when no listeners remain.
		if(m_oVectorCallbacks.size()==0) {
			stop();
		}
	}

	private void start() {

		m_bRunning = true;

		m_oThread = new Thread(new Runnable() {

			public void run() {
				try {
					while(m_bRunning==true) {
						Thread.sleep(FRAME_INTERVAL);
						m_oHandler.post(m_oRunnableFrameTick);
					}
				} catch(InterruptedException e) {}
			}
		});

		m_oThread.start();
	}

	private void stop() {
		m_bRunning = false;
		if(m_oThread != null)
			m_oThread.interrupt();
	}

	final Runnable m_oRunnableFrameTick = new Runnable() {
		public void run() {
			// A copy is walked, so a listener deregistering itself during the loop skips no other.
			for(Object oCallback : m_oVectorCallbacks.toArray())
			{
				((qz_FrameTickCallbackListener)oCallback).onFrameInterval();
			}

		}
	};
}
