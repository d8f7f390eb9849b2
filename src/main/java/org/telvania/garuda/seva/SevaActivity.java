/*
 * Builds a two-tab seva screen. A ViewPager backed by an inner FragmentPagerAdapter supplies the
 * availability and info fragments, and the TabLayout takes its tab labels from the adapter's page
 * titles. The adapter is an inner class so that it can read string resources through the activity.
 */
package org.telvania.garuda.seva;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseActivity;

/**
 * Seva availability and seva information as two tabs under one toolbar.
 */
public class SevaActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seva_activity);
        setUpToolbar(R.string.seva_title, true);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Must follow setAdapter, because the tabs are created from the adapter's count and page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Position 0 is availability, position 1 is info.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment for the position yet; any
            // position other than 0 yields the info fragment.
            return position == 0 ? new SevaAvailabilityFragment() : new SevaInfoFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.seva_availability_tab : R.string.seva_info_tab);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
