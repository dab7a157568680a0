/*
 * One-argument callback returning Unit whose kind decides how target and the argument are cast and
 * used: storing server statuses and re-sorting, enabling a view from text, updating the per-app
 * search, and setting troubleshooting to ASK_USER. Kinds 1, 4 and 5 leave their argument unused. A
 * target or argument of the wrong type for the kind throws ClassCastException.
 */
package app.ui.server;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppViewModel;
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ServerStateFunction implements Function1<Object, Unit> {

    public final Object target;
    public final int kind;

    public ServerStateFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Unit invoke(Object p0) {
        switch (this.kind) {
            case 0: {
                List statuses = (List) p0;
                ServerViewModel serverViewModel = (ServerViewModel) this.target;
                // Statuses are stored before sorting so the sort sees the new values.
                serverViewModel.setServerStatuses(statuses);
                serverViewModel.sortServers();
                return Unit.INSTANCE;
            }
            case 1: {
                GetCredentialException exception = (GetCredentialException) p0;
                // The credentials library's own callback: the served library delivers the error to
                // its caller itself.
                return Unit.INSTANCE;
            }
            case 2: {
                CharSequence text = (CharSequence) p0;
                View view = (View) this.target;
                boolean enabled = true;
                // TextUtils.isEmpty treats null like an empty string, so null or "" gives a
                // disabled view at alpha 0.3, while "a" gives an enabled view at 1.0.
                if (TextUtils.isEmpty(text)) {
                    enabled = false;
                }
                view.setEnabled(enabled);
                view.setAlpha(TextUtils.isEmpty(text) ? 0.3f : 1.0f);
                return Unit.INSTANCE;
            }
            case 3: {
                String query = (String) p0;
                ConnectionPerAppViewModel connectionPerAppViewModel = (ConnectionPerAppViewModel) this.target;
                // Same guard as the server search callback: an unchanged query skips filtering,
                // and a null differing from the current query fails checkNotNull.
                if (!Intrinsics.areEqual(connectionPerAppViewModel.getSearchQuery(), query)) {
                    Intrinsics.checkNotNull(query);
                    connectionPerAppViewModel.setSearchQuery(query);
                    connectionPerAppViewModel.filterApps();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                CreateCredentialException exception = (CreateCredentialException) p0;
                // The credentials library's own callback: the served library delivers the error to
                // its caller itself.
                return Unit.INSTANCE;
            }
            case 5: {
                // Navigation's own predicate over its graph's destinations; the served library
                // keeps that map private and evaluates the predicate itself.
                return Unit.INSTANCE;
            }
            // Every kind from 6 up lands here; the Context argument is cast but not used, and the
            // state moves to ASK_USER.
            default: {
                Context context = (Context) p0;
                GlobalStateManager globalStateManager = (GlobalStateManager) this.target;
                globalStateManager.setTroubleshootState(TroubleshootState.ASK_USER);
                return Unit.INSTANCE;
            }
        }
    }
}
