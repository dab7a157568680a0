/*
 * Holds the four fields of one UDP header as plain mutable values; toString prints all but the
 * checksum.
 */
package transport;

/**
 * The UDP header of a Packet (com.rallerex.vypervpn.vpncontroller.adblocker).
 */
public final class UdpHeader {
    public int sourcePort;
    public int destinationPort;
    public int length;
    public int checksum;

    @Override
    public String toString() {
        return "UdpHeader{sourcePort=" + sourcePort + ", destinationPort=" + destinationPort + ", length=" + length + '}';
    }
}
