package com.fennenex.sdk.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the search field holds text and hides it when the field is empty.
 */
class ClearButtonTextWatcher implements TextWatcher {
    final SearchBar searchBar;
    final View clearButton;

    ClearButtonTextWatcher(SearchBar searchBar, View clearButton) {
        this.searchBar = searchBar;
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout. This runs
        // after every change, including text set in code.
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
