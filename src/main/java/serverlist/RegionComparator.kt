package serverlist

import com.rallerex.vyprvpn.repository.databasemodel.Server

/** Orders servers by region, then by name within a region. */
class RegionComparator : Comparator<Server> {
    override fun compare(a: Server, b: Server): Int =
        compareValuesBy(a, b, { it.region.lowercase() }, { it.name.lowercase() })
}
