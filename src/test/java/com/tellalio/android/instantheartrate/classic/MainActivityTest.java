/*
 * Robolectric tests that drive MainActivity with Launch's helpers. Launch.start launches the app,
 * and Launch.feed sends synthetic NV21 frames and advances the main looper 33 ms per frame. They
 * check that the camera permission is requested, that a pulsing fingertip gives a rate near the
 * pulse, and that the two warnings follow the frames. They also check that the wake lock tracks
 * frames and pause, that a success is counted once a measurement lasts long enough, and that the
 * ad area follows the online settings read from a local file.
 */
package com.tellalio.android.instantheartrate.classic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The grant has to come before start, so that onResume opens the camera instead of requesting
	 * the permission.
	 */
	static ActivityController<MainActivity> startWithCamera() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return Launch.start();
	}

	static String shown(MainActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsRateOfPulsingFramesAndChartsThem() throws Exception
	{
		// Once the first rate appears, it must be within 2 bpm of 72, and after another 15 s
		// within 3.
		MainActivity activity = startWithCamera().get();
		// the first rate shown counts only the gaps between the peaks seen
		for(int s = 0; s < 15 && shown(activity, R.id.TVHrValue).equals("--"); s++)
			Launch.feed(activity, 72, 150, Launch.fingerV, Launch.fingerU, 1000);
		assertEquals(72, Integer.parseInt(shown(activity, R.id.TVHrValue)), 2);
		Launch.feed(activity, 72, 150, Launch.fingerV, Launch.fingerU, 15000);

		assertEquals(72, Integer.parseInt(shown(activity, R.id.TVHrValue)), 3);
		GraphThree graph = (GraphThree) ((FrameLayout) activity.findViewById(R.id.FrameLayout01)).getChildAt(0);
		// Every stored graph value must be below zero, and the first two x values must differ by
		// more than 0.01.
		for(float sample : graph.ypoints)
			assertTrue(sample < 0);
		assertNotEquals(graph.xpoints[0], graph.xpoints[1], 0.01f);
	}

	@Test
	public void asksForTheCameraWithoutOpeningIt() throws Exception
	{
		// Without a grant, onResume only requests the permission, so the camera field stays null.
		MainActivity activity = Launch.start().get();

		assertNull(activity.camera);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void warnsOfLowLightAndOfNoFingerWhileTheyHold() throws Exception
	{
		MainActivity activity = startWithCamera().get();
		// Luma 0 with fingertip chroma gives 5 s of the darkness warning with no rate. Chroma of
		// 100 and 100 at luma 150 then gives the no-finger warning, and fingertip chroma clears
		// the label again.
		Launch.feed(activity, 72, 0, Launch.fingerV, Launch.fingerU, 5000);
		assertEquals("Too dark: turn on a light", shown(activity, R.id.TVHrLabel));
		assertEquals("--", shown(activity, R.id.TVHrValue));

		Launch.feed(activity, 72, 150, 100, 100, 1000);
		assertEquals("Cover the camera with your fingertip", shown(activity, R.id.TVHrLabel));

		Launch.feed(activity, 72, 150, Launch.fingerV, Launch.fingerU, 1000);
		assertEquals("", shown(activity, R.id.TVHrLabel));
	}

	@Test
	public void noFingerCheckTurnedOffInPreferencesBringsNoWarning() throws Exception
	{
		// The preference has to be committed before start, since HeartBeat2 loads its settings in
		// onCreate.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("doNoFingerCheck", false).commit();
		MainActivity activity = startWithCamera().get();
		Launch.feed(activity, 72, 150, 100, 100, 1000);

		assertEquals("", shown(activity, R.id.TVHrLabel));
	}

	@Test
	public void keepsTheScreenAwakeWhileFramesComeAndNotAfterPause() throws Exception
	{
		ActivityController<MainActivity> phone = startWithCamera();
		// A single 33 ms frame is enough to take the wake lock.
		Launch.feed(phone.get(), 72, 150, Launch.fingerV, Launch.fingerU, 33);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		phone.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void countsAMeasurementAsSuccessfulOnlyOnceItLastsLongEnough() throws Exception
	{
		ActivityController<MainActivity> phone = startWithCamera();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.get());
		// After 5.5 s a rate is shown, but pausing then still counts no success. Resume reopens
		// the camera, and 15 s more before the next pause counts one.
		Launch.feed(phone.get(), 72, 150, Launch.fingerV, Launch.fingerU, 5500);
		assertNotEquals("--", shown(phone.get(), R.id.TVHrValue));
		phone.pause();
		assertEquals(0, prefs.getInt("stat.successfullUsages", 0));

		phone.resume();
		Launch.feed(phone.get(), 72, 150, Launch.fingerV, Launch.fingerU, 15000);
		phone.pause();
		assertEquals(1, prefs.getInt("stat.successfullUsages", 0));
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the given online settings to a temporary file and stores its URI before start,
	 * because onCreate reads the URL. It then polls up to 100 times, 20 ms apart, idling the main
	 * looper so the posted result can apply, and returns the view whatever its visibility.
	 */
	View adAreaAfterReading(String onlineSettings) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), onlineSettings.getBytes());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("onlineSettingsUrl", file.toURI().toString()).commit();
		View ad = Launch.start().get().findViewById(R.id.adLayout1);
		for(int i = 0; i < 100 && ad.getVisibility() != View.VISIBLE; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ad;
	}

	@Test
	public void showsTheAdAreaOnlyWhenTheOnlineSettingsSaySo() throws Exception
	{
		// The false case waits through the whole poll, and each call starts a fresh activity.
		assertEquals(View.GONE, adAreaAfterReading("showAds:false\n").getVisibility());
		assertEquals(View.VISIBLE, adAreaAfterReading("showAds:true\n").getVisibility());
	}
}
