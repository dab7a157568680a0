package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.util.DeviceTypes;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;

/**
 * Base of the settings sub-pages (and the forgot-password page): a toolbar whose Up button closes
 * the page, the keyboard helper, snackbar notices, and the sections that only the Google Play
 * build (device type 3, the one that signs up in the app) shows.
 */
public abstract class SettingsDrillDownActivity extends ToolbarActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showUpButton();
        // Runs after the subclass's onCreate, so the views it hides are already looked up.
        if (DeviceTypes.getDeviceType() != 3) {
            hideSections();
        }
    }

    /**
     * Shows the Up button and the page title in the action bar.
     */
    private void showUpButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Hides the sections that other builds don't offer; subclasses hide their own and call super.
     */
    protected void hideSections() {
    }

    protected void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * A notice is suppressed while another one is still on screen.
     */
    protected boolean isNotificationSuppressed() {
        return isSnackbarShown();
    }

    protected void showNotification(View view, int resId) {
        showSnackbar(view, resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected static BusinessLogic getBusinessLogic() {
        return VpnApplication.getInstance().getBusinessLogic();
    }

    protected static UserSettingsWrapper getUserSettingsWrapper() {
        return VpnApplication.getInstance().getUserSettingsWrapper();
    }
}
