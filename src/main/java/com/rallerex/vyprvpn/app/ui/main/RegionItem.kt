package com.rallerex.vyprvpn.app.ui.main

import androidx.annotation.DrawableRes
import com.rallerex.vyprvpn.app.R

/**
 * A region the servers are grouped by. [id] is the region as the server list names it and as the
 * quick connect region is stored.
 */
enum class RegionItem(val id: String, val regionName: String, @DrawableRes val flagResId: Int) {
    NORTH_AMERICA("North America", "North America", R.drawable.ic_region_flag),
    SOUTH_AMERICA("South America", "South America", R.drawable.ic_region_flag),
    EUROPE("Europe", "Europe", R.drawable.ic_region_flag),
    ASIA("Asia", "Asia", R.drawable.ic_region_flag),
    OCEANIA("Oceania", "Oceania", R.drawable.ic_region_flag),
    AFRICA("Africa", "Africa", R.drawable.ic_region_flag),
    MIDDLE_EAST("Middle East", "Middle East", R.drawable.ic_region_flag);

    companion object {
        /** The region with this id, or null. */
        @JvmStatic
        fun find(region: String?): RegionItem? = entries.firstOrNull { it.id.equals(region, ignoreCase = true) }

        /** The region with this name, or null. */
        @JvmStatic
        fun fromName(name: String?): RegionItem? = entries.firstOrNull { it.regionName.equals(name, ignoreCase = true) }
    }
}
