/*
 * Builds the ad server's search URL and the user-agent text sent inside it.
 */
package com.fennenex.sdk.util;

import android.location.Location;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

public class SearchUrlBuilder {

    /**
     * Generate a user agent using the device and system information.
     *
     * @return the generated user agent
     */
    public static String getUserAgent(final String agent) {

        // The locale is lower-cased and its underscore turned into a hyphen, so en_US gives
        // "PortalClientKit/1.0 (MODEL; Android RELEASE; en-us) agent".
        Locale locale = Locale.getDefault();
        return "PortalClientKit/1.0 (" + Build.MODEL + "; "
                + "Android" + " " + Build.VERSION.RELEASE + "; "
                + locale.toString().toLowerCase(locale).replace("_", "-")
                + ") " + agent;
    }

    public static String buildSearchUrl(final String host, final String segment,
                                        final String applicationId, final Location location, final String searchTerm,
                                        final String referrer, final String userAgent) {
        Uri.Builder builder = Uri.parse("http://" + host).buildUpon();
        builder.appendPath("search");
        builder.appendPath(segment);
        builder.appendPath(applicationId);
        // Without a location fix the coordinates are left out.
        if (location != null) {
            builder.appendQueryParameter("ulat", String.valueOf(location.getLatitude()));
            builder.appendQueryParameter("ulong", String.valueOf(location.getLongitude()));
        }
        builder.appendQueryParameter("q", searchTerm);
        builder.appendQueryParameter("referrer", referrer);
        builder.appendQueryParameter("useragent", getUserAgent(userAgent));

        return builder.build().toString();
    }
}
