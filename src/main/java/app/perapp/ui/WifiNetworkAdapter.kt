package app.perapp.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.events.WifiNetwork
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.RowView

/**
 * The trusted Wi-Fi networks on the public Wi-Fi protection screen. Each row shows one SSID; its
 * right icon asks [listener] to remove the network.
 */
class WifiNetworkAdapter : RecyclerView.Adapter<WifiNetworkAdapter.NetworkViewHolder>() {

    /** Told when the user removes a network from the list. */
    interface Listener {
        fun showNetworkRemoved(entry: WifiNetwork)
    }

    @JvmField
    var items: List<WifiNetwork> = emptyList()

    var listener: Listener? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkViewHolder =
        NetworkViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_untrusted_network, parent, false) as ViewGroup
        )

    override fun onBindViewHolder(holder: NetworkViewHolder, position: Int) {
        val item = items[position]
        with(holder.rootGroup.findViewById<RowView>(R.id.rowView)!!) {
            setText(item.ssid)
            setOnIconRightClickListener { listener?.showNetworkRemoved(item) }
        }
    }

    class NetworkViewHolder(val rootGroup: ViewGroup) : RecyclerView.ViewHolder(rootGroup)
}
