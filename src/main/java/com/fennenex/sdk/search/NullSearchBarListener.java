/*
 * No-op listener that SearchBar starts with, so events fired before a real listener is set call
 * nothing and need no null check.
 */
package com.fennenex.sdk.search;

final class NullSearchBarListener implements SearchBar.Listener {
    @Override
    public void onFocusGained() {
    }

    @Override
    public void onSearchSubmitted(final String s) {
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void onMenuClicked() {
    }
}
