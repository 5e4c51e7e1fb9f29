/*
 * Fetches a plain-text file from a URL and sets the three ad flags from lines shaped "key:value".
 * If connecting or reading fails, the flags keep their false defaults. The no-argument constructor
 * does no fetch at all.
 */
package com.tellalio.android.instantheartrate.classic;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;

public class OnlineSettings
{
	public boolean showAdsAtStartup = false;
	public boolean showAds = false;
	public boolean showAdsOnTop = false;

	public OnlineSettings()
	{
		
	}
	
	public OnlineSettings(String url)
	{
		try
		{
			URI uri = new URI(url);
			URLConnection conn = uri.toURL().openConnection();

			// Read all the text returned by the server
			conn.connect();
			InputStream in = conn.getInputStream();
			
			
			
			BufferedReader buf = new BufferedReader(new InputStreamReader(in));
			while(true)
			{
				String line = buf.readLine();
				if(line == null)
					break;
				try
				{
				   // A line without a colon splits into one part, so reading parts[1] throws and
				   // the inner catch skips just that line; the remaining lines are still read.
				   String[] parts = line.split(":");
				   if(parts[0].equals("showAdsAtStartup"))
					   showAdsAtStartup = toBool(parts[1]);
				   if(parts[0].equals("showAds"))
					   showAds = toBool(parts[1]);
				   if(parts[0].equals("showAdsOnTop"))
					   showAdsOnTop = toBool(parts[1]);
				}catch (Exception e)
				{
					
				}
			}
			buf.close();
			    
			in.close();
		
		}  catch (Exception e)
		{
			e.toString();
		}
	}

	private boolean toBool(String string)
	{
		// This is a substring test, so " true" with a space after the colon still counts as true.
		return (string.contains("true") || string.contains("on") || string.contains("ok") || string.contains("1"));
		
	}
}
