/*
 * Checks FullAdViewDialogFragment, a dialog fragment around a WebView with back, forward, refresh
 * and close buttons, a progress bar and a percentage label. It is shown in a bare
 * FragmentActivity, and its views are found by resource name. No page really loads, so the test
 * calls the WebView's chrome and view clients by hand through Robolectric's shadow. It feeds
 * progress, history entries and page-finished events, then checks button states, the WebView calls
 * each button makes, the dial intent for a tel: link and that closing removes the fragment.
 */
package com.fennenex.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullAdViewTest {

    @Test
    public void theFullAdViewNavigatesShowsProgressDialsAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FullAdViewDialogFragment fullAd = FullAdViewDialogFragment.getInstance("http://localhost:8991/ad?q=figs");
        fullAd.show(activity.getSupportFragmentManager(), "FullAdView");
        // show only schedules the transaction; running pending transactions makes getView
        // non-null.
        activity.getSupportFragmentManager().executePendingTransactions();
        View view = fullAd.getView();
        View back = view.findViewById(app.getResources().getIdentifier("back_btn", "id", app.getPackageName()));
        View forward = view.findViewById(app.getResources().getIdentifier("forward_btn", "id", app.getPackageName()));
        TextView percentage = (TextView) view.findViewById(app.getResources().getIdentifier("percentage_tv", "id", app.getPackageName()));
        // The fragment loads its URL as soon as it is shown; with no history yet, both navigation
        // buttons start disabled.
        assertEquals("http://localhost:8991/ad?q=figs", shadowOf(fullAd.mWebView).getLastLoadedUrl());
        assertFalse(back.isEnabled());
        assertFalse(forward.isEnabled());

        // Progress 40 puts "40" in the label and keeps the bar visible.
        shadowOf(fullAd.mWebView).getWebChromeClient().onProgressChanged(fullAd.mWebView, 40);
        assertEquals("40", percentage.getText().toString());
        assertEquals(View.VISIBLE, fullAd.mProgressBar.getVisibility());
        // The page that loaded, then a link followed in it.
        shadowOf(fullAd.mWebView).pushEntryToHistory("http://localhost:8991/ad?q=figs");
        shadowOf(fullAd.mWebView).pushEntryToHistory("http://localhost:8991/ad?q=figs+2");
        // After page-finished, progress is hidden and the buttons follow the WebView history: two
        // entries with the second current enables back only.
        shadowOf(fullAd.mWebView).getWebViewClient().onPageFinished(fullAd.mWebView, "http://localhost:8991/ad?q=figs+2");
        assertEquals(View.INVISIBLE, percentage.getVisibility());
        assertEquals(View.INVISIBLE, fullAd.mProgressBar.getVisibility());
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        // The shadow counts goBack calls; the page-finished event that follows is fired by hand,
        // after which forward is enabled.
        back.performClick();
        assertEquals(1, shadowOf(fullAd.mWebView).getGoBackInvocations());
        shadowOf(fullAd.mWebView).getWebViewClient().onPageFinished(fullAd.mWebView, "http://localhost:8991/ad?q=figs");
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(1, shadowOf(fullAd.mWebView).getGoForwardInvocations());
        view.findViewById(app.getResources().getIdentifier("refresh_btn", "id", app.getPackageName())).performClick();
        assertEquals(1, shadowOf(fullAd.mWebView).getReloadInvocations());

        // Returning true keeps the WebView from loading the tel: link; an ACTION_DIAL intent for
        // the same URI is started from the activity instead.
        assertTrue(shadowOf(fullAd.mWebView).getWebViewClient().shouldOverrideUrlLoading(fullAd.mWebView, "tel:+1 555 0100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", dial.getDataString());

        // Close dismisses the fragment; once pending transactions run, its tag no longer finds it.
        view.findViewById(app.getResources().getIdentifier("close_btn", "id", app.getPackageName())).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FullAdView"));
    }
}
