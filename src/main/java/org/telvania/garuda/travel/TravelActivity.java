/*
 * Hosts three ticket-availability tabs (buses, trains, flights) in a swipeable pager under a
 * toolbar with an up button. onCreate installs the toolbar as the action bar, attaches the pager
 * adapter, then binds the tab strip to the pager so tab labels come from the adapter's page
 * titles. The adapter maps positions 0 to 2 to a fresh fragment and a matching title, and its
 * count of 3 bounds those positions. The up button returns to MainActivity.
 */
package org.telvania.garuda.travel;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.telvania.garuda.MainActivity;
import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseActivity;
import org.telvania.garuda.common.BaseAvailabilityFragment;

public class TravelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.travel_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed first, or getSupportActionBar below would not return it.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null, so the title and up arrow are set only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.travel_title);
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // This runs after the adapter is set, because tabs are built from the adapter's count and
        // getPageTitle values.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up goes to MainActivity explicitly rather than just finishing this screen.
                navigateUpTo(new Intent(this, MainActivity.class));
                isHandled = true;
                break;
            }
            default: {
                isHandled = super.onOptionsItemSelected(item);
            }
        }

        return isHandled;
    }

    /**
     * Static, so the adapter holds no reference to the activity; the fragment manager keeps the
     * pages it creates.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseAvailabilityFragment fragment;

            // Positions must line up with getPageTitle: 0 is buses, 1 trains, 2 flights; getCount
            // of 3 keeps the pager from asking for any other position.
            switch (position) {
                case 0: {
                    fragment = new BusTicketAvailabilityFragment();
                    break;
                }
                case 1: {
                    fragment = new TrainTicketAvailabilityFragment();
                    break;
                }
                case 2: {
                    fragment = new FlightTicketAvailabilityFragment();
                    break;
                }
                default: {
                    fragment = null;
                }
            }

            return fragment;
        }

        @Override
        public String getPageTitle(int position) {
            String title;

            switch (position) {
                case 0: {
                    title = "Buses";
                    break;
                }
                case 1: {
                    title = "Trains";
                    break;
                }
                case 2: {
                    title = "Flights";
                    break;
                }
                default: {
                    title = null;
                }
            }

            return title;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
