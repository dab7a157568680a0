/*
 * Decides whether a DNS query names a blocked host, and for a blocked host not yet decided, keeps
 * a copy of the query and opens a prompt activity for the user. loadHosts fills blockedHosts from
 * a bundled asset, and checkPacket then looks up each query there, letting allowedCache override a
 * block and deniedCache block without asking again. Host names go through DnsNames.normalize on
 * both sides, so list entries and queries compare alike.
 */
package app.vpn.core;

import android.content.Context;
import android.content.Intent;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.app.ui.ContentBlockingActivity;

import dns.DnsNames;
import dns.DomainCache;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

import packet.PacketBuffer;

public final class DnsBlocker {
    public final LinkedHashSet blockedHosts = new LinkedHashSet();
    public final DomainCache allowedCache = new DomainCache();
    public final Hilt_VpnApplication app;
    public final DomainCache deniedCache = new DomainCache();
    public final LinkedHashMap preblockRequests = new LinkedHashMap();
    public final BusinessLogicVpn vpnHolder;

    public DnsBlocker(Hilt_VpnApplication app, BusinessLogicVpn vpnHolder) {
        this.app = app;
        this.vpnHolder = vpnHolder;
    }

    public DnsListener tag;

    /**
     * Returns true when the query must be held back and false when it may pass: a blocked host
     * found in allowedCache returns false, one in deniedCache returns true without a prompt, and
     * any other blocked host returns true and also opens the prompt.
     */
    public final boolean checkPacket(PacketBuffer data) throws UnknownHostException {
        Timber.Forest log = Timber.Forest;
        log.d("packet checking = " + data.getDomainName());
        String host = StringsKt.trim((CharSequence) DnsNames.normalize(data.getDomainName())).toString();
        // An empty name after normalizing and trimming is never treated as blocked.
        if (host.length() == 0) {
            log.d("DNS packet name is empty");
            return false;
        }
        LinkedHashSet hosts = this.blockedHosts;
        if (hosts.contains(host)) {
            if (this.allowedCache.contains(host)) {
                log.d("packet is in allowed cache " + host);
                return false;
            }
            if (this.deniedCache.contains(host)) {
                log.d("packet is in denied cache " + host);
            } else {
                // Keep a copy of the request while the user decides on it
                ByteBuffer original = data.buffer;
                ByteBuffer copy = ByteBuffer.allocate(original.capacity());
                // Rewinding first makes put copy from byte 0 up to the limit, and rewinding again
                // leaves the caller's buffer at position 0; flip then sets the copy's limit to the
                // bytes copied, so a 60-byte query in a 512-byte buffer gives a copy with limit
                // 60.
                original.rewind();
                copy.put(original);
                original.rewind();
                copy.flip();
                PacketBuffer packetBuffer = new PacketBuffer(copy);
                log.d("adding DNS request to preblocking " + host + ", map size " + this.preblockRequests.size());
                synchronized (this) {
                    // Keyed by host, so a later query for the same host replaces the earlier
                    // stored copy.
                    this.preblockRequests.put(host, packetBuffer);
                }
                BusinessLogicVpn businessLogicVpn = this.vpnHolder;
                Context context = businessLogicVpn.getApplication();
                Intent intent = new Intent(context, ContentBlockingActivity.class);
                // Required to start an activity from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("uri_blocking", host);
                context.startActivity(intent);
            }
            return true;
        }
        log.d("passing DNS response ".concat(host));
        return false;
    }

    public final void loadHosts() {
        LinkedHashSet hosts = this.blockedHosts;
        // Loads only while the set is empty, so if a read failure left it empty, the next call
        // tries the asset again.
        if (!hosts.isEmpty())
            return;
        Context context = this.app;
        List lines;
        try (InputStream stream = context.getAssets().open("adblocker/hosts.txt")) {
            lines = TextStreamsKt.readLines(new BufferedReader(new InputStreamReader(stream)));
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Timber.e("Error reading/closing asset adblocker/hosts.txt " + e.getMessage());
            // On a read error an empty list is used, which leaves no host blocked instead of
            // failing the caller.
            lines = CollectionsKt.emptyList();
        }

        Iterator it = ((Iterable) lines).iterator();
        while (true) {
            while (it.hasNext()) {
                hosts.add(DnsNames.normalize((String) it.next()));
            }
            return;
        }

    }
    public interface DnsListener {
        void onAllowed(PacketBuffer data);

        void onBlocked(PacketBuffer data);
    }
}
