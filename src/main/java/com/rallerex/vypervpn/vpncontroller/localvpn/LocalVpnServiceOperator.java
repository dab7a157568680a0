/*
 * Runs a local Android VPN interface, either as a kill switch or as a DNS content blocker, and
 * moves raw packets between it and worker threads. establishVpn builds and stores the tun
 * descriptor, and reports failure through the controller. PacketPump loops on that descriptor: it
 * sorts outgoing packets into UDP and TCP queues and writes reply buffers from writeQueue back,
 * recycling them through BufferPool. The worker threads are static fields shared by every
 * instance, and stopThreads closes the interface and interrupts them when the service is
 * destroyed.
 */
package com.rallerex.vypervpn.vpncontroller.localvpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.io.BufferPool;
import app.io.UdpSelectorThread;
import app.util.AppHelpers;
import app.vpn.core.DnsBlocker;
import com.rallerex.vypervpn.vpncontroller.adblocker.Packet;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener.VpnEvent;
import com.rallerex.vyprvpn.app.common.logging.AppLogger;
import okhttp3.internal.Util;
import vpn.management.OpenVpnManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LocalVpnServiceOperator extends VpnService
{
    /**
     * Receives the binder's notification messages, so it must be assigned before the binder
     * handles LAST_CALL_TRANSACTION.
     */
    public Messenger messenger;
	/**
	 * Non-null while an interface is up: establishVpn returns early in that case, and stopThreads
	 * closes and clears it.
	 */
	public ParcelFileDescriptor tunnelInterface = null;
	/**
	 * Must be set before establishVpn, which reads its statusStats and settings and reports errors
	 * through dispatchEvent.
	 */
	public OpenVpnManager controller;

	public DnsBlocker adFilter;

	public enum Feature {
		KILL_SWITCH,
		CONTENT_BLOCKER
	}

	/**
	 * Both a null result from establish() and any exception dispatch the same
	 * LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE event; dns is iterated only in CONTENT_BLOCKER
	 * mode.
	 */
	public final void establishVpn(HashSet<String> dns, Feature feature) {
		VpnEvent event = VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE;
		try {
			// A second call while an interface exists creates nothing and dispatches no event.
			if (tunnelInterface != null) return ;

			Builder builder = this.new Builder();
			controller.statusStats.reset();
			builder.addAddress("10.0.0.1", 24);
			// A zero-length prefix sends all IPv4 traffic into the tunnel.
			builder.addRoute("0.0.0.0", 0);

			// Add a /24 route for the network derived from this address
			InetAddress inetAddress = AppHelpers.findLocalIpv4Address();
			if (inetAddress != null) {
				String route = AppHelpers.toSubnetPrefix(inetAddress.getHostAddress());
				AppLogger.debug(route);
				// A null prefix from toSubnetPrefix skips the extra route instead of failing the
				// setup.
				if (route != null) {
					builder.addRoute(route, 24);
				}
			}

			// DNS service
			if (feature == Feature.CONTENT_BLOCKER) {
				// Only content-blocker mode sets DNS servers; kill-switch mode adds none.
				for (String dnsServer : dns) {
					AppLogger.debug("adding DNS %s", dnsServer);
					builder.addDnsServer(dnsServer);
				}
			}

			String sessionName = controller.settings.appName();
			// Excluding the app's own package lets its traffic bypass the tunnel; a null feature
			// keeps appName as the session name.
			if (feature == Feature.KILL_SWITCH) {
				sessionName = controller.settings.mixpanelDescription();
				builder.addDisallowedApplication(getPackageName());
			} else if (feature == Feature.CONTENT_BLOCKER) {
				sessionName = controller.settings.getContentFilterTitle();
			}

			tunnelInterface = builder.setSession(sessionName).setConfigureIntent(null).establish();
			if (tunnelInterface == null) {
				controller.dispatchEvent(event, null, null);
			}

		} catch (Exception e) {
			AppLogger.error("Error in local vpn create %s", e, e.getMessage());
			controller.dispatchEvent(event, null, null);
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		// Each bind gets a new binder, holding only a weak reference to the service.
		VpnBinder binder = new VpnBinder(this);
		return binder;
	}
	
	public static final class VpnBinder extends Binder
	{
		public final WeakReference<LocalVpnServiceOperator> serviceRef;
		
		public VpnBinder(LocalVpnServiceOperator localVpnOperator)
		{
			serviceRef = new WeakReference<LocalVpnServiceOperator>(localVpnOperator);
		}
		
		@Override
		public final boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException
		{
			// Only LAST_CALL_TRANSACTION is handled here; other codes get Binder's default
			// handling.
			if (!(IBinder.LAST_CALL_TRANSACTION == code))
			{
				return super.onTransact(code, data, reply, flags);
			}
			
			LocalVpnServiceOperator vpnOperator = serviceRef.get();

			// prepare() returns null if the permission
            // has already been granted.
			if (VpnService.prepare(vpnOperator.controller.application) == null)
			{
				try {
					vpnOperator.messenger.send(Message.obtain(null, 2, 1, 0));
				} catch (RemoteException e) {
					AppLogger.warn("Remote Exception in stopping LocalVpnService by SYSTEM_DISCONNECT_EVENT");
				}
			}
			else
			{
				try {
					vpnOperator.messenger.send(Message.obtain(null, 1, 1, 0));
				} catch (RemoteException e) {
					AppLogger.warn("Remote Exception in stopping LocalVpnService by SYSTEM_DISCONNECT_EVENT");
				}
			}
			// Reports the code as handled even when the message could not be sent.
			return true;
		}
	}
	
	@Override
	public final void onCreate() {
		super.onCreate();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();

		stopThreads();
		AppLogger.info("Stopped");
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed; the intent is
		// not used.
		return START_STICKY;
	}

	/**
	 * These static workers are shared across instances. PacketPump needs udpWorker and tcpWorker
	 * assigned before it runs.
	 */
	public static TcpWorker tcpWorker;
	public static UdpWorker udpWorker;
	public static TcpSelectorThread inputWorker;
	public static UdpSelectorThread outputWorker;
	public static Thread vpnThread;


	public static final class PacketPump implements Runnable {

		public final FileDescriptor tunnelFd;
		public final ConcurrentLinkedQueue<Packet> udpOutbound;
		public final ConcurrentLinkedQueue<Packet> tcpOutbound;
		public final ConcurrentLinkedQueue<ByteBuffer> writeQueue;

		public PacketPump (FileDescriptor tunnelFd, ConcurrentLinkedQueue<Packet> udpOutbound, ConcurrentLinkedQueue<Packet> tcpOutbound,
					ConcurrentLinkedQueue<ByteBuffer> writeQueue) {
			this.tunnelFd = tunnelFd;
			this.udpOutbound = udpOutbound;
			this.tcpOutbound = tcpOutbound;
			this.writeQueue = writeQueue;
		}

		@Override public final void run () {

			FileChannel tunr = null;
			FileChannel tunnelWriter = null;

			// Both channels wrap the same tun descriptor: one reads outgoing packets, the other
			// writes replies.
			tunr = new FileInputStream(tunnelFd).getChannel();
			tunnelWriter = new FileOutputStream(tunnelFd).getChannel();
			try {
				boolean dataSent = true;
				boolean dataReceived = true;
				Thread thread = Thread.currentThread();
				ByteBuffer bufferFromNetwork = null;
				while (!thread.isInterrupted ()) {
					// a buffer handed to a worker is replaced, an unused one is reused
					if (dataSent) bufferFromNetwork = BufferPool.acquire();
					else bufferFromNetwork.clear();

					// A read of zero or less marks dataSent false, so the same buffer is cleared
					// and reused.
					int readBytes = tunr.read (bufferFromNetwork);
					if (readBytes > 0) {
						dataSent = true;
						bufferFromNetwork.flip();
						Packet packet = new Packet(bufferFromNetwork);

						if (packet.isUdp) {
							AppLogger.debug("UDP packet");
							// Starting the worker only while its state is NEW launches it on the
							// first packet of its kind and never starts it twice.
							if (udpWorker.getState() == Thread.State.NEW) udpWorker.start();
							udpOutbound.offer(packet);
						} else if (packet.isTcp) {
							AppLogger.debug("TCP packet");
							if (tcpWorker.getState() == Thread.State.NEW) tcpWorker.start();
							tcpOutbound.offer(packet);
						} else {
							// An unrecognised packet is dropped, and its buffer is kept for the
							// next read.
							dataSent = false;
							AppLogger.debug("Unknown Output packet");
						}
					} else {
						dataSent = false;
					}

					ByteBuffer bufferToNetwork = writeQueue.poll();
					if (bufferToNetwork != null) {
						dataReceived = true;
						// Producers must leave each buffer's position at the end of its data,
						// because flip turns that position into the limit.
						bufferToNetwork.flip();
						while (bufferToNetwork.hasRemaining()) tunnelWriter.write(bufferToNetwork);
						bufferToNetwork.clear();
						BufferPool.pool.offer(bufferToNetwork);
					} else {
						dataReceived = false;
					}

					// Sleeps 10 ms only when both directions were idle, so busy traffic is never
					// delayed.
					if (!dataSent && !dataReceived) Thread.sleep (10);
				}
			}
			catch (InterruptedException e) { AppLogger.info("Stopping"); }
			catch (IOException e) {
				AppLogger.delegate.log(e.toString(), e, new Object[0]);
			}
			finally {
				Util.closeQuietly(tunr);
				Util.closeQuietly(tunnelWriter);
			}
		}
	}

	/**
	 * Clears the buffer pool, closes the interface, then interrupts each worker and nulls its
	 * static field, so a later start needs new threads.
	 */
	public final void stopThreads () {
		BufferPool.pool.clear();
		try {
			if (tunnelInterface != null) {
				tunnelInterface.close();
				tunnelInterface = null;
			}

			if (tcpWorker != null) {
				tcpWorker.interrupt();
				tcpWorker = null;
			}

			if (inputWorker != null) {
				inputWorker.interrupt();
				inputWorker = null;
			}

			if (udpWorker != null) {
				udpWorker.interrupt();
				udpWorker = null;
			}

			if (outputWorker != null) {
				outputWorker.interrupt();
				outputWorker = null;
			}
		} catch (NullPointerException npe) {
			AppLogger.logException(npe);
		} catch (IOException e) {
			AppLogger.logException(e);
		}
	}
}
