package packet;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One IPv4 packet from the start of its buffer; for a UDP DNS query to port 53, or its reply from
 * port 53, it gives the asked name.
 */
public final class PacketBuffer {
    public final ByteBuffer buffer;

    public PacketBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * The DNS header's flags (QR, opcode, ... rcode) behind a 20-byte IP and 8-byte UDP header.
     */
    public int getFlags() {
        return buffer.getShort(30) & 0xffff;
    }

    /**
     * The first question's name ("example.com"), or "" when the packet is no DNS query.
     */
    public String getDomainName() {
        ByteBuffer b = buffer.duplicate();
        int start = 0;
        if (b.limit() < 28 || (b.get(start) >> 4) != 4 || b.get(start + 9) != 17) {
            return "";
        }
        int ipHeader = (b.get(start) & 0x0f) * 4;
        int udp = start + ipHeader;
        int sourcePort = ((b.get(udp) & 0xff) << 8) | (b.get(udp + 1) & 0xff);
        int destPort = ((b.get(udp + 2) & 0xff) << 8) | (b.get(udp + 3) & 0xff);
        if (destPort != 53 && sourcePort != 53) {
            return "";
        }
        // 8 bytes of UDP header and 12 of DNS header, then the labels of the question
        int pos = udp + 8 + 12;
        StringBuilder name = new StringBuilder();
        while (pos < b.limit()) {
            int len = b.get(pos) & 0xff;
            if (len == 0 || len > 63 || pos + 1 + len > b.limit()) {
                break;
            }
            byte[] label = new byte[len];
            for (int i = 0; i < len; i++) {
                label[i] = b.get(pos + 1 + i);
            }
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(new String(label, StandardCharsets.US_ASCII));
            pos += 1 + len;
        }
        return name.toString();
    }
}
