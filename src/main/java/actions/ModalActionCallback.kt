package actions

import com.rallerex.vyprvpn.app.ui.ContentBlockingActivity
import packet.PacketBuffer

/**
 * The malicious-site warning's "block" button ([kind] 1): the host is kept blocked and the DNS
 * answer held back for it goes to the local VPN as a refusal.
 */
class ModalActionCallback(
    private val kind: Int,
    private val activity: ContentBlockingActivity,
    private val host: String
) : () -> Unit {

    override fun invoke() {
        val blocker = activity.businessLogic.openVpnController.manager.vpnConfig
        blocker.deniedCache.add(host)
        val request = synchronized(blocker) { blocker.preblockRequests.remove(host) } as PacketBuffer?
        if (request != null) {
            blocker.tag?.onBlocked(request)
        }
    }
}
