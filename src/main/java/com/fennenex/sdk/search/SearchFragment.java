/*
 * Shows search results for the host app in a WebView below a SearchBar. The fragment is retained,
 * so its WebView and state survive configuration changes, and each new view moves the WebView into
 * the new container. Searches come from the supplied term in onStart or from submits through
 * FragmentSearchBarListener. loadSearchUrl builds the URL from the app id, name, term and latest
 * location, and LocationReceiver updates the location while the fragment is resumed.
 */
package com.fennenex.sdk.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fennenex.sdk.util.SearchUrlBuilder;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SearchFragment extends Fragment {
    private FrameLayout resultsContainer;
    /**
     * True only from onCreate until the first onStart, so the supplied term is searched once per
     * fragment instance.
     */
    private boolean needsInitialSearch;

    WebView webView;
    String loadingText;
    ProgressDialog progressDialog;
    SearchBar searchBar;
    String searchTerm;
    Location location;
    View fadeView;

    private String applicationId;
    private String applicationName;

    private boolean waitingForLocation;
    private BroadcastReceiver locationReceiver;

    /**
     * Guards location between the receiver and loadSearchUrl; locationAvailable is signalled
     * whenever a new location arrives.
     */
    final Lock locationLock = new ReentrantLock();
    final Condition locationAvailable = locationLock.newCondition();

    /**
     * When waitingForLocation is set and no location is held, the calling thread waits up to
     * 120000 ms (two minutes) for locationAvailable. An interrupt is swallowed, and the search
     * proceeds with whatever location is held, possibly null.
     */
    final void loadSearchUrl(String search) {
        progressDialog.show();

        if (waitingForLocation) {
            locationLock.lock();
            try {
                if (location == null) {
                    locationAvailable.await(120000, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException ex) {}
            finally {
                locationLock.unlock();
            }
        }

        // applicationId is passed in two argument positions; the portal's host is the app's string
        // resource vsw_search_host.
        String finalUrl = SearchUrlBuilder.buildSearchUrl(getString(getResources().getIdentifier("vsw_search_host", "string", getActivity().getPackageName())),
                "mobile",
                applicationId,
                location,
                search,
                applicationId,
                applicationName);
        // SearchChromeClient and SearchWebViewClient then update and hide the dialog as the page
        // loads.
        webView.loadUrl(finalUrl);
    }

    public boolean handleBackKey() {
        return searchBar.handleBackKey();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        loadingText = getString(getResources().getIdentifier("loading", "string", getActivity().getPackageName()));
        // A new dialog is made on each attach and bound to the current activity.
        progressDialog = new ProgressDialog(activity, 0);
        progressDialog.setMessage(loadingText);
        progressDialog.setIndeterminate(false);
        // Cancelable, so the back key cancels it, and CancelListener then stops the page load.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retained, so onCreate and onDestroy run once across rotations while the view is rebuilt
        // each time.
        setRetainInstance(true);

        Bundle internalBundle = this.getArguments();
        searchTerm = internalBundle.getString("com.fennenex.sdk.ui.SearchTerm");
        applicationId = internalBundle.getString("com.fennenex.sdk.ui.ApplicationId");
        applicationName = internalBundle.getString("com.fennenex.sdk.ui.ApplicationName");
        location = internalBundle.getParcelable("com.fennenex.sdk.ui.Location");
        needsInitialSearch = true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String packageName = getActivity().getPackageName();
        Resources resources = getResources();
        View view = inflater.inflate(resources.getIdentifier("vsw_search_view", "layout", packageName), null);
        // Built only once per fragment instance; later views reuse it along with its page and
        // history.
        if (webView == null) {
            webView = new WebView(getActivity().getApplicationContext());

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            // Wire up the web view events.

            SearchChromeClient webChromeClient = new SearchChromeClient(this);
            webView.setWebChromeClient(webChromeClient);
            SearchWebViewClient searchWebViewClient = new SearchWebViewClient(this);
            webView.setWebViewClient(searchWebViewClient);

            webView.setVisibility(View.VISIBLE);
        }

        resultsContainer = (FrameLayout) view.findViewById(resources.getIdentifier("search_results_webview_container", "id", packageName));
        // Remove it from where ever it was.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // addView throws if the view already has a parent, hence the removals before it.
        resultsContainer.removeView(webView);
        resultsContainer.addView(webView);

        searchBar = (SearchBar) view.findViewById(resources.getIdentifier("search_bar", "id", packageName));

        // Puts the submitted or supplied term into the rebuilt bar, which also sets the bar's last
        // search.
        if (!TextUtils.isEmpty(searchTerm)) {
            searchBar.setText(searchTerm);
        }

        searchBar.setSearchBarListener(new FragmentSearchBarListener(this));
        fadeView = view.findViewById(resources.getIdentifier("fade_view", "id", packageName));
        fadeView.setOnClickListener(new FadeClickListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the fragment is retained, this runs only when it is finally discarded.
        webView.destroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Dismissed on pause; onAttach creates a fresh one for the next activity.
        progressDialog.dismiss();
        ((ViewGroup) this.getView()).removeView(webView);
        // Unregister receiver when the activity is paused.
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(locationReceiver);
        }

        waitingForLocation = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Register the receiver when the activity is resumed so that we get new locations.
        locationReceiver = new LocationReceiver(this);
        IntentFilter filter = new IntentFilter("com.fennenex.sdk.location.locationservice.actionLocationUpdated");
        filter.addAction("com.fennenex.sdk.location.locationservice.actionErrorRequestingLocationUpdates");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(locationReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Do the initial search if supplied.
        // Explicit check to handle explicit nulls...

        if (searchTerm != null && needsInitialSearch) {
            loadSearchUrl(searchTerm);
        } else if (searchTerm == null) {
            // No term at all: takeFocus also fires onFocusGained, which shows the fade overlay.
            searchBar.takeFocus();
        }

        // Cleared after the first start, so later starts, such as after a rotation, do not search
        // again.
        needsInitialSearch = false;
    }
}
