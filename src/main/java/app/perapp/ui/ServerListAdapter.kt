/*
 * Turns a flat list of ServerListItem entries into RecyclerView rows of seven kinds: search,
 * header, server, region, no-result, divider and sorting header. getItemViewType maps each item's
 * subtype to an Int constant. onCreateViewHolder inflates the matching layout into a holder that
 * looks up its child views once, and onBindViewHolder casts the holder and item back and fills
 * them in. Taps reach the nullable fragment through the click listener classes, and search text
 * reaches searchListener.
 */
package app.perapp.ui

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.alert.ServerStatus
import app.callbacks.TaggedClickListener
import com.rallerex.vyprvpn.app.ui.main.RegionItem
import com.rallerex.vyprvpn.app.ui.server.ServerFragment
import app.ui.server.ServerItem
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel.ListItem as ServerListItem
import com.rallerex.vyprvpn.patterns.SpeedIndicatorView
import ui.callbacks.TextChangeWatcher
import com.google.android.material.textfield.TextInputEditText
import com.rallerex.vyprvpn.app.common.logging.Logger
import imaging.StrokeTransformation
import kotlin.NoWhenBranchMatchedException

/**
 * Keeps the Application so that search and server holders get its context. The server holder reads
 * its dimension and resolves its row background through that context's theme.
 */
class ServerListAdapter(private val application: Application) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The watcher is captured when the holder is created, so a searchListener assigned later never
     * reaches search rows that already exist.
     */
    private class SearchViewHolder(
        view: View,
        val textWatcher: TextChangeWatcher?,
        val context: Context
    ) :
        RecyclerView.ViewHolder(view) {
        val searchInput: TextInputEditText = itemView.requireViewById(R.id.searchTextInput)
        /**
         * Takes focus when a search is submitted, so the text field loses it before the keyboard
         * is hidden.
         */
        val focusView: View = itemView.requireViewById(R.id.focusView)
    }

    private class HeaderViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * The header layout's root must itself be a TextView, or this cast fails when the holder
         * is created.
         */
        val title: TextView = view as TextView
    }

    private class ServerViewHolder(
        val context: Context,
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val flagImage: ImageView = itemView.requireViewById(R.id.imageViewLeft)
        val nameText: TextView = itemView.requireViewById(R.id.textViewText)
        val speedIndicator: SpeedIndicatorView = itemView.requireViewById(R.id.speedIndicate)
        val favoriteButton: ImageView = itemView.requireViewById(R.id.imageViewRight)
        val statusImage: ImageView = itemView.requireViewById(R.id.statusImageView)
        /**
         * Stroke width in pixels, read once per holder and passed to StrokeTransformation for the
         * flag on every bind.
         */
        val strokeWidth = context.resources.getDimension(R.dimen.server_list_flag_icon_stroke_width)
    }

    private class RegionViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val flagImage = itemView.requireViewById<ImageView>(R.id.flagImageView)
        val arrowImage = itemView.requireViewById<ImageView>(R.id.arrowImageView)
        val regionName = itemView.requireViewById<TextView>(R.id.regionTextView)
    }

    private class NoResultViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view)

    private class DividerViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view)

    private class SortingViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val context: Context = view.context
        val headerText: TextView = itemView.requireViewById(R.id.textViewHeader)
        val sortLayout: LinearLayout = itemView.requireViewById(R.id.linearLayoutSort)
        val sortText: TextView = itemView.requireViewById(R.id.textViewSort)
    }

    companion object {
        // Viewtypes
        private const val HEADER: Int = 1
        private const val SERVER_ROW: Int = 2
        private const val SEARCH: Int = 0
        private const val REGION_ROW: Int = 3
        private const val NO_RESULT: Int = 4
        private const val DIVIDER: Int = 5
        private const val SORTING_HEADER: Int = 6
    }

    /**
     * Filled and changed by callers. Nothing in this adapter calls notify methods, so whoever
     * edits the list must tell the adapter.
     */
    val items = ArrayList<ServerListItem>()
    /**
     * Target of every row tap. When it is null, the safe calls in the listeners drop taps.
     * Listeners read it at bind time, so it must be set before rows are bound.
     */
    var fragment: ServerFragment? = null
    var searchListener: TextChangeWatcher? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The when has no else branch, so each ListItem subtype needs a branch here. NoResult, Search
     * and Divider are single objects matched by equality, and the others are matched by type.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].let {
            when (it) {
                is ServerListItem.Server -> SERVER_ROW
                is ServerListItem.Header -> HEADER
                ServerListItem.NoResult -> NO_RESULT
                is ServerListItem.Region -> REGION_ROW
                ServerListItem.Search -> SEARCH
                ServerListItem.Divider -> DIVIDER
                is ServerListItem.Sorting -> SORTING_HEADER
            }
        }
    }

    /**
     * An unknown view type throws. Layouts are inflated with attachToRoot false because
     * RecyclerView attaches the rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        val application = this.application

        return when (viewType) {
            HEADER -> {
                val view = layoutInflater.inflate(R.layout.item_server_header, parent, false)
                HeaderViewHolder(view)
            }
            NO_RESULT -> {
                val view = layoutInflater.inflate(R.layout.item_server_no_result, parent, false)
                NoResultViewHolder(view)
            }
            DIVIDER -> {
                val view = layoutInflater.inflate(R.layout.item_server_divider, parent, false)
                DividerViewHolder(view)
            }
            SEARCH -> {
                val view = layoutInflater.inflate(R.layout.item_server_search, parent, false)
                SearchViewHolder(view, searchListener, application)
            }
            REGION_ROW -> {
                val view = layoutInflater.inflate(R.layout.item_region, parent, false)
                RegionViewHolder(view)
            }
            SERVER_ROW -> {
                val view = layoutInflater.inflate(R.layout.item_server, parent, false)
                ServerViewHolder(application, view)
            }
            SORTING_HEADER -> {
                val view = layoutInflater.inflate(R.layout.item_server_sorting, parent, false)
                SortingViewHolder(view)
            }
            else -> throw IllegalArgumentException("View type $viewType is not supported")
        }
    }

    /**
     * Dispatches on the same view type used at creation, so each cast below matches the holder
     * that onCreateViewHolder built. Listeners are set again on every bind because holders are
     * recycled, and a listener left over from an earlier bind would act on the wrong item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (getItemViewType(position)) {
            SEARCH -> {
                holder as SearchViewHolder
                with(holder.searchInput) {
                    // Removing before adding keeps a single copy of the watcher on a rebound
                    // field. Without the removal, each bind would add another copy and each
                    // keystroke would reach the watcher several times.
                    removeTextChangedListener(holder.textWatcher)
                    addTextChangedListener(holder.textWatcher)

                    setOnEditorActionListener(
                        TextView.OnEditorActionListener { searchInput, id, event ->
                            when {
                                // The keyboard's search action and a hardware Enter press both
                                // move focus away and hide the keyboard, and returning true marks
                                // the event handled. Enter is matched only on ACTION_DOWN, so one
                                // press is handled once.
                                id == EditorInfo.IME_ACTION_SEARCH -> {
                                    holder.focusView.requestFocus()
                                    hideKeyboard(searchInput)
                                    true
                                }
                                event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN -> {
                                    holder.focusView.requestFocus()
                                    hideKeyboard(searchInput)
                                    true
                                }
                                else -> false
                            }
                        })

                    // Runs before the field's own key handling. Returning false lets the field
                    // process the key, and returning true consumes it.
                    setOnKeyListener { view, keyCode, event ->

                        if (keyCode == KeyEvent.KEYCODE_DEL) return@setOnKeyListener false // Ignore delete keys

                        // Without focus, the keyboard is hidden and the key is passed on. With
                        // focus, only Enter events, both down and up, are consumed, and other keys
                        // are typed normally.
                        if (!view.hasFocus()) { // Something is wrong. Force hide keyboard.
                            hideKeyboard(view)
                            false
                        } else event.keyCode == KeyEvent.KEYCODE_ENTER
                    }
                }
            }
            HEADER -> {
                holder as HeaderViewHolder
                with((item as ServerListItem.Header).nameResId) {
                    holder.title.text = holder.title.context.getString(this)
                }
            }
            SERVER_ROW -> {
                val isSubItem = (item as ServerListItem.Server).isSubItem
                holder as ServerViewHolder
                val serverItem = item.serverItem
                val flag = serverItem.iconUrl
                val name = serverItem.name
                val status = serverItem.serverStatus
                val speed = serverItem.pingLevel
                val favorite = serverItem.favorite
                // IMAGE
                try {
                    // Loads the flag from iconUrl with a stroke of strokeWidth. A missing resource
                    // is only logged, so the rest of the row still binds.
                    Glide.with(holder.flagImage)
                        .load(flag)
                        .transform(StrokeTransformation(holder.strokeWidth))
                        .into(holder.flagImage)
                } catch (e: Resources.NotFoundException) {
                    Logger.e(e)
                }

                // TEXT
                with(holder.nameText) {
                    text = name
                    // Critical servers are dimmed to 30 percent opacity. Every other status,
                    // including null, stays fully opaque.
                    alpha = if (status == ServerStatus.CRITICAL) 0.3f else 1f
                }

                // STATUS ICON
                with(holder.statusImage) {
                    // A non-null status picks the icon by ordinal: 0 gives the degraded icon, 1
                    // gives the critical icon, and any other ordinal throws. With a null status,
                    // no image is set and the view is hidden.
                    status?.run {
                        when (ordinal) {
                            0 -> R.drawable.ic_server_status_degraded
                            1 -> R.drawable.ic_server_status_critical
                            else -> throw NoWhenBranchMatchedException()
                        }.run(this@with::setImageResource)
                    }
                    visibility = if (status != null) View.VISIBLE else View.GONE
                }

                with(holder.speedIndicator) {
                    // The indicator and the status icon are exclusive: the indicator shows only
                    // when there is no status.
                    visibility = if (status == null) View.VISIBLE else View.GONE
                }

                with(holder.favoriteButton) {
                    if (favorite) {
                        setImageResource(R.drawable.ic_favorite_active)
                    } else {
                        setImageResource(R.drawable.ic_favorite_inactive)
                    }
                }
                // SPEED INDICATOR
                val indicator = when (speed.ordinal) {
                    // pingLevel ordinals 0 to 3 map in order to FAST, MODERATE, SLOW and DEFAULT,
                    // and a larger ordinal throws.
                    0 -> SpeedIndicatorView.Indicator.FAST
                    1 -> SpeedIndicatorView.Indicator.MODERATE
                    2 -> SpeedIndicatorView.Indicator.SLOW
                    3 -> SpeedIndicatorView.Indicator.DEFAULT
                    else -> throw NoWhenBranchMatchedException()
                }
                holder.speedIndicator.setSpeedIndicator(indicator)

                //LISTENER
                holder.itemView.setOnClickListener(OptionClickListener(fragment, item))
                // The favorite icon has its own listener, so tapping it does not also trigger the
                // row's OptionClickListener.
                holder.favoriteButton.setOnClickListener(FavoriteClickListener(fragment, serverItem))
                // ITEM BACKGROUND
                with(holder.itemView) {
                    // Sub items get a fixed ripple drawable. Top-level rows resolve
                    // selectableItemBackground from holder.context's theme, which here is the
                    // Application's theme.
                    if (isSubItem) {
                        setBackgroundResource(R.drawable.bg_server_list_item_ripple)
                    } else {
                        // With resolveRefs true, the attribute is followed to the drawable it
                        // references, so outValue.resourceId can be passed to
                        // setBackgroundResource.
                        val outValue = TypedValue()
                        holder.context.theme.resolveAttribute(
                            android.R.attr.selectableItemBackground,
                            outValue, true
                        )
                        setBackgroundResource(outValue.resourceId)
                    }
                }
            }
            REGION_ROW -> {
                holder as RegionViewHolder
                item as ServerListItem.Region
                with(item.regionItem) {
                    holder.regionName.text = regionName
                    holder.flagImage.setImageResource(flagResId)
                }
                holder.itemView.setOnClickListener((OptionClickListener(fragment, item)))
                // The arrow stays unrotated when the region is expanded and is turned 270 degrees
                // when it is collapsed.
                holder.arrowImage.rotation = if (item.isExpanded) 0f else 270f
            }
            SORTING_HEADER -> {
                holder as SortingViewHolder
                item as ServerListItem.Sorting
                with(holder.context) {
                    // Sort order by ordinal: region, country, speed
                    with(holder.headerText) {
                        // Ordinal 0 gets the regions title. Ordinals 1 and 2 share the same server
                        // title, and any other ordinal throws.
                        val headerTextID = when (item.sort.ordinal) {
                            0 -> R.string.server_list_available_regions
                            1 -> R.string.available_server
                            2 -> R.string.available_server
                            else -> throw NoWhenBranchMatchedException()
                        }
                        setText(getString(headerTextID))
                    }
                    with(holder.sortLayout) {
                        setOnClickListener(TaggedClickListener(fragment, 2))
                    }
                    with(holder.sortText) {
                        // Unlike the title, the sort label differs for each of the three ordinals.
                        val sortTextID = when (item.sort.ordinal) {
                            0 -> R.string.sorted_by_region
                            1 -> R.string.sorted_by_country
                            2 -> R.string.sorted_by_speed
                            else -> throw NoWhenBranchMatchedException()
                        }
                        setText(getString(sortTextID))
                    }
                }
            }
        }
    }

    /**
     * Callbacks for server, region, favorite and sort taps. The listeners in this adapter call the
     * first three by name on ServerFragment.
     */
    interface Listener {
        fun onServerClicked(serverItem: ServerItem)
        fun onRegionClicked(regionItem: RegionItem)
        fun onFavoriteClicked(serverItem: ServerItem)
        fun onSortClicked()
    }
}

/**
 * Hides the soft keyboard for the window that holds view. If the service cannot be cast to
 * InputMethodManager, nothing happens. The flags value of 0 adds no extra hide conditions.
 */
private fun hideKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}
