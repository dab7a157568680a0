package app.vpn.core

import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.ui.ContentBlockingActivity
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import packet.PacketBuffer

/**
 * J22: the malicious-site filter holds back the DNS answer for a host on its list
 * (assets/adblocker/hosts.txt) and asks the user through ContentBlockingActivity; other hosts pass.
 */
@RunWith(RobolectricTestRunner::class)
class DnsBlockerTest {

    /** A DNS answer from port 53 as it comes back through the local VPN: IPv4, UDP, DNS header, question. */
    private fun dnsAnswer(host: String): PacketBuffer {
        val buffer = ByteBuffer.allocate(512)
        buffer.put(0x45.toByte()).put(0).putShort(0).putInt(0).put(64).put(17).putShort(0)
        buffer.put(byteArrayOf(8, 8, 8, 8)).put(byteArrayOf(10, 0, 0, 1))
        buffer.putShort(53).putShort(40000.toShort()).putShort(0).putShort(0)
        buffer.putShort(0x1234).putShort(0x8180.toShort()).putShort(1).putShort(1).putShort(0).putShort(0)
        for (label in host.split('.')) {
            buffer.put(label.length.toByte()).put(label.toByteArray())
        }
        buffer.put(0).putShort(1).putShort(1)
        buffer.flip()
        return PacketBuffer(buffer)
    }

    @Test
    fun listedHostIsHeldBackAndUserAsked() {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        val blocker = DnsBlocker(app, app.businessLogicVpnLazy.get())
        blocker.loadHosts()

        assertTrue(blocker.checkPacket(dnsAnswer("www.Malware.example.test")))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ContentBlockingActivity::class.java.name, intent.component!!.className)
        assertEquals("malware.example.test", intent.getStringExtra("uri_blocking"))
        assertTrue(blocker.preblockRequests.containsKey("malware.example.test"))

        assertFalse(blocker.checkPacket(dnsAnswer("www.example.org")))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
