/*
 * Handles the trigger's delayed messages on the Handler's thread and reads and writes the owner's
 * package-private fields directly. A message with what 1 queues a check and reschedules itself
 * every watchdogDelayMs, while any other what runs a location check. Neither does anything once
 * running is false.
 */
package com.telredor.ratingspeed.location;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class TriggerHandler extends Handler
{
	final SpeedTestTrigger owner; 
	
	TriggerHandler(SpeedTestTrigger owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			// watchdog message
			if (owner.running)
			{
				owner.triggerPending = false;
				owner.handler.sendEmptyMessageDelayed(0, SpeedTestTrigger.triggerDelayMs);
				owner.handler.sendEmptyMessageDelayed(1, SpeedTestTrigger.watchdogDelayMs);
				
				Log.i(SpeedTestTrigger.tag, "Sending watchdog message in " + SpeedTestTrigger.watchdogDelayMs + " ms");
			}
			
			break;
		
		default:
		{
			if (owner.running)
			{
				if (owner.hasLocationChanged())
				{
					owner.listener.onTrigger();
					owner.triggerPending = true;
					// Clears queued checks so that none fire while the started test is pending.
					removeMessages(0);
				}
				else
				{
					Log.i(SpeedTestTrigger.tag, "Device location not changed - enqueuing next start test trigger in " + SpeedTestTrigger.triggerDelayMs + " ms");
					Toast.makeText(owner.context, 
							"Location not changed: " + String.format("%.6f", owner.lastLatitude) + "; "
							+ String.format("%.6f", owner.lastLongitude), Toast.LENGTH_SHORT).show();
					
					// Removing before re-sending stops duplicate what-0 messages from piling up.
					removeMessages(0);
					owner.handler.sendEmptyMessageDelayed(0, SpeedTestTrigger.triggerDelayMs);
				}
			}
		}
		}
	}
}
