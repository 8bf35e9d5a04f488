/*
 * Shows page load progress for the full ad view: each update writes the number to the percentage
 * text and makes that text and the fragment's progress bar visible.
 */
package com.fennenex.sdk.ad;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

class ProgressWebChromeClient extends WebChromeClient {

    final FullAdViewDialogFragment fragment;
    final TextView percentageText;

    ProgressWebChromeClient(final FullAdViewDialogFragment fragment,
                            final TextView percentageText) {
        this.fragment = fragment;
        this.percentageText = percentageText;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The bare number is shown, so progress 42 displays "42" with no percent sign.
        percentageText.setText(String.valueOf(progress));
        percentageText.setVisibility(View.VISIBLE);
        fragment.mProgressBar.setVisibility(View.VISIBLE);
    }
}
