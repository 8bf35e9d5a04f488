/*
 * Forwards menu button clicks to the search bar's listener.
 */
package com.fennenex.sdk.search;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final SearchBar searchBar;

    MenuClickListener(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public void onClick(View v) {
        searchBar.mSearchBarListener.onMenuClicked();
    }
}
