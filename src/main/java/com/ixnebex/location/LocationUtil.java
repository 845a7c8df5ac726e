package com.ixnebex.location;

import android.content.Context;
import android.location.Location;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

public class LocationUtil {

	/**
	 * 1000 * 60 * 2 = 120000 ms.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Determines whether one {@link Location} reading is better than the current
	 * {@link Location} fix
	 * 
	 * @param newBestLocation
	 *            The new {@link Location} that you want to evaluate
	 * @param currentBestLocation
	 *            The current {@link Location} fix, to which you want to compare
	 *            the new one
	 * @return true if the new {@link Location} is better than the current
	 *         {@link Location} fix
	 */
	public static boolean isBetterLocation(final Location newBestLocation, final Location currentBestLocation) {
		boolean ret;
		if (currentBestLocation == null) {
			// A new loc is better than no loc
			ret = true;
		} else if (newBestLocation == null) {
			ret = false;
		} else {
			// Check whether the new loc fix is newer or older
			final long timeDelta = newBestLocation.getTime() - currentBestLocation.getTime();
			final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			final boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current loc fix, use
			// the new loc; if the new one is more than two minutes older, reject it.
			if (isSignificantlyNewer) {
				ret = true;

			} else if (isSignificantlyOlder) {
				ret = false;

			} else {
				// Check whether the new loc fix is more or less accurate
				final int accuracyDelta = (int) (newBestLocation.getAccuracy() - currentBestLocation.getAccuracy());
				final boolean isLessAccurate = accuracyDelta > 0;
				final boolean isMoreAccurate = accuracyDelta < 0;
				// Worse by more than 200 metres.
				final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check whether the loc fix comes from the same provider
				final boolean isFromSameProvider = isSameProvider(newBestLocation.getProvider(),
						currentBestLocation.getProvider());

				// Determine loc quality using a combination of timeliness and
				// accuracy
				if (isMoreAccurate) {
					ret = true;
				} else if (isNewer && !isLessAccurate) {
					ret = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					ret = true;
				} else {
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private static boolean isSameProvider(final String provider1, final String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Returns {cid, lac}. Both stay -1 when the cell location is not a GsmCellLocation, which
	 * includes null.
	 */
	public static int[] getGsmCellLocation(final Context context) {
		int cellId = -1;
		int lac = -1;

		final TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final CellLocation cellTower = tel.getCellLocation();
		if (cellTower instanceof GsmCellLocation) {
			cellId = ((GsmCellLocation) cellTower).getCid();
			lac = ((GsmCellLocation) cellTower).getLac();
		}

		return new int[] { cellId, lac };
	}

	/**
	 * Returns {0, 0} when no provider has a last known fix.
	 */
	public static double[] getGpsLocation(final Context context) {
		double latitude = 0;
		double longitude = 0;

		final LocationAdapter gpsTracker = new LocationAdapter(context);
		final Location location = gpsTracker.getLastKnownLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		return new double[] { latitude, longitude };
	}

	public static int getCountryCode(final Context context) {
		final TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String MCCCandMNC = tel.getNetworkOperator();
		// getNetworkOperator is empty when no operator is registered, so -1 is returned.
		if (TextUtils.isEmpty(MCCCandMNC)) {
			return -1;
		}
		// The first three digits are the MCC and the rest is the MNC, so "25001" gives 250 here
		// and 1 in getOperatorId.
		final String substring = MCCCandMNC.substring(0, 3);
		return Integer.parseInt(substring);
	}

	public static int getOperatorId(final Context context) {
		final TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String MCCAndMNC = tel.getNetworkOperator();
		if (TextUtils.isEmpty(MCCAndMNC)) {
			return -1;
		}
		final String substring = MCCAndMNC.substring(3);
		return Integer.parseInt(substring);
	}

	public static String getOperator(final Context context) {
		final TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String MCCAndMNC = tel.getNetworkOperator();
		return MCCAndMNC;
	}
}
