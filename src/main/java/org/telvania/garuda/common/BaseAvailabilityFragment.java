/*
 * Common WebView page for the availability screens. onCreateView inflates the subclass's layout,
 * turns on JavaScript and loads the subclass's address. The options menu then either starts the
 * subclass's alerts activity or sends that same address through a share chooser and calls
 * handleMenuShare. A subclass can hide the alerts item by overriding isAlertsEnabled.
 */
package org.telvania.garuda.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telvania.garuda.R;

/**
 * Shows an availability page in a WebView. Subclasses give the layout, the page address and the
 * alerts screen; the menu opens that screen and shares the page's address.
 */
public abstract class BaseAvailabilityFragment extends BaseFragment {

    protected abstract int fetchLayoutId();

    protected abstract String fetchAvailabilityUrl();

    protected abstract Class<?> fetchAlertsActivity();

    /**
     * Called after the page's address has been handed to the share sheet.
     */
    protected abstract void handleMenuShare();

    protected boolean isAlertsEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(fetchLayoutId(), container, false);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
        WebView webView = rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Runs on every view creation, so a recreated view reloads the page from its start
        // address.
        webView.loadUrl(fetchAvailabilityUrl());
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.availability_menu, menu);
        menu.findItem(R.id.action_alerts).setVisible(isAlertsEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_alerts:
                startActivity(new Intent(getActivity(), fetchAlertsActivity()));
                return true;
            case R.id.action_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares the configured address, not any page the user may have moved to inside
                // the WebView.
                shareIntent.putExtra(Intent.EXTRA_TEXT, fetchAvailabilityUrl());
                startActivity(Intent.createChooser(shareIntent, item.getTitle()));
                // Runs right after the chooser is launched, whether or not the user goes on to
                // pick a target.
                handleMenuShare();
                return true;
            default:
                // Other items, Up among them, fall through so the activity can handle them.
                return super.onOptionsItemSelected(item);
        }
    }
}
