/*
 * Holds the fields of one TCP header as plain mutable values, with the flag bits given as masks.
 */
package transport;

/**
 * The TCP header of a Packet (com.rallerex.vypervpn.vpncontroller.adblocker), with its flag bits.
 */
public final class TcpHeader {
    /**
     * Each constant is one bit of the flags byte, and masks can be ORed together.
     */
    public static final int FIN = 0x01;
    public static final int SYN = 0x02;
    public static final int RST = 0x04;
    public static final int PSH = 0x08;
    public static final int ACK = 0x10;

    public int sourcePort;
    public int destinationPort;
    public long sequenceNumber;
    public long acknowledgementNumber;
    public byte dataOffsetAndReserved;
    public int headerLength;
    public byte flags;
    public int window;
    public int checksum;
    public int urgentPointer;

    /**
     * True only when every bit of flag is set: for a bare SYN, isFlagSet(SYN | ACK) gives 0x02 &
     * 0x12 = 0x02, not 0x12, so false.
     */
    public boolean isFlagSet(int flag) {
        return (flags & flag) == flag;
    }

    @Override
    public String toString() {
        return "TcpHeader{sourcePort=" + sourcePort + ", destinationPort=" + destinationPort + ", sequenceNumber="
                + sequenceNumber + ", acknowledgementNumber=" + acknowledgementNumber + ", flags=" + flags + '}';
    }
}
