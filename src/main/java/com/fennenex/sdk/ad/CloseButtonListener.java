/*
 * Close button of the full ad view: removes the fragment in a transaction, after which its
 * onDestroy destroys the WebView.
 */
package com.fennenex.sdk.ad;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

    final FullAdViewDialogFragment fragment;

    CloseButtonListener(final FullAdViewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
