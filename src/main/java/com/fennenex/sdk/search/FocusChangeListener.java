/*
 * Hides the given accessory view while the search field has focus and shows it otherwise. It then
 * tells the search bar's listener whether focus was gained or lost.
 */
package com.fennenex.sdk.search;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
    final SearchBar searchBar;
    final View view;

    FocusChangeListener(SearchBar searchBar, View view) {
        this.searchBar = searchBar;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        view.setVisibility(hasFocus ? View.GONE
                : View.VISIBLE);

        if (hasFocus) {
            searchBar.mSearchBarListener.onFocusGained();
        } else {
            searchBar.mSearchBarListener.onFocusLost();
        }
    }
}
