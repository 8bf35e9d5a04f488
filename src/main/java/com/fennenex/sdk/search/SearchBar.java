/*
 * Search field widget whose inflated children are found by resource name. Small listener classes
 * turn user input into Listener callbacks. mLastSearch holds the text that was last set or
 * submitted, and cancelEdit restores it after an abandoned edit.
 */
package com.fennenex.sdk.search;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SearchBar extends FrameLayout {
    /**
     * Callbacks for focus changes, submitted searches and menu clicks.
     */
    public interface Listener {
        public void onFocusGained();

        public void onSearchSubmitted(String search);

        public void onFocusLost();

        public void onMenuClicked();
    }

    private static final Listener sNullListener = new NullSearchBarListener();

    private final Context mContext;
    EditText mSearchField;
    private View mSearchIcon;
    private ProgressBar mProgressBar;
    private View mMenuButton;
    Listener mSearchBarListener;
    /**
     * Starts empty and is updated by setText and by each non-empty submit.
     */
    String mLastSearch = "";

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mSearchBarListener = sNullListener;
    }

    /**
     * Focus is released first, so the focus-lost callback fires before the text is restored.
     */
    public void cancelEdit() {
        releaseFocus();
        setText(mLastSearch);
    }

    /**
     * Returns true only when the field had focus, in which case the edit is cancelled.
     * SearchActivity then skips its default back handling.
     */
    public boolean handleBackKey() {
        boolean handled = false;
        if (mSearchField.isFocused()) {
            // If the search field is focused then we completely handle the
            // back key and end the editing.
            handled = true;
            cancelEdit();
        }
        return handled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        String packageName = mContext.getPackageName();
        Resources resources = mContext.getResources();

        // Children are found by their id names in the host app's package, so the layout must use
        // these names.
        mSearchField = (EditText)findViewById(resources.getIdentifier("search_field", "id", packageName));
        mSearchIcon = findViewById(resources.getIdentifier("search_icon", "id", packageName));
        View accessoryView = findViewById(resources.getIdentifier("left_accessory", "id", packageName));
        mProgressBar = (ProgressBar) findViewById(resources.getIdentifier("search_bar_activity_spinner", "id", packageName));
        View clearButton = findViewById(resources.getIdentifier("clear_button", "id", packageName));

        // Wire up the widget listeners when not in edit mode.
        if (!this.isInEditMode())
        {
            clearButton.setOnClickListener(new ClearButtonClickListener(this));
            mSearchField.addTextChangedListener(new ClearButtonTextWatcher(this, clearButton));
            mSearchField.setOnEditorActionListener(new EditorActionListener(this));
            mSearchField.setOnFocusChangeListener(new FocusChangeListener(this, accessoryView));
            mMenuButton = findViewById(resources.getIdentifier("menu_button", "id", packageName));
            mMenuButton.setOnClickListener(new MenuClickListener(this));
        }
    }

    public void releaseFocus() {
        mSearchField.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding the soft keyboard needs a window token, and the bar's own token is used.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void setActivityIndicatorVisible(boolean visible) {
        // The spinner and the search icon are swapped, so exactly one of them is visible.
        mProgressBar.setVisibility(visible ? VISIBLE : GONE);
        mSearchIcon.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setMenuButtonVisible(boolean visible) {
        mMenuButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSearchBarListener(Listener searchBarListener) {
        mSearchBarListener = searchBarListener;
    }

    public void setText(String text) {
        // This also becomes the text that cancelEdit returns to. The cursor then moves to the end:
        // after setText("pizza") the selection sits at 5.
        mLastSearch = text;
        mSearchField.setText(text);
        mSearchField.setSelection(mSearchField.getText().length());
    }

    public void takeFocus() {
        // Requesting focus fires the focus-gained callback, and the cursor is placed after the
        // text.
        mSearchField.requestFocus();
        mSearchField.setSelection(mSearchField.getText().length());
    }
}
