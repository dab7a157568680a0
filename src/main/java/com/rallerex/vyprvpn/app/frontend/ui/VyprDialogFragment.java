/*
 * Base dialog fragment that gives each subclass a title-less light dialog style, receiver
 * registration tied to resume and pause, soft-keyboard hiding before dismissal, and title coloring
 * on releases before Lollipop. It also has helpers to open browser links and to reach the
 * application-wide business logic, settings and database objects. The ReceiverHelper is built in
 * onAttach, so it exists before onResume registers receivers and onPause deregisters them.
 */
package com.rallerex.vyprvpn.app.frontend.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.ReceiverHelper;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.UiUtils;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;

/**
 * Provides basic handling for Vpn dialogs.
 *
 */
public abstract class VyprDialogFragment extends DialogFragment {
    private static final String TAG = "VpnDialogFragment";

    /*
     * Delay before the dialog is dismissed.
     */
    protected static final int DISMISS_DIALOG_DELAY = 250;

    /**
     * Four positional arguments: base URL, app version, current screen, campaign. The first token
     * is followed directly by "&", so the base URL should already carry a query string.
     */
    private static final String TOKEN_COMPOSED_LINK = "%1$s&utm_source=android-vyprvpn-%2$s&utm_medium=application&utm_content=%3$s&utm_campaign=%4$s";

    protected Handler mHandler;

    /**
     * Calls the dismiss override below, so the keyboard is hidden before the dialog closes.
     */
    protected Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    protected View.OnClickListener mOuterAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UiUtils.hideVirtualKeyboard(getActivity(), view);
            // Hides the keyboard for the tapped view, then hands the current dialog to onDismiss
            // instead of going through dismiss.
            onDismiss(getDialog());
        }
    };

    protected ReceiverHelper setupReceivers;

    @Override
    public void onAttach(Activity activity) {
        // Created before super.onAttach so receivers can be added by subclasses from the earliest
        // point.
        setupReceivers = new ReceiverHelper(activity);
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupReceivers.registerReceivers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public void onPause() {
        setupReceivers.deregisterReceivers();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // SDK for kitkat and lower
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Set title color
            Resources resources = getResources();
            // The same color is used for both the title text and the divider line.
            int color = resources.getColor(R.color.alert_dialog_title_color);

            // getIdentifier returns 0 when the platform has no such id; findViewById then yields
            // null, which the checks below skip.
            int titleId = resources.getIdentifier("alertTitle", "id", "android");
            View title = getDialog().findViewById(titleId);
            if (title != null) {
                TextView titleText = (TextView) title;
                titleText.setTextColor(color);
            }

            int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
            View titleDivider = getDialog().findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(color);
            }
        }
    }

    @Override
    public void dismiss() {
        // Done before super.dismiss so the view is still attached when the keyboard is hidden.
        UiUtils.hideVirtualKeyboard(getActivity(), getView());
        super.dismiss();
    }


    protected void openRalleRexControlPanelLink(String baseUrl, String currentScreen, String campaign) {
        String APP_VERSION = Utils.getAppVersion(getActivity(), true, true);
        String destinationUrl = String.format(TOKEN_COMPOSED_LINK, baseUrl, APP_VERSION, currentScreen, campaign);

        openLink(destinationUrl);
    }

    protected void openLink(String baseUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
        startActivity(browserIntent);
    }

    protected void runOnUiThread(Runnable runnable) {
        // Runs on whichever activity VyprActivity reports as current, not necessarily the one
        // hosting this dialog.
        VyprActivity currentScreen = VyprActivity.getCurrentScreen();
        currentScreen.runOnUiThread(runnable);
    }

    protected static BusinessLogic getBusinessLogic() {
        return VpnApplication.getInstance().getBusinessLogic();
    }

    protected static UserSettingsWrapper getUserSettingsWrapper() {
        return VpnApplication.getInstance().getUserSettingsWrapper();
    }

    protected static DatabaseWrapper getDatabaseWrapper() {
        return VpnApplication.getInstance().getDatabaseWrapper();
    }
}
