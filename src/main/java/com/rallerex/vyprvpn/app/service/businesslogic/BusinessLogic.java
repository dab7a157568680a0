package com.rallerex.vyprvpn.app.service.businesslogic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity;
import com.rallerex.vyprvpn.app.service.VpnApplicationService;
import com.rallerex.vyprvpn.app.service.apicalls.ApiCallFactory;
import com.rallerex.vyprvpn.app.service.apicalls.HttpApiProvider;

import com.rallerex.vyprvpn.app.ui.server.ServerPingManager;

import app.component.VpnApplicationComponent;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The older classes' business logic (written from its callers: BusinessLogicModel,
 * BusinessLogicAux, UserSettingsWrapper, VyprNotifications, VpnApplicationService and the
 * frontend), one per process. Its UI side is the current program's
 * BusinessLogicUi from the application graph; the session is UserSession.
 * (BusinessLogic.kt, a later copy under the same name that nothing calls, stays out of the build.)
 */
public class BusinessLogic {
    private static BusinessLogic instance;

    private final Context context;
    private final BusinessLogicModel businessLogicModel;
    private String lastErrorMessage;
    /** The current program's UI side (the field the older screens read). */
    public final BusinessLogicUi businessLogicUi;
    private VpnApplicationService vpnApplicationServiceHolder;

    private BusinessLogic(Context context) {
        this.context = context.getApplicationContext();
        this.businessLogicUi = component().businessLogicUi.get();
        this.businessLogicModel = new BusinessLogicModel(this, new ApiCallFactory(new HttpApiProvider()));
    }

    /** The application's instance (the older screens' form). */
    public static BusinessLogic getInstance() {
        return getInstance(VpnApplication.instance);
    }

    public static synchronized BusinessLogic getInstance(Context context) {
        if (instance == null) {
            instance = new BusinessLogic(context);
        }
        return instance;
    }

    private VpnApplicationComponent component() {
        return (VpnApplicationComponent) ((Hilt_VpnApplication) context).generatedComponent();
    }

    public Context getContext() {
        return context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public UserSession getUserSession() {
        return UserSession.getInstance();
    }

    public boolean isNetworkAvailable() {
        return NetworkConnectivity.isNetworkAvailable(context);
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
        VpnApplication.instance.services.errorMessage = lastErrorMessage;
        VpnApplication.instance.accountController.errorMessage = lastErrorMessage;
    }

    public BusinessLogicModel getBusinessLogicModel() {
        return businessLogicModel;
    }

    public BusinessLogicUi getBusinessLogicUi() {
        return businessLogicUi;
    }

    /** The running VpnApplicationService, set when the UI binds to it; null before. */
    public VpnApplicationService getVpnApplicationServiceHolder() {
        return vpnApplicationServiceHolder;
    }

    public void setVpnApplicationServiceHolder(VpnApplicationService service) {
        this.vpnApplicationServiceHolder = service;
    }

    /**
     * Refreshes the WAN IP after delayMs: the current program's connection info call
     * (BusinessLogicVpn.updateConnectionInfo, which skips it while connecting).
     */
    public void refreshWanIp(long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                component().businessLogicVpn.get().updateConnectionInfo();
            }
        }, delayMs);
    }

    /** The current program's ping (ServerPingManager) of the address in ms; -1 when it fails. */
    public double getPingLatency(final String ipAddress) throws InterruptedException {
        Integer latency = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new ServerPingManager().getPingLatency(ipAddress, ipAddress, ipAddress, continuation));
        return latency;
    }

    /** The first login of a start: the model sends the stored credentials. */
    public void initialLogin() {
        businessLogicModel.sendLogin();
    }
}
