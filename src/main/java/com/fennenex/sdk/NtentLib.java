package com.fennenex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.fennenex.sdk.util.EmulatorCheck;
import com.fennenex.sdk.util.Preconditions;
import com.fennenex.sdk.util.SearchUrlBuilder;
import com.fennenex.sdk.ad.AdQueryService;
import com.fennenex.sdk.ad.BannerAdDialogFragment;
import com.fennenex.sdk.location.LocationService;
import com.fennenex.sdk.search.SearchActivity;

/**
 * <p>Singleton access point to the SDK. It must be initialized before use,
 * and its {@link NtentLib#destroy()} method should be called when your
 * application is exiting.</p>
 */
public class NtentLib {

    /**
     * The default application id.
     */
    public static final String DEFAULT_APP_ID = "YOUR_APP_ID";
    /**
     * These are set by init, and every intent or URL built here reads them, so init must run
     * first.
     */
    private String mApplicationId;
    private String mApplicationName;
    private Context mAppContext;
    /*
     * The broadcast receiver that will receive intents from the location service.
     * This could be null in specific situations.
     */
    private BroadcastReceiver mReceiver;
    /*
     * Represents the current Location reference.
     */
    Location mLocation;
    /* 
     * Flag used to indicate if this instance should handle the location field.
     */
    private boolean mHandleLocation;

    /*
     * Hide the constructor for this singleton class.
     */
    private NtentLib() {
    }

    /*
     * The inner class that helps in the lazy instantiation of the NtentLib singleton.
     */
    private static final class InstanceHolder {
        /**
         * This is created on the first getInstance call, when the holder class loads; JVM class
         * initialization makes this thread-safe without locking.
         */
        private static final NtentLib INSTANCE = new NtentLib();
    }

    /**
     * Obtain the singleton instance of this class.
     *
     * @return the singleton instance of NtentLib.
     */
    public static final NtentLib getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /*
     * Convenience method to assemble intents to start a SearchActivity.
     */
    private final Intent getSearchActivityIntent(Location location) {
        // The activity starts from the application context, which is not an activity, so
        // FLAG_ACTIVITY_NEW_TASK below is required.
        Intent intent = new Intent(mAppContext, SearchActivity.class);
        intent.putExtra("com.fennenex.sdk.ui.ApplicationName", mApplicationName);
        intent.putExtra("com.fennenex.sdk.ui.ApplicationId", mApplicationId);
        intent.putExtra("com.fennenex.sdk.ui.Location", location);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Stops the location service and unregisters its receiver, if this instance
     * handles the location and the service is running.
     */
    public final void destroy() {
        // Mirrors init: nothing is stopped when location handling is off or LocationService is not
        // requesting updates.
        if (mHandleLocation) {
            if (LocationService.requestingUpdates) {
                Intent intent = new Intent(mAppContext, LocationService.class);
                mAppContext.stopService(intent);
                // mReceiver stays null when init skipped registration, for example on an emulator
                // or when updates were already being requested.
                if (mReceiver != null) {
                    LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(mReceiver);
                }
            }
        }
    }

    /**
     * Initializes the singleton of the NtentLib class. If {@code handleLocation} is set,
     * it starts the location service to listen for location updates, unless running on
     * an emulator or the service is already running.<br>
     * <strong>This method must be called before attempting to employ any of this object's
     * features.</strong>
     *
     * @param context        a Context from the Android framework
     * @param appId          the application id to use when the user performs advertisement queries
     * @param appName        the application name to use when the user performs advertisement queries
     * @param handleLocation A flag indicating if the NtentLib instance should retrieve the user's coordinates
     */
    public final void init(Context context, String appId, String appName,
                           boolean handleLocation) {
        // Both values go into every search intent and ad URL, so null or empty input throws
        // IllegalArgumentException before any state changes.
        Preconditions.requireNotEmpty(appId,
                "The application id cannot be empty or equal to null.");
        Preconditions.requireNotEmpty(appName,
                "The application name cannot be empty or equal to null.");
        // The application context is kept rather than the caller's, so the singleton does not hold
        // an activity alive.
        this.mAppContext = context.getApplicationContext();
        this.mApplicationId = appId;
        this.mApplicationName = appName;
        this.mHandleLocation = handleLocation;
        // This placeholder, at 0, 0, lets the no-location overloads pass their non-null checks
        // before any update arrives. Calling init again resets it.
        this.mLocation = new Location("dummyProvider");

        /* Check our location handling configuration. */
        if (mHandleLocation) {
            /* Skip location tracking on emulators. */
            if (!EmulatorCheck.isEmulator(context)) {
                // The receiver is registered before the service starts, so the first location
                // broadcast is not missed.
                if (!LocationService.requestingUpdates) {
                    // Register the receiver to get LocationService broadcasts.
                    mReceiver = new LocationReceiver(this);
                    IntentFilter filter = new IntentFilter("com.fennenex.sdk.location.locationservice.actionLocationUpdated");
                    filter.addAction("com.fennenex.sdk.location.locationservice.actionErrorRequestingLocationUpdates");
                    LocalBroadcastManager.getInstance(mAppContext).registerReceiver(mReceiver, filter);

                    // Start the location service.
                    Intent intent = new Intent(mAppContext, LocationService.class);
                    mAppContext.startService(intent);
                }
            }
        }
    }

    /**
     * Starts an activity to perform a web search using the web portal,
     * with the current location.
     */
    public final void executeWebSearch() {
        // Uses the current location, which is the placeholder until the service reports one.
        this.executeWebSearch(mLocation);
    }

    /**
     * Starts an activity to perform a web search using the web portal.
     *
     * @param location the location to send to the web portal (must not be {@code null}).
     */
    public final void executeWebSearch(Location location) {
        // A null location throws NullPointerException before any intent is built.
        Preconditions.requireNonNull(location, "executeWebSearch -> The location reference cannot be null.");
        mAppContext.startActivity(getSearchActivityIntent(location));
    }

    /**
     * Starts an activity to perform a web search using the web portal,
     * for the specified term and the current location.
     *
     * @param searchTerm the search term to be passed along to our web portal's search
     */
    public final void executeWebSearch(String searchTerm) {
        this.executeWebSearch(searchTerm, mLocation);
    }

    /**
     * Starts an activity to perform a web search using the web portal,
     * for the specified term.
     *
     * @param searchTerm the term being searched
     * @param location   the location to send to the web portal (must not be {@code null}).
     */
    public final void executeWebSearch(String searchTerm, Location location) {
        // An empty term throws IllegalArgumentException, a null location NullPointerException, and
        // then no activity starts.
        Preconditions.requireNotEmpty(searchTerm, "startAdSearch -> The term cannot be empty");
        Preconditions.requireNonNull(location, "startAdSearch -> The location reference cannot be null.");
        Intent intent = getSearchActivityIntent(location);
        intent.putExtra("com.fennenex.sdk.ui.SearchTerm", searchTerm);
        mAppContext.startActivity(intent);
    }

    /**
     * A getBannerAd method, with the same parameters as the one defined in this
     * class for a NtentLib object, but that employs the current location.
     * The {@link BannerAdDialogFragment} provided is suitable for display as an
     * advertisement card, and embedding inside a space on your app.
     *
     * @param callbacks  a {@link BannerAdCallbacks} implementation that
     *                   will be notified when an advertisement is successfully retrieved
     * @param searchTerm the term being searched
     */
    public void getBannerAd(BannerAdCallbacks callbacks, String searchTerm) {
        getBannerAd(callbacks, searchTerm, mLocation);
    }


    /**
     * Retrieve a {@link BannerAdDialogFragment} from our web portal,
     * based on the search term used and the given location.
     *
     * @param callbacks  a {@link BannerAdCallbacks} implementation that
     *                   will be notified when an advertisement is successfully retrieved
     * @param searchTerm the term being searched
     * @param location   the location to send to the web portal
     */
    public void getBannerAd(BannerAdCallbacks callbacks, String searchTerm, Location location) {
        // The checks run before registration, so a rejected call leaves no receiver registered.
        Preconditions.requireNotEmpty(searchTerm,
                "getBannerAdd(Context, BannerAdCallbacks) -> The term cannot be empty.");
        Preconditions.requireNonNull(callbacks,
                "getBannerAdd(Context, BannerAdCallbacks) -> Your callbacks reference can't be null.");

        /* We have to define a receiver and register it right away. */
        IntentFilter filter = new IntentFilter(AdQueryService.ACTION_SUCCESS);
        filter.addAction(AdQueryService.ACTION_FAILURE_EXCEPTION);
        filter.addAction(AdQueryService.ACTION_FAILURE_UNDESIREABLE_RESPONSE_CODE);
        filter.addAction(AdQueryService.ACTION_FAILURE_UNAVAILABLE);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mAppContext);
        // Registered before the service starts, so the result cannot be broadcast before anyone
        // listens. Each call adds a fresh receiver that removes itself after one result.
        broadcastManager.registerReceiver(new BannerAdReceiver(this, callbacks, broadcastManager), filter);

        /* Use the builder to create a valid search url. */
        /* The ad server's host is the app's string resource vsw_ad_host. */
        String host = mAppContext.getString(mAppContext.getResources().getIdentifier("vsw_ad_host", "string", mAppContext.getPackageName()));
        String url = SearchUrlBuilder.buildSearchUrl(host, "mobilead", mApplicationId, location, searchTerm, mApplicationId, mApplicationName);

        /* Request the advertisement from our service. */
        Intent intent = new Intent(mAppContext, AdQueryService.class);
        intent.putExtra(AdQueryService.KEY_URL, url);
        // AdQueryService makes the request off the main thread and answers with one of the four
        // actions in the filter above.
        mAppContext.startService(intent);
    }

    /**
     * Describes an object that will be notified about the result of a request
     * to retrieve a {@link BannerAdDialogFragment}.
     */
    public interface BannerAdCallbacks {
        /**
         * Triggered when the call to {@link NtentLib#getBannerAd(BannerAdCallbacks, String)}
         * finishes successfully and it returns a dialog fragment suitable for display
         * as a card banner.
         *
         * @param fragment a BannerAdDialogFragment ready for display.
         */
        void obtainedBannerAd(BannerAdDialogFragment fragment);

        /**
         * Triggered when the call to {@link NtentLib#getBannerAd(BannerAdCallbacks, String)}
         * fails because the web portal reports that no advertisement is available, cannot be
         * reached or answers with an undesirable response code.
         */
        void unableToObtainBannerAd();
    }
}
