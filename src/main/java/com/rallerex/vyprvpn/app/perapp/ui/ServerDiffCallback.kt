package com.rallerex.vyprvpn.app.perapp.ui

import androidx.recyclerview.widget.DiffUtil
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel.ListItem

/**
 * Compares two versions of the server list: rows are the same item when they show the same
 * server, region, header or sort order, and unchanged when they are equal.
 */
class ServerDiffCallback : DiffUtil.Callback() {
    var oldList: List<ListItem> = emptyList()
    var newList: List<ListItem> = emptyList()

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return when {
            old is ListItem.Server && new is ListItem.Server -> old.serverItem.serverHost == new.serverItem.serverHost
            old is ListItem.Region && new is ListItem.Region -> old.regionItem == new.regionItem
            old is ListItem.Header && new is ListItem.Header -> old.nameResId == new.nameResId
            old is ListItem.Sorting && new is ListItem.Sorting -> true
            else -> old == new
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
