/*
 * Empties the search field on click. Because this goes through setText, it also resets the
 * remembered last search to empty, so cancelEdit restores nothing.
 */
package com.fennenex.sdk.search;

import android.view.View;

class ClearButtonClickListener implements View.OnClickListener {
    final SearchBar searchBar;

    ClearButtonClickListener(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public void onClick(View arg0) {
        searchBar.setText("");
    }
}
