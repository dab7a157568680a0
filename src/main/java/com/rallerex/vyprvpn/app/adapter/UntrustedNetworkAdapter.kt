/*
 * Shows a list of Wi-Fi networks in a RecyclerView, followed by one fixed row for adding a network
 * by hand. New lists arrive through setNetworkItems, which diffs them in the background and
 * applies the result on the main thread. A generation counter lets only the newest request take
 * effect. View type 1 marks the manual-add row and type 2 marks a network row, and both
 * view-holder methods switch on it.
 */
package com.rallerex.vyprvpn.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.NavigationClickListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkFragment
import com.rallerex.vyprvpn.patterns.RowView
import app.events.WifiNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.perapp.ui.WifiNetworkDiffCallback

class UntrustedNetworkAdapter(
    private val appCoroutineScope: CoroutineScope
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be assigned before a network row's right icon is tapped, because the click handler
     * reads it.
     */
    lateinit var fragment: ChooseTrustedNetworkFragment
    private var items: List<WifiNetwork> = mutableListOf()
    /**
     * Raised by each setNetworkItems call, so a pending diff can tell whether a later call has
     * overtaken it.
     */
    private var generation = 0

    fun setNetworkItems(networkItems: List<WifiNetwork>) {
        // The shown list is the one the diff starts from; it is swapped only when the diff is
        // dispatched, and a diff overtaken by a later call is dropped.
        val oldItems = this.items
        // Example: calls A and B take generations 1 and 2. If A's diff finishes after B's call, A
        // sees 1 != 2 and is discarded.
        val thisGeneration = ++generation

        // The diff is calculated off the main thread and dispatched back on it
        appCoroutineScope.launch(Dispatchers.Default) {
            // Passing true makes DiffUtil also detect moved items.
            val diffResults = DiffUtil.calculateDiff(WifiNetworkDiffCallback().apply {
                this.newList = networkItems
                this.oldList = oldItems
            }, true)

            launch(Dispatchers.Main) {
                if (thisGeneration == generation) {
                    // Items are replaced before dispatching, since the dispatched updates rebind
                    // rows that read items.
                    items = networkItems
                    diffResults.dispatchUpdatesTo(this@UntrustedNetworkAdapter)
                }
            }
        }
    }

    // One extra row at the end for adding a network manually
    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        val index = when (position) {
            // With three networks, positions 0–2 get type 2 and position 3 gets type 1. An empty
            // list yields only the manual-add row.
            items.size -> 1
            else -> 2
        }

        return index
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            1 -> {
                val holderItem = holder as ManualAddViewHolder

                with(holderItem.rootView) {
                    setOnClickListener(
                        NavigationClickListener(
                            this@UntrustedNetworkAdapter,
                            8
                        )
                    )
                }
            }
            2 -> {
                val holderItem = holder as NetworkViewHolder
                // Type 2 only occurs below items.size, so this index stays in range.
                val item = items[position]

                // The !! throws if the inflated row has no view with this id.
                with(holderItem.rootGroup.findViewById<RowView>(R.id.rowView)!!) {
                    setText(item.ssid)
                    setOnIconRightClickListener { fragment.addNetwork(item) }
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // The inflated layout's root must be a ViewGroup, or the cast in the else branch
            // throws.
            1 -> ManualAddViewHolder(layoutInflater.inflate(R.layout.item_manual_add_network,
                parent,
                false))
            else -> NetworkViewHolder(layoutInflater.inflate(R.layout.item_untrusted_network,
                parent,
                false) as ViewGroup)
        }
    }

    inner class NetworkViewHolder(val rootGroup: ViewGroup) : RecyclerView.ViewHolder(rootGroup)
    inner class ManualAddViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

}
