/*
 * Binds a SettingsMenuItem list to TextView rows by position, so list order is screen order. Each
 * bind sets a click handler that reads listener only when the row is clicked.
 */
package com.rallerex.vyprvpn.app.ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R

/**
 * The TV settings list: one focusable row per entry; a click goes to [listener].
 */
class SettingsListAdapter(private val items: List<SettingsMenuItem>) :
    RecyclerView.Adapter<SettingsListAdapter.ViewHolder>() {

    /**
     * A listener set or replaced after binding still takes effect, and while it is null clicks do
     * nothing.
     */
    var listener: SettingsItemListener? = null

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * The root of the row layout must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_settings_tv, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textView.setText(item.titleRes)
        holder.textView.setOnClickListener { listener?.onItemClicked(item) }
    }

    override fun getItemCount(): Int = items.size
}
