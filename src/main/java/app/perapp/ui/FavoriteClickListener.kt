/*
 * Forwards a tap on a server row's favorite button to the fragment, for the server item it was
 * built with.
 */
package app.perapp.ui

import android.view.View
import com.rallerex.vyprvpn.app.ui.server.ServerFragment
import app.ui.server.ServerItem

internal class FavoriteClickListener(
    private val fragment: ServerFragment?,
    private val serverItem: ServerItem,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment?.onFavoriteClicked(serverItem)
    }
}
