/*
 * Loads usage counters from the default shared preferences and tracks measuring runs. onBpmDisplay
 * starts and feeds a run, and endBpm sends it to Flurry as a success or failure and then resets
 * it. endSession closes the current run and saves the success count.
 */
package com.tellalio.android.instantheartrate.classic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class SuccessTracker
{
	private  int successfullUsages = 0;
	private  boolean rateDialogShowed = false;
	private int bpmMaxQuality = 0;
	private int bpmTotalCount = 0;
	private int bpmSuccessCount = 0;
	StringBuffer stats = new StringBuffer();
	Context context;
	SharedPreferences prefs;

	private static final int maxStatLen = 200;

	public SuccessTracker(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		successfullUsages = prefs.getInt("stat.successfullUsages", 0);
		rateDialogShowed =  prefs.getBoolean("stat.rateDialogShowed", false);
	}
	
	public int getSuccessfullUsages()
	{
		return successfullUsages;
	}

	long lastTimeMillis = System.currentTimeMillis();
	
	private long timestamp(boolean reset)
	{
		long now = System.currentTimeMillis();
		long diff = now - lastTimeMillis;
		
		lastTimeMillis = now;
		return diff;
	}
	
	public void markRateDialogShowed()
	{
		if (prefs!=null)
		{
			rateDialogShowed = true;
			prefs.edit().putBoolean("stat.rateDialogShowed", rateDialogShowed).commit();
		}
	}
	
	public boolean wasRateDialogShowed()
	{
		return rateDialogShowed;
	}

	long bpmStartTime = 0;
	int bpmCount = 0;
	private int minBpmQualityForSuccess = 6;

	public void onNoFinger()
	{
	}
	public void onLowLight()
	{
	}
	

	public void onBpmDisplay(int bpm, int quality)
	{
		// A zero start time means no run is open, so the first reading after construction or after
		// endBpm starts a new run and clears its counters.
		if(bpmStartTime == 0)
		{
			bpmStartTime = System.currentTimeMillis();
			bpmCount = 0;
			bpmMaxQuality = 0;
		}
		
		// The length is checked before appending, so the text can end a few characters past 200
		// but then stops growing.
		if(stats.length() < maxStatLen)
		{
			stats.append(bpm);
			stats.append(':');
			stats.append(quality);
			stats.append(' ');
		}
		bpmMaxQuality = Math.max(bpmMaxQuality, quality);
		bpmCount++;
		bpmTotalCount++;
	}
	
	void endBpm()
	{
		if(bpmCount == 0)
			return;
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("bpmCount", "" + bpmCount);
		map.put("bpmTime", "" + (System.currentTimeMillis() - bpmStartTime));
		map.put("stats", "" + stats.toString());
		
		// A run succeeds only if some reading reached quality 6, e.g. qualities 3, 5, 6 succeed
		// while 3, 5 fail.
		if(bpmMaxQuality >= minBpmQualityForSuccess)
		{
		successfullUsages++;
		FlurryAgent.onEvent("bpmSuccess", map);
		} else
		{
			FlurryAgent.onEvent("bpmFail", map);
		}
		bpmCount = 0;
		bpmStartTime = 0;
		stats.setLength(0);
	}
	
	public void endSession()
	{
		endBpm();
		// Written under the same key the constructor reads, so the count carries over to later
		// sessions.
		prefs.edit().putInt("stat.successfullUsages", successfullUsages).commit();
	}
}
