/*
 * Callback that qz_FrameTickManager invokes on each listener at every frame tick.
 */
package com.fc.center.fone_40990_1944163142;

public interface qz_FrameTickCallbackListener 
{
	public void onFrameInterval();
}
