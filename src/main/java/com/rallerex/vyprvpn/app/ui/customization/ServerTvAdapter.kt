/*
 * Turns the location dialog's items into single TextView rows. Each row shows the name its item
 * kind carries and is marked selected when current. Headers are shown but are neither focusable
 * nor clickable.
 */
package com.rallerex.vyprvpn.app.ui.customization

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R

/**
 * The rows of the TV location dialog: headers, "any region", regions and servers, the current one
 * marked selected; a click on a row other than a header goes to [onClick].
 */
class ServerTvAdapter(private val onClick: (ServerTvViewModel.ListItem) -> Unit) :
    RecyclerView.Adapter<ServerTvAdapter.ViewHolder>() {

    /**
     * Empty until the first submit, so no rows show before a list arrives.
     */
    private var items: List<ServerTvViewModel.ListItem> = emptyList()

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun submit(newItems: List<ServerTvViewModel.ListItem>) {
        items = newItems
        // The whole list is swapped with no diff, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_settings_tv, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.textView.context
        // Headers are never marked current; the other kinds carry their own isCurrent flag.
        val (text, current) = when (item) {
            is ServerTvViewModel.Header -> context.getString(item.nameResId) to false
            is ServerTvViewModel.AnyRegion -> context.getString(R.string.any) to item.isCurrent
            is ServerTvViewModel.Region -> item.regionItem.regionName to item.isCurrent
            is ServerTvViewModel.Server -> item.serverItem.name to item.isCurrent
            is ServerTvViewModel.FastestServer -> context.getString(R.string.fastestserver_fastest_server) to item.isCurrent
        }
        holder.textView.text = text
        holder.textView.isSelected = current
        // Headers lose focus so the D-pad skips them, and the null listener clears one left by an
        // earlier bind of a recycled view.
        holder.textView.isFocusable = item !is ServerTvViewModel.Header
        holder.textView.setOnClickListener(if (item is ServerTvViewModel.Header) null else { _ -> onClick(item) })
    }

    override fun getItemCount(): Int = items.size
}
