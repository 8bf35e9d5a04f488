/*
 * Drives the loading dialog and the link routing for the results WebView. When a page finishes,
 * the dialog shows the loading text with 100% and is hidden. A URL holding either of two marker
 * substrings stays in the WebView; any other URL is opened through an ACTION_VIEW intent.
 */
package com.fennenex.sdk.search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SearchWebViewClient extends WebViewClient {
    final SearchFragment fragment;

    SearchWebViewClient(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        StringBuilder sb = new StringBuilder(fragment.loadingText);
        sb.append("100%");
        fragment.progressDialog.setMessage(sb.toString());

        super.onPageFinished(view, url);
        fragment.progressDialog.hide();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean handled = false;
        // Check if it's our search page, otherwise launch a new intent to handle
        // the URL.
        if (url.contains("base64") || url.contains("findwell")) {
            // WebViewClient's default returns false, so the WebView loads the URL itself.
            handled = super.shouldOverrideUrlLoading(webView, url);
        } else {
            // Returning true stops the WebView from loading the link.
            handled = true;
            Intent urlIntent = new Intent(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(url));
            try {
                fragment.startActivity(urlIntent);
            } catch (ActivityNotFoundException e) {
                // No app handles the link's scheme: the link stays unopened.
            }
        }

        return handled;
    }
}
