/*
 * Holds the decoded fields of one IPv4 header as plain mutable fields, together with the
 * transport-protocol enum and a short text form for logging.
 */
package com.rallerex.vypervpn.vpncontroller.adblocker;

import java.net.InetAddress;

/**
 * The IPv4 header of a {@link Packet}, field by field as Packet reads and writes it.
 */
public final class IP4Header {
    public byte version;
    public byte ihl;
    public int headerLength;
    public short typeOfService;
    public int totalLength;
    /**
     * Identification, flags and fragment offset share one int, as they fill the header's second
     * 32-bit word together.
     */
    public int identificationAndFlagsAndFragmentOffset;
    public short ttl;
    public TransportProtocol protocol;
    public int headerChecksum;
    public InetAddress sourceAddress;
    public InetAddress destinationAddress;

    public enum TransportProtocol {
        TCP(6),
        UDP(17),
        /**
         * 6 and 17 are the standard IPv4 protocol numbers for TCP and UDP, and Other carries 0xFF
         * as its number.
         */
        Other(0xFF);

        public final int number;

        TransportProtocol(int number) {
            this.number = number;
        }
    }

    @Override
    public String toString() {
        // Only version, length, protocol and addresses are printed, with each address in text form
        // and a null address printed as null.
        return "IP4Header{version=" + version + ", totalLength=" + totalLength + ", protocol=" + protocol
                + ", sourceAddress=" + (sourceAddress == null ? null : sourceAddress.getHostAddress())
                + ", destinationAddress=" + (destinationAddress == null ? null : destinationAddress.getHostAddress()) + '}';
    }
}
