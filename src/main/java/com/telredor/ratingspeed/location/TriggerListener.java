/*
 * Called by TriggerHandler once the device has moved at least 20 meters.
 */
package com.telredor.ratingspeed.location;

public interface TriggerListener
{
	public void onTrigger();
}
