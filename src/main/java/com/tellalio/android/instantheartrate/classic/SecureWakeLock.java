package com.tellalio.android.instantheartrate.classic;

import android.app.Activity;
import android.os.PowerManager;

public class SecureWakeLock
{
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * wakeLock is never assigned, so lock and unlock do nothing.
	 */
	public void init(Activity act)
	{
		// no wake lock is created, so lock and unlock do nothing
	}

	public void lock ()
	{
		if(wakeLock != null)
		    try
		    {
		        // Acquired with a 300 ms timeout, so the lock releases itself unless lock() is
		        // called again.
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
