package com.rallerex.vyprvpn.app.ui.server;

import app.util.AppHelpers;

import androidx.lifecycle.ViewModelKt;

import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.Status;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

import fd.l_2;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import qc.k;

import qd.f_2;

public final class ServerListObserver implements l_2 {
    public final ServerViewModel viewModel;

    public ServerListObserver(ServerViewModel serverViewModel) {
        this.viewModel = serverViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        invoke((List<Server>) obj);
        return k.a;
    }

    public final void invoke(List<Server> list) {
        try {
            ServerViewModel serverViewModel = this.viewModel;
            List previousServers = serverViewModel.servers;
            GlobalStateManager globalStateManager = serverViewModel.globalStateManager;
            // A null previous list and an empty one are treated the same. The setup below runs
            // only on the first non-empty list that follows one of them.
            boolean wasEmpty = previousServers == null || previousServers.isEmpty();
            serverViewModel.servers = list;
            if (wasEmpty && list != null && !list.isEmpty()) {
                Server.Sort sort = (Server.Sort) f_2.c(EmptyCoroutineContext.INSTANCE, new ServerViewModel$getSortMode$1(serverViewModel, null));
                // A stored SPEED sort is applied only while connected. Otherwise sortMode keeps
                // its current value.
                if (sort != Server.Sort.SPEED || AppHelpers.isConnectedState(globalStateManager)) {
                    serverViewModel.sortMode = sort;
                }
                // While connected, the ping status is posted as success without a refresh. When
                // not connected, the refreshing flag stops a second refresh from starting while
                // one is already marked.
                if (AppHelpers.isConnectedState(globalStateManager)) {
                    serverViewModel.pingStatus.j(new Resource<>(Status.SUCCESS, k.a, null, null));
                } else if (!serverViewModel.refreshing) {
                    serverViewModel.refreshing = true;
                    f_2.b(ViewModelKt.getViewModelScope(serverViewModel), null, null, new ServerViewModel$3$1(serverViewModel, sort, null), 3);
                }
            }
            // Sorting runs on every update, including null and empty lists.
            serverViewModel.sortServers();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked ones from the blocking call included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
