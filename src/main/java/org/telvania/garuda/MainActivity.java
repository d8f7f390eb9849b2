/*
 * Home screen that sends each of five buttons to its own screen and hands the back key to the
 * rate-us handler. onCreate makes this activity the single click listener for all five buttons.
 * onClick maps the clicked view's id to an activity class and starts that class with an explicit
 * intent.
 */
package org.telvania.garuda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.telvania.garuda.accomodation.AccomodationActivity;
import org.telvania.garuda.common.BaseActivity;
import org.telvania.garuda.edarshan.SpecialDarshanActivity;
import org.telvania.garuda.seva.SevaActivity;
import org.telvania.garuda.travel.TravelActivity;

/**
 * Main screen: one button for each part of the app.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // False hides the Up arrow, since this screen is the root of the app.
        setUpToolbar(R.string.app_name, false);

        findViewById(R.id.accomodation_button).setOnClickListener(this);
        findViewById(R.id.special_darshan_button).setOnClickListener(this);
        findViewById(R.id.seva_button).setOnClickListener(this);
        findViewById(R.id.travel_button).setOnClickListener(this);
        findViewById(R.id.ttd_tv_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Class<?> screen;
        switch (view.getId()) {
            case R.id.accomodation_button:
                screen = AccomodationActivity.class;
                break;
            case R.id.special_darshan_button:
                screen = SpecialDarshanActivity.class;
                break;
            case R.id.seva_button:
                screen = SevaActivity.class;
                break;
            case R.id.travel_button:
                screen = TravelActivity.class;
                break;
            // Covers the TV button and any other id, so a new view given this listener without its
            // own case would open the TV screen.
            default:
                screen = TTDTvActivity.class;
        }
        startActivity(new Intent(this, screen));
    }

    @Override
    public void onBackPressed() {
        // The handler finishes this screen, now or from its rate-us dialog.
        RateUsOnBackPressHandler.preProcessRateUsDialog(this);
    }
}
