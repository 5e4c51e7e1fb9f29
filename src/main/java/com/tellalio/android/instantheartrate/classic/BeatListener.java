package com.tellalio.android.instantheartrate.classic;

// Interface class for callbacks
public interface BeatListener {
	/**
	 * onBeat gets the rate from getRate, which is 0 when no rate within the configured range could
	 * be computed yet; quality is the seconds of measured beats from HeartBeat2, and 0 from
	 * HeartBeat.
	 */
	void onBeat(int beatRate, int quality);
	void onLowLight(boolean lowLight);
	void onNoFinger(boolean noFinger);
	void onSample(float sample, int time);
}
