package com.fennenex.sdk.location.filter;

import android.location.Location;

/**
 * Keeps the best fix seen so far and returns it whenever a new fix does not beat it.
 */
public class BestLocationFilter implements LocationFilter {
    private Location lastLocation;

    private boolean isEqual(final String a, final String b) {
        if (a == null)
            return b == null;
        return a.equals(b);
    }

    @Override
    public Location filter(Location location) {
        // The returned value is either the new fix or the previously kept one, never null after
        // the first fix.
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
        } else {
            location = lastLocation;
        }
        return location;
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation != null)
        {
            // 120000 ms; a fix that much newer always wins and that much older always loses.
            final int TWO_MINUTES = 1000 * 60 * 2;
            // Check whether the new location fix is newer or older
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            final boolean isNewer = timeDelta > 0;
            final boolean isMoreAccurate;
            final boolean isSignificantlyLessAccurate;
            final boolean isFromSameProvider;
            // If it's been more than two minutes since the current location, use the new location
            if (isSignificantlyNewer)
            {
                return true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder)
            {
                return false;
            }

            // Check whether the new location fix is more or less accurate
            final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            isMoreAccurate = accuracyDelta < 0;
            final boolean isLessAccurate = accuracyDelta > 0;
            // A fix more than 200 m worse can still win only if newer and from the same
            // provider... not at all here; it fails the third test.
            isSignificantlyLessAccurate = accuracyDelta > 200;

            // Check if the old and new location are from the same provider
            isFromSameProvider = isEqual(location.getProvider(), currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and accuracy
            if (isMoreAccurate)
            {
                return true;
            } else if (isNewer && !isLessAccurate)
            {
                return true;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
            {
                return true;
            }
            return false;
        }
        // Any location is better than none
        return true;
    }
}
