/*
 * Hosts the accommodation availability fragment in the shared availability layout, under a toolbar
 * whose Up arrow closes the screen.
 */
package org.telvania.garuda.accomodation;

import android.os.Bundle;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseActivity;

/**
 * Accommodation availability, with its alerts in the menu.
 */
public class AccomodationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.availability_activity);
        setUpToolbar(R.string.accomodation_title, true);
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AccomodationAvailabilityFragment())
                    .commit();
        }
    }
}
