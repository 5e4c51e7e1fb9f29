// Stand-in for the Flurry analytics service, which no registry here serves: it only logs the events.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	/**
	 * Only logs; the real agent reports the event to Flurry.
	 */
	public static void onEvent(String eventId, Map<String, String> parameters)
	{
		Log.i("FlurryAgent", eventId + " " + parameters);
	}
}
