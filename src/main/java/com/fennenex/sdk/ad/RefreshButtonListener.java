/*
 * Refresh button of the full ad view: reloads the current page in the fragment's WebView, set up
 * in onCreateView.
 */
package com.fennenex.sdk.ad;

import android.view.View;

class RefreshButtonListener implements View.OnClickListener {

    final FullAdViewDialogFragment fragment;

    RefreshButtonListener(final FullAdViewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mWebView.reload();
    }
}
