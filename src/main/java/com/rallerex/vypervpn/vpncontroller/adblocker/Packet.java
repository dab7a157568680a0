/*
 * Parses an IPv4 packet and its TCP or UDP header out of a ByteBuffer, then lets the headers be
 * edited and written back. The constructor consumes the headers with relative reads, leaving the
 * kept buffer positioned at the payload. updateTcpHeader rebuilds a TCP packet in a new buffer
 * through writeTo, then recomputes the TCP checksum and, through updateIp4Checksum, the IPv4
 * checksum of the current buffer.
 */
package com.rallerex.vypervpn.vpncontroller.adblocker;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import transport.TcpHeader;
import transport.UdpHeader;

public final class Packet
{

  public final IP4Header ip4Header;
  public TcpHeader tcpHeader;
  public UdpHeader udpHeader;
  public ByteBuffer buffer;
  public boolean isTcp;
  public boolean isUdp;
  
  public Packet(ByteBuffer buffer_) throws UnknownHostException
  {
      IP4Header ip4Header = new IP4Header();

      byte versionAndIHL = buffer_.get();
      ip4Header.version = (byte)(versionAndIHL >> 4);
      ip4Header.ihl = (byte)(versionAndIHL & 0x0F);
      // IHL counts 32-bit words, so the usual value 5 gives a 20-byte header.
      ip4Header.headerLength = ip4Header.ihl << 2;

      ip4Header.typeOfService = (short)(buffer_.get() & 0xFF);
      // Masking keeps 16-bit fields unsigned, so a raw short of -1 becomes 65535.
      ip4Header.totalLength = (((buffer_.getShort()) & 0xFFFF));

      ip4Header.identificationAndFlagsAndFragmentOffset = buffer_.getInt();

      ip4Header.ttl = (short)(buffer_.get() & 0xFF);
      short protocolNum = (short)(buffer_.get() & 0xFF);
      // Only protocol numbers 6 and 17 get a transport header parsed; any other leaves both
      // transport headers null and both flags false.
      ip4Header.protocol =
      (protocolNum == 6
       ? IP4Header.TransportProtocol.TCP
       : (protocolNum == 17 ? IP4Header.TransportProtocol.UDP
                            : IP4Header.TransportProtocol.Other));

      ip4Header.headerChecksum = (((buffer_.getShort()) & 0xFFFF));

      byte[] addressBytes = new byte[4];
      buffer_.get(addressBytes, 0, 4);
      ip4Header.sourceAddress = InetAddress.getByAddress(addressBytes);

      buffer_.get(addressBytes, 0, 4);
      ip4Header.destinationAddress = InetAddress.getByAddress(addressBytes);

      this.ip4Header = ip4Header;

      if (ip4Header.protocol == IP4Header.TransportProtocol.TCP)
      {
          TcpHeader tcpHeader = new TcpHeader();

          tcpHeader.sourcePort = (((buffer_.getShort()) & 0xFFFF));
          tcpHeader.destinationPort = (((buffer_.getShort()) & 0xFFFF));

          tcpHeader.sequenceNumber = ((long)buffer_.getInt()) & 0xFFFFFFFFL;
          tcpHeader.acknowledgementNumber = ((long)buffer_.getInt()) & 0xFFFFFFFFL;

          tcpHeader.dataOffsetAndReserved = buffer_.get();
          // The data offset sits in the high nibble and counts words, so (byte & 0xF0) >> 2 equals
          // offset × 4: 0x50 gives 20 bytes.
          tcpHeader.headerLength = ((tcpHeader.dataOffsetAndReserved) & 0xF0) >> 2;

          tcpHeader.flags = buffer_.get();

          tcpHeader.window = (((buffer_.getShort()) & 0xFFFF));
          tcpHeader.checksum = (((buffer_.getShort()) & 0xFFFF));
          tcpHeader.urgentPointer = (((buffer_.getShort()) & 0xFFFF));

          // skip the TCP options
          byte[] options = new byte[Math.max(tcpHeader.headerLength - 20, 0)];
          // A header of 20 bytes or less reads nothing here.
          buffer_.get(options, 0, options.length);
          this.tcpHeader = tcpHeader;
          isTcp = true;
      }
      else if (ip4Header.protocol == IP4Header.TransportProtocol.UDP)
      {
          UdpHeader udpHeader = new UdpHeader();
          udpHeader.sourcePort = (((buffer_.getShort()) & 0xFFFF));
          udpHeader.destinationPort = (((buffer_.getShort()) & 0xFFFF));
          udpHeader.length = (((buffer_.getShort()) & 0xFFFF));
          udpHeader.checksum = (((buffer_.getShort()) & 0xFFFF));
          this.udpHeader = udpHeader;
          isUdp = true;
      }

      buffer = buffer_;
  }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("Packet{");
        sb.append("ip4Header=").append(ip4Header);
        if (isTcp) {
            sb.append(", tcpHeader=").append(tcpHeader);
        } else if (isUdp) {
            sb.append(", udpHeader=").append(udpHeader);
        }
        // Reports the bytes between position and limit, which after construction are the payload.
        sb.append(", payloadSize=").append(buffer.limit() - buffer.position());
        sb.append('}');
        return sb.toString();
    }


	public final void writeTo(ByteBuffer paramByteBuffer)
	{
		// Writes at the target's current position: 20 IPv4 bytes, then 8 UDP or 20 TCP bytes.
		// Options and payload are never written.
		paramByteBuffer.put((byte)((byte)this.ip4Header.version << 4 | this.ip4Header.ihl));

		paramByteBuffer.put((byte)this.ip4Header.typeOfService);
		paramByteBuffer.putShort((short)this.ip4Header.totalLength);
		paramByteBuffer.putInt(this.ip4Header.identificationAndFlagsAndFragmentOffset);

		paramByteBuffer.put((byte)this.ip4Header.ttl);

		paramByteBuffer.put((byte)this.ip4Header.protocol.number);

		paramByteBuffer.putShort((short)this.ip4Header.headerChecksum);

		paramByteBuffer.put(this.ip4Header.sourceAddress.getAddress());
		paramByteBuffer.put(this.ip4Header.destinationAddress.getAddress());
		if (this.isUdp)
		{
			paramByteBuffer.putShort((short)this.udpHeader.sourcePort);
			paramByteBuffer.putShort((short)this.udpHeader.destinationPort);
			paramByteBuffer.putShort((short)this.udpHeader.length);
			paramByteBuffer.putShort((short)this.udpHeader.checksum);
		}
		else if (this.isTcp)
		{
			paramByteBuffer.putShort((short)this.tcpHeader.sourcePort);
			paramByteBuffer.putShort((short)this.tcpHeader.destinationPort);
			paramByteBuffer.putInt((int)this.tcpHeader.sequenceNumber);
			paramByteBuffer.putInt((int)this.tcpHeader.acknowledgementNumber);
			paramByteBuffer.put(this.tcpHeader.dataOffsetAndReserved);
			paramByteBuffer.put(this.tcpHeader.flags);
			paramByteBuffer.putShort((short)this.tcpHeader.window);
			paramByteBuffer.putShort((short)this.tcpHeader.checksum);
			paramByteBuffer.putShort((short)this.tcpHeader.urgentPointer);
		}
	}

	public final void swapSourceAndDestination()
	{
		// Only the header objects change; the bytes in buffer and both checksums stay as they
		// were.
		IP4Header localIP4Header = this.ip4Header;
		InetAddress newSourceAddress = localIP4Header.destinationAddress;
		localIP4Header.destinationAddress = localIP4Header.sourceAddress;
		localIP4Header.sourceAddress = newSourceAddress;
		if (this.isUdp)
		{
			UdpHeader localUdpHeader = this.udpHeader;
			int newSourcePort = localUdpHeader.destinationPort;
			localUdpHeader.destinationPort = localUdpHeader.sourcePort;
			localUdpHeader.sourcePort = newSourcePort;
			return;
		}
		if (this.isTcp)
		{
			TcpHeader localTcpHeader = this.tcpHeader;
			int newSourcePort = localTcpHeader.destinationPort;
			localTcpHeader.destinationPort = localTcpHeader.sourcePort;
			localTcpHeader.sourcePort = newSourcePort;
		}
	}

	public final void updateIp4Checksum()
	{
		// The duplicate shares content with buffer, so zeroing the checksum field also zeroes it
		// in buffer, while the duplicate's own position runs from 0.
		ByteBuffer paramByteBuffer = this.buffer.duplicate();
		int k = 0;
		((Buffer) paramByteBuffer).position(0);

		// the checksum field is zeroed before the header is summed
		paramByteBuffer.putShort(10, (short)0);

		IP4Header localIP4Header = this.ip4Header;
		// Adds headerLength bytes as 16-bit words, two bytes per step.
		for (int i = localIP4Header.headerLength; i > 0; i -= 2)
			k = k + (paramByteBuffer.getShort() & 0xFFFF);

		while (true)
		{
			int i = k >> 16;
			if (i <= 0)
			{
				// Inverts the folded sum; only its low 16 bits reach the buffer at offset 10.
				this.ip4Header.headerChecksum = (k = (int)(k ^ 0xFFFFFFFF));
				this.buffer.putShort(10, (short)k);
				return;
			}
			// Folds the carry back in until the sum fits 16 bits, e.g. 0x1FFFE becomes 0xFFFE + 1
			// = 0xFFFF.
			k = (k & 0xFFFF) + i;
		}
	}


	/**
	 * Needs a TCP packet, since tcpHeader is dereferenced. The target must hold paramInt payload
	 * bytes from offset 40, where the checksum loop reads them, because only the 40 header bytes
	 * are written here.
	 */
	public final void updateTcpHeader(ByteBuffer paramByteBuffer, byte paramByte, long paramLong1, long paramLong2, int paramInt)
	{
		((Buffer) paramByteBuffer).position(0);
		writeTo(paramByteBuffer);
		this.buffer = paramByteBuffer;

		TcpHeader tcpHeader = this.tcpHeader;
		tcpHeader.flags = paramByte;
		// Absolute puts patch the header just written without moving the position. Offset 33 is 20
		// IP bytes plus 13.
		paramByteBuffer.put(33, paramByte);
		tcpHeader.sequenceNumber = paramLong1;
		this.buffer.putInt(24, (int)paramLong1);
		tcpHeader.acknowledgementNumber = paramLong2;
		this.buffer.putInt(28, (int)paramLong2);
		// 80 is 0x50: a data offset of 5 words, i.e. a 20-byte header without options.
		tcpHeader.dataOffsetAndReserved = 80;
		this.buffer.put(32, (byte)80);
		int tcpLength = 20 + paramInt;
		IP4Header localIP4Header = this.ip4Header;
		// pseudo-header: source and destination addresses, protocol 6 and the TCP length
		ByteBuffer addressBuffer = ByteBuffer.wrap(localIP4Header.sourceAddress.getAddress());
		int sum = (addressBuffer.getShort() & 0xFFFF) + (addressBuffer.getShort() & 0xFFFF);
		addressBuffer = ByteBuffer.wrap(localIP4Header.destinationAddress.getAddress());
		// 26 is protocol number 6 plus the 20-byte TCP header, so with paramInt it covers protocol
		// and TCP length; a 100-byte payload adds 126.
		sum = paramInt + 26 + ((addressBuffer.getShort() & 0xFFFF) + (addressBuffer.getShort() & 0xFFFF) + sum);

		ByteBuffer checksumBuffer = this.buffer.duplicate();
		// Zeroing through the duplicate also clears the shared content, so the old checksum is not
		// summed.
		checksumBuffer.putShort(36, (short)0);

		((Buffer) checksumBuffer).position(20);
		while (tcpLength > 1)
		{
			sum = sum + (checksumBuffer.getShort() & 0xFFFF);
			tcpLength -= 2;
		}
		if (tcpLength > 0)
			sum = sum + (((short)(checksumBuffer.get() & 0xFF)) << 8);
		while (true)
		{
			int carry = sum >> 16;
			if (carry <= 0)
			{
				tcpHeader.checksum = (sum = (int)(sum ^ 0xFFFFFFFF));
				this.buffer.putShort(36, (short)sum);
				// This is 20 IPv4 plus 20 TCP header bytes plus the payload. It must be written
				// before updateIp4Checksum because the total length is part of the summed header.
				int totalLength = 40 + paramInt;
				this.buffer.putShort(2, (short)totalLength);
				localIP4Header.totalLength = totalLength;
				updateIp4Checksum();
				return;
			}
			sum = (sum & 0xFFFF) + carry;
		}
	}
}
