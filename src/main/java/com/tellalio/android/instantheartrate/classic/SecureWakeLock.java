/*
 * Keeps the screen dim-awake while measuring; until init has run, lock and unlock do nothing.
 */
package com.tellalio.android.instantheartrate.classic;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

public class SecureWakeLock
{
	private PowerManager.WakeLock wakeLock;
	
	public void init(Activity act)
	{
		PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "heartrate:measure");
	}

	public void lock ()
	{
		if(wakeLock != null)
		    try
		    {
		        // The 300 ms timeout lets the lock lapse on its own, so the screen stays awake
		        // only while lock keeps being called within that time.
		        wakeLock.acquire(300);
		    } catch (RuntimeException e)
		    {
		    	e.toString();
		    }
		
	}
	
	public void unlock ()
	{
		if(wakeLock != null )
			try
			{
				wakeLock.release();
			} catch (RuntimeException e)
			{
				e.toString();
			}
	}
}
