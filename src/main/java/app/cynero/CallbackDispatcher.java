/*
 * Holds several unrelated one-argument callbacks in one class: each invoke casts its argument and
 * the two captured values according to the branch number. Branch 0 refreshes a Wi-Fi list adapter
 * and its empty-state label, and branch 1 cancels a job and forwards a constraints state. Branch 2
 * reports a credential error through an executor, and any other value inserts captured data
 * through a DAO on the connection passed in.
 */
package app.cynero;

import android.widget.TextView;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.sqlite.SQLiteConnection;
import androidx.work.impl.constraints.ConstraintsState;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;

import app.events.ConnectionEvent;
import app.events.OpenVpnEvent;
import app.events.WifiNetwork;
import app.perapp.ui.WifiNetworkAdapter;
import app.perapp.ui.WifiNetworkDiffCallback;
import com.rallerex.vyprvpn.app.databinding.FragmentPublicWifiBinding;
import app.wireguard.ConnectionEventDaoImpl;
import app.wireguard.OpenVpnEventDaoImpl;
import app.wireguard.PerAppDaoImpl;
import app.wireguard.WifiNetworkDaoImpl;

import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.Status;
import com.rallerex.vyprvpn.app.ui.cynero.CyneRoFragment;

import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.SendChannel;

/**
 * Callback shared by several call sites. The type chooses the branch, and first and second must
 * hold the classes that branch casts them to. Every branch returns Unit.INSTANCE.
 */
public final class CallbackDispatcher implements Function1<Object, Unit>
{
	public final Object first;
	public final Object second;
	public final int type;

	public CallbackDispatcher(int type, Object first, Object second) {
		this.type = type;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Unit invoke(Object obj)
	{
		switch (type)
		{
			case 0: {
				CyneRoFragment fragment = (CyneRoFragment) this.first;
				FragmentPublicWifiBinding binding = (FragmentPublicWifiBinding) this.second;
				final Resource resource = (Resource) obj;
				// Only a SUCCESS resource replaces the adapter's items. Any other status skips
				// straight to the empty-label update, which then reflects the items already shown.
				if (resource.status == Status.SUCCESS)
				{
					final WifiNetworkAdapter adapter = fragment.adapter;
					if (adapter != null) {
						List list = (List) resource.data;
						if (list == null) {
							list = CollectionsKt.emptyList();
						}
						Intrinsics.checkNotNullParameter(list, "networkItems");
						// The old list is saved before the swap because DiffUtil needs both lists.
						// The diff runs with move detection on (the true flag), and its result
						// reaches the adapter as fine-grained change notifications.
						final List<WifiNetwork> oldItems = adapter.items;
						adapter.items = list;
						Intrinsics.checkNotNullParameter(oldItems, "oldList");
						final WifiNetworkDiffCallback diffCallback = new WifiNetworkDiffCallback();
						diffCallback.newList = list;
						diffCallback.oldList = oldItems;
						DiffUtil.calculateDiff(diffCallback, true).dispatchUpdatesTo(new AdapterListUpdateCallback(adapter));
					}
					else {
						// throwUninitializedPropertyAccessException always throws, so the
						// following throw null is never reached and only ends the branch for the
						// compiler.
						Intrinsics.throwUninitializedPropertyAccessException("adapter");
						throw null;
					}
				}
				final TextView emptyMessage = binding.textViewEmpty;
				final WifiNetworkAdapter adapter = fragment.adapter;
				if (adapter != null) {
					// 0 and 8 are View.VISIBLE and View.GONE, so the empty-state text shows only
					// when the adapter holds no items, for example zero networks after a
					// successful load.
					final int visibility = adapter.items.isEmpty() ? 0 : 8;
					emptyMessage.setVisibility(visibility);
				}
				else {
					Intrinsics.throwUninitializedPropertyAccessException("adapter");
					throw null;
				}

				return Unit.INSTANCE;
			}
			case 1: {
				Job job = (Job) this.first;
				SendChannel<ConstraintsState> channel = (SendChannel<ConstraintsState>) this.second;
				// The job is cancelled before the state is offered. offer does not suspend, and
				// its boolean result is ignored.
				job.cancel(null);
				channel.offer((ConstraintsState) obj);

				return Unit.INSTANCE;
			}
			case 2: {
				Executor executor = (Executor) this.first;
				CredentialManagerCallback outcomeReceiver = (CredentialManagerCallback) this.second;
				GetCredentialException e = (GetCredentialException) obj;
				Intrinsics.checkNotNullParameter(e, "e");
				// The error callback runs on the supplied executor, not on the thread that invoked
				// this function.
				executor.execute(() -> outcomeReceiver.onError(e));

				return Unit.INSTANCE;
			}
			case 3: {
				ConnectionEventDaoImpl dao = (ConnectionEventDaoImpl) this.first;
				ConnectionEvent connectionEvent = (ConnectionEvent) this.second;
				SQLiteConnection connection = (SQLiteConnection) obj;
				Intrinsics.checkNotNullParameter(connection, "_connection");
				// The connection comes from the invoke argument while the event was captured at
				// construction, so running one dispatcher again inserts the same event again.
				dao.insertionAdapter.insert(connection, connectionEvent);

				return Unit.INSTANCE;
			}
			case 4: {
				OpenVpnEventDaoImpl dao = (OpenVpnEventDaoImpl) this.first;
				OpenVpnEvent openvpnevent = (OpenVpnEvent) this.second;
				SQLiteConnection connection = (SQLiteConnection) obj;
				Intrinsics.checkNotNullParameter(connection, "_connection");
				dao.insertionAdapter.insert(connection, openvpnevent);

				return Unit.INSTANCE;
			}
			case 5: {
				PerAppDaoImpl dao = (PerAppDaoImpl) this.first;
				List res = (List) this.second;
				final SQLiteConnection connection = (SQLiteConnection) obj;
				Intrinsics.checkNotNullParameter(connection, "_connection");
				dao.get__insertionAdapterOfPerApp().insert(connection, res);

				return Unit.INSTANCE;
			}
			default: {
				final WifiNetworkDaoImpl dao = (WifiNetworkDaoImpl) this.first;
				List res = (List) this.second;
				final SQLiteConnection connection = (SQLiteConnection) obj;
				Intrinsics.checkNotNullParameter(connection, "_connection");
				dao.get__insertionAdapterOfWifiNetwork().insert(connection, res);

				return Unit.INSTANCE;
			}
		}
	}
}
