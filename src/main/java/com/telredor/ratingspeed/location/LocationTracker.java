package com.telredor.ratingspeed.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the best fix seen so far; getBestLocation returns null until the first fix arrives.
 */
public class LocationTracker implements LocationListener
{
	private Location bestLocation = null;

	public Location getBestLocation()
	{
		return bestLocation;
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		considerLocation(location);

		// in case there were no "best" locations yet
		if (bestLocation == null)
		{
			bestLocation = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	void considerLocation(Location location)
	{
		if (isBetterLocation(location, bestLocation))
		{
			bestLocation = location;
		}
	}
	
	/**
	 * A fix more than 30 s newer always wins and one more than 30 s older always loses. Within
	 * that window, a more accurate fix wins, as does a newer one that is no less accurate, or a
	 * newer one from the same provider that is at most 200 m less accurate.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		boolean isBetter = false;
		
		if (currentBestLocation != null)
		{
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > 30000;
			boolean isSignificantlyOlder = timeDelta < -30000;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer)
			{
				isBetter = true;
			}
			else if (isSignificantlyOlder)
			{
				isBetter = false;
			}
			else
			{
				// If the new location is more accurate than the current best location, use the new location
				// A new location is also used if it is less accurate, but not much so, and if it's from the
				// same provider than the current best location
				int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
				
				if (isMoreAccurate)
				{
					isBetter = true;
				}
				else if (isNewer && !isLessAccurate)
				{
					isBetter = true;
				}
				else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
				{
					isBetter = true;
				}
			}
		}
		else
		{
			// A new location is always better than no location
			isBetter = true;
		}
		
		return isBetter;
	}

	/**
	 * Two null providers count as the same provider.
	 */
	private boolean isSameProvider(String provider1, String provider2)
	{
		if (provider1 == null)
		{
			return provider2 == null;
		}
		
		return provider1.equals(provider2);
	}
}
