package app.ui.server;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController;
import androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController;
import androidx.fragment.app.h0_2;

import com.rallerex.vyprvpn.app.common.util.TroubleshootHelper;
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppViewModel;
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel;

import java.util.List;
import java.util.concurrent.Executor;

import s2.a0_2;

/**
 * One-argument callback. The kind decides how target and p0 are cast and what runs.
 */
public final class ServerStateFunction implements fd.l_2 {

    public final Object target;
    public final int kind;

    public ServerStateFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0: {
                List statuses = (List) p0;
                ServerViewModel serverViewModel = (ServerViewModel) this.target;
                // The status list is replaced and the servers are re-sorted on every call, even if
                // nothing changed.
                serverViewModel.serverStatuses = statuses;
                serverViewModel.sortServers();
                return qc.k.a;
            }
            case 1: {
                GetCredentialException exception = (GetCredentialException) p0;
                CredentialProviderBeginSignInController credentialProviderBeginSignInController = (CredentialProviderBeginSignInController) this.target;
                // The exception is passed on through the executor from g() instead of being
                // handled on the calling thread.
                credentialProviderBeginSignInController.g().execute(new i1.b_2(credentialProviderBeginSignInController, exception, 0));
                return qc.k.a;
            }
            case 2: {
                CharSequence text = (CharSequence) p0;
                View view = (View) this.target;
                boolean enabled = true;
                // Null or empty text disables the view and dims it to 30% opacity. Any text
                // restores full opacity.
                if (TextUtils.isEmpty(text)) {
                    enabled = false;
                }
                view.setEnabled(enabled);
                view.setAlpha(TextUtils.isEmpty(text) ? 0.3f : 1.0f);
                return qc.k.a;
            }
            case 3: {
                String query = (String) p0;
                ConnectionPerAppViewModel connectionPerAppViewModel = (ConnectionPerAppViewModel) this.target;
                // Filtering runs again only when the query changes.
                if (!gd.h_2.a(connectionPerAppViewModel.searchQuery, query)) {
                    gd.h_2.b(query);
                    connectionPerAppViewModel.searchQuery = query;
                    connectionPerAppViewModel.filterApps();
                }
                return qc.k.a;
            }
            case 4: {
                CreateCredentialException exception = (CreateCredentialException) p0;
                CreatePublicKeyCredentialController createPublicKeyCredentialController = (CreatePublicKeyCredentialController) this.target;
                Executor executor = createPublicKeyCredentialController.g;
                if (executor != null) {
                    executor.execute(new h0_2(14, createPublicKeyCredentialController, exception));
                    return qc.k.a;
                }
                // With no executor set, this path ends in a throw instead of silently dropping the
                // exception.
                gd.h_2.j("executor");
                throw null;
            }
            case 5: {
                a0_2 destination = (a0_2) p0;
                v2.i_2 graph = (v2.i_2) this.target;
                // Returns true when the graph has no entry under the destination's id.
                return Boolean.valueOf(!graph.k_2.containsKey(destination.c.e));
            }
            default: {
                Context context = (Context) p0;
                TroubleshootHelper troubleshootHelper = (TroubleshootHelper) this.target;
                // The context argument is unused. The call only moves troubleshooting to ASK_USER.
                troubleshootHelper.troubleshootController.updateState(TroubleshootState.ASK_USER);
                return qc.k.a;
            }
        }
    }
}
