/*
 * Bundles ten callback bodies into one Function1: the kind fixed at construction picks a branch of
 * invoke, which casts the stored receiver and the argument to the types that branch needs. The
 * branches cover several jobs. One handles connection-validation results for the VPN business
 * logic. Others handle finishing a logout after a disconnect, server sort changes, the app-update
 * notification and credential failures. The rest cover the per-app list, collection element text,
 * a bundle key check, a wrapped Function0 and a mutex release. A receiver or argument of the wrong
 * type for the chosen branch fails with ClassCastException.
 */
package app.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.credentials.exceptions.CreateCredentialException;

import app.intent.IntentFactory;
import app.support.CursorKeyHelper;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.common.logging.Logger;
import com.rallerex.vyprvpn.app.common.states.ConnectionState;
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.app.service.businesslogic.ConnectionValidator;
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager;
import com.rallerex.vyprvpn.app.ui.MainActivityViewModel;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppViewModel;
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

import connection.ConnectionStatus;

import dagger.Lazy;

import java.util.Arrays;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.sync.Mutex;

public final class DispatchedAction implements Function1<Object, Object> {
    /**
     * Selects the branch of invoke. Kinds 0 to 9 have their own cases. Every other value,
     * including the 10 set by the Mutex constructor, falls to the default branch.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on; its real type depends on kind, e.g. BusinessLogicVpn for 0
     * or Mutex for the default branch.
     */
    public final Object receiver;

    public DispatchedAction(Object obj, int i) {
        this.kind = i;
        this.receiver = obj;
    }

    /**
     * Builds a mutex-release action: kind 10 lands in the default branch of invoke, which unlocks
     * the mutex; the continuation argument is not stored.
     */
    public DispatchedAction(Mutex mutex, Object continuation) {
        this.kind = 10;
        this.receiver = mutex;
    }

    @Override
    public final Object invoke(final Object obj) {
        switch (this.kind) {
            case 0:
                BusinessLogicVpn businessLogicVpn = (BusinessLogicVpn) this.receiver;
                ConnectionValidator.ValidationEvent validationEvent = (ConnectionValidator.ValidationEvent) obj;
                // Throws when the event is null, so the equality and instanceof checks below
                // always see an event.
                Intrinsics.checkNotNullParameter(validationEvent, "it");
                if (validationEvent.equals(ConnectionValidator.ValidationEvent.NotConnectedToVpnServerEvent.INSTANCE)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("VpnDisconnectReason", "Connection info API responded with 'connected=false'");
                    bundle.putString("VpnDaemonMessage", "Attempted to connect but Validation API responded that user is not connected");
                    bundle.putBoolean("Reconnect", false);
                    StateMachine stateMachine = businessLogicVpn.getStateMachine();
                    // The state machine may be null; then the connection-lost event is dropped
                    // with no state change.
                    if (stateMachine != null) {
                        stateMachine.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, bundle, true, new DebugMessage(DebugMessage.Message.CONNECTION_ERROR, "Validation API check failed. 'connected' flag should be 'true' after successful connection", null, null, null));
                    }
                } else if (validationEvent.equals(ConnectionValidator.ValidationEvent.ValidationSuccessEvent.INSTANCE)) {
                    // Records 10 as the OpenVPN Mixpanel state before the succeeded event is sent;
                    // the failure branches below use 8 and 9.
                    businessLogicVpn.setOpenVpnMixpanelState(10);
                    businessLogicVpn.sendConnectionStartedMixpanelEvent(MixpanelHelper.ConnectionResult.SUCCEEDED, new DebugMessage(DebugMessage.Message.SUCCESS, null, null, null, null));
                    StateMachine stateMachine2 = businessLogicVpn.getStateMachine();
                    if (stateMachine2 != null) {
                        GlobalStateManager globalStateManager = stateMachine2.getGlobalStateManager();
                        // The ordinal of the current connection state chooses the new state.
                        // Ordinal 1 gives CONNECTED, 2 gives CONNECTED with RECONNECT_CONNECTED,
                        // and 3 gives TRIGGER_CONNECTED. Backoff is reset only in those three
                        // cases; any other ordinal leaves both state and backoff as they are.
                        int ordinal = globalStateManager.getConnectionState().getValue().getState().ordinal();
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    globalStateManager.setState(ConnectionState.TRIGGER_CONNECTED, true, null);
                                    StateMachine.resetBackoff();
                                }
                            } else {
                                globalStateManager.setState(ConnectionState.CONNECTED, true, ConnectionSubState.RECONNECT_CONNECTED);
                                StateMachine.resetBackoff();
                            }
                        } else {
                            globalStateManager.setState(ConnectionState.CONNECTED, true, null);
                            StateMachine.resetBackoff();
                        }
                    }
                } else if (validationEvent instanceof ConnectionValidator.ValidationEvent.ValidationFailEvent) {
                    ConnectionValidator.ValidationEvent.ValidationFailEvent validationFailEvent = (ConnectionValidator.ValidationEvent.ValidationFailEvent) validationEvent;
                    String result = validationFailEvent.getErrorBody();
                    Integer httpCode = validationFailEvent.getErrorCode();
                    int tryCount = validationFailEvent.getTryCount();
                    // Unlike the other two connection-lost branches, this bundle carries no
                    // Reconnect entry.
                    Bundle failBundle = new Bundle();
                    failBundle.putString("VpnDisconnectReason", "Connection to info API call failed");
                    failBundle.putString("VpnDaemonMessage", "API result: " + result);
                    businessLogicVpn.setOpenVpnMixpanelState(8);
                    // The default text assumes a null response; a non-null HTTP code replaces it,
                    // e.g. code 503 with body down gives "Connection Info call failed, HTTP code:
                    // 503, Response body: down".
                    String message = "Connection Info call response is null, firstCall: true, tryCount: " + tryCount;
                    if (httpCode != null) {
                        message = "Connection Info call failed, HTTP code: " + httpCode + ", Response body: " + result;
                    }
                    businessLogicVpn.sendConnectionStartedMixpanelEvent(MixpanelHelper.ConnectionResult.FAILED, new DebugMessage(DebugMessage.Message.CONNECTION_SELF_REQUEST_FAILED, message, "BusinessLogicUi", null, null));
                    Logger.INSTANCE.debug("Connectionself API result: %s", result);
                    StateMachine stateMachine3 = businessLogicVpn.getStateMachine();
                    if (stateMachine3 != null) {
                        stateMachine3.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, failBundle, true, new DebugMessage(DebugMessage.Message.CONNECTION_SELF_REQUEST_FAILED, message, null, null, null));
                    }
                } else if (validationEvent instanceof ConnectionValidator.ValidationEvent.ConnectedToIncorrectServerEvent) {
                    ConnectionValidator.ValidationEvent.ConnectedToIncorrectServerEvent connectedToIncorrectServerEvent = (ConnectionValidator.ValidationEvent.ConnectedToIncorrectServerEvent) validationEvent;
                    String intendedServer = connectedToIncorrectServerEvent.getExpectedServer();
                    String connectedServer = connectedToIncorrectServerEvent.getServerConnected();
                    boolean nullResponse = connectedToIncorrectServerEvent.getConnectionFailed();
                    String expectedValue = connectedToIncorrectServerEvent.getExpectedIpAddress();
                    String foundValue = connectedToIncorrectServerEvent.getIpAddress();
                    businessLogicVpn.setOpenVpnMixpanelState(9);
                    Bundle serverBundle = new Bundle();
                    // The connectionFailed flag picks the reason text: true reports a failed info
                    // call with a null response, false reports a different endpoint than intended.
                    if (nullResponse) {
                        serverBundle.putString("VpnDisconnectReason", "Connection info API call failed");
                        serverBundle.putString("VpnDaemonMessage", "Attempted to connect to " + intendedServer + ", but connection info API call failed with null response");
                    } else {
                        serverBundle.putString("VpnDisconnectReason", "API Indicated Endpoint Different from Intended");
                        serverBundle.putString("VpnDaemonMessage", "Attempted to connect to " + intendedServer + ", but connected to " + connectedServer);
                    }
                    serverBundle.putBoolean("Reconnect", false);
                    // The debug log always uses the "connected to" wording, even in the
                    // null-response case.
                    Logger.INSTANCE.debug(CursorKeyHelper.concat4("Attempted to connect to ", intendedServer, ", but connected to ", connectedServer));
                    StateMachine stateMachine4 = businessLogicVpn.getStateMachine();
                    if (stateMachine4 != null) {
                        // The debug message reports the expected and found IP addresses rather
                        // than the server names used in the bundle.
                        stateMachine4.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, serverBundle, true, new DebugMessage(DebugMessage.Message.ENDPOINT_DIFFERENT_FROM_INTENDED, String.format("Connected: Yes, Expecting: %s, Found: %s", Arrays.copyOf(new Object[]{expectedValue, foundValue}, 2)), null, null, null));
                    }
                } else {
                    // Any other ValidationEvent type is rejected with an exception instead of
                    // being ignored.
                    throw new NoWhenBranchMatchedException();
                }
                return Unit.INSTANCE;
            case 1:
                MainActivityViewModel mainActivityViewModel = (MainActivityViewModel) this.receiver;
                ConnectionStatus connectionStatus = (ConnectionStatus) obj;
                // Acts only when a connect is pending and the status is DISCONNECTED. Clearing the
                // flag means later DISCONNECTED statuses do nothing more.
                if (mainActivityViewModel.getConnectPending() && connectionStatus.getState() == ConnectionState.DISCONNECTED) {
                    mainActivityViewModel.setConnectPending(false);
                    mainActivityViewModel.finishLoggingOut();
                    mainActivityViewModel.getLogOutSignal().setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            case 2:
                ServerViewModel serverViewModel = (ServerViewModel) this.receiver;
                Server.Sort sort = (Server.Sort) obj;
                Server.Sort sort2 = serverViewModel.getSortMode();
                // The same mode, both null included, is a no-op and the list is not resorted; a
                // null sort that differs from the current one throws at checkNotNull.
                if (sort2 != sort) {
                    Intrinsics.checkNotNull(sort);
                    serverViewModel.setSortMode(sort);
                    serverViewModel.sortServers();
                }
                return Unit.INSTANCE;
            case 3:
                VpnApplication vpnApplication = (VpnApplication) this.receiver;
                // Whether an update of the app is available.
                boolean updateAvailable = (Boolean) obj;
                if (updateAvailable) {
                    // The notification manager is taken from its Lazy only here, so a false value
                    // never asks the Lazy for it.
                    Lazy<VyprNotificationManager> notificationManagerLazy = vpnApplication.getVyprNotificationManagerLazy();
                    VyprNotificationManager manager = notificationManagerLazy.get();
                    IntentFactory intentFactory = manager.getNavigationComponentProvider();
                    Hilt_VpnApplication application = manager.getApplication();
                    // Tapping the notification body fires the main-activity intent; the action
                    // button added below fires the market intent instead.
                    PendingIntent contentIntent = intentFactory.getMainActivityPendingIntent(application);
                    PendingIntent updateIntent = intentFactory.getMarketPendingIntent(application);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(application, "connection_status_channel");
                    builder.setSmallIcon(R.drawable.ic_vypr_notification);
                    builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), R.drawable.notification_large_killswitch_icon));
                    builder.setContentTitle(application.getString(R.string.update_notification_title));
                    builder.setContentText(application.getString(R.string.update_notification_play_store_text));
                    // The notification is not ongoing and is dismissed when tapped.
                    builder.setOngoing(false);
                    builder.setAutoCancel(true);
                    builder.setContentIntent(contentIntent);
                    builder.setTicker(application.getString(R.string.update_notification_title));
                    // The action button uses the platform transparent colour id as its icon and
                    // sends updateIntent.
                    builder.addAction(android.R.color.transparent, application.getString(R.string.update_notification_update_button), updateIntent);
                    Notification notification = builder.build();
                    Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
                    // The notification is posted only when POST_NOTIFICATIONS is granted (0 is
                    // PERMISSION_GRANTED); otherwise it is dropped without any report. Id 3, so a
                    // new update notification replaces the earlier one.
                    if (ContextCompat.checkSelfPermission(application, "android.permission.POST_NOTIFICATIONS") == 0) {
                        NotificationManagerCompat.from(application).notify(3, notification);
                    }
                }
                return Unit.INSTANCE;
            case 4:
            case 5: {
                // The credentials library's own failure callbacks (create public key credential,
                // create password): the served library delivers the error to its caller itself.
                CreateCredentialException createCredentialException = (CreateCredentialException) obj;
                // Only checks the exception for null, throwing when it is, and returns Unit;
                // nothing else is done with it here.
                Intrinsics.checkNotNullParameter(createCredentialException, "e");
                return Unit.INSTANCE;
            }
            case 6:
                ConnectionPerAppViewModel connectionPerAppViewModel = (ConnectionPerAppViewModel) this.receiver;
                // Stores the new app list, then refilters. The cast to List is unchecked, so
                // element types are not verified here.
                connectionPerAppViewModel.setAllApps((List) obj);
                connectionPerAppViewModel.filterApps();
                return Unit.INSTANCE;
            case 7:
                // Renders one element for the collection's text form. The collection itself prints
                // as "(this Collection)", so a collection containing itself does not recurse.
                // Anything else, null included, goes through String.valueOf; for example, null
                // gives "null".
                return obj == (AbstractCollection) this.receiver ? "(this Collection)" : String.valueOf(obj);
            case 8:
                BaseBundle source = (Bundle) this.receiver;
                String key = (String) obj;
                Intrinsics.checkNotNullParameter(key, "key");
                Intrinsics.checkNotNullParameter(source, "source");
                // Returns true when the key is absent, e.g. Boolean.TRUE for a key the bundle
                // lacks; a null key or bundle throws first.
                return Boolean.valueOf(!source.containsKey(key));
            case 9:
                // Runs the wrapped Function0 and returns its result unchanged.
                return ((Function0) this.receiver).invoke();
            default:
                // The cause is not used; the mutex is unlocked with a null owner whatever the
                // cause.
                Throwable cause = (Throwable) obj;
                ((Mutex) this.receiver).unlock(null);
                return Unit.INSTANCE;
        }
    }
}
