/*
 * Stops the results WebView when the user cancels the loading dialog. cancelPendingInputEvents
 * exists only from API 19, so a version check guards it, and the lint annotation silences the
 * new-API warning.
 */
package com.fennenex.sdk.search;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;

class CancelListener implements DialogInterface.OnCancelListener {
    final SearchFragment fragment;

    CancelListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCancel(DialogInterface dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fragment.webView.cancelPendingInputEvents();
        }
        fragment.webView.stopLoading();
    }
}
