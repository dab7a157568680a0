package callbacks

import com.rallerex.vyprvpn.app.ui.ContentBlockingActivity
import packet.PacketBuffer

/**
 * The malicious-site warning's "proceed" button: the host is allowed from now on and the DNS
 * answer held back for it goes to the local VPN unchanged.
 */
class ModalCancelCallback(
    private val activity: ContentBlockingActivity,
    private val host: String
) : () -> Unit {

    override fun invoke() {
        val blocker = activity.businessLogic.openVpnController.manager.vpnConfig
        blocker.allowedCache.add(host)
        val request = synchronized(blocker) { blocker.preblockRequests.remove(host) } as PacketBuffer?
        if (request != null) {
            blocker.tag?.onAllowed(request)
        }
    }
}
