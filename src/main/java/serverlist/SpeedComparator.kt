package serverlist

import com.rallerex.vyprvpn.app.ui.server.ServerViewModel

/** Orders server rows by ping, fastest first; rows without a ping (zero or less) go last. */
class SpeedComparator : Comparator<ServerViewModel.ListItem.Server> {
    override fun compare(a: ServerViewModel.ListItem.Server, b: ServerViewModel.ListItem.Server): Int =
        compareValuesBy(a, b, { if (it.serverItem.ping > 0) it.serverItem.ping else Int.MAX_VALUE }, { it.serverItem.name })
}
