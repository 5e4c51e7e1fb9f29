package com.tellalio.android.instantheartrate.classic;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Detects heartbeats from camera preview frames: each frame is reduced to one brightness value,
 * and beats are found as swings between local maxima and minima of that signal.
 */
public class HeartBeat2
{
	public int minHeartRate = 35;
	public int maxHearRate = 200;
	public int minSignalLevel = 200;
	public int minDiffSignalLevel = 100; // should be at least this level above average
	public int minRedLevel = 0;
	
	public boolean doLowLightCheck = true;
	public boolean doNoFingerCheck = true;
	public boolean useRednesForDetection = false;

	int historyDepth = 30;
	/**
	 * At 200 entries a ring of peak times covers two minutes up to 100 bpm; older peaks are
	 * overwritten.
	 */
	private int peakHistoryDepth = 200; // should be enough to keep 2 minutes for 99 bpm
	
	int[] history = new int[historyDepth];
	
	int[] timeHistory = new int[historyDepth];
	
	int[] peakHistory = new int[peakHistoryDepth];
	
	int lookBack = 7;
	
	int hPos = 0;
	int oldHPos = 0;
	int phPos = 0;
	boolean disableSmartRecovery = true;
	
	BeatListener listener = null;
	
	public void setBPMListener(BeatListener listener)
	{
		this.listener = listener;
	}
	
	public void loadSettings(SharedPreferences prefs)
	{
		doLowLightCheck = prefs.getBoolean("doLowLightCheck", doLowLightCheck);
		doNoFingerCheck = prefs.getBoolean("doNoFingerCheck", doNoFingerCheck);		
	}

	public void saveSettings(SharedPreferences prefs)
	{
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("doLowLightCheck", doLowLightCheck);
		e.putBoolean("doNoFingerCheck", doNoFingerCheck);
		e.commit();
	}

	/**
	 * 60000/35 = 1714 ms, roughly one beat period at the minimum rate; min and max are taken over
	 * this span only.
	 */
	private int historyDurationForMinMax = 60000/minHeartRate; // ms  -   1 min/how much bpm
	
	private int skipSamples = 3;


	int lightIntensity = 0;
	int redIndex = 0;
	
	boolean lowSignalReported = false;
	boolean noFingerReported = false;
	
	/**
	 * Sums every skip-th luminance byte of a frame whose last third is chroma, as in NV21 (4 bytes
	 * of Y per 2 of chroma, so Y is 2/3 and each chroma plane is 1/6). Returns the raw sum, not an
	 * average.
	 */
	public int analyze(byte[] data, int skip)
	{
		int len = data.length;
		
		int ylen = len * 2 / 3; // 2/3 of buffer is laminance :)
		
		int val = 0; // accumulator
		for( int p = 0; p < ylen; p+=skip )
		{
			val += data[p]&0xFF;
		}
		lightIntensity = val;
		
		// check for red level, it should be big
		if (doNoFingerCheck)
		{
			int vval = 0;
			
			// use more samples if redness is used for detection
			int vskip = 40;
			if(useRednesForDetection)
				vskip = 2;
			// sum over the whole chroma part of the buffer
			for( int p = ylen; p < len; p+=vskip )
			{
				vval += (data[p]&0xFF)-128;
			}
			// Scales the sampled chroma sum to a per-byte mean offset from 128; a buffer with no
			// chroma part would divide by zero.
			vval = vval*vskip/(len - ylen);
			redIndex = vval;
			
		}
		return val;
	}
	
	
	int max = 1;
	int min = 0;
	int lastPeakTime = 0;
	int peakDiff = 0;
	int MpeakTime = 0;
	int mpeakTime = 0;
	
	int mpeak = 0;
	int Mpeak = 0;
	boolean lookForMax = true;
	int requiredPeakDelta = 20; // percents
	
	public synchronized int addSample(byte[] data, int time)
	{
		// Negated so that darker frames, when more blood absorbs light, give larger values.
		int val = -analyze(data, skipSamples);
		
		// check if we can expect a valid peak
		if (doLowLightCheck)
		{
			if (lightIntensity < minSignalLevel)
			{
				validPeakHistoryValues = 0;
				if (listener != null && !lowSignalReported)
					listener.onLowLight(true);
				lowSignalReported = true;
				return 0;
			}
			if (lowSignalReported && listener != null)
				listener.onLowLight(false);
			lowSignalReported = false;
		}
		if (doNoFingerCheck)
		{
			if (redIndex < minRedLevel)
			{
				validPeakHistoryValues = 0;
				if (listener != null && !noFingerReported)
					listener.onNoFinger(true);
				noFingerReported = true;
				return 0;
			}
			if (noFingerReported && listener != null)
				listener.onNoFinger(false);
			noFingerReported = false;
		}
		
		if(listener != null)
			listener.onSample(val, time);
		
		history[hPos] = val;
		timeHistory[hPos] = time;
				
		int lasthSample = hPos;
		
		// hPos is advanced only after the newest sample is saved, so lasthSample still indexes it.
		oldHPos = hPos;
		hPos++;
		if(hPos >= history.length)
			hPos = 0;

		max = history[lasthSample];
		min = history[lasthSample];
		int starttime = timeHistory[lasthSample];
		// Walks backwards from the newest sample until the time window or the whole ring is
		// covered; older slots still at zero at startup count toward min.
		for(int i = 1; i < historyDepth; i ++)
		{
			lasthSample--;
			if(lasthSample < 0)
				lasthSample += historyDepth;
			max = history[lasthSample] > max ? history[lasthSample] : max;
			min = history[lasthSample] < min ? history[lasthSample] : min;
			int timediff = starttime - timeHistory[lasthSample];
			
			// stop look back when time is too large
			if(timediff > historyDurationForMinMax)
				break;
		}
		
		// catch Peaks
		if(val > Mpeak || Mpeak == 0)
		{
			Mpeak = val;
			MpeakTime = time;			
		}

		if(val < mpeak || mpeak == 0)
		{
			mpeak = val;
			mpeakTime = time;			
		}


		if (lookForMax)
		{
			// only look for max
			if(val < Mpeak - (max - min)* requiredPeakDelta / 100)
			{
				// it's decreasing value
				mpeak = val;
				mpeakTime = time;
				lookForMax = false;
			}
		} else
		if (val > mpeak + (max - min)* requiredPeakDelta / 100)
		{
			// this means definitely we found peak
			addToPeakHistory(mpeakTime);
			
			int bpm = getRate();
			if(listener != null)
				listener.onBeat(bpm, lastNumberOfBeats);
			
			Mpeak = val;
			MpeakTime = time;

			lookForMax = true;
			
			
		}
		

		// zero BPM if no Beats on long time
		if(time - lastPeakTime > 1000 / (minHeartRate / 2) * 60)
		{
			if(listener != null)
				listener.onBeat(0, 0);
			lastPeakTime = time;
			validPeakHistoryValues = 0;
		}
		
		return val;
	}
	
	// we use no time, we suppose that getter is called at each new pulse.
	int getRate() // in beats per min
	{
		
		try
		{
			// maxCalculationWindow = 200*20/60 = 66 beats. Periods are gathered newest first until
			// 30 s are covered.
			int cw = Math.min(validPeakHistoryValues, maxCalculationWindow);
			
			int prevpos = lastphPos;
			int last = peakHistory[prevpos];
			int duration = 0;
			int cwnew = 0;
			for(int i = 0; i < cw - 1; i ++)
			{
				prevpos--;
				if(prevpos < 0)
					prevpos += peakHistoryDepth;

				beatperiodes[i] = last - peakHistory[prevpos];
				duration += beatperiodes[i];
				cwnew++;
				if(duration > maxCalculationDuration)
					break;

				last = peakHistory[prevpos];
			}
			cw = cwnew;

			// calculate local avg value on 2:
			int beatAvgSize = 1;
			for(int i = beatAvgSize; i < cw; i ++)
			{
				// Sums of two neighbouring periods, which smooths a single misplaced peak.
				beatperiodes2[i-beatAvgSize] = (beatperiodes[i-beatAvgSize] + beatperiodes[i]);
			}

			
			int min = beatperiodes2[0];
			int max = beatperiodes2[0];
			
			// count the recent beats whose periods stay within the allowed variability
			int beats = beatAvgSize + 1;
			
			for(int i = 1; i < cw - beatAvgSize; i ++)
			{
				min = Math.min(min, beatperiodes2[i]);
				max = Math.max(max, beatperiodes2[i]);
				// Stops at the first beat where the spread of two-period sums exceeds twice the
				// allowed per-beat variability (400 ms by default).
				if(max > maxTimeVariability*2 + min)
				{
					break;
				}
				beats++;
			}


			int totalTime = 0;
			int usedBeats = 0;
			
			// Uses at most about 12 s of the consistent beats. Example: 10 periods of 800 ms give
			// 10*60000/8000 = 75 bpm.
			for(int i = 0; i < beats && totalTime < 12 * 1000; i ++)
			{
				totalTime += beatperiodes[i];
				usedBeats++;
			}
			
			// With fewer than two periods, totalTime can be 0 and the division throws; the catch
			// below then returns 0.
			int bpm = usedBeats * 1000 * 60 / totalTime;
			
			// The quality reported to the listener is whole seconds of measured beats, not a count
			// of beats.
			int quality = totalTime/1000;
			lastNumberOfBeats = quality;
			if(quality < minValidBeats)
				return 0;
			
			// detect errors
			if (bpm > maxHearRate || bpm < minHeartRate)
			{
				lastNumberOfBeats = 0;
				return 0;
			}
			
			return bpm;
		} catch (Exception e)
		{
			Log.e("bpm", e + "");
		}
		return 0;
	}

	// minimum measured duration in seconds before a rate is reported
	private int minValidBeats = 4; 

	void addToPeakHistory(int peakTime)
	{
		// lastphPos marks the newest entry so getRate can walk back from it.
		lastphPos = phPos;
		peakHistory[phPos] = peakTime;
		phPos++;
		if(phPos >= peakHistoryDepth)
			phPos = 0;
		validPeakHistoryValues++;
		lastPeakTime = peakTime;
	}
	
	
	public int max()
	{
		return max;
	}
	
	public int min()
	{
		return min;
	}

	int maxVariability = 50;
	
	int maxTimeVariabilityDef = 200;
	int maxTimeVariability = maxTimeVariabilityDef;
	
	
	/**
	 * Evaluated at construction; later changes to maxHearRate do not resize the period arrays.
	 */
	int maxCalculationWindow = maxHearRate * 20 / 60; /*how many beats are used form bpm Calculation*/
	
	int validPeakHistoryValues = 0; // we use maximum we have
	int lastphPos;
	
	int[] beatperiodes = new int[maxCalculationWindow];
	int[] beatperiodes2 = new int[maxCalculationWindow];

	int historyMinConfidenceLevel = 70;
	
	int minHistorySize = 3;// min amount of beats to make decision



	private int maxBPMCalculationBadLength = 2000; // maximum duration of time to use old BPM values when bad data (if less then good data time). after that BPM becomes unknown
	private int minBPMCalculationTime = 2000; // minimum duration of time of BPM values we consider as good


	int lastBPM10 = 0;
	int lastBPM = 0;
	boolean bpmUp = false;
	int bpmHysteries = 5;
	private int maxCalculationDuration = 60000/2;
	private int maxMedianDepth = 5;
	private int lastNumberOfBeats = 0;
	
	public void setLooserRules(boolean looseRules)
	{
		// Loose rules allow 300 ms of period spread instead of 200 ms.
		if(looseRules)
			maxTimeVariability = 300;
		else
			maxTimeVariability = maxTimeVariabilityDef;
	}
	
}
