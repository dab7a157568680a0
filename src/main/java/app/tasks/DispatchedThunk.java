/*
 * Holds twelve no-argument callbacks in one Function0. The kind picks a case of invoke, which
 * casts the stored receiver to the type that case needs. Some cases return a built object, such as
 * a logger, billing client, DAO or preferences; others run a navigation or snackbar step and
 * return Unit. Every Throwable from a case, including checked ones from Callable.call, leaves
 * invoke unchanged through sneakyThrow.
 */
package app.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.room.InvalidationTracker;

import app.component.ActionGlobalContactFragment;
import app.component.ActionGlobalPlansFragment;
import app.ext.ActivityNavigationKt;
import app.ext.FragmentExtensionsKt;
import app.wireguard.PerAppDaoImpl;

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

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.grandcentrix.tray.AppPreferences;

import plansnav.ActionPlansFragmentToLoginFragment;

import snackbar.SnackbarBuilder;

public final class DispatchedThunk implements Function0 {
    /**
     * Chooses the case. Kinds 0 to 10 have their own cases, and any other value runs the default
     * PlansFragment navigation.
     */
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
                    // Each invoke builds a new logger from the current preferences.
                    return new OpenVpnMixpanelLogger(businessLogicVpn.getVyprPreferences());
                case 1:
                    return ((GoogleBillingClient) this.receiver).getBillingClient$vyprvpn_app();
                case 2:
                    MainActivity mainActivity = (MainActivity) this.receiver;
                    // Contact support, with the destination's default arguments.
                    ActivityNavigationKt.navigate(mainActivity, new ActionGlobalContactFragment(null, false, false), null, 14);
                    return Unit.INSTANCE;
                case 3:
                    ConnectionPerAppFragment connectionPerAppFragment = (ConnectionPerAppFragment) this.receiver;
                    Activity activity = connectionPerAppFragment.getActivity();
                    // Does nothing when the fragment has no activity or the activity has no
                    // drawerLayout view; the snackbar is shown on that view.
                    if (activity != null) {
                        ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.drawerLayout);
                        if (viewGroup != null) {
                            SnackbarBuilder notificationHandler = new SnackbarBuilder();
                            String string = connectionPerAppFragment.getString(R.string.settings_contentfilter_notification);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            notificationHandler.show(viewGroup, string, NotificationDuration.LENGTH_LONG);
                        }
                    }
                    return Unit.INSTANCE;
                case 4:
                    // OkHttp's handshake lambda { peerCertificatesCopy }: the captured list itself.
                    return (List) this.receiver;
                case 5:
                    NavController controller = (NavController) this.receiver;
                    // The callback stays enabled only while the flag is set and more than one
                    // entry is on the back stack, so it never handles back for the last entry.
                    // Both are private to NavController; enableOnBackPressed re-evaluates them.
                    controller.enableOnBackPressed(true);
                    return Unit.INSTANCE;
                case 6:
                    LoginFragment loginFragment = (LoginFragment) this.receiver;
                    Bundle arguments = loginFragment.getArguments();
                    // The destination falls back to 4 when the fragment has no arguments or lacks
                    // the key, e.g. null arguments give ActionGlobalPlansFragment(4).
                    FragmentExtensionsKt.navigate(loginFragment, new ActionGlobalPlansFragment(arguments != null ? arguments.getInt("destination_after_login", 4) : 4), null, 6);
                    return Unit.INSTANCE;
                case 7:
                    // Each call builds a new DAO on the given database.
                    return new PerAppDaoImpl((VyprDatabase_Impl) this.receiver);
                case 8:
                    // Tray's preferences, brought to version 1 when first opened
                    return new AppPreferences(((TrayToDataStoreMigration) this.receiver).getApp());
                case 9:
                    ((InvalidationTracker) this.receiver).getClass();
                    return Unit.INSTANCE;
                case 10:
                    // Checked exceptions from call are not wrapped; the catch below rethrows them
                    // as they are.
                    return ((Callable) this.receiver).call();
                default:
                    PlansFragment plansFragment = (PlansFragment) this.receiver;
                    // Navigates from plans to login with 4 as the action argument.
                    FragmentExtensionsKt.navigate(plansFragment, new ActionPlansFragmentToLoginFragment(4), null, 6);
                    return Unit.INSTANCE;
            }
        } catch (Throwable throwable) {
            // Because sneakyThrow always throws, this throw never runs; it only lets the compiler
            // see that the path ends.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (from Callable.call()) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable object is thrown as it is.
        throw (T) thrown;
    }
}
