/*
 * Checks that the main screen's menu opens the Settings activity, and that Settings offers the
 * expected heart rate choices. It also checks that Settings computes age from the chosen date of
 * birth.
 */
package com.tellalio.android.instantheartrate.classic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Test
	public void opensFromTheMenuOfTheMainScreen() throws Exception
	{
		MainActivity activity = Launch.start().get();
		Menu menu = new RoboMenu(activity);
		// The menu gets a single item titled "Settings", and selecting any item starts Settings,
		// read here from the next started intent.
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals("Settings", item.getTitle());

		activity.onOptionsItemSelected(item);
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsHeartRateChoicesAndAgeFromDateOfBirth()
	{
		Settings settings = Robolectric.setupActivity(Settings.class);

		Spinner max = settings.findViewById(R.id.SpinnerMHR);
		// 90 choices from 120 to 209 (209 - 120 + 1 = 90), one per bpm.
		assertEquals(90, max.getCount());
		assertEquals("120bpm", max.getItemAtPosition(0).toString());
		assertEquals("209bpm", max.getItemAtPosition(89).toString());
		Spinner rest = settings.findViewById(R.id.SpinnerRHR);
		// 65 choices from 35 to 99 (99 - 35 + 1 = 65).
		assertEquals(65, rest.getCount());
		assertEquals("35bpm", rest.getItemAtPosition(0).toString());
		assertEquals("99bpm", rest.getItemAtPosition(64).toString());

		DatePicker birth = settings.findViewById(R.id.DPBirth);
		TextView age = settings.findViewById(R.id.TVAge);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -30);
		// A date exactly thirty years before today must give an age of 30.
		birth.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals("Age: 30", age.getText().toString());

		// born tomorrow thirty years ago: this year's birthday has not come yet
		day.add(Calendar.DAY_OF_MONTH, 1);
		birth.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals("Age: 29", age.getText().toString());
	}
}
