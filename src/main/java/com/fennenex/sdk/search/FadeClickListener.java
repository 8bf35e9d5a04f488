/*
 * A tap on the fade overlay cancels editing. The last search text comes back and focus is cleared,
 * which in turn hides the overlay through onFocusLost.
 */
package com.fennenex.sdk.search;

import android.view.View;

class FadeClickListener implements View.OnClickListener {
    final SearchFragment fragment;

    FadeClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.searchBar.cancelEdit();
    }
}
