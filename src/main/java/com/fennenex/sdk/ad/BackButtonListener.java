/*
 * Back button of the full ad view: steps the shared WebView back a page only when history exists,
 * so otherwise a click does nothing.
 */
package com.fennenex.sdk.ad;

import android.view.View;

class BackButtonListener implements View.OnClickListener {

    final FullAdViewDialogFragment fragment;

    BackButtonListener(final FullAdViewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mWebView.canGoBack()) {
            fragment.mWebView.goBack();
        }
    }
}
