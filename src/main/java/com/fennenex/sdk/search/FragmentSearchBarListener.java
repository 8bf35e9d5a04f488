/*
 * Routes search bar events into SearchFragment. The fade overlay follows the field's focus, a
 * submitted term is stored and loaded, and menu clicks are ignored.
 */
package com.fennenex.sdk.search;

import android.view.View;

class FragmentSearchBarListener implements SearchBar.Listener {
    final SearchFragment fragment;

    FragmentSearchBarListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusGained() {
        // Show the fade overlay while editing.
        fragment.fadeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchSubmitted(String search) {
        // Stored first so that later view rebuilds put the latest term back into the bar.
        fragment.searchTerm = search;
        fragment.loadSearchUrl(search);
    }

    @Override
    public void onFocusLost() {
        fragment.fadeView.setVisibility(View.GONE);
    }

    @Override
    public void onMenuClicked() {
    }
}
