/*
 * Drives repeated speed test starts through a Handler. For each message with what 0, queued after
 * triggerDelayMs, TriggerHandler calls hasLocationChanged and either fires the listener or queues
 * the next check. After a trigger, nothing is queued until scheduleNextTrigger runs, and that
 * method requeues only while running is true.
 */
package com.telredor.ratingspeed.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class SpeedTestTrigger
{
	static long triggerDelayMs = 15000;
	static long watchdogDelayMs = 60000;
	static String tag = "TestTrigger";
	
	Handler handler = new TriggerHandler(this);
	TriggerListener listener;
	
	boolean running;
	
	boolean triggerPending;
	
	private LocationTracker locationTracker;
	Context context;
	
	/**
	 * Both start at 0.0, so the first check measures from latitude 0, longitude 0, and almost any
	 * real fix counts as moved.
	 */
	double lastLatitude;
	double lastLongitude;

	public SpeedTestTrigger(TriggerListener listener, Context context, LocationTracker locationTracker)
	{
		this.listener = listener;
		triggerPending = false;
		this.context = context;
		this.locationTracker = locationTracker;
	}

	public void scheduleNextTrigger()
	{
		if (running)
		{
			Log.i(tag, "Enqueuing next start test trigger in " + triggerDelayMs + " ms");
			handler.sendEmptyMessageDelayed(0, triggerDelayMs);
		}
		
		triggerPending = false;
	}

	protected boolean hasLocationChanged()
	{
		if (locationTracker == null)
		{
			return false;
		}

		Location currentLocation = locationTracker.getBestLocation();
		
		if (currentLocation == null)
		{
			Toast.makeText(context, "Can't read current location!", Toast.LENGTH_LONG).show();
			return false;
		}

		float[] results = new float[1];

		// distanceBetween writes the distance in meters into results[0].
		Location.distanceBetween(lastLatitude, lastLongitude, currentLocation.getLatitude(), currentLocation.getLongitude(), results);
		
		// moved at least 20 meters since the last trigger
		if (results[0] >= 20)
		{
			lastLatitude = currentLocation.getLatitude();
			lastLongitude = currentLocation.getLongitude();
			
			Log.i(tag, "Location changed: " + lastLatitude + ", " + lastLongitude);
			
			return true;
		}
	
		return false;
	}
}
