/*
 * Measures heart rate from camera preview frames and shows it on screen. onCreate builds the
 * labels and a graph, loads HeartBeat2's settings and reads the online settings on a worker
 * thread. onResume opens the camera once the camera permission is granted. Each preview frame then
 * holds the wake lock and goes to HeartBeat2 with the uptime in milliseconds. HeartBeat2 reports
 * back through BeatListener, and those calls fill the labels, the tracker and the graph, while
 * onPause releases the camera and saves settings.
 */
package com.tellalio.android.instantheartrate.classic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

public class MainActivity extends Activity implements BeatListener
{
	/**
	 * Request code sent with the camera permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	static final int requestCamera = 1;

	TextView textRate;
	TextView textLabel;
	GraphThree graph;
	HeartBeat2 heartBeat;
	SecureWakeLock wakeLock = new SecureWakeLock();
	SuccessTracker tracker;
	Camera camera;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		textRate = findViewById(R.id.TVHrValue);
		textLabel = findViewById(R.id.TVHrLabel);
		graph = new GraphThree(this);
		((FrameLayout) findViewById(R.id.FrameLayout01)).addView(graph);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		heartBeat = new HeartBeat2();
		// The listener is in place before any frame can arrive, because frames start only when
		// onResume opens the camera.
		heartBeat.setBPMListener(this);
		// Settings are read from the default preferences only here and are written back in
		// onPause.
		heartBeat.loadSettings(prefs);
		wakeLock.init(this);
		tracker = new SuccessTracker(this);
		
		// a device refuses network use on the UI thread
		final String url = prefs.getString("onlineSettingsUrl", null);
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				final OnlineSettings online = new OnlineSettings(url);
				// Views may only be touched on the UI thread, so the showAds result is posted back
				// to it.
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						if(online.showAds)
							findViewById(R.id.adLayout1).setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("Settings");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		startActivity(new Intent(this, Settings.class));
		return true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			openCamera();
		else
			requestPermissions(new String[] { Manifest.permission.CAMERA }, requestCamera);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An empty result array or a denial leaves the camera closed; the next onResume checks the
		// permission again.
		if(requestCode == requestCamera && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			openCamera();
	}
	
	void openCamera()
	{
		// the result of the permission request comes before onResume, which opens it again
		if(camera != null)
			return;
		camera = Camera.open();
		try
		{
			// The legacy camera needs a preview target before startPreview, and an off-screen
			// texture serves, so frames go only to the callback and nothing is drawn.
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e)
		{
			Log.e("camera", e + "");
		}
		camera.setPreviewCallback(new Camera.PreviewCallback()
		{
			
			@Override
			public void onPreviewFrame(byte[] data, Camera camera)
			{
				wakeLock.lock();
				// The frame time is the uptime in milliseconds cast to int; the frame bytes go to
				// HeartBeat2 as the camera delivers them.
				heartBeat.addSample(data, (int) SystemClock.uptimeMillis());
			}
		});
		camera.startPreview();
	}
	
	@Override
	protected void onPause()
	{
		if(camera != null)
		{
			camera.stopPreview();
			// Removing the callback before release keeps further frames away from HeartBeat2, and
			// nulling the field lets the next onResume open the camera again.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		heartBeat.saveSettings(prefs);
		wakeLock.unlock();
		tracker.endSession();
		
		super.onPause();
	}
	
	@Override
	public void onBeat(int beatRate, int quality)
	{
		// A rate of zero or less shows as "--" and is not passed to the tracker.
		textRate.setText(beatRate > 0 ? "" + beatRate : "--");
		if(beatRate > 0)
			tracker.onBpmDisplay(beatRate, quality);
	}
	
	@Override
	public void onLowLight(boolean lowLight)
	{
		// A false value clears the label, whichever message it held.
		textLabel.setText(lowLight ? "Too dark: turn on a light" : "");
		if(lowLight)
			tracker.onLowLight();
	}
	
	@Override
	public void onNoFinger(boolean noFinger)
	{
		textLabel.setText(noFinger ? "Cover the camera with your fingertip" : "");
		if(noFinger)
			tracker.onNoFinger();
	}
	
	@Override
	public void onSample(float sample, int time)
	{
		// Each sample is charted at the time value HeartBeat2 passes along with it.
		graph.addPoint(time, sample);
	}
}
