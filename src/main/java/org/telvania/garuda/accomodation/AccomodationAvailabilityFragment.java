/*
 * Configures the shared availability screen for accommodation: it supplies the layout, the
 * availability page address and AccomodationAlertsActivity as the alerts screen, and leaves menu
 * sharing empty.
 */
package org.telvania.garuda.accomodation;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseAvailabilityFragment;

public class AccomodationAvailabilityFragment extends BaseAvailabilityFragment {

    @Override
    protected int fetchLayoutId() {
        return R.layout.accomodation_availabilty_fragment;
    }

    @Override
    protected String fetchAvailabilityUrl() {
        return "https://ttdsevaonline.com/#/accommodationCal";
    }

    @Override
    protected void handleMenuShare() {
    }

    @Override
    protected Class<?> fetchAlertsActivity() {
        return AccomodationAlertsActivity.class;
    }
}
