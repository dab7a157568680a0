package app.cynero;

import a1.t_2;

import android.widget.TextView;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;

import app.events.ConnectionEvent;
import app.events.OpenVpnEvent;
import app.events.WifiNetwork;
import app.perapp.ui.WifiNetworkAdapter;
import app.perapp.ui.WifiNetworkDiffCallback;
import app.wireguard.ConnectionEventDaoImpl;
import app.wireguard.OpenVpnEventDaoImpl;
import app.wireguard.PerAppDaoImpl;
import app.wireguard.WifiNetworkDaoImpl;

import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.Status;
import com.rallerex.vyprvpn.app.ui.cynero.CyneRoFragment;

import fd.l_2;

import gd.h_2;

import io.sentry.d5_2;

import java.util.List;
import java.util.concurrent.Executor;

import kotlin.collections.EmptyList;

import qc.k;

import qd.h1_2;
import qd.o1_2;

import sd.n_2;

/**
 * Callback shared by several call sites. The type chooses the branch, and first and second must
 * hold the classes that branch casts them to. Every branch returns k.a.
 */
public final class CallbackDispatcher implements l_2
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
	public final Object invoke(Object obj)
	{
		switch (type)
		{
			case 0: {
				CyneRoFragment fragment = (CyneRoFragment) this.first;
				d5_2 binding = (d5_2) this.second;
				final Resource resource = (Resource) obj;
				// Only a SUCCESS resource replaces the adapter list. Other statuses keep the old
				// items but still refresh the empty message.
				if (resource.status == Status.SUCCESS)
				{
					final WifiNetworkAdapter adapter = fragment.adapter;
					if (adapter != null) {
						List list = (List) resource.data;
						// Null data counts as an empty list, which clears the adapter.
						if (list == null) {
							list = EmptyList.b;
						}
						h_2.e(list, "networkItems");
						// The old list is kept and items is swapped before the diff is dispatched.
						// Adapter callbacks fired by the dispatch therefore already see the new
						// list.
						final List<WifiNetwork> oldItems = adapter.items;
						adapter.items = list;
						h_2.e(oldItems, "oldList");
						final WifiNetworkDiffCallback diffCallback = new WifiNetworkDiffCallback();
						diffCallback.newList = list;
						diffCallback.oldList = oldItems;
						// Passing true enables move detection, so reordered networks animate as
						// moves.
						DiffUtil.calculateDiff(diffCallback, true).dispatchUpdatesTo(new AdapterListUpdateCallback(adapter));
					}
					else {
						// A null adapter never falls through; the branch ends in a throw.
						h_2.j("adapter");
						throw null;
					}
				}
				final TextView emptyMessage = (TextView) binding.e;
				final WifiNetworkAdapter adapter = fragment.adapter;
				if (adapter != null) {
					// 0 is View.VISIBLE and 8 is View.GONE, so the message shows only when the
					// list is empty.
					final int visibility = adapter.items.isEmpty() ? 0 : 8;
					emptyMessage.setVisibility(visibility);
				}
				else {
					h_2.j("adapter");
					throw null;
				}

				return k.a;
			}
			case 1: {
				h1_2 job = (o1_2) this.first;
				n_2 channel = (sd.k) this.second;
				job.i(null);
				channel.e((androidx.work.impl.constraints.a_2) obj);

				return k.a;
			}
			case 2: {
				Executor executor = (Executor) this.first;
				t_2 outcomeReceiver = (t_2) this.second;
				GetCredentialException e = (GetCredentialException) obj;
				h_2.e(e, "e");
				// The exception is delivered on the caller-supplied executor, not the thread that
				// invoked this.
				executor.execute(new a4.d_2(3, outcomeReceiver, e));

				return k.a;
			}
			// Cases 3 to 6 insert through the DAO's insertion adapter on the given connection.
			// Cases 3 and 4 insert one event; case 5 and the default insert a list.
			case 3: {
				ConnectionEventDaoImpl dao = (ConnectionEventDaoImpl) this.first;
				ConnectionEvent connectionEvent = (ConnectionEvent) this.second;
				i3.a_2 connection = (i3.a_2) obj;
				h_2.e(connection, "_connection");
				dao.insertionAdapter.h(connection, connectionEvent);

				return k.a;
			}
			case 4: {
				OpenVpnEventDaoImpl dao = (OpenVpnEventDaoImpl) this.first;
				OpenVpnEvent openvpnevent = (OpenVpnEvent) this.second;
				i3.a_2 connection = (i3.a_2) obj;
				h_2.e(connection, "_connection");
				dao.insertionAdapter.h(connection, openvpnevent);

				return k.a;
			}
			case 5: {
				PerAppDaoImpl dao = (PerAppDaoImpl) this.first;
				List res = (List) this.second;
				final i3.a_2 connection = (i3.a_2) obj;
				h_2.e(connection, "_connection");
				dao.insertionAdapter.g(connection, res);

				return k.a;
			}
			default: {
				final WifiNetworkDaoImpl dao = (WifiNetworkDaoImpl) this.first;
				List res = (List) this.second;
				final i3.a_2 connection = (i3.a_2) obj;
				h_2.e(connection, "_connection");
				dao.insertionAdapter.g(connection, res);

				return k.a;
			}
		}
	}
}
