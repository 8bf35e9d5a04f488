/*
 * Forward button of the full ad view: moves the shared WebView forward only when forward history
 * exists; otherwise a click is ignored.
 */
package com.fennenex.sdk.ad;

import android.view.View;

class ForwardButtonListener implements View.OnClickListener {

    final FullAdViewDialogFragment fragment;

    ForwardButtonListener(final FullAdViewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mWebView.canGoForward()) {
            fragment.mWebView.goForward();
        }
    }
}
