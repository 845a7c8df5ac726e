/*
 * Picks the best cached location fix from the system location service and reports whether GPS or
 * network location is enabled. getLastKnownLocation asks the passive, network and GPS providers in
 * that order. It keeps a result only when LocationUtil.isBetterLocation prefers it over the fix
 * held so far. The listener callbacks are empty.
 */
package com.ixnebex.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationAdapter implements LocationListener {

	private LocationManager mLocationManager;

	public LocationAdapter(final Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastKnownLocation() {
		Location location = null;

		// Pick the best last known location among the passive, network and GPS providers
		final Location tmpLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		// While location is still null, isBetterLocation returns true whatever the candidate is,
		// so a null passive result is taken and simply replaced by the next non-null provider
		// result.
		if (LocationUtil.isBetterLocation(tmpLocation, location)) {
			location = tmpLocation;
		}
		final Location tmpLocation2 = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (LocationUtil.isBetterLocation(tmpLocation2, location)) {
			location = tmpLocation2;
		}
		final Location tmpLocation3 = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (LocationUtil.isBetterLocation(tmpLocation3, location)) {
			location = tmpLocation3;
		}

		// Null only when none of the three providers has a cached fix.
		return location;
	}

	@Override
	public void onLocationChanged(final Location loc) {}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {}

	@Override
	public void onProviderEnabled(final String provider) {}

	@Override
	public void onProviderDisabled(final String provider) {}

	public boolean hasEnabledProviders() {
		final List<String> providers = mLocationManager.getProviders(true);
		// Only GPS and network count, so a device with just the passive provider enabled gives
		// false.
		return (providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER));
	}
}
