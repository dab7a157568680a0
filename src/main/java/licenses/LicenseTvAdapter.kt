/*
 * Adapts a fixed list of licence items to RecyclerView rows. Each row inflates item_license_tv,
 * its holder finds the title and body views once, and binding fills them from the item at that
 * position.
 */
package licenses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.license.LicenseTvItem

/**
 * The TV licence list: one focusable row per library with its name and licence.
 */
class LicenseTvAdapter(private val items: List<LicenseTvItem>) : RecyclerView.Adapter<LicenseTvAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.requireViewById(R.id.licenseTitle)
        val body: TextView = view.requireViewById(R.id.licenseBody)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_license_tv, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // The item's strings go one per line, so ["A", "B"] shows as A, a newline, then B. An
        // empty list leaves the body empty.
        holder.body.text = item.items.joinToString("\n")
    }

    override fun getItemCount(): Int = items.size
}
