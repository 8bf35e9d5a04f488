package com.fennenex.sdk.location.filter;

import android.location.Location;

/**
 * A stage that may replace a location fix with a different one.
 */
public interface LocationFilter {
    /**
     *
     * @param location The location to be filtered.
     * @return The location to use in place of {@code location}.
     */
    public Location filter(Location location);
}
