/*
 * Submits the typed text when the keyboard's editor action fires. Empty text submits nothing, yet
 * the action is still reported as handled. Otherwise the text becomes the last search before the
 * listener hears of it, and focus and keyboard are released.
 */
package com.fennenex.sdk.search;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final SearchBar searchBar;

    EditorActionListener(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String search = v.getText()
                .toString();
        if (search.length() > 0) {
            searchBar.mLastSearch = search;
            searchBar.mSearchBarListener.onSearchSubmitted(search);
            searchBar.releaseFocus();
        }

        return true;
    }
}
