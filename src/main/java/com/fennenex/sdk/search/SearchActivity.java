/*
 * Hosts the search screen: a title-less window whose layout is inflated by resource name. On first
 * creation it builds a SearchFragment whose arguments copy the launching intent's application id
 * and name, an optional search term and an optional location. The back key goes to the fragment
 * first, so an active search edit is cancelled instead of leaving the screen.
 */
package com.fennenex.sdk.search;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Window;

import com.fennenex.sdk.util.Preconditions;

public class SearchActivity extends FragmentActivity {
    private SearchFragment searchFragment;

    @Override
    public void onBackPressed() {
        // Only if the back button was not handled do we actually do onBackPressed.
        if (searchFragment == null || !searchFragment.handleBackKey()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        Resources resources = getResources();
        String packageName = getPackageName();
        // Layouts and ids are looked up by name in the host app's package; getIdentifier returns 0
        // for a name that is absent.
        setContentView(resources.getIdentifier("vsw_view_content", "layout", packageName));

        FragmentManager fm = getSupportFragmentManager();
        int fragId = resources.getIdentifier("content", "id", packageName);
        // After a configuration change the retained fragment is already present, so arguments are
        // not rebuilt and the field takes that fragment.
        searchFragment = (SearchFragment) fm.findFragmentById(fragId);
        if (searchFragment == null)
        {
            Bundle bundle = new Bundle();
            Intent intent = getIntent();
            Bundle searchBundle = intent.getExtras();
            String applicationId = searchBundle.getString("com.fennenex.sdk.ui.ApplicationId");
            // The id and the name both go through Preconditions.requireNotEmpty with these
            // messages. The term and the location get no such check.
            Preconditions.requireNotEmpty(applicationId, "The application id can't be emtpy.");
            bundle.putString("com.fennenex.sdk.ui.ApplicationId", applicationId);
            String applicationName = searchBundle.getString("com.fennenex.sdk.ui.ApplicationName");
            Preconditions.requireNotEmpty(applicationName, "The application name can't be emtpy.");
            bundle.putString("com.fennenex.sdk.ui.ApplicationName", applicationName);
            String searchTerm = searchBundle.getString("com.fennenex.sdk.ui.SearchTerm");
            // An empty term is left out, so the fragment reads null and focuses the search bar
            // instead of searching.
            if (!TextUtils.isEmpty(searchTerm)) {
                bundle.putString("com.fennenex.sdk.ui.SearchTerm", searchTerm);
            }
            Location suppliedLocation = searchBundle.getParcelable("com.fennenex.sdk.ui.Location");
            // Copied even when absent, so the fragment's location may start as null and be filled
            // later by broadcasts.
            bundle.putParcelable("com.fennenex.sdk.ui.Location", suppliedLocation);

            searchFragment = new SearchFragment();
            searchFragment.setArguments(bundle);
            fm.beginTransaction()
                    .add(fragId, searchFragment)
                    .commit();
        }
    }
}
