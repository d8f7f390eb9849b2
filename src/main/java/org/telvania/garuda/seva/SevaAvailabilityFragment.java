/*
 * Fills in the seva hooks of BaseAvailabilityFragment, returning the seva layout, a seva calendar
 * web address and SevaAlertsActivity as the alerts activity class.
 */
package org.telvania.garuda.seva;

import org.telvania.garuda.R;
import org.telvania.garuda.common.BaseAvailabilityFragment;

public class SevaAvailabilityFragment extends BaseAvailabilityFragment {
    @Override
    protected int fetchLayoutId() {
        return R.layout.seva_availabilty_fragment;
    }

    @Override
    protected String fetchAvailabilityUrl() {
        return "https://ttdsevaonline.com/index.html#/sevaCal";
    }

    @Override
    protected Class<?> fetchAlertsActivity() {
        return SevaAlertsActivity.class;
    }

    @Override
    protected void handleMenuShare() {

    }

}
