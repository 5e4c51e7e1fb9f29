package com.tellalio.android.instantheartrate.classic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the phone's part. Grants the camera, starts the launcher activity and feeds it
 * NV21 frames of a fingertip whose brightness pulses at -Dbpm (72 by default) for 15 s.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	/**
	 * One NV21 frame at this size is 64 * 48 * 3 / 2 = 4608 bytes.
	 */
	static final int width = 64, height = 48;
	/**
	 * Chroma the tests use for a covered lens; 100, 100 instead brings the no-finger warning.
	 */
	static final int fingerV = 200, fingerU = 110;

	@Test
	public void run() throws Exception
	{
		int bpm = Integer.getInteger("bpm", 72);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<MainActivity> phone = start();
		MainActivity activity = phone.get();
		TextView rate = activity.findViewById(R.id.TVHrValue);
		TextView label = activity.findViewById(R.id.TVHrLabel);
		for(int s = 1; s <= 15; s++)
		{
			feed(activity, bpm, 150, fingerV, fingerU, 1000);
			System.out.println(s + " s: TVHrValue \"" + rate.getText() + "\", TVHrLabel \"" + label.getText() + "\"");
		}
		phone.pause();
	}

	/** Starts the activity that the launcher intent of the app's package names. */
	static ActivityController<MainActivity> start() throws ClassNotFoundException
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Throws ClassCastException if the launcher activity is not a MainActivity.
		Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
		// setup runs through onResume, which opens the camera only if the permission was granted
		// first.
		return (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, intent).setup();
	}

	/**
	 * Hands the camera a frame every 33 ms of device time for the given span: luma pulses by a
	 * tenth around the given level at bpm, and every chroma pair is V, U.
	 */
	static void feed(MainActivity activity, int bpm, int luma, int v, int u, int millis)
	{
		for(int t = 0; t < millis; t += 33)
		{
			// Uses the device clock, which idleMainLooper moves 33 ms per frame; at 72 bpm a beat
			// lasts 833 ms, about 25 frames.
			double phase = 2 * Math.PI * bpm * SystemClock.uptimeMillis() / 60000.0;
			// With luma 150, y swings between 135 and 165.
			int y = (int) (luma * (1 + 0.1 * Math.sin(phase)));
			byte[] frame = new byte[width * height * 3 / 2];
			for(int p = 0; p < frame.length; p++)
				frame[p] = (byte) (p < width * height ? y : (p - width * height) % 2 == 0 ? v : u);
			// Fails if the camera was never opened, as when the permission is missing.
			shadowOf(activity.camera).invokePreviewCallback(frame);
			ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
		}
	}
}
