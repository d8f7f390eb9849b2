/*
 * Overrides the availability-fragment hooks for the flights tab, giving its own layout resource
 * and a fixed flight search page address while leaving alerts disabled.
 */
package org.telvania.garuda.travel;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseAvailabilityFragment;

public class FlightTicketAvailabilityFragment extends BaseAvailabilityFragment {
    @Override
    protected int fetchLayoutId() {
        return R.layout.flight_availabilty_fragment;
    }

    @Override
    protected String fetchAvailabilityUrl() {
        return "https://www.ixigo.com/flights";
    }

    @Override
    protected boolean isAlertsEnabled() {
        return false;
    }

    /**
     * No alerts activity exists for flights, so null pairs with the false from isAlertsEnabled
     * above.
     */
    @Override
    protected Class<?> fetchAlertsActivity() {
        return null;
    }

    @Override
    protected void handleMenuShare() {

    }
}
