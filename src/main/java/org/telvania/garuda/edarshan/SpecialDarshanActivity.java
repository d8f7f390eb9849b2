/*
 * Hosts the special darshan availability fragment in the shared availability layout, with a title
 * and an Up arrow that closes the screen.
 */
package org.telvania.garuda.edarshan;

import android.os.Bundle;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseActivity;

/**
 * Special darshan availability, with its alerts in the menu.
 */
public class SpecialDarshanActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.availability_activity);
        setUpToolbar(R.string.special_darshan_title, true);
        // Skipped on recreation, where the fragment manager already restores the fragment; adding
        // it again would overlap two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new SpecialDarshanAvailabilityFragment())
                    .commit();
        }
    }
}
