/*
 * Overrides the availability-fragment hooks for the bus tab: its own layout resource and a fixed
 * booking page address, with alerts switched off.
 */
package org.telvania.garuda.travel;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseAvailabilityFragment;

public class BusTicketAvailabilityFragment extends BaseAvailabilityFragment {
    @Override
    protected int fetchLayoutId() {
        return R.layout.bus_availabilty_fragment;
    }

    @Override
    protected String fetchAvailabilityUrl() {
        return "https://redbus.in";
    }

    @Override
    protected boolean isAlertsEnabled() {
        return false;
    }

    /**
     * Returns null, which matches isAlertsEnabled returning false: this tab has no alerts screen.
     */
    @Override
    protected Class<?> fetchAlertsActivity() {
        return null;
    }

    @Override
    protected void handleMenuShare() {

    }
}
