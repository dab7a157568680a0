package app.perapp.ui

import androidx.recyclerview.widget.DiffUtil
import app.events.WifiNetwork

/**
 * Compares two lists of Wi-Fi networks by SSID for the network lists' animated updates.
 */
class WifiNetworkDiffCallback : DiffUtil.Callback() {
    @JvmField
    var oldList: List<WifiNetwork> = emptyList()

    @JvmField
    var newList: List<WifiNetwork> = emptyList()

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].ssid == newList[newItemPosition].ssid

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
