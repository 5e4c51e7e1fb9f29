/*
 * Screen that fills the maximum and resting heart-rate spinners with "Nbpm" choices and shows an
 * age worked out from the birth date picked; its pause and resume steps only call the base class.
 */
package com.tellalio.android.instantheartrate.classic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

public class Settings extends Activity
{
	Spinner spinnerMaxHR;
	Spinner spinnerRestHR;
	DatePicker dpDateOfBirth;
	TextView textAge;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		
		setContentView(R.layout.preferences);
		
		spinnerMaxHR = findViewById(R.id.SpinnerMHR);
		spinnerRestHR = findViewById(R.id.SpinnerRHR);
		dpDateOfBirth = findViewById(R.id.DPBirth);
		textAge = findViewById(R.id.TVAge);
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		// The upper bound is exclusive, so this gives 90 choices, 120bpm to 209bpm.
		for(int i = 120; i < 210; i++)
		{
			adapter.add(i + "bpm");
		}
		
		spinnerMaxHR.setAdapter(adapter);
		
		adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		// Gives 65 choices, 35bpm to 99bpm.
		for(int i = 35; i < 100; i++)
		{
			adapter.add(i + "bpm");
		}
		spinnerRestHR.setAdapter(adapter);
		
		// The listener fires only when the date changes, so the age label is not set until the
		// user picks a date.
		dpDateOfBirth.init(1985, 1 , 1, new DatePicker.OnDateChangedListener()
		{
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Date now = new Date();
				int y = now.getYear() + 1900;
				int d = now.getDate();
				int m = now.getMonth();
				
				int age = y - year;
				
				// Both month values count from zero, so they compare directly. One year is taken
				// off when this year's birthday is still ahead, either in a later month or later
				// in the same month.
				if(m < monthOfYear)
					age--;
				else if(m == monthOfYear)
					if(d < dayOfMonth)
						age--;
				textAge.setText("Age: " + age);
				
			}
		});
		
		
	}
	
	@Override
	protected void onPause()
	{
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{

		super.onResume();
	}

}
