/*
 * Turns a stream of camera frames into a heart rate. addSample reduces each frame to one value
 * with analyze, gates it on light and redness thresholds, and stores its negation in a 30-entry
 * ring. A two-state peak detector then uses a threshold that is a percentage of the recent range.
 * Each confirmed minimum goes into a 200-entry peak ring, and getRate turns those intervals into a
 * median-filtered, smoothed rate that is passed to onBeat.
 */
package com.tellalio.android.instantheartrate.classic;

import android.content.SharedPreferences;

import java.util.Arrays;

public class HeartBeat {

	// BPM settings
	public int minHeartRate = 35;
	public int maxHearRate = 200;

	/**
	 * Compared against lightIntensity, which is a sum of sampled bytes, so the threshold scales
	 * with frame size and skip step.
	 */
	public int minSignalLevel = 200; // 200
	public int minRedLevel = 0;

	public boolean doLowLightCheck = true;
	public boolean doNoFingerCheck = true;
	public boolean useRednesForDetection = false;

	int historyDepth = 30;
	private int peakHistoryDepth = 200;
	int history[] = new int[historyDepth];
	int timeHistory[] = new int[historyDepth];
	int peakHistory[] = new int[peakHistoryDepth];

	int lookBack = 7;
	int hPos = 0;
	int oldHPos = 0;
	int phPos = 0;
	boolean disableSmartRecovery = true;

	BeatListener listener = null;

	int lightIntensity = 0;
	int redIndex = 0;

	int min = 0;
	int max = 1;

	int lastPeakTime = 0;
	int peakDiff = 0;
	int MpeakTime = 0;
	int mpeakTime = 0;
	int mpeak = 0;
	int Mpeak = 0;
	boolean lookForMax = true;

	int requiredPeakDelta = 10;
	/**
	 * Fixed at construction from the initial minHeartRate: 60000/35 = 1714 ms, one beat at the
	 * slowest rate.
	 */
	private int historyDurationForMinMax = 60000/minHeartRate;
	private int skipSamples = 3;


	boolean lowSignalReported = false;
	boolean noFingerReported = false;

	/**
	 * An interval is accepted when it lies within 100 plus or minus this percent of the median:
	 * with a median of 800 ms, that is 481 to 1119 ms.
	 */
	int maxVariability = 40;
	int maxCalculationWindow = 30;
	int validPeakHistoryValues = 0;
	int beatperiodes[] = new int[maxCalculationWindow];
	int beatperiodesForMedian[] = new int[maxCalculationWindow];
	int historyMinConfidenceLevel = 70;
	int minHistorySize=3;
	private int maxBPMCalculationBadLength = 2000;
	private int minBPMCalculationTime = 2000;
	/**
	 * Smoothed rate in tenths of a bpm. It moves only when a new value differs by more than
	 * bpmHysteries.
	 */
	int lastBPM10 = 0;
	int lastBPM = 0;
	boolean bpmUp = false;
	int bpmHysteries = 5;
	private int maxCalculationDuration = 15000;
	private int maxMedianDepth=5;
	
	public void setBPMListener(BeatListener listener) {
		this.listener = listener;
	}

	public void loadSettings(SharedPreferences prefs) {
		minHeartRate = prefs.getInt("minHeartRate", minHeartRate);
		maxHearRate = prefs.getInt("maxHearRate", maxHearRate);
		minSignalLevel = prefs.getInt("minSignalLevel", minSignalLevel);
		minRedLevel = prefs.getInt("minRedLevel", minRedLevel);
		doLowLightCheck = prefs.getBoolean("doLowLightCheck", doLowLightCheck);
		doNoFingerCheck = prefs.getBoolean("doNoFingerCheck", doNoFingerCheck);
		useRednesForDetection = prefs.getBoolean("useRednesForDetection",
				useRednesForDetection);
	}

	public void saveSettings(SharedPreferences prefs) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("minHeartRate", minHeartRate);
		e.putInt("maxHearRate", maxHearRate);
		e.putInt("minSignalLevel", minSignalLevel);
		e.putInt("minRedLevel", minRedLevel);
		e.putBoolean("doLowLightCheck", doLowLightCheck);
		e.putBoolean("doNoFingerCheck", doNoFingerCheck);
		e.putBoolean("useRednesForDetection", useRednesForDetection);
		e.commit();
	}

	/**
	 * Sums every skip-th byte of the first two thirds of the frame into lightIntensity. It
	 * averages every vskip-th byte of the last third, minus 128, into redIndex: with 200 remaining
	 * bytes and vskip 40, five bytes are summed and vval*40/200 is their mean. A value that is not
	 * recomputed keeps its previous one.
	 */
	public int analyze(byte[] data, int skip) {
		int val = 0, vval=0;
		int len = data.length;
		int ylen = len * 2 / 3;
		int uvstart = ylen;
		int vskip = 40;
		if(useRednesForDetection) vskip = 2;
		if(!useRednesForDetection || doLowLightCheck) {
			for (int i = 0; i < ylen; i += skip) {
				val += (data[i] & 0xff);
			}
			lightIntensity = val;
		}
		if(doNoFingerCheck || useRednesForDetection) {
			for (int i = uvstart; i < len; i += vskip) {
				vval += (data[i] & 0xff) - 128;
			}
			redIndex = vval * vskip / (len - uvstart);
		}
		if(useRednesForDetection) val = vval;
		
		return val;
	}

	public int addSample(byte[] data, int time) {
		int val = -analyze(data,skipSamples);
		// check if we can expect a valid peak
		if (doLowLightCheck) {
			if (lightIntensity < minSignalLevel) {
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
		if (doNoFingerCheck) {
			if (redIndex < minRedLevel) {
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
		// check last samples
		history[hPos] = val;
		timeHistory[hPos] = time;
		int prevPos = hPos;
		oldHPos = hPos++;
		if (hPos >= history.length)
			hPos = 0;

		// timeout?
		if ((time - lastPeakTime) > 60000*2 / minHeartRate) {
			validPeakHistoryValues = 0;
		}

		// Goes back through at most 30 entries and stops at the first one older than
		// historyDurationForMinMax.
		max = min = history[prevPos];
		int tdiff = 0;
		int starttime = timeHistory[prevPos];
		for (int i = 1; i < historyDepth; i++) {
			prevPos--;
			if (prevPos < 0)
				prevPos += historyDepth;
			max = history[prevPos] > max ? history[prevPos] : max;
			min = history[prevPos] < min ? history[prevPos] : min;
			tdiff = starttime - timeHistory[prevPos];
			if (tdiff > historyDurationForMinMax)
				break;
		}
		
		// peak detection
		if(val > Mpeak || Mpeak == 0) {
			Mpeak  = val;
			MpeakTime = time;
		}
		if(val < mpeak || mpeak == 0) {
			mpeak = val;
			mpeakTime = time;
		}
		// A value of 0 in Mpeak or mpeak means unset. While looking for a maximum, a drop below
		// Mpeak by requiredPeakDelta percent of the range switches to tracking the minimum; with
		// max 1000 and min 600, that drop is 40. A later rise of the same size confirms the
		// minimum and records its time.
		if(lookForMax) {
			if(val < Mpeak-(max - min) * requiredPeakDelta / 100) {
				mpeak = val;
				mpeakTime = time;
				lookForMax = false;
			}	
		} else {
			if(val > mpeak + (max - min) * requiredPeakDelta / 100) {
				addToPeakHistory(mpeakTime);
				int bpm = getRate();
				if (listener != null)
					listener.onBeat(bpm, 0);
				Mpeak = val;
				MpeakTime = time;
				lookForMax = true;
			}
		}
		return val;
	}

	int getRate() {
		// At least two peaks are needed to form one interval.
		int cw = Math.min(validPeakHistoryValues, maxCalculationWindow);
		if (cw >= 2) {
			int prevpos = lastphPos;
			int last = peakHistory[prevpos];
			int duration = 0;
			int cwnew=0;
			// Intervals are taken newest first and stop once their sum passes 15000 ms: peaks at
			// 0, 800, 1600 and 2400 ms give intervals of 800, 800 and 800.
			for (int i = 0; i < cw - 1; i++) {
				prevpos--;
				if(prevpos<0) prevpos +=peakHistoryDepth;
				beatperiodes[i] = last - peakHistory[prevpos];
				beatperiodesForMedian[i] = beatperiodes[i];
				duration += beatperiodes[i];
				cwnew++;
				if (duration > maxCalculationDuration)
					break;
				last = peakHistory[prevpos];
			}
			cw = cwnew;
			// Median of the newest intervals, up to five, sorted in a copy; an even count averages
			// the two middle values.
			int medianDepth = Math.min(cw,maxMedianDepth);
			Arrays.sort(beatperiodesForMedian,0,medianDepth);
			int median = beatperiodesForMedian[medianDepth/2];
			if((medianDepth&1)==0 && medianDepth >= 2)
				median = (beatperiodesForMedian[medianDepth/2-1] + beatperiodesForMedian[medianDepth/2])/2;
	
			int sumOk = 0, sumAllOk = 0, sumBad = 0,cnt=0,cntOk=0;
			boolean gotBadOne=false;
			
			// cntOk and sumAllOk count only the accepted intervals before the first rejected one.
			// The branches that merge a short interval with a neighbour run only when
			// disableSmartRecovery is false.
			for (int i = 0; i < cw; i++) {
				int val = beatperiodes[i];
				if (val < (maxVariability + 100) * median / 100
						&& val > (100 - maxVariability) * median / 100) {
					sumOk += val;
					cnt++;
					if(!gotBadOne) { cntOk++; sumAllOk += val; }
				} else if (!disableSmartRecovery
						&& val < (100 - maxVariability) * median / 100 && cw > 5) {
					if (i != 0) {
						int v = beatperiodes[i] + beatperiodes[i - 1];
						if (v < (maxVariability + 100) * median / 100
								&& v > (100 - maxVariability) * median / 100) {
							sumOk += val;
							sumBad += val;
							continue;
						}
					}
					if (i < cw-1) {
						int v = beatperiodes[i] + beatperiodes[i + 1];
						if (v < 
								(maxVariability + 100) * median / 100
								&& v > 
								(100 - maxVariability) * median / 100) {
							sumOk += val;
							i++;
							cnt++;
							sumBad += val;
							continue;
						}
					}
					sumBad += val;
					gotBadOne=true;
				} else if (!disableSmartRecovery
						&&  val / 2 < (maxVariability + 100) * median / 100
						&& val / 2 > (100 - maxVariability) * median / 100) {
					sumOk += val;
					cnt+=2;
					sumBad += val;
				} else {
					sumBad += val;
					gotBadOne=true;
				}
			}
			// This applies when the newest good run has fewer than five intervals, rejected time
			// exceeds 30% of accepted time, and more than 2000 ms is covered. The count is then
			// cut to that run plus one, and only that run is used, or 0 is returned.
			if(cntOk<maxMedianDepth && sumBad > (100 - historyMinConfidenceLevel) * sumOk / 100
					&& sumBad+sumOk > minBPMCalculationTime) {
				validPeakHistoryValues = cntOk+1;
				if(sumAllOk > minBPMCalculationTime) {
					sumOk = sumAllOk;
					cnt = cntOk;
				} else
					return 0;
			}
			if (sumOk > minBPMCalculationTime) {
				// For three 800 ms intervals: 3*600000/2400 = 750. From lastBPM10 0, this sets
				// lastBPM10 to 745 and returns 74.
				int bpm = cnt * 10000 * 60 / sumOk;
				if (bpm > lastBPM10 + bpmHysteries)
					lastBPM10 = bpm - bpmHysteries;
				else if (bpm < lastBPM10 - bpmHysteries)
					lastBPM10 = bpmHysteries + bpm;
				return lastBPM10 / 10 >= minHeartRate
						&& lastBPM10 / 10 <= maxHearRate ? lastBPM10 / 10 : 0;
			}
		}
		return 0;
	}

	/**
	 * lastphPos keeps the slot just written, so getRate starts from the newest peak.
	 */
	void addToPeakHistory(int peakTime) {
		lastphPos = phPos;
		peakHistory[phPos] = peakTime;
		phPos++;
		if (phPos >= peakHistoryDepth)
			phPos = 0;
		validPeakHistoryValues++;
		lastPeakTime = peakTime;
	}
	int lastphPos = 0;


	public int max() {
		return max;
	}

	public int min() {
		return min;
	}
}
