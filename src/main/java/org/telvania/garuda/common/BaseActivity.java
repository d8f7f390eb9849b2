/*
 * Shared toolbar setup and Up handling for the app's activities. Subclasses call setUpToolbar
 * after setContentView, and a press on Up then finishes the activity instead of starting a parent
 * screen.
 */
package org.telvania.garuda.common;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.telvania.garuda.R;

/**
 * Base of the app's screens. Up closes the screen, which returns to the one below it.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes the layout's toolbar the action bar, with the given title and, when asked, the Up
     * arrow.
     */
    protected void setUpToolbar(int titleId, boolean showUp) {
        // Needs a layout that has a toolbar view, so this must run after setContentView.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showUp);
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing pops back to whatever started this screen rather than launching a fixed
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
