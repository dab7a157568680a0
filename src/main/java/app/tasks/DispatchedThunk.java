package app.tasks;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.room.InvalidationTracker;

import app.ext.ActivityNavigationKt;
import app.ext.FragmentExtensionsKt;
import app.util.ShareHelper;
import app.wireguard.PerAppDaoImpl;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.app.ui.MainActivity;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppFragment;
import com.rallerex.vyprvpn.app.ui.login.LoginFragment;
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration;
import com.rallerex.vyprvpn.app.ui.plans.PlansFragment;
import com.rallerex.vyprvpn.billing.playstore.GoogleBillingClient;
import com.rallerex.vyprvpn.mixpanel.OpenVpnMixpanelLogger;
import com.rallerex.vyprvpn.repository.database.VyprDatabase_Impl;
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration;

import functions.Function0;

import java.util.List;
import java.util.concurrent.Callable;

import jvm.Intrinsics;

import lang.Unit;

import navigation.BackStackController;

import net.grandcentrix.tray.core.TrayException;

import okhttp3.Handshake;

import plans.TimerFactory;

import prefs.LegacyPreferences;

import snackbar.SnackbarBuilder;

import storage.VersionedStorage;

import strings.StringBuilders;

import tray.BasePreferences;
import tray.PreferenceLog;

/**
 * Behaviour is picked by kind, and receiver is cast to the type that kind expects, so a mismatched
 * pair fails with ClassCastException on invoke. Any kind above 10 falls to the default branch and
 * is treated as a PlansFragment.
 */
public final class DispatchedThunk implements Function0 {
    public final int kind;
    public final Object receiver;

    public DispatchedThunk(Object obj, int i) {
        this.kind = i;
        this.receiver = obj;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    BusinessLogicVpn businessLogicVpn = (BusinessLogicVpn) this.receiver;
                    return new OpenVpnMixpanelLogger(businessLogicVpn.vyprPreferences);
                case 1:
                    return GoogleBillingClient.createBillingClient((GoogleBillingClient) this.receiver);
                case 2:
                    MainActivity mainActivity = (MainActivity) this.receiver;
                    int i = MainActivity.INITIAL_VALUE;
                    ActivityNavigationKt.navigate(mainActivity, io.sentry.config.b_2.d(), null, 14);
                    return Unit.INSTANCE;
                case 3:
                    ConnectionPerAppFragment connectionPerAppFragment = (ConnectionPerAppFragment) this.receiver;
                    Activity activity = connectionPerAppFragment.getActivity();
                    // When the fragment has no activity or the activity has no drawerLayout,
                    // nothing is shown and Unit is still returned.
                    if (activity != null) {
                        ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.drawerLayout);
                        if (viewGroup != null) {
                            SnackbarBuilder notificationHandler = connectionPerAppFragment.notificationHandler;
                            // The handler is a late-initialized field, so reaching here before it
                            // is set throws instead of showing the snackbar.
                            if (notificationHandler == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("notificationHandler");
                                throw null;
                            }
                            String string = connectionPerAppFragment.getString(R.string.settings_contentfilter_notification);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            notificationHandler.show(viewGroup, string, NotificationDuration.LENGTH_LONG);
                        }
                    }
                    return Unit.INSTANCE;
                case 4:
                    return ((Handshake.Companion) null).a((List) this.receiver);
                case 5:
                    BackStackController controller = (BackStackController) this.receiver;
                    // The callback stays enabled only while the flag is set and more than one
                    // entry is on the back stack, so it never handles back for the last entry.
                    controller.onBackPressedCallback.setEnabled(controller.enableOnBackPressed && controller.getBackStackSize() > 1);
                    return Unit.INSTANCE;
                case 6:
                    LoginFragment loginFragment = (LoginFragment) this.receiver;
                    FragmentExtensionsKt.navigate(loginFragment, ShareHelper.createDirections(loginFragment.getNavigationArgument()), null, 6);
                    return Unit.INSTANCE;
                case 7:
                    return new PerAppDaoImpl((VyprDatabase_Impl) this.receiver);
                case 8:
                    // Brings the tray preference storage to version 1
                    Hilt_VpnApplication application = ((TrayToDataStoreMigration) this.receiver).application;
                    VersionedStorage storage = new VersionedStorage(application);
                    BasePreferences preferences = new LegacyPreferences();
                    preferences.storage = storage;
                    // The version check and creation run under the preferences' own lock.
                    synchronized (preferences) {
                        try {
                            int version = storage.getVersion();
                            // Version 1 is left unchanged, 0 is created, above 1 goes to
                            // onDowngrade, and anything else (negative) throws
                            // IllegalStateException, which escapes through the outer catch.
                            if (version != 1) {
                                if (version != 0) {
                                    if (version > 1) {
                                        PreferenceLog.log("downgrading " + preferences + "from " + version + " to 1");
                                        preferences.onDowngrade(version);
                                        throw null;
                                    }
                                    PreferenceLog.log("upgrading " + preferences + " from " + version + " to 1");
                                    throw new IllegalStateException(StringBuilders.surround(version, "Can't upgrade database from version ", " to 1, not implemented."));
                                }
                                PreferenceLog.log("create " + preferences + " with initial version 0");
                                storage.create();
                            }
                        } catch (TrayException e) {
                            e.printStackTrace();
                            PreferenceLog.log("could not change the version, retrying with the next interaction");
                        }
                    }
                    return preferences;
                case 9:
                    ((InvalidationTracker) this.receiver).getClass();
                    return Unit.INSTANCE;
                case 10:
                    // call() may throw a checked exception, which the outer catch passes on
                    // unchanged.
                    return ((Callable) this.receiver).call();
                default:
                    PlansFragment plansFragment = (PlansFragment) this.receiver;
                    FragmentExtensionsKt.navigate(plansFragment, TimerFactory.createDirections(), null, 6);
                    return Unit.INSTANCE;
            }
        } catch (Throwable throwable) {
            // Every throwable leaves invoke as is, without being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (from Callable.call()) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the compiler allows checked types through. The method never
        // returns; the return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
