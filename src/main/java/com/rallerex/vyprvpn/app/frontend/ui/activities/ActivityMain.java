/*
 * Hosts the main VPN screen. onCreate may start crash reporting, places a main fragment and an
 * info fragment according to orientation and layout, runs the fresh-launch work (auto-connect, or
 * session counting and the rating prompt), then shows startup dialogs and onboarding. From onStart
 * to onStop the activity is registered on the default EventBus, and its main-thread handlers react
 * to session, connection, account, upgrade, settings-error and server-mismatch events, mostly by
 * showing dialogs. Connection state is read from the shared VpnApplication services state, not
 * from the events. That state sets the colours through updateColorScheme and triggers a refresh of
 * visible NetworkStateListener fragments. The activity is also the Retrofit callback for the
 * account request it re-sends while the login retry dialog is showing.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.core.CrashlyticsListener;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.api.AccountApi;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsDetail;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsEvent;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.datamodel.objects.AccountResponse;
import com.rallerex.vyprvpn.app.datamodel.objects.NavigationItem;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.frontend.helpers.StartupPromptHelper;
import com.rallerex.vyprvpn.app.frontend.ui.NetworkStateListener;
import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.ConfirmAccountActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsForumActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsHelpActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsMainPageActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsVyprVPNForBusinessActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.AccountCreatedDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.NonRecurringAccountExpiredDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.LoginTryAgainDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.PurchaseCompleteDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.QuitAppDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.RateUsDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.RatingDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.UpgradeDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.WhatsNewDialog;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.InfoFragment;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.MainFragment;
import com.rallerex.vyprvpn.app.frontend.ui.wizard.WizardActivity;
import com.rallerex.vyprvpn.app.service.events.AccountExpiredEvent;
import com.rallerex.vyprvpn.app.service.events.ConnectionStateEvent;
import com.rallerex.vyprvpn.app.service.events.ServerMismatchEvent;
import com.rallerex.vyprvpn.app.service.events.SettingsApiErrorEvent;
import com.rallerex.vyprvpn.app.service.events.UserSessionEvent;
import com.rallerex.vyprvpn.app.service.events.WebPanelUpgradeEvent;
import com.rallerex.vyprvpn.app.service.controller.AppVersionTracker;
import com.rallerex.vyprvpn.app.service.controller.ServiceController;
import com.uservoice.uservoicesdk.UserVoice;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the DialogHost for DialogBuilder dialogs and as the Retrofit callback for
 * AccountApi.requestAccount, whose results arrive in onResponse and onFailure.
 */
public class ActivityMain extends ToolbarActivity
        implements DialogBuilder.DialogHost, Callback<AccountResponse> {
    static {
        // Runs once when the class is loaded, before any instance inflates layouts, so vector
        // drawables can be loaded from resources everywhere in this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created fresh in every onCreate and told whether a separate info panel exists.
     */
    public MainFragment mainFragment;
    /**
     * Checked in onResume to decide whether to re-send the account request, dismissed on a 200
     * response, and dismissed and nulled by showLoginRetryDialog.
     */
    MaterialDialog loadingDialog;

    private View mainLayout;
    /**
     * True only when the inflated layout contains info_fragment_container; it is passed to
     * MainFragment and chooses the landscape info fragment.
     */
    private boolean hasInfoPanel = false;
    /**
     * Weak references let registered fragments be garbage collected; getVisibleListeners skips
     * cleared references but does not remove them from the list.
     */
    public List<WeakReference<NetworkStateListener>> stateListeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSettings appSettings = VpnApplication.getInstance().settings;

        // Crash reporting is only set up when it is enabled in the settings.
        if (appSettings.isCrashReportingEnabled()) {
            CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();

            /**
             * Used to detect native crashes.
             * The VPN state is reset unless the OpenVPN logger state is 10.
             */
            CrashlyticsListener crashListener = new CrashlyticsListener() {
                @Override
                public final void crashlyticsDidDetectCrashDuringPreviousExecution() {
                    // A missing key reads as 10, so a previous run that never wrote this
                    // preference causes no reset.
                    if (VpnApplication.getInstance().settings.prefs.getInt("openvpn_logger_state", 10) != 10) {
                        // Three calls run in fixed order on the connection tracker: state 12, then
                        // a FAILED status with a "None" detail, then state 10.
                        VpnApplication.getInstance().services.connectionTracker.setState(12);
                        VpnApplication.getInstance().services.connectionTracker.setStatus(
                                VpnConstants.ConnectionStatus.FAILED,
                                new AnalyticsDetail("None"));
                        VpnApplication.getInstance().services.connectionTracker.setState(10);
                    }
                }
            };
            CrashlyticsCore crashlyticsCore = coreBuilder.listener(crashListener).build();

            // Builds the Crashlytics kit and starts Fabric with it and the NDK kit
            Crashlytics.Builder kitBuilder = new Crashlytics.Builder().core(crashlyticsCore);
            // Both kits go into one Fabric.with call, using this activity as the context.
            Fabric.with(this,
                    kitBuilder.build(),
                    new CrashlyticsNdk());
        }

        // Must come before every findViewById below; whether this layout has
        // info_fragment_container decides hasInfoPanel and the fragment setup.
        setContentView(R.layout.main_activity);

        // check for and show purchase complete dialog
        if (VpnApplication.getInstance().settings.isPurchaseCompletePending()) {
            // The pending flag is not cleared here, and onResume checks it again, so the duplicate
            // check inside showPurchaseCompleteDialog matters.
            showPurchaseCompleteDialog();
        }

        if (!DeviceUtils.isPortrait(this)) {
            // sets padding in toolbar for landscape mode
            if (DeviceUtils.isRtl()) {
                // In right-to-left layouts the inset goes on the right (end) side; otherwise it
                // goes on the left.
                findViewById(R.id.toolbar_actionbar).setPadding(
                        0, 0, getResources().getDimensionPixelSize(R.dimen.toolbar_inset), 0);
            } else {
                findViewById(R.id.toolbar_actionbar).setPadding(
                        getResources().getDimensionPixelSize(R.dimen.toolbar_inset), 0, 0, 0);
            }
        }

        // check if a second info-panel holder exists
        if (findViewById(R.id.info_fragment_container) != null) {
            this.hasInfoPanel = true;
        }

        // One transaction holds both the main and the info fragment and is committed once, after
        // both replaces.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // May return null when no fragments exist yet, which the check below handles.
        final List<Fragment> fragments = fragmentManager.getFragments();

        // remove the child fragments of existing InfoFragments
        if (fragments != null) {
            // On recreation the FragmentManager restores InfoFragments from savedInstanceState,
            // and this loop empties their child managers before the new fragments replace them.
            for (Fragment fragment : fragments) {
                if (fragment instanceof InfoFragment) {
                    List<Fragment> childFragments;
                    FragmentTransaction childFragmentTransaction;
                    childFragments = fragment.getChildFragmentManager().getFragments();
                    childFragmentTransaction = fragment.getChildFragmentManager().beginTransaction();
                    if (childFragments != null) {
                        for (Fragment childFragment : childFragments) {
                            childFragmentTransaction.remove(childFragment);
                        }
                    }
                    // Committed once for each InfoFragment found, even when it has no children and
                    // the transaction is empty.
                    childFragmentTransaction.commitAllowingStateLoss();
                }
            }
        }

        // add main fragment to frame layout
        this.mainFragment = MainFragment.newInstance(this.hasInfoPanel);
        // replace rather than add, so a MainFragment restored from saved state is swapped for this
        // new one built with the current hasInfoPanel.
        fragmentTransaction.replace(R.id.main_fragment_container, mainFragment);
        this.mainLayout = findViewById(R.id.main_activity_layout);

        // add info fragment in single-panel mode
        if (DeviceUtils.isPortrait(this)) {
            // Portrait always replaces into info_fragment_container without checking hasInfoPanel;
            // landscape does so only when that container exists.
            fragmentTransaction.replace(R.id.info_fragment_container,
                InfoFragment.newSinglePaneInstance(
                    InfoFragment.InfoFragmentLayout.VERTICAL_SCROLL));
        } else if (this.hasInfoPanel) {
            fragmentTransaction.replace(R.id.info_fragment_container,
                InfoFragment.newInstance(
                    InfoFragment.InfoFragmentLayout.VERTICAL_SCROLL));
        }

        // commit() schedules the transaction, so the fragments are not yet attached while the rest
        // of onCreate runs.
        fragmentTransaction.commit();

        // on a fresh launch, connect if connect-on-launch is enabled and the VPN is not
        // already connected
        if(VpnApplication.getInstance().services.state.isFreshLaunch && VpnApplication.getInstance().settings.isConnectOnLaunch() &&
                !VpnApplication.getInstance().settings.isConnected()) {
            // Requires a fresh launch, connect-on-launch enabled and no existing connection; a
            // fresh launch failing either setting check goes to the else branch instead.
            VpnApplication.getInstance().services.controller
                    .connect(VpnConstants.ConnectionSource.APP_START);
        } else if(VpnApplication.getInstance().services.state.isFreshLaunch) {
            VpnApplication.getInstance().services.controller.onLaunchWithoutAutoConnect();

            // count this session, restarting the count when the app version changed
            AppVersionTracker versionTracker = VpnApplication.getInstance().services.versionTracker;
            String appVersion = DeviceUtils.getVersionName(versionTracker.app.context, false);
            // When the stored version matches the running one the count goes up by one; otherwise
            // the new version is saved and the count restarts at 1.
            if (appVersion.equals(versionTracker.settings.prefs.getString("app_version", ""))) {
                versionTracker.settings.setSessionCount(versionTracker.settings.getSessionCount() + 1);
            } else {
                versionTracker.settings.prefs.putString("app_version", appVersion);
                versionTracker.settings.setSessionCount(1);
            }

            Timber.d("RatingFlags: session count="
                    + appSettings.getSessionCount());
            Timber.d("RatingFlags: rating_remind_me_later="
                    + appSettings.isRatingRemindLater());
            Timber.d("RatingFlags: (SessionsCount- 3)%5="
                            + ((appSettings.getSessionCount() - 3) % 5));
            // Shows on session 3, then every fifth session after it while remind-later is set: at
            // 8, (8-3)%5 = 0 shows; at 10, (10-3)%5 = 2 does not.
            if (appSettings.getSessionCount() == 3
                    || (appSettings.getSessionCount() > 3 && appSettings.isRatingRemindLater()
                            && ((appSettings.getSessionCount() - 3) % 5 == 0))) {
                // Cleared before the dialog is shown, so the next five-session step prompts again
                // only if something sets the flag again.
                appSettings.setRatingRemindLater(false);
                ServiceController controller = VpnApplication.getInstance().services.controller;
                MaterialDialog.SingleButtonCallback remindLaterListener =
                        controller.getRateRemindLater(this);
                MaterialDialog.SingleButtonCallback rateListener = controller.getRateClick(this);
                MaterialDialog.SingleButtonCallback declineListener = controller.getRateDecline();
                // Built through DialogBuilder with no title; the rate, remind-later and decline
                // actions use listeners from ServiceController, which gets this activity for the
                // first two.
                new DialogBuilder(this)
                        .buildDialog(null,
                                R.string.love_dialog_content,
                                R.string.love_positive_button, R.string.love_negative_button,
                                null, rateListener, remindLaterListener, null, declineListener)
                        .show();
            }
        }
        // Cleared after both branches, so later onCreate calls, such as after a rotation, skip
        // auto-connect and session counting while the flag stays false.
        VpnApplication.getInstance().services.state.isFreshLaunch = false;

        // show at most one of the startup prompts
        StartupPromptHelper promptHelper = new StartupPromptHelper(this);
        // Prompts 1, 2 and 3 are checked in that order, and only the first one due is shown and
        // marked. Any others stay unshown until a later onCreate finds the earlier ones already
        // marked.
        if (promptHelper.shouldShow(1)) {
            StartupPromptHelper
                    .createDialog(1)
                    .show(getSupportFragmentManager(), WhatsNewDialog.TAG);
            StartupPromptHelper
                    .markShown(1);
        } else if (promptHelper.shouldShow(2)) { // check these in the order we want them shown
            StartupPromptHelper.createDialog(2).show(
                    getSupportFragmentManager(), UpgradeDialog.TAG);
            StartupPromptHelper.markShown(2);
        } else if (promptHelper.shouldShow(3)) {
            StartupPromptHelper.createDialog(3)
                    .show(getSupportFragmentManager(), RateUsDialog.TAG);
            StartupPromptHelper.markShown(3);
        }

        // The flag is written before the wizard starts, so the onboarding launches only once, even
        // if this activity is recreated.
        if (!appSettings.prefs.getBoolean("wizardActivityShown", false)) {
            // show the onboarding
            appSettings.prefs.putBoolean("wizardActivityShown", true);
            Intent wizard = new Intent(this, WizardActivity.class);
            startActivity(wizard);
        }
        int sessionCount = appSettings.getSessionCount();
        String recentRegions = appSettings.getRecentRegions();
        // True only when the recent-regions string is exactly one of the two fixed values compared
        // here.
        boolean recentRegionNoMixVpn = !TextUtils.isEmpty(recentRegions) && ("a;i".equals(recentRegions) || "i;a".equals(recentRegions));

        // Fires only at exactly 5 or 10 sessions; other counts never show this dialog from here.
        if ((sessionCount == 5 || sessionCount == 10) && recentRegionNoMixVpn) {
            RatingDialog.newInstance().show(
                    getSupportFragmentManager(), RatingDialog.TAG);
        }
    }

    private void showPurchaseCompleteDialog() {
        if (getSupportFragmentManager().findFragmentByTag(
                "PurchaseCompleteDialog") == null) {
            PurchaseCompleteDialog.newInstance().show(
                    getSupportFragmentManager(), "PurchaseCompleteDialog");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when a subscriber registers twice, hence the check before registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        AppSettings appSettings = VpnApplication.getInstance().settings;

        Calendar today = Calendar.getInstance();
        // 0 is the default when nothing has been stored, and the check below treats it as never
        // sent.
        long lastEventTime = appSettings.prefs.getLong("LastSettingsStatusEventSendTime", 0L);
        Calendar lastEventDate = Calendar.getInstance();
        lastEventDate.setTimeInMillis(lastEventTime);

        // Compares calendar days, not elapsed time: last sent at 23:59 on day 100 and started
        // again at 00:01 on day 101 sends a new event two minutes later.
        if (lastEventTime == 0
                || today.get(Calendar.YEAR) != lastEventDate.get(Calendar.YEAR)
                || today.get(Calendar.DAY_OF_YEAR) != lastEventDate.get(Calendar.DAY_OF_YEAR)) { // last event was sent on another day

            AnalyticsEvent settingVals = new AnalyticsEvent.Builder("Settings Status")
                    .add("auto reconnect", appSettings.isAutoReconnect())
                    .add("connect on boot", appSettings.isConnectOnBoot())
                    .add("connect on launch", appSettings.isConnectOnLaunch())
                    .add("connect on untrusted wifi", appSettings.isConnectOnUntrustedWifi())
                    .add("connect on cell", appSettings.isConnectOnCell())
                    .add("protocol", appSettings.getProtocol().getName())
                    .add("VyprDNS", appSettings.getDnsMode() == VpnConstants.DnsMode.VYPRDNS)
                    .add("content blocking", appSettings.isContentBlocking())
                    .add("language selector", Locale.getDefault().getDisplayLanguage())
                    .add("kill switch", appSettings.isKillSwitch())
                    .add("per app", appSettings.isPerApp())
                    .add("report period", VpnConstants.getReportPeriodName(appSettings.getReportPeriod()))
                    .build();

            // The event carries a snapshot of the current settings values; the timestamp is stored
            // only after tracking, so the next send waits for another calendar day.
            VpnApplication.getInstance().analytics.track(settingVals, true);
            long nowTimeStamp = today.getTimeInMillis();
            appSettings.prefs.putLong("LastSettingsStatusEventSendTime", nowTimeStamp);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the register in onStart, so the @Subscribe handlers only run while the
        // activity is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the shared flag true between onResume and onPause so other components can see that
        // this screen is in the foreground.
        VpnApplication.getInstance().services.state.isMainActivityResumed = true;

        // While the retry dialog is up, returning to this screen re-sends the account request with
        // this activity as its callback.
        if (LoginTryAgainDialog.isShowing(loadingDialog)) {
            AccountApi.requestAccount(false).enqueue(this);
        }

        // The flag is cleared before the pending colours are applied, so they are applied once;
        // the final updateColorScheme below then sets the colours for the current state.
        if (VpnApplication.getInstance().services.state.backgroundUpdatePending) {
            VpnApplication.getInstance().services.state.backgroundUpdatePending = false;
            updateColorScheme(VpnApplication.getInstance().services.state.pendingBackgroundState);
        }

        // check for and show purchase complete dialog
        if (VpnApplication.getInstance().settings.isPurchaseCompletePending()) {
            showPurchaseCompleteDialog();
        }

        // makes sure the background matches the current VPN state every time the
        // activity is resumed, since the state may change while another activity is
        // in the foreground.
        updateColorScheme(VpnApplication.getInstance().services.state.connectionState);
    }

    @Override
    protected void onPause() {
        VpnApplication.getInstance().services.state.isMainActivityResumed = false;
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /**
         * Relaunching the app with ACTION_MAIN while this activity exists
         * delivers the intent here.
         */
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            // Only ACTION_MAIN intents are passed to the controller; other intents reach only the
            // superclass.
            VpnApplication.getInstance().services.controller.onMainIntentReceived();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Applies the same pending background update as onResume, in case it was queued while
            // the window had no focus; clearing the flag first keeps it from being applied twice.
            if (VpnApplication.getInstance().services.state.backgroundUpdatePending) {
                VpnApplication.getInstance().services.state.backgroundUpdatePending = false;
                updateColorScheme(VpnApplication.getInstance().services.state.pendingBackgroundState);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_layout, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Referral hiding is applied each time the menu is prepared; onUserSessionUpdate calls
        // invalidateOptionsMenu so this runs again.
        if (menu != null && VpnApplication.getInstance().settings.isReferralHidden()) {
            MenuItem refer = menu.findItem(R.id.referafriend);
            if (refer != null) {
                refer.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true; unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.settings:
                openSettings();
                return true;
            case R.id.help:
                startActivity(new Intent(this, SettingsHelpActivity.class));
                return true;
            case R.id.forum:
                startActivity(new Intent(this, SettingsForumActivity.class));
                return true;
            case R.id.referafriend:
                DeviceUtils.openUrl(getString(
                        R.string.settings_spreadtheword_referfriends_url), this);
                return true;
            case R.id.vyprforbusiness:
                startActivity(new Intent(this, SettingsVyprVPNForBusinessActivity.class));
                return true;
            case R.id.quit:
                // show the quit app dialog unless it has been turned off,
                // otherwise quit right away
                if (VpnApplication.getInstance().settings.prefs.getBoolean(
                        "quit_the_app_show_dialog",true)) {
                    QuitAppDialog.newInstance().show(getSupportFragmentManager(),
                            "QuitTheAppDialog");
                } else {
                    // The activity finishes before the controller shuts down.
                    finish();
                    VpnApplication.getInstance().services.controller.shutdown();
                }
                return true;
            case R.id.featurerequest:
                UserVoice.launchForum(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsMainPageActivity.class));
    }

    @Override
    protected final List<NavigationItem> getToolbarOptions() {
        // Holds a single entry, which opens the same settings screen as the menu item.
        List<NavigationItem> result = new ArrayList<>();
        result.add(new NavigationItem(getString(R.string.settings), new NavigationItem.NavigationItemListener() {
            @Override
            public final void onSelected() {
                openSettings();
            }
        }));
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSessionUpdate(UserSessionEvent e) {
        // Redraws the menu so referral visibility follows the new session, then lets
        // redirectToLoginIfNeeded react to the session change.
        invalidateOptionsMenu();
        redirectToLoginIfNeeded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStateAndUpdate(ConnectionStateEvent e) {
        Timber.v("ActivityMain.getStateAndUpdate called", new Object[0]);

        // The event object is not read; the state comes from the shared services state, which is
        // assumed to be updated before the event is posted.
        VpnConstants.ConnectionState state = VpnApplication.getInstance().services.state.connectionState;

        if (state == VpnConstants.ConnectionState.CONNECTED) {
            Timber.v("state is CONNECTED", new Object[0]);

            long currentUnixTimeStamp = System.currentTimeMillis();
            // -1 means no connection has been recorded yet. On that first CONNECTED event the
            // handler stores the time, then updates the colours and listeners as usual.
            if (VpnApplication.getInstance().settings.getFirstConnectionTimestamp() == -1L) {
                // The dialog condition is nested inside the first-connection check, so
                // AccountCreatedDialog can only appear on the CONNECTED event that stores the
                // timestamp.
                AppSettings appSettings = VpnApplication.getInstance().settings;
                Timber.d("First Connection Time Stamp set to: " + currentUnixTimeStamp);
                appSettings.prefs.putLong("FirstConnectionUnixTimestamp", currentUnixTimeStamp);

                if (VpnApplication.getInstance().settings.prefs.getBoolean(
                                "AccountCreatedOnThisDevice", false)) {
                    AccountCreatedDialog.newInstance()
                            .show(getSupportFragmentManager(), AccountCreatedDialog.TAG);
                }
            }
        }

        // Runs for every state, not only CONNECTED.
        updateColorScheme(state);

        // Only listeners attached to visible fragments are notified, and each receives null as its
        // argument.
        for (NetworkStateListener listener : getVisibleListeners()) {
            listener.onNetworkStateUpdate(null);
        }
    }

    private void updateColorScheme(VpnConstants.ConnectionState state) {
        // Only CONNECTED gets the connected colours; every other state, null included, gets the
        // disconnected ones.
        if (state == VpnConstants.ConnectionState.CONNECTED) {
            setContentBackground(R.color.connected_background);
            setDividerColor(R.color.landscape_layout_divider_color_connected);
        } else {
            setContentBackground(R.color.screen_bg_color);
            setDividerColor(R.color.landscape_layout_divider_color_disconnected);
        }
    }

    /**
     * Sets the background of the content wrapper (if present) and the main layout.
     */
    private void setContentBackground(int backgroundColor) {
        LinearLayout content = (LinearLayout) findViewById(R.id.linear_layout_content_wrapper);
        if (content != null) {
            content.setBackgroundResource(backgroundColor);
        }
        // mainLayout is set in onCreate, so this must not run before that point.
        mainLayout.setBackgroundResource(backgroundColor);
    }

    private void setDividerColor(int dividerColor) {
        // The divider is looked up each time and skipped when the current layout has none.
        View divider = findViewById(R.id.landscape_layout_divider);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(dividerColor));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountExpired(AccountExpiredEvent e) {
        // A new dialog is shown for each event, with no check for one already showing under this
        // tag.
        NonRecurringAccountExpiredDialog.newInstance().show(
                getSupportFragmentManager(), "NonRecurringAccountExpiredDialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebPanelUpgrade(WebPanelUpgradeEvent e) {
        // A null url means the request failed; the toast then appends the service's last error
        // message to the fixed error text.
        String uri = e.url;

        if (uri != null) {
            Intent webPage = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(webPage);
        } else {
            Toast.makeText(this.getBaseContext(), getString(
                            R.string.settings_account_uri_request_error) +
                            " " +
                            VpnApplication.getInstance().services.errorMessage,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the callbacks used by the account dialogs shown from this activity.
     */
    @Override
    public final DialogBuilder.DialogListener getDialogListener(String dialogId) {
        // dialogId is ignored: every dialog hosted here gets the same static callbacks from
        // ConfirmAccountActivity.
        return ConfirmAccountActivity.accountDialogCallbacks;
    }

    @Override
    public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
        // Only status 200 counts as success; any other code, such as 204 or 401, shows the retry
        // dialog. A successful dismiss leaves the field non-null.
        if (response.code() == 200) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } else {
            showLoginRetryDialog();
        }
    }

    @Override public void onFailure(Call<AccountResponse> call, Throwable t) {
        // Network or conversion failures are handled the same way as a non-200 response.
        showLoginRetryDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingsApiError(SettingsApiErrorEvent event) {
        showLoginRetryDialog();
    }

    private void showLoginRetryDialog() {
        // Dismisses and clears the loading dialog, so the check in onResume no longer sees it and
        // the request is not sent again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        LoginTryAgainDialog.newInstance().show(getSupportFragmentManager(), "LoginTryAgainDialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void serverMismatchedAfterVpnConnection(ServerMismatchEvent event) {
        // The DialogBuilder is used only for its context; the dialog is built directly with
        // MaterialDialog.Builder.
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        Integer positiveText = R.string.btn_ok;
        MaterialDialog.SingleButtonCallback okListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog materialDialog,
                                  DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        };
        MaterialDialog.Builder builder = new MaterialDialog.Builder(dialogBuilder.context);
        builder.content(R.string.message_failed_server_match);
        if (positiveText != null) {
            builder.positiveText(positiveText.intValue());
        }
        // onAny makes every button dismiss the dialog.
        builder.onAny(okListener);
        builder.build().show();
    }

    // region NetworkStateListeners

    /**
     * The fragments that want to respond to state changes.
     * Only those listeners who are attached to a visible fragment are returned.
     * @return an ArrayList of the visible Fragments that want to update on a state change.
     */
    private List<NetworkStateListener> getVisibleListeners() {
        ArrayList<NetworkStateListener> visibleListeners = new ArrayList<>();
        for (WeakReference<NetworkStateListener> listenerRef : stateListeners) {
            // The cast assumes every registered listener is a Fragment; any other
            // NetworkStateListener would raise ClassCastException here.
            Fragment f = (Fragment) listenerRef.get();
            if (f != null && f.isVisible()) {
                visibleListeners.add((NetworkStateListener) f);
            }
        }
        return visibleListeners;
    }
    // endregion NetworkStateListeners
}
