package com.fennenex.sdk.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;


import com.fennenex.sdk.NtentLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Test
    public void clearButtonFollowsTheSearchField() {
        Application app = RuntimeEnvironment.getApplication();
        NtentLib.getInstance().init(app, "app-id", "Fone", false);
        NtentLib.getInstance().executeWebSearch();
        Intent started = shadowOf(app).getNextStartedActivity();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();

        SearchBar bar = (SearchBar) activity.findViewById(app.getResources().getIdentifier("search_bar", "id", app.getPackageName()));
        View clear = bar.findViewById(0x7f09001a);
        assertEquals(View.GONE, clear.getVisibility());
        bar.mSearchField.setText("dates");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", bar.mSearchField.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
