/*
 * Overrides the availability-fragment hooks for the trains tab, giving its own layout resource and
 * a fixed train search page address while leaving alerts disabled.
 */
package org.telvania.garuda.travel;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseAvailabilityFragment;

public class TrainTicketAvailabilityFragment extends BaseAvailabilityFragment {
    @Override
    protected int fetchLayoutId() {
        return R.layout.train_availabilty_fragment;
    }

    @Override
    protected String fetchAvailabilityUrl() {
        return "https://www.ixigo.com/trains";
    }

    @Override
    protected boolean isAlertsEnabled() {
        return false;
    }

    /**
     * Null here goes with isAlertsEnabled returning false, since trains offer no alerts screen.
     */
    @Override
    protected Class<?> fetchAlertsActivity() {
        return null;
    }

    @Override
    protected void handleMenuShare() {

    }
}
