/*
 * Tests the SDK's search screen: SearchActivity hosting SearchFragment, with a SearchBar, a fade
 * view over the page, a WebView and a progress dialog. open() initialises NtentLib, starts a web
 * search and builds the activity from the intent Robolectric recorded. The tests cover the clear
 * button, how a submitted query becomes the results URL and drives the dialog, and which links
 * stay in the WebView. They also cover cancelling an edit by the fade view or back, behaviour
 * after recreation, and a URL built without a location.
 */
package com.fennenex.sdk.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;


import com.fennenex.sdk.NtentLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SearchActivity open() {
        NtentLib.getInstance().init(app, "app-id", "Fone", false);
        // Robolectric records the started SearchActivity rather than launching it, so the next
        // line builds it from that intent.
        NtentLib.getInstance().executeWebSearch();
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    }

    private SearchFragment fragment(SearchActivity activity) {
        // The fragment is the one placed in the container whose id is named "content".
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentById(app.getResources().getIdentifier("content", "id", app.getPackageName()));
    }

    @Test
    public void clearButtonFollowsTheSearchField() {
        SearchActivity activity = open();

        SearchBar bar = (SearchBar) activity.findViewById(app.getResources().getIdentifier("search_bar", "id", app.getPackageName()));
        View clear = bar.findViewById(0x7f09001a);
        // The clear button shows only while the field holds text; clicking it empties the field
        // and hides the button again.
        assertEquals(View.GONE, clear.getVisibility());
        bar.mSearchField.setText("dates");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", bar.mSearchField.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void aTypedSearchLoadsItsResultsAndOnlyPortalLinksStayInside() {
        SearchFragment fragment = fragment(open());
        // With no search term the field starts focused and the fade view covers the page.
        assertTrue(fragment.searchBar.mSearchField.isFocused());
        assertEquals(View.VISIBLE, fragment.fadeView.getVisibility());

        fragment.searchBar.mSearchField.setText("figs");
        fragment.searchBar.mSearchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String url = shadowOf(fragment.webView).getLastLoadedUrl();
        // Through NtentLib the URL carries ulat and ulong (0.0 here), then q, referrer and
        // useragent in that order; startsWith leaves any later parameters free.
        assertTrue(url, url.startsWith("http://localhost:8991/findwell/search/mobile/app-id?ulat=0.0&ulong=0.0&q=figs&referrer=app-id&useragent=PortalClientKit"));
        assertTrue(fragment.progressDialog.isShowing());
        shadowOf(fragment.webView).getWebChromeClient().onProgressChanged(fragment.webView, 40);
        // Progress 40 turns into the message "Loading… 40%", and page-finished hides the dialog.
        assertEquals("Loading… 40%", shadowOf(fragment.progressDialog).getMessage().toString());
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, url);
        assertFalse(fragment.progressDialog.isShowing());

        // A link that extends the results URL returns false and stays in the WebView with no
        // activity started, while another page on the same host is handed to an ACTION_VIEW
        // intent.
        assertFalse(shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, url + "&page=2"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, "http://localhost:8991/ad?q=figs"));
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://localhost:8991/ad?q=figs", outside.getDataString());
    }

    @Test
    public void fadeAndBackCancelAnEditMenuDoesNothingAndCancelStopsTheLoad() {
        SearchActivity activity = open();
        SearchFragment fragment = fragment(activity);
        fragment.searchBar.mSearchField.setText("figs");
        // IME_ACTION_GO submits too; afterwards the field loses focus and the fade view is gone.
        fragment.searchBar.mSearchField.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertFalse(fragment.searchBar.mSearchField.isFocused());
        assertEquals(View.GONE, fragment.fadeView.getVisibility());

        fragment.searchBar.takeFocus();
        fragment.searchBar.mSearchField.setText("fi");
        // Tapping the fade view during an edit puts back the last submitted "figs".
        fragment.fadeView.performClick();
        assertEquals("figs", fragment.searchBar.mSearchField.getText().toString());

        fragment.searchBar.takeFocus();
        fragment.searchBar.mSearchField.setText("fi");
        // Back during an edit also restores the text and is consumed, so the activity keeps
        // running.
        activity.onBackPressed();
        assertEquals("figs", fragment.searchBar.mSearchField.getText().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(app.getResources().getIdentifier("menu_button", "id", app.getPackageName())).performClick();
        fragment.progressDialog.show();
        // Cancelling hides the dialog; with no edit in progress, back then finishes the activity.
        fragment.progressDialog.cancel();
        assertFalse(fragment.progressDialog.isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterARotationBackCancelsAnEditAndALinkNoAppOpensIsLeft() {
        NtentLib.getInstance().init(app, "app-id", "Fone", false);
        NtentLib.getInstance().executeWebSearch();
        // recreate destroys and rebuilds the activity as a rotation would, so the fragment looked
        // up next is the new instance.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().recreate().get();
        SearchFragment fragment = fragment(activity);
        fragment.searchBar.takeFocus();
        fragment.searchBar.mSearchField.setText("fi");
        activity.onBackPressed();
        assertFalse(fragment.searchBar.mSearchField.isFocused());
        assertFalse(activity.isFinishing());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent;
        // the geo: link has none, yet the client returns true and the activity keeps running.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, "geo:21.42,39.82"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSearchWithoutALocationFixLeavesTheCoordinatesOut() {
        // The intent is built by hand with no location extra, so the query follows the path
        // directly, with no ulat or ulong.
        Intent intent = new Intent(app, SearchActivity.class)
                .putExtra("com.fennenex.sdk.ui.ApplicationId", "app-id")
                .putExtra("com.fennenex.sdk.ui.ApplicationName", "Fone")
                .putExtra("com.fennenex.sdk.ui.SearchTerm", "figs");
        SearchFragment fragment = fragment(Robolectric.buildActivity(SearchActivity.class, intent).setup().get());
        assertTrue(shadowOf(fragment.webView).getLastLoadedUrl().startsWith("http://localhost:8991/findwell/search/mobile/app-id?q=figs&referrer=app-id&"));
    }
}
