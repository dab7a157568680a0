package app.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose rows are [items]; [refresh] redraws them after the list is replaced.
 */
abstract class ItemListAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var items: List<*> = emptyList<Any?>()

    override fun getItemCount(): Int = items.size

    fun refresh() {
        notifyDataSetChanged()
    }
}
