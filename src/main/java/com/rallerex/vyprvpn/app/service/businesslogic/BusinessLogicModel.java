/*
 * Runs the app's account, login, settings, usage, feedback and server-selection requests against
 * the API, and turns their results into stored settings, database changes and UI broadcasts. Most
 * public methods check network availability first. They then run one call object from the factory
 * on the shared FastNetworkOperation pool, read its ApiResult and branch on it;
 * updateConnectionInfo, callGlobalSettingsApi and getFastestServer instead block the caller's
 * thread. A successful settings response goes through handleLoginSuccess, which may wipe a
 * previous user's data, before writeSettingsAPIDataToLocalStorage copies the response into
 * UserSettingsWrapper and DatabaseWrapper, so that order must be kept. Settings requests built in
 * callGlobalSettingsApi are serialized on one lock, and getFastestServer pings all hubs in
 * parallel and keeps the quickest reply within a fixed window.
 */
package com.rallerex.vyprvpn.app.service.businesslogic;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.ExponentialBackOff;
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.util.MultiThreadPool;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.VyprDataProvider;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.frontend.ui.activities.BaseContactActivity;
import com.rallerex.vyprvpn.app.service.apicalls.ApiCallFactoryInterface;
import com.rallerex.vyprvpn.app.service.apicalls.ApiResult;
import com.rallerex.vyprvpn.app.service.apicalls.ConnectionInfoApiCall;
import com.rallerex.vyprvpn.app.service.apicalls.ContactApiCall;
import com.rallerex.vyprvpn.app.service.apicalls.CreateUbaAccountAPICall;
import com.rallerex.vyprvpn.app.service.apicalls.GlobalSettingsAPICall;
import com.rallerex.vyprvpn.app.service.apicalls.ResendConfirmationEmailAPICall;
import com.rallerex.vyprvpn.app.service.apicalls.SendRegistryApiCall;
import com.rallerex.vyprvpn.app.service.apicalls.UbaUsageAPICall;
import com.rallerex.vyprvpn.app.service.apicalls.WebPanelUriApiCall;
import com.rallerex.vyprvpn.app.service.apicalls.pojo.ConnectionInfoApiReturnPOJO;
import com.rallerex.vyprvpn.app.service.apicalls.pojo.SettingsApiReturnPOJO;
import com.rallerex.vyprvpn.app.service.apicalls.pojo.UsageAPIReturnPOJO;
import com.rallerex.vyprvpn.app.service.data.UriConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BusinessLogicModel {
    /**
     * Length of the window getFastestServer waits before it collects ping results; a failed ping
     * sleeps twice this long, so it finishes after the window has closed.
     */
    private static final int PING_WAIT_TIME_MS = 1000;
    /**
     * Guards callGlobalSettingsApi, so only one settings request built there runs at a time across
     * the pool threads.
     */
    private Object settingsApiCallLock = new Object();
    private String TAG = BusinessLogicModel.class.getSimpleName();
    /**
     * Both storage wrappers are taken once from the application singleton in the constructor and
     * shared by every background task here.
     */
    private UserSettingsWrapper mUserSettingsWrapper;
    private DatabaseWrapper dbWrapper;
    /**
     * Owner that supplies network state, strings, the context, the user session, ping latency and
     * the UI broadcaster used throughout this class.
     */
    private BusinessLogic mBusinessLogic;
    /**
     * Source of a fresh API call object for each request; each object is run once and then only
     * read.
     */
    private ApiCallFactoryInterface mApiCallFactory;

    /**
     * VpnApplication must already be initialized, because both storage wrappers are fetched from
     * its instance here.
     */
    public BusinessLogicModel(BusinessLogic businessLogicIn, ApiCallFactoryInterface apiCallFactoryInterface) {
        mBusinessLogic = businessLogicIn;
        mApiCallFactory = apiCallFactoryInterface;

        mUserSettingsWrapper = VpnApplication.getInstance().getUserSettingsWrapper();
        dbWrapper = VpnApplication.getInstance().getDatabaseWrapper();
    }

    /**
     * Creates an account in the background. Without network it instead records the no-network
     * message, logs a logon failure and shows the create-account error dialog on the calling
     * thread.
     */
    public void sendCreateAccountCall() {
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(new Runnable() {
                @Override
                public void run() {
                    CreateUbaAccountAPICall createAccountApiCall = mApiCallFactory.getCreateUbaAccountAPICall();
                    createAccountApiCall.run();

                    // RESULT_OK stores the new account id as the current server user id before
                    // broadcasting it, so listeners that read settings see the same id the
                    // broadcast carries.
                    switch (createAccountApiCall.getAPIResult()) {
                        case RESULT_OK:
                            mUserSettingsWrapper.setCurrentServerUserId(createAccountApiCall.getCreateUbaAccountData().getAccountId());
                            mBusinessLogic.getBusinessLogicUi().sendCreateAccountBroadcast(createAccountApiCall.getCreateUbaAccountData().getAccountId());
                            break;
                        // An existing account is checked with a locked settings call that uses the
                        // stored credentials. OK means the account is usable and is handled as a
                        // login, unconfirmed is broadcast, and anything else shows the
                        // already-exists error.
                        case RESULT_ACCOUNT_ALREADY_EXISTS:
                            GlobalSettingsAPICall settingsAPICall = callGlobalSettingsApi();
                            switch (settingsAPICall.getAPIResult()) {
                                case RESULT_OK:
                                    Logger.d("Create Account Call", "Account Created");
                                    // handleLoginSuccess runs before the settings are written
                                    // because it may clear the previous user's settings and
                                    // servers when the login changed; reversing the order would
                                    // wipe the fresh data.
                                    handleLoginSuccess();
                                    writeSettingsAPIDataToLocalStorage(settingsAPICall.getSettingsAPIData());
                                    // The busy indicator is cleared before the already-confirmed
                                    // dialog is requested.
                                    mBusinessLogic.getBusinessLogicUi().modifyTemplateApplicationBusy(false, null);
                                    showCreateAccountAlreadyConfirmedError();
                                    break;
                                case RESULT_ACCOUNT_UNCONFIRMED:
                                    Logger.d("Create Account Call", "Account Unconfirmed");
                                    mBusinessLogic.getBusinessLogicUi().sendAccountUnconfirmedBroadcast();
                                    break;
                                default:
                                    Logger.d("Create Account Call", "Account Already Exists/Default");
                                    mBusinessLogic.setLastErrorMessage(mBusinessLogic.getString(R.string.createaccount_acct_already_exists));
                                    showCreateAccountError(mBusinessLogic.getString(R.string.createaccount_acct_already_exists));
                                    break;
                            }
                            break;
                        // After the error dialog, control falls into the empty default; any result
                        // not listed here ends without a broadcast or dialog.
                        case RESULT_ERROR:
                            showCreateAccountError(mBusinessLogic.getString(R.string.createaccount_unknown_server_error));
                        default:
                            break;
                    }
                }
            });
        } else {
            mBusinessLogic.setLastErrorMessage(mBusinessLogic.getString(R.string.vpn_err_no_network));
            ConnectionLogger.logonFailure(mBusinessLogic.getLastErrorMessage());
            showCreateAccountError(mBusinessLogic.getString(R.string.vpn_err_no_network));
        }
    }

    /**
     * Fetches registry data in the background and stores only the terms-of-service URL, after
     * passing it through UriConverter. A null URL leaves the stored value unchanged, and nothing
     * happens without network.
     */
    public void sendRegistryApiCall() {
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            SendRegistryApiCall apiCall = mApiCallFactory.getSendRegistryApiCall();
                            apiCall.run();
                            String termsOfServiceUrl = apiCall.getTermsOfServiceUrl();
                            if (termsOfServiceUrl != null) {
                                mUserSettingsWrapper.setRegistryTermsOfServiceUrl(UriConverter.getInstance().convertUri(termsOfServiceUrl));
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server to resend the confirmation email and broadcasts the ApiResult as the
     * outcome. Error results set the last error message before broadcasting, so receivers can read
     * it. When offline, no request is made and nothing is broadcast.
     */
    public void sendResendConfirmationEmailAPICall() {
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(new Runnable() {
                @Override
                public void run() {
                    ResendConfirmationEmailAPICall resendAPICall = mApiCallFactory.getResendConfirmationEmailAPICall();
                    resendAPICall.run();

                    switch (resendAPICall.getAPIResult()) {
                        case RESULT_OK:
                            mBusinessLogic.getBusinessLogicUi().sendResendConfirmationUpdateBroadcast(ApiResult.RESULT_OK);
                            break;
                        case RESULT_ERROR:
                            mBusinessLogic.setLastErrorMessage(mBusinessLogic.getString(R.string.createaccount_error_resending_confirmation));
                            mBusinessLogic.getBusinessLogicUi().sendResendConfirmationUpdateBroadcast(ApiResult.RESULT_ERROR);
                            break;
                        // After its broadcast this case falls into the empty default, which has no
                        // further effect.
                        case RESULT_ACCOUNT_ALREADY_CONFIRMED:
                            mBusinessLogic.setLastErrorMessage(mBusinessLogic.getString(R.string.createaccount_acct_already_confirmed));
                            mBusinessLogic.getBusinessLogicUi().sendResendConfirmationUpdateBroadcast(ApiResult.RESULT_ACCOUNT_ALREADY_CONFIRMED);
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Logs in with the stored credentials. The logon is logged and the busy indicator with the
     * connecting label is shown on the calling thread before the network check, so both happen
     * even when the device is offline.
     */
    public void sendLogin() {
        ConnectionLogger.logOn(VpnApplication.getInstance().getUserSettingsWrapper().getLogin());
        mBusinessLogic.getBusinessLogicUi().modifyTemplateApplicationBusy(true, mBusinessLogic.getString(R.string.btn_connecting_label));
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Fetched again from the application rather than taken from the field;
                            // it is used for the session and password changes below.
                            UserSettingsWrapper userSettingsWrapper = VpnApplication.getInstance().getUserSettingsWrapper();
                            GlobalSettingsAPICall settingsAPICall = mApiCallFactory.getGlobalSettingsAPICall();
                            settingsAPICall.run();
                            ApiResult result = settingsAPICall.getAPIResult();
                            switch (result) {
                                // Same order as in account creation: handleLoginSuccess may wipe a
                                // previous user's data first, and only then are the server
                                // settings written.
                                case RESULT_OK:
                                    handleLoginSuccess();
                                    writeSettingsAPIDataToLocalStorage(settingsAPICall.getSettingsAPIData());
                                    break;
                                // Returns early, so the busy-indicator reset and the session
                                // broadcast after the switch are skipped for unconfirmed accounts.
                                case RESULT_ACCOUNT_UNCONFIRMED:
                                    mBusinessLogic.setLastErrorMessage(settingsAPICall.getErrorMessage());
                                    mBusinessLogic.getBusinessLogicUi().sendAccountUnconfirmedBroadcast();
                                    return;
                                // A generic error invalidates the session but keeps the stored
                                // password, unlike RESULT_ERROR_CREDENTIALS below, which also
                                // clears it.
                                case RESULT_ERROR:
                                    mBusinessLogic.setLastErrorMessage(settingsAPICall.getErrorMessage());
                                    ConnectionLogger.logonFailure(mBusinessLogic.getLastErrorMessage());

                                    userSettingsWrapper.setSessionValid(false);
                                    showLoginError(mBusinessLogic.getString(R.string.app_login_error_message));
                                    break;
                                // Rejected credentials invalidate the session, clear the saved
                                // password and show the bad-username-or-password message instead
                                // of the generic login error.
                                case RESULT_ERROR_CREDENTIALS:
                                    mBusinessLogic.setLastErrorMessage(settingsAPICall.getErrorMessage());
                                    ConnectionLogger.logonFailure(mBusinessLogic.getLastErrorMessage());
                                    userSettingsWrapper.setSessionValid(false);
                                    userSettingsWrapper.clearPassword();
                                    showLoginError403();
                                    break;
                                default:
                                    break;
                            }
                            // Reached for every result except unconfirmed. For the two error
                            // results the session broadcast is sent twice: once from the show
                            // method and once here.
                            mBusinessLogic.getBusinessLogicUi().modifyTemplateApplicationBusy(false, null);
                            mBusinessLogic.getBusinessLogicUi().sendUserSessionUpdateBroadcast();
                        }
                    });
        } else {
            mBusinessLogic.setLastErrorMessage(mBusinessLogic.getString(R.string.vpn_err_no_network));
            ConnectionLogger.logonFailure(mBusinessLogic.getLastErrorMessage());
            showLoginError(mBusinessLogic.getString(R.string.vpn_err_no_network));
        }
    }

    /**
     * Checks a username and password without storing them or touching the session. The call is
     * built with the given credentials, outside callGlobalSettingsApi's lock, and only success or
     * failure is broadcast, with the password passed along on success. Being offline counts as
     * failure.
     */
    public void sendUserAuth(final String username, final String password) {
        Logger.d("User Auth", "sending user auth");
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            GlobalSettingsAPICall settingsAPICall = mApiCallFactory.getGlobalSettingsAPICall(username, password);
                            settingsAPICall.run();
                            ApiResult result = settingsAPICall.getAPIResult();
                            if (result == ApiResult.RESULT_OK) {
                                Logger.d("User Auth", "user auth success");
                                mBusinessLogic.getBusinessLogicUi().sendUserAuthSuccessBroadcast(password);
                            } else {
                                Logger.d("User Auth", "user auth failure");
                                mBusinessLogic.getBusinessLogicUi().sendUserAuthFailureBroadcast();
                            }
                        }
                    });
        } else {
            Logger.d("User Auth", "user auth failure - no network");
            mBusinessLogic.getBusinessLogicUi().sendUserAuthFailureBroadcast();
        }
    }

    /**
     * Copies one settings response into local storage. Later steps read values written earlier in
     * this method, such as the analytics check reading the expired and UBA flags, so they depend
     * on this order.
     */
    private void writeSettingsAPIDataToLocalStorage(SettingsApiReturnPOJO settingsAPIData) {

        mUserSettingsWrapper.setCurrentServerUserId(settingsAPIData.getUserID());
        mUserSettingsWrapper.setNatFireWall(settingsAPIData.getNATFirewall());
        mUserSettingsWrapper.setSupportEmailAddress(settingsAPIData.getUserEmail());
        mUserSettingsWrapper.setFaqUri(settingsAPIData.getFAQUrl());

        // A null server list keeps the stored servers; any non-null list, even an empty one, is
        // handed to updateServersToList.
        List<ServerObject> serverList = settingsAPIData.getServerList();
        if (serverList != null) {
            dbWrapper.updateServersToList(serverList);
        }

        mUserSettingsWrapper.setAccountLevelDisplay(settingsAPIData.getDisplayedAccountLevel());

        // The expiry date is written only for nonrecurring accounts; for other accounts the stored
        // date is left as it was.
        final boolean accountNonRecurring = settingsAPIData.getAccountIsNonrecurring();
        mUserSettingsWrapper.setAccountIsNonrecurring(accountNonRecurring);
        if (accountNonRecurring) {
            mUserSettingsWrapper.setAccountIsExpired(settingsAPIData.getNonrecurringAccountIsExpired());
            mUserSettingsWrapper.setAccountExpiredDate(settingsAPIData.getNonrecurringAccountExpirationDate());
        }

        // When the server sends allowed protocols, a current protocol outside that set is reset to
        // OPENVPN256. For example, with allowed {OPENVPN256, CHAMELEON} and a stored protocol that
        // is in neither, it becomes OPENVPN256. A null set leaves both settings alone.
        Set<AppConstants.VpnProtocol> protocols = settingsAPIData.getAllowedProtocols();
        if (protocols != null) {
            mUserSettingsWrapper.setAllowedProtocols(protocols);
            if (!protocols.contains(mUserSettingsWrapper.getVpnProtocol())) {
                mUserSettingsWrapper.setVpnProtocol(AppConstants.VpnProtocol.OPENVPN256);
            }
        }

        // Written for every account type, so the expired flag always ends as the server's
        // nonrecurring-expired value, replacing what the nonrecurring branch above set.
        mUserSettingsWrapper.setAccountIsExpired(settingsAPIData.getNonrecurringAccountIsExpired());
        mUserSettingsWrapper.setAccountIsUBA(settingsAPIData.getAccountIsUba());
        mUserSettingsWrapper.setMaxUBAData(settingsAPIData.getUbaDataUsageMax());
        mUserSettingsWrapper.setRemainingUBAData(settingsAPIData.getUbaDataRemaining());

        // Port ranges are stored per protocol, and only for OPENVPN256 and CHAMELEON.
        mUserSettingsWrapper.setPortMax(AppConstants.VpnProtocol.OPENVPN256, settingsAPIData.getPortmax256());
        mUserSettingsWrapper.setPortMin(AppConstants.VpnProtocol.OPENVPN256, settingsAPIData.getPortMin256());

        mUserSettingsWrapper.setPortMax(AppConstants.VpnProtocol.CHAMELEON, settingsAPIData.getPortmaxChameleon());
        mUserSettingsWrapper.setPortMin(AppConstants.VpnProtocol.CHAMELEON, settingsAPIData.getPortminChameleon());

        // One-time analytics default. On the first response while the activation flag is unset,
        // analytics is switched on for expired accounts, UBA accounts or fresh installs. The flag
        // is then set, so later responses never touch the setting here.
        if (!mUserSettingsWrapper.isMixPanelOnActivated()) {
            if (mUserSettingsWrapper.isAccountExpired() || mUserSettingsWrapper.isAccountUBA() ||
                    Utils.isFreshInstall(mBusinessLogic.getContext())) {
                mUserSettingsWrapper.setAnalyticsOn(true);
            }
            //otherwise leave the setting as-is
            mUserSettingsWrapper.setMixPanelOnActivated();
        }
        // The lock code is parsed from the locked action only when the account is locked and an
        // action string is present. Otherwise it is reset to NONE, so a response without a lock
        // clears any stored one.
        if (settingsAPIData.isLocked() && !TextUtils.isEmpty(settingsAPIData.getLockedAction())) {
            mUserSettingsWrapper.setUserLockCode(AppConstants.LockCode.fromString(settingsAPIData.getLockedAction()));
        } else {
            mUserSettingsWrapper.setUserLockCode(AppConstants.LockCode.NONE);
        }

    }

    /**
     * Stores only the two UBA amounts from a usage response; getUbaUsage then compares the
     * remaining amount to detect a change.
     */
    private void writeUsageAPIDataToLocalStorage(UsageAPIReturnPOJO usageAPIData) {
        mUserSettingsWrapper.setMaxUBAData(usageAPIData.getUbaDataUsageMax());
        mUserSettingsWrapper.setRemainingUBAData(usageAPIData.getUbaDataRemaining());
    }

    /**
     * Marks the session valid and resets per-session state after the server accepted the login.
     * Callers write the settings response only after this returns.
     */
    private void handleLoginSuccess() {
        ConnectionLogger.logonSuccess();

        UserSettingsWrapper userSettingsWrapper = VpnApplication.getInstance().getUserSettingsWrapper();
        userSettingsWrapper.setSessionValid(true);
        // Switching accounts wipes the previous user's data, but only when the last and current
        // logins are both non-empty and differ. For example, last login userA and now userB clears
        // settings, servers, per-app settings and saved WiFi networks; an empty last login or the
        // same login keeps everything.
        String oldlogin = userSettingsWrapper.getLastLogin();
        if (!oldlogin.equals(userSettingsWrapper.getLogin())
                && !TextUtils.isEmpty(userSettingsWrapper.getLogin())
                && (!TextUtils.isEmpty(oldlogin))) {
            userSettingsWrapper.logoutClearAll();
            dbWrapper.flushServers();
            dbWrapper.updateAllPerAppSettings(AppConstants.PerAppSetting.DEFAULT);
            // deleting all wifi networks associated with the previous user account
            mBusinessLogic.getContext().getContentResolver().delete(VyprDataProvider.WIFINET_URI, null, null);
        }
        // Recorded after the comparison, so the next login is compared against this one.
        userSettingsWrapper.setLastLogin(userSettingsWrapper.getLogin());

        userSettingsWrapper.addApptentiveEvent("user_successful_login");

        // Refresh WAN IP
        mBusinessLogic.refreshWanIp(500);

        // Traffic counters and the LAN IP are reset and pushed to the UI, so the new session
        // starts from zero.
        mBusinessLogic.getUserSession().currentTrafficDown = 0L;
        mBusinessLogic.getUserSession().currentTrafficUp = 0L;
        mBusinessLogic.getBusinessLogicUi().sendVpnByteCountAndSpeed();

        mBusinessLogic.getUserSession().setCurrentLanIp(null);
        mBusinessLogic.getBusinessLogicUi().modifyTemplateIps();

        mBusinessLogic.getBusinessLogicUi().sendLoginDataUpdateBroadcast();

        // The pending-connect flag is cleared before connecting, so the connect fires once per
        // login.
        if (mBusinessLogic.getUserSession().connectOnLoginComplete) {
            mBusinessLogic.getUserSession().connectOnLoginComplete = false;
            mBusinessLogic.getBusinessLogicUi().connect(AppConstants.ConnectType.UI_IN_APP);
        }
    }

    /**
     * Polls whether a pending account is now confirmed. Only a RESULT_OK settings response logs
     * in, stores the settings and broadcasts confirmation; any other result does nothing.
     */
    public void checkAccountConfirmed() {
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            GlobalSettingsAPICall apiCall = callGlobalSettingsApi();
                            if (apiCall.getAPIResult().equals(ApiResult.RESULT_OK)) {
                                handleLoginSuccess();
                                writeSettingsAPIDataToLocalStorage(apiCall.getSettingsAPIData());
                                mBusinessLogic.getBusinessLogicUi().sendAccountConfirmedBroadcast();
                            }
                        }
                    });
        }
    }

    /**
     * Refreshes stored account data without the login steps of handleLoginSuccess, so the session
     * and the previous-user check are untouched. The busy indicator is set and cleared on the pool
     * thread around the request, whatever its result.
     */
    public void refreshUserData() {
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            mBusinessLogic.getBusinessLogicUi().modifyTemplateApplicationBusy(true, mBusinessLogic.getString(R.string.btn_connecting_label));
                            GlobalSettingsAPICall apiCall = callGlobalSettingsApi();
                            if (apiCall.getAPIResult().equals(ApiResult.RESULT_OK)) {
                                writeSettingsAPIDataToLocalStorage(apiCall.getSettingsAPIData());
                            }
                            mBusinessLogic.getBusinessLogicUi().modifyTemplateApplicationBusy(false, null);
                        }
                    });
        }
    }

    /**
     * Re-checks the stored credentials after a 403. Success reuses the account-confirmed
     * broadcast; anything else sends CMD_403_ERROR as a local broadcast through
     * LocalBroadcastManager.
     */
    public void checkLoginDataAfter403Error() {
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            GlobalSettingsAPICall apiCall = callGlobalSettingsApi();
                            if (apiCall.getAPIResult().equals(ApiResult.RESULT_OK)) {
                                mBusinessLogic.getBusinessLogicUi().sendAccountConfirmedBroadcast();
                            } else {
                                Intent intent = new Intent(BroadcastEventConstants.CMD_403_ERROR);
                                LocalBroadcastManager.getInstance(mBusinessLogic.getContext()).sendBroadcast(intent);
                            }
                        }
                    });
        }
    }

    /**
     * Both broadcasts go out before the acknowledgement request, so session and login-data
     * listeners update before the message is shown.
     */
    private void showLoginError(String errMessage) {
        mBusinessLogic.getBusinessLogicUi().sendUserSessionUpdateBroadcast();
        mBusinessLogic.getBusinessLogicUi().sendLoginDataUpdateBroadcast();
        mBusinessLogic.getBusinessLogicUi().requestUserAcknowledgeNonMandatory(errMessage);
    }

    private void showLoginError403() {
        mBusinessLogic.getBusinessLogicUi().sendUserSessionUpdateBroadcast();
        mBusinessLogic.getBusinessLogicUi().sendLoginDataUpdateBroadcast();
        mBusinessLogic.getBusinessLogicUi().requestUserAcknowledgeNonMandatory(mBusinessLogic.getString(R.string.app_login_bad_user_pass));
    }

    /**
     * Differs from showLoginError only in the dialog variant requested for the message.
     */
    private void showCreateAccountError(String errMessage) {
        mBusinessLogic.getBusinessLogicUi().sendUserSessionUpdateBroadcast();
        mBusinessLogic.getBusinessLogicUi().sendLoginDataUpdateBroadcast();
        mBusinessLogic.getBusinessLogicUi().requestUserAcknowledgeNonMandatoryDialog(errMessage);
    }

    private void showCreateAccountAlreadyConfirmedError() {
        mBusinessLogic.getBusinessLogicUi().requestAccountAlreadyConfirmedDialog();
    }

    /**
     * Runs on the caller's thread with no network check. Server location, country code and
     * external IP are stored only when connection info came back, and the IP template is refreshed
     * in either case.
     */
    public void updateConnectionInfo() {
        ConnectionInfoApiCall apiCall = mApiCallFactory.getConnectionInfoApiCall();
        apiCall.run();

        ConnectionInfoApiReturnPOJO connInfo = apiCall.getConnectionInfo();
        if (connInfo != null) {
            mUserSettingsWrapper.setServerReportedIpLocation(connInfo.getServerLocation());
            mUserSettingsWrapper.setServerReportedCountryCode(connInfo.getServerCountryCode());
            mUserSettingsWrapper.setLastKnownExternalIp(connInfo.getIpAddress());
        }
        mBusinessLogic.getBusinessLogicUi().modifyTemplateIps();
    }

    /**
     * Sends feedback on the pool with no network check. Receivers get only a boolean that is true
     * for RESULT_OK, and the six arguments go unchanged to the factory.
     */
    public void sendFeedBack(final BaseContactActivity.ContactType type, final boolean includingConnectionLog, final boolean includeApplicationLog, final String message, final String email, final String ticketId) {
        MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ContactApiCall apiCall = mApiCallFactory.getFeedbackApiCall(type, includingConnectionLog, includeApplicationLog, message, email, ticketId);
                        apiCall.run();
                        ApiResult result = apiCall.getAPIResult();
                        mBusinessLogic.getBusinessLogicUi().feedbackSendingResultBroadcast(result == ApiResult.RESULT_OK);
                    }
                });
    }

    /**
     * Blocks the caller for the whole request and returns the run call object, so callers can read
     * its result and data. Only calls built here share the lock.
     */
    public GlobalSettingsAPICall callGlobalSettingsApi() {
        synchronized (settingsApiCallLock) {
            // Return the apiCall object so the caller can read apiCall.getAPIResult()
            GlobalSettingsAPICall apiCall = mApiCallFactory.getGlobalSettingsAPICall();
            apiCall.run();
            return apiCall;
        }
    }

    /**
     * Pings one server and returns itself, so the completion service yields the server together
     * with its time. Ordering uses the time difference cast to int: 12.7 and 12.2 differ by 0.5,
     * which casts to 0, so they compare equal and keep their completion order in the stable sort.
     */
    private class GetPingLatencyCallable implements Callable<GetPingLatencyCallable>, Comparable<GetPingLatencyCallable> {
        private double pingTime;
        private ServerObject serverToPing;

        GetPingLatencyCallable(ServerObject serverToPingIn) {
            serverToPing = serverToPingIn;
        }

        public ServerObject getServerObject() {
            return serverToPing;
        }

        public double getPingTime() {
            return pingTime;
        }

        @Override
        public GetPingLatencyCallable call() throws Exception {
            // A result of -1 marks a failed ping and is checked below.
            pingTime = mBusinessLogic.getPingLatency(serverToPing.getIpAddress());
            Logger.d("Ping -> " + serverToPing.getName() + ":" + serverToPing.getIpAddress() + " time: " + pingTime);
            // A collected -1 would sort ahead of every real time, which is why a failed ping has
            // to miss the collection window.
            if (pingTime == -1) {
                // delay failed pings so they are not collected within the wait window
                Thread.sleep(PING_WAIT_TIME_MS * 2);
            }
            return this;
        }

        @Override
        public int compareTo(GetPingLatencyCallable another) {
            return (int) (this.pingTime - another.getPingTime());
        }
    }

    /**
     * Returns the first server at the hub with the lowest ping, or null when there are no hubs or
     * no hub answered within PING_WAIT_TIME_MS. It blocks the caller for at least that long.
     */
    public ServerObject getFastestServer() {
        Logger.d("Finding Fastest Server");
        List<ServerObject> hubServers = dbWrapper.getHubServers();
        if (hubServers.isEmpty()) {
            return null;
        }
        // One thread per hub, so all pings start together; the pool is discarded at the end.
        ExecutorService pingThreadPool = Executors.newFixedThreadPool(hubServers.size());

        CompletionService<GetPingLatencyCallable> returnedPings = new ExecutorCompletionService<>(pingThreadPool);
        ArrayList<GetPingLatencyCallable> returnedCallables = new ArrayList<>();

        for (ServerObject serverToPing : hubServers) {
            returnedPings.submit(new GetPingLatencyCallable(serverToPing));
        }

        ServerObject fastestHub = null;

        try {
            // Results are gathered once after a fixed wait rather than as they arrive, because
            // poll returns only futures already done, so a hub answering after 1000 ms is ignored.
            // With hubs at 40 ms, 90 ms and one slower than a second, the list holds two entries
            // and the 40 ms hub wins.
            Thread.sleep(PING_WAIT_TIME_MS);
            Future<GetPingLatencyCallable> returnedCallableFuture = returnedPings.poll();
            while (returnedCallableFuture != null) {
                returnedCallables.add(returnedCallableFuture.get());
                returnedCallableFuture = returnedPings.poll();
            }
            // Sorts ascending by ping time through compareTo, so the quickest collected hub is
            // first.
            Collections.sort(returnedCallables);


            if (returnedCallables.size() != 0) {
                fastestHub = returnedCallables.get(0).getServerObject();
            }
        } catch (InterruptedException e) {
            Logger.printStackTrace(e);
        } catch (ExecutionException e) {
            Logger.printStackTrace(e);
        }

        // shutdownNow interrupts pings still running, including failed ones that are sleeping in
        // call.
        pingThreadPool.shutdownNow();

        if (fastestHub == null) {
            return null;
        } else {
            // Turns the chosen hub into a concrete server: the first entry the database returns
            // for that hub.
            List<ServerObject> serversAtFastestHub = dbWrapper.getServersAtHub(fastestHub);
            return serversAtFastestHub.get(0);
        }
    }

    /**
     * Refreshes UBA usage under ExponentialBackOff. The task returns true only when the remaining
     * amount differs from the value captured before the first attempt; being offline, a failed
     * call or an unchanged amount all return false.
     */
    public void getUbaUsage() {
        final long remainingUbaDataBeforeUpdate = mUserSettingsWrapper.getRemainingUBAData();
        ExponentialBackOff.start(new ExponentialBackOff.Task() {
                                     @Override
                                     public boolean execute() {
                                         boolean ubaDataUpdated = false;
                                         if (mBusinessLogic.isNetworkAvailable()) {
                                             UbaUsageAPICall usageAPICall = mApiCallFactory.getUbaUsageAPICall();
                                             usageAPICall.run();
                                             if (usageAPICall.getAPIResult().equals(ApiResult.RESULT_OK)) {
                                                 writeUsageAPIDataToLocalStorage(usageAPICall.getUsageAPIData());
                                             }

                                             // Compared with the value from before the whole
                                             // backoff run, not the previous attempt. For example,
                                             // 500 before and 450 now reported gives true and runs
                                             // the dialog-threshold check, while 500 still
                                             // reported gives false.
                                             ubaDataUpdated = mUserSettingsWrapper.getRemainingUBAData() != remainingUbaDataBeforeUpdate;
                                             if (ubaDataUpdated) {
                                                 mBusinessLogic.getBusinessLogicUi().checkUBAUsageForDialogThreshold();
                                             }
                                         }
                                         return ubaDataUpdated;
                                     }
                                 }
        );
    }

    /**
     * Requests the control panel URI and always broadcasts an answer: the URI on RESULT_OK,
     * otherwise null. A failure on the pool also sets the last error and asks the user to
     * acknowledge it, while being offline only sets the error.
     */
    public void getWebPanelUri() {
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                    new Runnable() {
                        @Override
                        public void run() {

                            WebPanelUriApiCall apiCall = mApiCallFactory.getWebPanelUriApiCall("control_panel");

                            apiCall.run();
                            String resultUri = null;
                            if (apiCall.getAPIResult() == ApiResult.RESULT_OK) {
                                resultUri = apiCall.getResultUri();
                            } else {
                                mBusinessLogic.setLastErrorMessage(mBusinessLogic.getContext().getString(R.string.web_panel_uri_error));
                                mBusinessLogic.getBusinessLogicUi().requestUserAcknowledgeNonMandatory(mBusinessLogic.getContext().getString(R.string.web_panel_uri_error));
                            }
                            mBusinessLogic.getBusinessLogicUi().sendWebPanelUriBroadcast(resultUri);
                        }
                    });
        } else {
            mBusinessLogic.setLastErrorMessage(mBusinessLogic.getString(R.string.vpn_err_no_network));
            mBusinessLogic.getBusinessLogicUi().sendWebPanelUriBroadcast(null);
        }
    }

    /**
     * Same flow for the upgrade URI with the vpn_upgrade argument, except that a failed request
     * only sets the last error message and shows no acknowledgement request.
     */
    public void getWebPanelUpgradeUri() {
        if (mBusinessLogic.isNetworkAvailable()) {
            MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
                    new Runnable() {
                        @Override
                        public void run() {

                            WebPanelUriApiCall apiCall = mApiCallFactory.getWebPanelUriApiCall("vpn_upgrade");

                            apiCall.run();
                            String resultUri = null;
                            if (apiCall.getAPIResult() == ApiResult.RESULT_OK) {
                                resultUri = apiCall.getResultUri();
                            } else {
                                mBusinessLogic.setLastErrorMessage(mBusinessLogic.getString(R.string.settings_account_uri_request_error));
                            }
                            mBusinessLogic.getBusinessLogicUi().sendWebPanelUpgradeUriBroadcast(resultUri);
                        }
                    });
        } else {
            mBusinessLogic.setLastErrorMessage(mBusinessLogic.getString(R.string.vpn_err_no_network));
            mBusinessLogic.getBusinessLogicUi().sendWebPanelUpgradeUriBroadcast(null);
        }
    }
}
