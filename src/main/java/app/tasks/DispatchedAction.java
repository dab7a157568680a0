package app.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.playservices.controllers.identityauth.createpublickeycredential.CredentialProviderCreatePublicKeyCredentialController;
import androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential.CreatePasswordCredentialController;

import app.intent.IntentFactory;
import app.support.CursorKeyHelper;
import app.support.StringHelper;

import callbacks.DispatchedRunnable;

import collections.BaseCollection;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.GlobalStateManager;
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

import functions.ActionFunction;
import functions.Function0;

import inject.LazyValue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import jvm.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

import lang.Unit;

import logging.Logger;

import notify.NotificationBuilder;
import notify.NotificationManagerHelper;

import permissions.PermissionUtils;

import runnables.DispatchedCallback;

import status.ConnectionStatus;
import status.UpdateStatus;

/**
 * Behaviour is picked by kind; obj and receiver must match the types that kind casts to, or invoke
 * throws ClassCastException. Kind 10 and any unknown kind take the default branch.
 */
public final class DispatchedAction implements ActionFunction {
    public final int kind;
    public final Object receiver;

    public DispatchedAction(Object obj, int i) {
        this.kind = i;
        this.receiver = obj;
    }

    /**
     * This constructor always yields kind 10; only the mutex is kept.
     */
    public DispatchedAction(kotlinx.coroutines.sync.a_2 mutex, kotlinx.coroutines.sync.a_2.a_3 continuation) {
        this.kind = 10;
        this.receiver = mutex;
    }

    @Override
    public final Object invoke(final Object obj) {
        switch (this.kind) {
            case 0:
                BusinessLogicVpn businessLogicVpn = (BusinessLogicVpn) this.receiver;
                ConnectionValidator.ValidationEvent validationEvent = (ConnectionValidator.ValidationEvent) obj;
                Intrinsics.checkNotNullParameter(validationEvent, "it");
                // The singleton events are matched with equals and the data-carrying ones with
                // instanceof. Any other event throws NoWhenBranchMatchedException.
                if (validationEvent.equals(ConnectionValidator.ValidationEvent.NotConnectedToVpnServerEvent.INSTANCE)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("VpnDisconnectReason", "Connection info API responded with 'connected=false'");
                    bundle.putString("VpnDaemonMessage", "Attempted to connect but Validation API responded that user is not connected");
                    bundle.putBoolean("Reconnect", false);
                    StateMachine stateMachine = businessLogicVpn.stateMachine;
                    // With no state machine nothing is delivered, and no error is raised.
                    if (stateMachine != null) {
                        stateMachine.onEvent(StateMachine.StateEvent.CONNECTION_LOST, null, bundle, true, new DebugMessage(DebugMessage.Message.CONNECTION_ERROR, "Validation API check failed. 'connected' flag should be 'true' after successful connection", null, null, null));
                    }
                } else if (validationEvent.equals(ConnectionValidator.ValidationEvent.ValidationSuccessEvent.INSTANCE)) {
                    // Each outcome writes its own status code: 10 here, 8 on failure, 9 on a wrong
                    // server.
                    businessLogicVpn.setValidationStatus(10);
                    businessLogicVpn.trackConnectionResult(MixpanelHelper.ConnectionResult.SUCCEEDED, new DebugMessage(DebugMessage.Message.SUCCESS, null, null, null, null));
                    StateMachine stateMachine2 = businessLogicVpn.stateMachine;
                    if (stateMachine2 != null) {
                        GlobalStateManager globalStateManager = stateMachine2.globalStateManager;
                        // This depends on the enum's declaration order. Ordinal 1 goes to
                        // CONNECTED, 2 to CONNECTED with RECONNECT_CONNECTED, and 3 to
                        // TRIGGER_CONNECTED. Any other ordinal changes nothing and sends no
                        // notification. Reordering ConnectionState changes this mapping.
                        int ordinal = globalStateManager.connectionState.getValue().state.ordinal();
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    GlobalStateManager.setConnectionState(globalStateManager, ConnectionState.TRIGGER_CONNECTED, true);
                                    StateMachine.notifyStateChanged();
                                }
                            } else {
                                globalStateManager.logAndSetVpnConnectionState(ConnectionState.CONNECTED, true, ConnectionSubState.RECONNECT_CONNECTED);
                                StateMachine.notifyStateChanged();
                            }
                        } else {
                            GlobalStateManager.setConnectionState(globalStateManager, ConnectionState.CONNECTED, true);
                            StateMachine.notifyStateChanged();
                        }
                    }
                } else if (validationEvent instanceof ConnectionValidator.ValidationEvent.ValidationFailEvent) {
                    ConnectionValidator.ValidationEvent.ValidationFailEvent validationFailEvent = (ConnectionValidator.ValidationEvent.ValidationFailEvent) validationEvent;
                    String result = validationFailEvent.result;
                    Integer httpCode = validationFailEvent.httpCode;
                    int tryCount = validationFailEvent.tryCount;
                    Bundle failBundle = new Bundle();
                    failBundle.putString("VpnDisconnectReason", "Connection to info API call failed");
                    failBundle.putString("VpnDaemonMessage", "API result: " + result);
                    businessLogicVpn.setValidationStatus(8);
                    // The default text reports tryCount. When an HTTP code exists it is replaced:
                    // with code 503 and result "x" the message reads "Connection Info call failed,
                    // HTTP code: 503, Response body: x".
                    String message = StringHelper.appendInt(tryCount, "Connection Info call response is null, firstCall: true, tryCount: ");
                    if (httpCode != null) {
                        message = "Connection Info call failed, HTTP code: " + httpCode + ", Response body: " + result;
                    }
                    businessLogicVpn.trackConnectionResult(MixpanelHelper.ConnectionResult.FAILED, new DebugMessage(DebugMessage.Message.CONNECTION_SELF_REQUEST_FAILED, message, "BusinessLogicUi", null, null));
                    Logger.log.debug("Connectionself API result: %s", result);
                    StateMachine stateMachine3 = businessLogicVpn.stateMachine;
                    if (stateMachine3 != null) {
                        stateMachine3.onEvent(StateMachine.StateEvent.CONNECTION_LOST, null, failBundle, true, new DebugMessage(DebugMessage.Message.CONNECTION_SELF_REQUEST_FAILED, message, null, null, null));
                    }
                } else if (validationEvent instanceof ConnectionValidator.ValidationEvent.ConnectedToIncorrectServerEvent) {
                    ConnectionValidator.ValidationEvent.ConnectedToIncorrectServerEvent connectedToIncorrectServerEvent = (ConnectionValidator.ValidationEvent.ConnectedToIncorrectServerEvent) validationEvent;
                    String intendedServer = connectedToIncorrectServerEvent.intendedServer;
                    String connectedServer = connectedToIncorrectServerEvent.connectedServer;
                    boolean nullResponse = connectedToIncorrectServerEvent.nullResponse;
                    String expectedValue = connectedToIncorrectServerEvent.expectedValue;
                    String foundValue = connectedToIncorrectServerEvent.foundValue;
                    businessLogicVpn.setValidationStatus(9);
                    Bundle serverBundle = new Bundle();
                    // nullResponse only chooses the bundle texts; the debug log below always uses
                    // the "connected to" wording.
                    if (nullResponse) {
                        serverBundle.putString("VpnDisconnectReason", "Connection info API call failed");
                        serverBundle.putString("VpnDaemonMessage", "Attempted to connect to " + intendedServer + ", but connection info API call failed with null response");
                    } else {
                        serverBundle.putString("VpnDisconnectReason", "API Indicated Endpoint Different from Intended");
                        serverBundle.putString("VpnDaemonMessage", "Attempted to connect to " + intendedServer + ", but connected to " + connectedServer);
                    }
                    serverBundle.putBoolean("Reconnect", false);
                    Logger.log.debug(CursorKeyHelper.concat4("Attempted to connect to ", intendedServer, ", but connected to ", connectedServer));
                    StateMachine stateMachine4 = businessLogicVpn.stateMachine;
                    if (stateMachine4 != null) {
                        // The two values fill the two %s slots in order: expected first, then
                        // found.
                        stateMachine4.onEvent(StateMachine.StateEvent.CONNECTION_LOST, null, serverBundle, true, new DebugMessage(DebugMessage.Message.ENDPOINT_DIFFERENT_FROM_INTENDED, String.format("Connected: Yes, Expecting: %s, Found: %s", Arrays.copyOf(new Object[]{expectedValue, foundValue}, 2)), null, null, null));
                    }
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                return Unit.INSTANCE;
            case 1:
                MainActivityViewModel mainActivityViewModel = (MainActivityViewModel) this.receiver;
                ConnectionStatus connectionStatus = (ConnectionStatus) obj;
                // This acts only on a DISCONNECTED status while a connect is pending. The flag is
                // cleared first, so later DISCONNECTED emissions do not log out again.
                if (mainActivityViewModel.connectPending && connectionStatus.state == ConnectionState.DISCONNECTED) {
                    mainActivityViewModel.connectPending = false;
                    mainActivityViewModel.finishLoggingOut();
                    mainActivityViewModel.logOutSignal.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            case 2:
                ServerViewModel serverViewModel = (ServerViewModel) this.receiver;
                Server.Sort sort = (Server.Sort) obj;
                Server.Sort sort2 = serverViewModel.sortMode;
                // Setting the mode already in use skips the re-sort. A null sort that differs from
                // the current one fails checkNotNull.
                if (sort2 != sort) {
                    Intrinsics.checkNotNull(sort);
                    serverViewModel.sortMode = sort;
                    serverViewModel.sortServers();
                }
                return Unit.INSTANCE;
            case 3:
                VpnApplication vpnApplication = (VpnApplication) this.receiver;
                UpdateStatus updateStatus = (UpdateStatus) obj;
                int initialValue = VpnApplication.INITIAL_VALUE;
                if (updateStatus.updateAvailable) {
                    LazyValue<VyprNotificationManager> notificationManagerLazy = vpnApplication.vyprNotificationManagerLazy;
                    if (notificationManagerLazy == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vyprNotificationManagerLazy");
                        throw null;
                    }
                    VyprNotificationManager manager = notificationManagerLazy.get();
                    IntentFactory intentFactory = manager.intentFactory;
                    Hilt_VpnApplication application = manager.application;
                    PendingIntent contentIntent = intentFactory.createContentIntent(application);
                    PendingIntent updateIntent = intentFactory.createUpdateIntent(application);
                    NotificationBuilder builder = new NotificationBuilder(application, "connection_status_channel");
                    builder.notification.icon = R.drawable.ic_vypr_notification;
                    builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), R.drawable.notification_large_killswitch_icon));
                    builder.contentTitle = NotificationBuilder.limitLength(application.getString(R.string.update_notification_title));
                    builder.contentText = NotificationBuilder.limitLength(application.getString(R.string.update_notification_play_store_text));
                    // 2 and 16 match Notification.FLAG_ONGOING_EVENT and FLAG_AUTO_CANCEL: the
                    // notification is not ongoing and is dismissed when tapped.
                    builder.setFlag(2, false);
                    builder.setFlag(16, true);
                    builder.contentIntent = contentIntent;
                    builder.setTicker(application.getString(R.string.update_notification_title));
                    builder.addAction(android.R.color.transparent, application.getString(R.string.update_notification_update_button), updateIntent);
                    Notification notification = builder.build();
                    Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
                    // The notification is posted only when POST_NOTIFICATIONS is granted (0 is
                    // PERMISSION_GRANTED); otherwise it is dropped without any report.
                    if (PermissionUtils.checkSelfPermission(manager.application, "android.permission.POST_NOTIFICATIONS") == 0) {
                        Context context = manager.application;
                        NotificationManagerHelper notificationManagerHelper = new NotificationManagerHelper(context);
                        BaseBundle extras = notification.extras;
                        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                            // Side-channel notifications are handed to the side-channel handler instead of being posted
                            NotificationManagerHelper.NotifyTask notifyTask = new NotificationManagerHelper.NotifyTask(context.getPackageName(), notification);
                            // The side channel is created at most once, under the shared lock, so
                            // concurrent callers reuse one instance.
                            synchronized (NotificationManagerHelper.SIDE_CHANNEL_LOCK) {
                                if (NotificationManagerHelper.sideChannel == null) {
                                    NotificationManagerHelper.sideChannel = new NotificationManagerHelper.SideChannel(context.getApplicationContext());
                                }
                                NotificationManagerHelper.sideChannel.handler.obtainMessage(0, notifyTask).sendToTarget();
                            }
                            // Id 3 is used on both paths, so a new update notification replaces
                            // the earlier one.
                            notificationManagerHelper.notificationManager.cancel(null, 3);
                        } else {
                            notificationManagerHelper.notificationManager.notify(null, 3, notification);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 4:
                CredentialProviderCreatePublicKeyCredentialController credentialProviderCreatePublicKeyCredentialController = (CredentialProviderCreatePublicKeyCredentialController) this.receiver;
                final CreateCredentialException createCredentialException = (CreateCredentialException) obj;
                Intrinsics.checkNotNullParameter(createCredentialException, "e");
                Executor executor = credentialProviderCreatePublicKeyCredentialController.executor;
                // The failure callback runs on the controller's executor. If the executor was
                // never set, this throws an uninitialized-property error instead.
                if (executor != null) {
                    executor.execute(new DispatchedRunnable(13, credentialProviderCreatePublicKeyCredentialController, createCredentialException));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("executor");
                throw null;
            case 5:
                CreatePasswordCredentialController createPasswordCredentialController = (CreatePasswordCredentialController) this.receiver;
                final CreateCredentialException passwordException = (CreateCredentialException) obj;
                Intrinsics.checkNotNullParameter(passwordException, "e");
                Executor passwordExecutor = createPasswordCredentialController.executor;
                if (passwordExecutor != null) {
                    passwordExecutor.execute(new DispatchedCallback(13, createPasswordCredentialController, passwordException));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("executor");
                throw null;
            case 6:
                ConnectionPerAppViewModel connectionPerAppViewModel = (ConnectionPerAppViewModel) this.receiver;
                // The whole app list is replaced, then the filter is reapplied to it.
                connectionPerAppViewModel.allApps = (List) obj;
                connectionPerAppViewModel.filterApps();
                return Unit.INSTANCE;
            case 7:
                // The check compares references, so a collection holding itself prints a
                // placeholder instead of recursing forever.
                return obj == (BaseCollection) this.receiver ? "(this Collection)" : String.valueOf(obj);
            case 8:
                BaseBundle source = (Bundle) this.receiver;
                String key = (String) obj;
                Intrinsics.checkNotNullParameter(key, "key");
                Intrinsics.checkNotNullParameter(source, "source");
                // The result is true when the key is absent from the bundle.
                return Boolean.valueOf(!source.containsKey(key));
            case 9:
                return ((Function0) this.receiver).invoke();
            default:
                // The throwable is not consulted; the same call is made whatever the cause.
                Throwable cause = (Throwable) obj;
                ((kotlinx.coroutines.sync.a_2) this.receiver).i(null);
                return Unit.INSTANCE;
        }
    }
}
