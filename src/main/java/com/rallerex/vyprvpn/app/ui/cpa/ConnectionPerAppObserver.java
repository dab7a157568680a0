/*
 * Applies each new per-app list to the adapter: it swaps the adapter's list, then lets DiffUtil
 * compute the row changes and dispatch them. It then looks for an app whose VPN setting changed in
 * place. When it finds one, it clears the fragment's search input, scrolls to the top if a query
 * was present, and refreshes one row. It finishes by re-applying the fragment's enabled state from
 * the view model's per-app switch.
 */
package com.rallerex.vyprvpn.app.ui.cpa;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.events.PerApp;
import app.perapp.ui.AppListDiffCallback;
import app.perapp.ui.ConnectionPerAppAdapter;

import java.util.List;
import java.util.Objects;


public final class ConnectionPerAppObserver implements Observer<Object> {
    public final ConnectionPerAppFragment fragment;

    public ConnectionPerAppObserver(ConnectionPerAppFragment connectionPerAppFragment) {
        this.fragment = connectionPerAppFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        List newList = (List) obj;
        ConnectionPerAppAdapter adapter = fragment.adapter;
        // The old list must be read before the swap below, because DiffUtil compares it against
        // the new one; once the field is overwritten, the old contents are no longer reachable for
        // the diff.
        List<PerApp> oldList = adapter.apps;
        adapter.apps = newList;
        AppListDiffCallback diffCallback = new AppListDiffCallback();
        diffCallback.newList = newList;
        diffCallback.oldList = oldList;
        // Moves are not detected (false), so a reordered entry is reported as a removal plus an
        // insertion.
        DiffUtil.calculateDiff(diffCallback, false).dispatchUpdatesTo(new AdapterListUpdateCallback(adapter));
        // The in-place scan runs only when both lists have the same size, and it stops at the
        // first match. An empty pair gives lastIndex -1 and skips it. Example: old [a, b] and new
        // [a, b] with only b's vpnSetting changed stops at index 1.
        if (oldList.size() == newList.size()) {
            int lastIndex = newList.size() - 1;
            if (0 <= lastIndex) {
                int index = 0;

                while (true) {
                    boolean sameApp = Objects.equals(oldList.get(index).packageName, ((PerApp) newList.get(index)).packageName);
                    boolean sameState = oldList.get(index).vpnSetting == ((PerApp) newList.get(index)).vpnSetting;
                    // An entry changed state in place: reset the query and scroll back to the top.
                    if (sameApp && !sameState) {
                        ConnectionPerAppFragment adapterFragment = adapter.fragment;
                        if (adapterFragment != null) {
                            CharSequence query = adapterFragment.getViewModel().getSearchQuery();
                            boolean hadQuery = query.length() > 0;

                            adapterFragment.getViewModel().getSearchInput().setValue("");
                            if (hadQuery) {
                                Objects.requireNonNull(adapterFragment.binding);
                                adapterFragment.binding.recyclerView.scrollToPosition(0);
                            }
                        }

                        adapter.notifyItemChanged(1);
                        break;
                    }

                    if (index == lastIndex) {
                        break;
                    }

                    ++index;
                }
            }
        }

        ConnectionPerAppViewModel viewModel = fragment.getViewModel();
        fragment.applyEnabledState(viewModel.isCpaTurnedOn());
    }

    // Rethrows checked exceptions from the blocking call unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
