/*
 * Fills in the special darshan settings of BaseAvailabilityFragment: the layout to inflate, the
 * availability address it returns, and SpecialDarshanAlertsActivity as the alerts screen, with
 * menu sharing left empty.
 */
package org.telvania.garuda.edarshan;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseAvailabilityFragment;

public class SpecialDarshanAvailabilityFragment extends BaseAvailabilityFragment {
    @Override
    protected int fetchLayoutId() {
        return R.layout.special_darshan_availabilty_fragment;
    }

    @Override
    protected String fetchAvailabilityUrl() {
        return "https://ttdsevaonline.com/#/sedAvailability";
    }

    @Override
    protected Class<?> fetchAlertsActivity() {
        return SpecialDarshanAlertsActivity.class;
    }

    @Override
    protected void handleMenuShare() {}
}
