/*
 * Shows page load progress in the fragment's dialog: with loading text L and progress 42, the
 * message reads "L 42%".
 */
package com.fennenex.sdk.search;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SearchChromeClient extends WebChromeClient {
    final SearchFragment fragment;

    SearchChromeClient(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        StringBuilder sb = new StringBuilder(fragment.loadingText);
        sb.append(" ").append(newProgress).append("%");
        fragment.progressDialog.setMessage(sb.toString());
    }
}
