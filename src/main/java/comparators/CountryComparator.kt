package comparators

import com.rallerex.vyprvpn.repository.databasemodel.Server

/** Orders servers by name, which starts with the country. */
class CountryComparator : Comparator<Server> {
    override fun compare(a: Server, b: Server): Int =
        compareValuesBy(a, b, { it.name.lowercase() }, { it.hostname })
}
