package app.vpn;

import android.text.TextUtils;
import android.util.Patterns;

import com.rallerex.co.Co;
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;

import vpn.management.OpenVpnManager;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;

public final class UdpProxyRelay
  implements Runnable
{
  public InetAddress resolvedAddress;
  /**
   * setAddress replaces this field together with remoteAddress. The loop reads both fresh on each
   * pass, so a hop takes effect on the next iteration.
   */
  public DatagramChannel udpChannel;
  public InetSocketAddress remoteAddress;
  /**
   * Sender of the latest local datagram. Server replies are sent back to this address, and it
   * stays null until the first local datagram arrives.
   */
  public InetSocketAddress clientAddress;
  /**
   * The field is volatile so a stop request from another thread is seen by the loop. The loop
   * checks it once per pass, after the select wait of up to two seconds.
   */
  public volatile boolean running = true;
  public final VpnServiceOperator vpnServiceOperator;
  public final Co packetObfuscator = new Co();
  public final ByteBuffer readBuffer;
  public final ByteBuffer receiveBuffer;
  public final ByteBuffer overrideAddressBuffer;
  public final ByteBuffer routeToAddressBuffer;
  public final ByteBuffer deobfuscatedBuffer;
  public final ByteBuffer obfuscatedBuffer;
  public final int localPort;
  public final int remotePort;
  public final int obfuscationKey;
  public final ProxyListener listener;
  public String hostName;
  public Selector selector = null;
  /**
   * forwardInbound writes this when a valid IP address text is found after a packet. run clears it
   * once it has switched to that address.
   */
  public String overrideAddressText = null;
  
  /**
   * The constructor resolves host and connects udpChannel at once with rethrow true, so a failed
   * lookup or connect makes construction throw. The selector and channel created here are the ones
   * run() uses.
   */
  public UdpProxyRelay(String host, int port, VpnServiceOperator operator, int key, ProxyListener proxyListener)
    throws IOException
  {
    localPort = 8888;
    readBuffer = ByteBuffer.allocateDirect(Co.maxSize());
    receiveBuffer = ByteBuffer.allocateDirect(4096);
    overrideAddressBuffer = ByteBuffer.allocateDirect(16);
    routeToAddressBuffer = ByteBuffer.allocateDirect(16);
    deobfuscatedBuffer = ByteBuffer.allocateDirect(Co.maxSize());
    obfuscatedBuffer = ByteBuffer.allocateDirect(4096);
    remotePort = port;
    vpnServiceOperator = operator;
    obfuscationKey = key;
    listener = proxyListener;
    setAddress(host, true);
  }
  
  public final void forwardInbound(DatagramChannel remoteChannel, InetSocketAddress remote, DatagramChannel localChannel)
    throws IOException
  {
    ByteBuffer packet = receiveBuffer;
    packet.clear();
    // DatagramChannel.receive discards whatever part of a datagram does not fit in the 4096-byte
    // buffer.
    InetSocketAddress sender = (InetSocketAddress)localChannel.receive(packet);
    packet.flip();
    // A null sender means no datagram was waiting on the non-blocking local channel.
    if (sender != null)
    {
      clientAddress = sender;
      int length = packet.limit();
      Co obfuscator = packetObfuscator;
      ByteBuffer output = obfuscatedBuffer;
      ByteBuffer addressBuffer = overrideAddressBuffer;
      // The returned value is the number of bytes of output to send. A value of 0 or less sends
      // nothing.
      int obfuscatedSize = obfuscator.obfuscatePacket(packet, length, output, addressBuffer);
      try
      {
        // clear sets position 0 and limit 16, so the decode reads all 16 bytes of
        // overrideAddressBuffer.
        addressBuffer.clear();
        CharBuffer chars = StandardCharsets.ISO_8859_1.decode(addressBuffer);
        // Collect the NUL-padded address the obfuscator wrote.
        StringBuilder builder = new StringBuilder();
        for (char c : chars.array()) {
          if (c != '\0') {
            builder.append(c);
          }
        }
        String address = builder.toString();
        // Only text that matches Patterns.IP_ADDRESS becomes a hop target. An all-NUL buffer gives
        // an empty string and is ignored.
        if ((!TextUtils.isEmpty(address)) && (Patterns.IP_ADDRESS.matcher(address).matches()))
        {
          timber.log.Timber.d("Hopping. overrideAddressBuffer has %s", new Object[] { address });
          overrideAddressText = address;
        }
        addressBuffer.flip();
      }
      catch (Exception e)
      {
        timber.log.Timber.e(e);
      }
      // Oversized results are only logged, and the packet is still sent below.
      if (obfuscatedSize > 1500)
      {
        StringBuilder message = new StringBuilder();
        message.append("Obfuscated packet too long: ");
        message.append(obfuscatedSize);
        message.append(" Original size: ");
        message.append(packet.limit());
        timber.log.Timber.w(message.toString(), new Object[0]);
      }
      if (obfuscatedSize > 0)
      {
        output.limit(obfuscatedSize);
        output.position(0);
        try
        {
          remoteChannel.send(output, remote);
        }
        catch (IOException e)
        {
          timber.log.Timber.e(e);
        }
      }
    }
  }
  
  public final void forwardOutbound(DatagramChannel remoteChannel, DatagramChannel localChannel)
    throws IOException
  {
    ByteBuffer packet = readBuffer;
    packet.clear();
    // read is allowed because udpChannel is connected to remoteAddress. On the non-blocking
    // channel it returns 0 when nothing is waiting.
    int read = remoteChannel.read(packet);
    packet.flip();
    if (read > 0)
    {
      InetSocketAddress client = clientAddress;
      int length = packet.limit();
      Co obfuscator = packetObfuscator;
      ByteBuffer output = deobfuscatedBuffer;
      ByteBuffer addressBuffer = routeToAddressBuffer;
      int deobfuscatedSize = obfuscator.deobfuscatePacket(packet, length, output, addressBuffer);
      try
      {
        addressBuffer.clear();
        CharBuffer chars = StandardCharsets.ISO_8859_1.decode(addressBuffer);
        // Collect the NUL-padded address the obfuscator wrote.
        StringBuilder builder = new StringBuilder();
        for (char c : chars.array()) {
          if (c != '\0') {
            builder.append(c);
          }
        }
        String address = builder.toString();
        // Unlike the inbound side, this address is only logged and never changes the remote
        // address.
        if (!TextUtils.isEmpty(address)) {
          timber.log.Timber.d("Hopping. routeToAddressBuffer has %s", new Object[] { address });
        }
        addressBuffer.flip();
      }
      catch (Exception e)
      {
        timber.log.Timber.e(e);
      }
      if (deobfuscatedSize > 0)
      {
        output.limit(deobfuscatedSize);
        output.position(0);
        try
        {
          // Replies go to the last local sender that forwardInbound recorded.
          localChannel.send(output, client);
        }
        catch (IOException e)
        {
          timber.log.Timber.e(e);
        }
      }
    }
  }
  
  /**
   * Replaces udpChannel with a fresh non-blocking channel connected to remoteAddress. The old
   * channel's local address is captured before it is closed, so the new one can try to keep the
   * same local port across hops.
   */
  public final void reconnectChannel()
    throws IOException
  {
    DatagramChannel channel = udpChannel;
    SocketAddress localAddress;
    if (channel != null)
    {
      localAddress = channel.socket().getLocalSocketAddress();
      udpChannel.disconnect();
      udpChannel.close();
    }
    else
    {
      localAddress = null;
    }
    udpChannel = DatagramChannel.open();
    udpChannel.configureBlocking(false);
    udpChannel.socket().setReuseAddress(true);
    if (localAddress != null) {
      // Reusing the previous local address is best effort.
      try
      {
        udpChannel.socket().bind(localAddress);
      }
      catch (RuntimeException|IOException ignored) {}
    }
    udpChannel.connect(remoteAddress);
    DatagramSocket socket = udpChannel.socket();
    // The new socket is passed to vpnServiceOperator.protect before it is registered with the
    // selector.
    vpnServiceOperator.protect(socket);
    // 1 is SelectionKey.OP_READ. Closing the old channel cancelled its key, so the new channel
    // needs its own registration for select to wake on server data.
    udpChannel.register(selector, 1);
  }
  
  /**
   * hostName is stored before resolving, so after a failed hop it already equals the new text and
   * run does not try that address again. With rethrow false the IOException is only logged.
   */
  public final synchronized void setAddress(String host, boolean rethrow)
    throws IOException
  {
    hostName = host;
    try
    {
      resolvedAddress = InetAddress.getByName(host);
      remoteAddress = new InetSocketAddress(resolvedAddress, remotePort);
      // The selector is created once and kept across hops. Only the channel registered on it
      // changes.
      if (selector == null) {
        selector = Selector.open();
      }
      reconnectChannel();
    }
    catch (IOException e)
    {
      timber.log.Timber.e(e);
      if (rethrow) {
        throw e;
      }
    }
  }
  
  public static abstract interface ProxyListener {}
  
  @Override
  public final void run()
  {
    packetObfuscator.init(obfuscationKey);
    DatagramChannel localChannel = null;
    try
    {
      localChannel = DatagramChannel.open();
      localChannel.socket().bind(new InetSocketAddress("127.0.0.1", localPort));
      localChannel.configureBlocking(false);
      try
      {
        localChannel.register(selector, 1);
      }
      catch (IOException e)
      {
        timber.log.Timber.e(e);
      }
    }
    catch (Exception e)
    {
      timber.log.Timber.e(e);
      try
      {
        if (localChannel != null) {
          localChannel.close();
        }
        udpChannel.close();
        selector.close();
      }
      catch (IOException closeError)
      {
        timber.log.Timber.e(closeError);
      }
      return;
    }
    // Both directions are polled on every pass whether or not the selector reported them. The
    // non-blocking channels return nothing when they are idle.
    while (running)
    {
      // These are captured per pass, so a hop made at the end of this pass only affects the next
      // one.
      DatagramChannel remoteChannel = udpChannel;
      InetSocketAddress remote = remoteAddress;
      try
      {
        forwardInbound(remoteChannel, remote, localChannel);
      }
      catch (IOException e)
      {
        timber.log.Timber.e(e);
      }
      try
      {
        forwardOutbound(remoteChannel, localChannel);
      }
      catch (IOException e)
      {
        timber.log.Timber.e(e);
      }
      String newAddress = overrideAddressText;
      // Comparing with hostName avoids reconnecting when the current address is repeated.
      if ((newAddress != null) && (!newAddress.equals(hostName)))
      {
        StringBuilder message = new StringBuilder();
        message.append("newAddressText is ");
        message.append(overrideAddressText);
        message.append(", currentAddressText is ");
        message.append(hostName);
        timber.log.Timber.d(message.toString(), new Object[0]);
        try
        {
          // setAddress with rethrow false logs its own IOException, so the two lines after it
          // always run and the override is cleared even when resolving failed.
          setAddress(overrideAddressText, false);
          hostName = overrideAddressText;
          overrideAddressText = null;
        }
        catch (IOException e)
        {
          timber.log.Timber.e(e);
        }
      }
      try
      {
        // Waits up to 2000 ms for a channel to become readable, which paces the loop when both
        // sides are idle.
        selector.select(2000L);
      }
      catch (IOException e)
      {
        timber.log.Timber.e(e);
      }
    }
    try
    {
      timber.log.Timber.Forest logger = timber.log.Timber.Forest;
      logger.d("close channels", new Object[0]);
      // Reached only after running turns false. An IOException from any close skips the remaining
      // closes and the listener update.
      udpChannel.close();
      localChannel.close();
      selector.close();
      ProxyListener proxyListener = listener;
      // listener must be null or an OpenVpnManager for the cast below to succeed.
      if (proxyListener != null)
      {
        // Clears proxyRunning on the OpenVpnManager, which OpenVpnController hands in as the listener.
        OpenVpnManager manager = (OpenVpnManager) proxyListener;
        logger.d("Proxy stopped event");
        manager.proxyRunning = false;
      }
    }
    catch (IOException e)
    {
      timber.log.Timber.e(e);
    }
    packetObfuscator.release();
  }
}
