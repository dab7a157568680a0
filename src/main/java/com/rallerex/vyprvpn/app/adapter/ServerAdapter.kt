/*
 * Shows the server picker as a RecyclerView list made of one search row, section headers, server
 * rows, a fastest-server row and a no-result row, each picked by the code of its Type. updateItems
 * replaces the list and animates the difference. Server and current-server rows read pingTimes by
 * serverHost and colour a SpeedIndicatorView against lowPingBorder and highPingBorder.
 * recalculatePingBorders moves those borders from the collected pings on a coroutine. Taps are
 * forwarded to the optional ServerAdapterListener, which each bind reads into a local value.
 */
package com.rallerex.vyprvpn.app.adapter

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.SpeedIndicatorView
import com.google.android.material.textfield.TextInputEditText
import dc.AppLogger
import java.util.Collections
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.h0_2
import kotlinx.coroutines.launch
import span.CustomTypefaceSpan

/**
 * The Type codes drive every branch here: getItemViewType returns item.type.code, and
 * onCreateViewHolder and onBindViewHolder switch on the literal values 1 to 4, sending any other
 * code to the no-result row.
 */
class ServerAdapter(val application: Application) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Callbacks for row taps; when listener is null, binds attach no click handlers.
     */
    interface ServerAdapterListener {
        fun onSortClick()
        fun onFastestServerClick()
        fun onServerClick(item: ServerItem)
        fun onFavoriteClick(item: ServerItem)
    }

    /**
     * One row of any kind. Only SEARCH, HEADER and SERVER rows read name, and only HEADER rows
     * read secondaryText, which is the sort label.
     */
    data class ServerItem(
        val type: Type,
        var name: String? = null,
        val iconUrl: String? = null,
        var favorite: Boolean = false,
        val serverHost: String? = null,
        val secondaryText: String? = null,
        val ip: String = "",
        val rank: Int = 0,
        val hasOpenVpn: Boolean = true,
        val hasWireGuard: Boolean = true,
        val hasChameleon: Boolean = true,
        val hasChameleon2: Boolean = true,
        val hasChameleon3: Boolean = true
    ) {
        /**
         * Two items are equal when type and serverHost match; name, favorite and every other field
         * are ignored.
         */
        override fun equals(other: Any?) = (other as ServerItem).type == type &&
            (other as ServerItem).serverHost == serverHost
    }

    enum class Type(val code: Int) {
        SEARCH(1), HEADER(2), SERVER(3), FASTEST_SERVER(4), NO_RESULT(5)
    }

    /**
     * Read once per SearchViewHolder at creation, so assigning it later has no effect on search
     * rows already created.
     */
    var searchTextWatcher: TextWatcher? = null
    var listener: ServerAdapterListener? = null
    var currentItem: ServerItem? = null
    /**
     * Ping results in ms keyed by serverHost. The map is synchronized because
     * recalculatePingBorders reads it on a coroutine while binds read it as well.
     */
    val pingTimes: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf<String, Int>())
    val items = ArrayList<ServerItem>()
    /**
     * Bold typeface that showPingTime applies as a span over the number.
     */
    val typeface: Typeface = f0.f.a(R.font.open_sans_bold, application)
    /**
     * Rows are coloured against these borders, which start at 300 and 1000 and are rewritten only
     * by recalculatePingBorders.
     */
    var lowPingBorder = 300
    var highPingBorder = 1000

    /**
     * currentItem is stored first, so any search row rebound by the dispatched updates shows the
     * new current server.
     */
    fun updateItems(newItems: List<ServerItem>, currentItem: ServerItem?) {
        this.currentItem = currentItem
        // calculateDiff runs to completion here, with move detection on, so clearing and refilling
        // items afterwards does not change the computed result.
        val diffResult = DiffUtil.calculateDiff(ServerDiffCallback(newItems, items), true)
        items.clear()
        items.addAll(newItems)
        diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(this))
    }

    /**
     * Moves the colour borders to fit the pings seen so far. With an empty map, pings[0] throws,
     * the catch logs it, and both borders keep their old values.
     */
    fun recalculatePingBorders() {
        GlobalScope.launch(h0_2.a) {
            try {
                // Copying the values into a list means the sort works on the copy and never
                // reorders the map.
                val pings = pingTimes.values.toMutableList()
                if (pings.size > 1) {
                    Collections.sort(pings)
                }
                // Median and 90th percentile of the known pings, clamped to 300..1000 ms
                val lowIndex = (pings.size * 0.5).toInt()
                // For 10 sorted pings of 100, 200 … 1000, lowIndex is 5 and highIndex is 9, giving
                // borders of 600 and 1000. A single ping of 120 gives index 0 for both, and both
                // borders clamp to 300.
                val highIndex = (pings.size * 0.9).toInt()
                lowPingBorder = Math.min(Math.max(pings[lowIndex], 300), 1000)
                highPingBorder = Math.max(Math.min(pings[highIndex], 1000), 300)
            } catch (e: Exception) {
                AppLogger.d(e)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return item.type.code
    }

    /**
     * Holds the search field, the favorites label and the current-server block, which has its own
     * icon, name, speed indicator and favorite star.
     */
    inner class SearchViewHolder(
        val parent: ViewGroup,
        val searchTextWatcher: TextWatcher?,
        context: Application
    ) : RecyclerView.ViewHolder(parent) {

        val context: Context = context
        val speedIndicator: SpeedIndicatorView
        val titleText: TextView
        val searchInput: TextInputEditText
        val focusView: View
        val leftImage: ImageView
        val rightImage: ImageView
        val favoritesText: TextView
        val currentServerText: TextView
        val currentServerContainer: View

        init {
            searchInput = parent.findViewById(R.id.searchTextInput)
            focusView = parent.findViewById(R.id.focusView)
            favoritesText = parent.findViewById(R.id.favorites)
            leftImage = parent.findViewById(R.id.imageViewLeft)
            titleText = parent.findViewById(R.id.textViewText)
            speedIndicator = parent.findViewById(R.id.speedIndicate)
            currentServerText = parent.findViewById(R.id.currentServer)
            currentServerContainer = parent.findViewById(R.id.currentServer_container)
            rightImage = parent.findViewById(R.id.imageViewRight)
        }
    }

    /**
     * The row's only view is the inflated TextView; nothing is bound to it.
     */
    class NoResultViewHolder(view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * Gives the section title and the optional sort control.
     */
    class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent) {

        val headerText: TextView
        val sortLayout: LinearLayout
        val sortText: TextView

        init {
            headerText = parent.findViewById(R.id.textViewHeader)
            sortLayout = parent.findViewById(R.id.linearLayoutSort)
            sortText = parent.findViewById(R.id.textViewSort)
        }
    }

    inner class FastestServerViewHolder(
        val parent: ViewGroup,
        context: Application
    ) : RecyclerView.ViewHolder(parent) {

        val context: Context = context
        val leftImage: ImageView
        val fastestText: TextView
        val serverText: TextView

        init {
            leftImage = parent.findViewById(R.id.imageViewLeft)
            fastestText = parent.findViewById(R.id.textFastest)
            serverText = parent.findViewById(R.id.textServer)
        }
    }

    /**
     * parent is the inflated row root, which onCreateViewHolder passes as the itemView, not the
     * RecyclerView.
     */
    inner class ServerViewHolder(
        val parent: ViewGroup,
        context: Application
    ) : RecyclerView.ViewHolder(parent) {

        val context: Context = context
        val speedIndicator: SpeedIndicatorView
        val nameText: TextView
        val leftImage: ImageView
        val rightImage: ImageView
        val isFastest = false

        init {
            leftImage = parent.findViewById(R.id.imageViewLeft)
            nameText = parent.findViewById(R.id.textViewText)
            speedIndicator = parent.findViewById(R.id.speedIndicate)
            rightImage = parent.findViewById(R.id.imageViewRight)
        }
    }

    /**
     * A ping of 0 or less means unknown and gives DEFAULT.
     */
    fun showPingTime(ping: Int, imageViewValue: SpeedIndicatorView) {
        if (ping > 0) {
            val message = application.getString(R.string.time_miillis, ping)
            val textHighlighted = ping.toString()
            // Finds the first occurrence of the number text in the formatted message; if it is
            // absent, start is -1 and no span is set.
            val start = message.indexOf(textHighlighted)
            val end = start + textHighlighted.length
            val spannableString = SpannableStringBuilder(message)
            if (start > -1 && end <= message.length) {
                spannableString.setSpan(CustomTypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }

            // SLOW when ping > min(1000, highPingBorder), MODERATE when ping ≥ max(300,
            // lowPingBorder), otherwise FAST. With borders 600/1000, pings of 450, 700 and 1200
            // give FAST, MODERATE and SLOW.
            imageViewValue.setSpeedIndicator(when {
                ping > 1000 || ping > highPingBorder -> SpeedIndicatorView.Indicator.SLOW
                ping >= 300 && ping >= lowPingBorder -> SpeedIndicatorView.Indicator.MODERATE
                else -> SpeedIndicatorView.Indicator.FAST
            })
        } else {
            imageViewValue.setSpeedIndicator(SpeedIndicatorView.Indicator.DEFAULT)
        }
    }

    /**
     * Each branch casts viewHolder to the holder type that onCreateViewHolder made for the same
     * code. The listener is read into a local value, so the lambdas use the listener set at bind
     * time.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val viewType = getItemViewType(position)

        if (viewType == 3) {
            val holder = viewHolder as ServerViewHolder
            val listener = this.listener

            // A Resources.NotFoundException from the icon load is logged, and the rest of the row
            // still binds.
            try {
                Glide.with(holder.leftImage)
                    .load(item.iconUrl)
                    .h()
                    .d(c3.f.a)
                    .into(holder.leftImage)
            } catch (e: Resources.NotFoundException) {
                AppLogger.d(e)
            }

            holder.nameText.text = item.name
            if (holder.isFastest) {
                holder.rightImage.setImageDrawable(null)
                holder.leftImage.setImageResource(R.drawable.ic_fastest_server)
                listener?.let { holder.parent.setOnClickListener { listener.onFastestServerClick() } }
            } else {
                // Resolves the theme's selectableItemBackground so the whole row shows touch
                // feedback.
                val outValue = TypedValue()
                holder.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                holder.parent.setBackgroundResource(outValue.resourceId)
                holder.rightImage.setImageResource(if (item.favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite_inactive)
                // A null serverHost or a host with no recorded ping becomes 0, so the indicator
                // shows DEFAULT.
                val ping = item.serverHost?.let { pingTimes[it] }
                showPingTime(ping ?: 0, holder.speedIndicator)
                listener?.let {
                    holder.parent.setOnClickListener { listener.onServerClick(item) }
                    holder.rightImage.setOnClickListener { listener.onFavoriteClick(item) }
                }
            }
        } else if (viewType == 2) {
            val holder = viewHolder as HeaderViewHolder
            val listener = this.listener
            holder.headerText.text = item.name
            // TextUtils.isEmpty covers both null and "", so the sort control shows only when there
            // is a label and a listener to receive the tap.
            if (TextUtils.isEmpty(item.secondaryText) || listener == null) {
                holder.sortLayout.visibility = View.GONE
            } else {
                holder.sortLayout.setOnClickListener { listener.onSortClick() }
                holder.sortLayout.visibility = View.VISIBLE
                holder.sortText.text = item.secondaryText
            }
        } else if (viewType == 4) {
            val holder = viewHolder as FastestServerViewHolder
            val listener = this.listener
            holder.leftImage.setImageResource(R.drawable.ic_fastest_server)
            holder.fastestText.text = holder.context.getString(R.string.fastest)
            holder.serverText.text = holder.context.getString(R.string.server)
            // The text is fixed from string resources; no field of the item is read for this row.
            listener?.let { holder.parent.setOnClickListener { listener.onFastestServerClick() } }
        } else if (viewType == 1) {
            val holder = viewHolder as SearchViewHolder
            val listener = this.listener

            // Only an empty name hides the label. A null name leaves it visible with no text.
            if (item.name?.isEmpty() == true) {
                holder.favoritesText.visibility = View.GONE
            } else {
                holder.favoritesText.visibility = View.VISIBLE
                holder.favoritesText.text = item.name
            }

            holder.currentServerText.text = holder.context.getString(R.string.current_server)

            // Removing before adding keeps a recycled search row from collecting the same watcher
            // twice.
            val searchTextWatcher = holder.searchTextWatcher
            holder.searchInput.removeTextChangedListener(searchTextWatcher)
            holder.searchInput.addTextChangedListener(searchTextWatcher)
            // On Done the field loses focus, the keyboard is hidden and true consumes the action.
            // Other actions return false and get the default handling.
            holder.searchInput.setOnEditorActionListener { v, actionId, _ ->
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    v.clearFocus()
                    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    return@setOnEditorActionListener true
                }
                false
            }

            // The current-server block is filled from the adapter's currentItem, not from the
            // bound item, and is hidden when there is none.
            val currentItem = currentItem
            if (currentItem != null) {
                holder.currentServerContainer.visibility = View.VISIBLE
                holder.currentServerText.visibility = View.VISIBLE
                try {
                    Glide.with(holder.leftImage)
                        .load(currentItem.iconUrl)
                        .h()
                        .d(c3.f.a)
                        .into(holder.leftImage)
                } catch (e: Resources.NotFoundException) {
                    AppLogger.d(e)
                }

                holder.titleText.text = currentItem.name ?: ""
                val outValue = TypedValue()
                holder.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                holder.parent.setBackgroundResource(outValue.resourceId)
                // Same rule as the server rows: a missing host or ping gives 0 and DEFAULT.
                val ping = currentItem.serverHost?.let { pingTimes[it] }
                showPingTime(ping ?: 0, holder.speedIndicator)
                listener?.let {
                    holder.currentServerContainer.setOnClickListener { listener.onServerClick(currentItem) }
                    holder.rightImage.setOnClickListener { listener.onFavoriteClick(currentItem) }
                }
                holder.rightImage.setImageResource(if (currentItem.favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite_inactive)
            } else {
                holder.currentServerContainer.visibility = View.GONE
                holder.currentServerText.visibility = View.GONE
            }
        }
    }

    /**
     * Each row is inflated without attaching it, and the row root becomes the holder's itemView.
     * The else branch needs the no-result layout's root to be a TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.item_server_search, parent, false) as ViewGroup
                SearchViewHolder(view, searchTextWatcher, application)
            }
            2 -> {
                val view = inflater.inflate(R.layout.item_server_header, parent, false) as ViewGroup
                HeaderViewHolder(view)
            }
            3 -> {
                val view = inflater.inflate(R.layout.item_server, parent, false) as ViewGroup
                ServerViewHolder(view, application)
            }
            4 -> {
                val view = inflater.inflate(R.layout.item_fastest_server, parent, false) as ViewGroup
                FastestServerViewHolder(view, application)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_server_no_result, parent, false) as TextView
                NoResultViewHolder(view)
            }
        }
        return layout
    }

    /**
     * Counts every row, including the search row, headers and the no-result row.
     */
    override fun getItemCount() = items.size
}
