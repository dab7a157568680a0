/*
 * Reacts to each new server list for ServerViewModel by storing it and then re-sorting the servers
 * every time. On the first non-empty list after an empty or null one, it also settles the sort
 * mode and either marks pinging as succeeded or starts a ping refresh. invoke(Object) only casts
 * the value, delegates and returns Unit.
 */
package com.rallerex.vyprvpn.app.ui.server;

import app.util.AppHelpers;

import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.Status;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;


public final class ServerListObserver implements Function1<Object, Object> {
    public final ServerViewModel viewModel;

    public ServerListObserver(ServerViewModel serverViewModel) {
        this.viewModel = serverViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        invoke((List<Server>) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(List<Server> list) {
        try {
            ServerViewModel serverViewModel = this.viewModel;
            List previousServers = serverViewModel.getServers();
            GlobalStateManager globalStateManager = serverViewModel.getGlobalStateManager();
            // Read before setServers replaces the list. Example: previous null, new list of three,
            // sort SPEED, not connected. The sortMode field is left alone, no SUCCESS is posted,
            // refreshing goes to true and refreshPing(SPEED) runs, then sortServers.
            boolean wasEmpty = previousServers == null || previousServers.isEmpty();
            serverViewModel.setServers(list);
            if (wasEmpty && list != null && !list.isEmpty()) {
                Server.Sort sort = serverViewModel.getSortMode();
                if (sort != Server.Sort.SPEED || AppHelpers.isConnectedState(globalStateManager)) {
                    serverViewModel.sortMode = sort;
                }
                if (AppHelpers.isConnectedState(globalStateManager)) {
                    serverViewModel.getPingStatus().setValue(new Resource<>(Status.SUCCESS, Unit.INSTANCE, null, null));
                } else if (!serverViewModel.getRefreshing()) {
                    serverViewModel.setRefreshing(true);
                    serverViewModel.refreshPing(sort);
                }
            }
            serverViewModel.sortServers();
        } catch (Throwable thrown) {
            // Any failure from the steps above propagates unchanged to the caller.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked ones from the blocking call included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
