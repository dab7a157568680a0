/*
 * Holds a WireGuard connection reply parsed by Gson: a connection id plus Interface and Peer maps
 * keyed by config names. The typed getters pull single entries out of those maps. A missing map,
 * missing key or wrong value type becomes an empty string or empty list, so these getters never
 * return null. isEmpty is the completeness check and returns true unless the id and both maps hold
 * data.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import kotlin.collections.CollectionsKt;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.EmptyList;

public class WireGuardConnectionResponse {
    @SerializedName("ConnectionId")
    private String connectionId;
    /**
     * Values are untyped because an entry such as DNS may arrive as a single string or as a list.
     */
    @SerializedName("Interface")
    private Map<String, ? extends Object> interfaceData;
    @SerializedName("Peer")
    private Map<String, String> peerData;

    public WireGuardConnectionResponse() {
        // Mask 7 sets all three bits, so the id and both maps start null until Gson or the setters
        // fill them.
        this((String) null, (Map) null, (Map) null, 7, (DefaultConstructorMarker) null);
    }

    public final String getConnectionId() {
        return this.connectionId;
    }

    /**
     * Only a String Address counts; a list or number under that key yields "", the same as an
     * absent map.
     */
    public final String getInterfaceAddress() {
        Object value;
        Map<String, ? extends Object> data = this.interfaceData;
        if (data != null) {
            value = data.get("Address");
        } else {
            value = null;
        }
        String address = null;
        if (value instanceof String) {
            address = (String) value;
        }
        if (address == null) {
            return "";
        }
        return address;
    }

    /**
     * Returns the stored map itself through an unchecked cast, so a caller's changes show up in
     * later getter results.
     */
    public final Map<String, Object> getInterfaceData() {
        return (Map<String, Object>) this.interfaceData;
    }

    public final List<String> getInterfaceDns() {
        Object dns;
        Map<String, ? extends Object> data = this.interfaceData;
        if (data != null) {
            dns = data.get("DNS");
        } else {
            dns = null;
        }
        // A single DNS server may come as a plain string instead of a list
        if (dns instanceof String) {
            return CollectionsKt.listOf((String) dns);
        }
        // Any other shape, including null or a number, gives the shared immutable EmptyList. The
        // single-string case above also returns an immutable list, so only the list case yields a
        // mutable ArrayList.
        boolean isList = dns instanceof List;
        EmptyList emptyList = EmptyList.INSTANCE;
        if (!isList) {
            return emptyList;
        }
        Iterable<Object> iterable = (Iterable) dns;
        ArrayList arrayList = new ArrayList();
        for (Object next : iterable) {
            String server = next instanceof String ? (String) next : null;
            if (server != null) {
                arrayList.add(server);
            }
        }
        return arrayList;
    }

    public final Map<String, String> getPeerData() {
        return this.peerData;
    }

    /**
     * All three peer getters share this shape: a null map or an absent key gives "" instead of
     * null.
     */
    public final String getPeerEndpoint() {
        String endpoint;
        Map<String, String> data = this.peerData;
        if (data != null) {
            endpoint = data.get("Endpoint");
        } else {
            endpoint = null;
        }
        if (endpoint == null) {
            return "";
        }
        return endpoint;
    }

    public final String getPeerPresharedKey() {
        String presharedKey;
        Map<String, String> data = this.peerData;
        if (data != null) {
            presharedKey = data.get("PresharedKey");
        } else {
            presharedKey = null;
        }
        if (presharedKey == null) {
            return "";
        }
        return presharedKey;
    }

    public final String getPeerPublicKey() {
        String publicKey;
        Map<String, String> data = this.peerData;
        if (data != null) {
            publicKey = data.get("PublicKey");
        } else {
            publicKey = null;
        }
        if (publicKey == null) {
            return "";
        }
        return publicKey;
    }

    public final boolean isEmpty() {
        boolean interfaceEmpty;
        // Checks run in the order id, Interface, Peer and stop at the first gap; e.g. id "a1",
        // Interface {Address=...} and an empty Peer map give true.
        CharSequence charSequence = this.connectionId;
        if (charSequence == null || charSequence.length() == 0) {
            return true;
        }
        Map<String, ? extends Object> interfaceMap = this.interfaceData;
        boolean peerEmpty = false;
        if (interfaceMap == null || interfaceMap.isEmpty()) {
            interfaceEmpty = true;
        } else {
            interfaceEmpty = false;
        }
        if (interfaceEmpty) {
            return true;
        }
        Map<String, String> peerMap = this.peerData;
        if (peerMap == null || peerMap.isEmpty()) {
            peerEmpty = true;
        }
        return peerEmpty;
    }

    public final void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public final void setInterfaceData(Map<String, ? extends Object> interfaceData) {
        this.interfaceData = interfaceData;
    }

    public final void setPeerData(Map<String, String> peerData) {
        this.peerData = peerData;
    }

    public WireGuardConnectionResponse(String connectionId, Map<String, ? extends Object> interfaceData, Map<String, String> peerData) {
        this.connectionId = connectionId;
        this.interfaceData = interfaceData;
        this.peerData = peerData;
    }

    // Bits of mask mark which arguments fall back to null
    public WireGuardConnectionResponse(String connectionId, Map interfaceData, Map peerData, int mask, DefaultConstructorMarker marker) {
        // Worked case: mask 5 is 1|4, so connectionId and peerData become null while interfaceData
        // is passed through.
        this((mask & 1) != 0 ? null : connectionId, (mask & 2) != 0 ? null : interfaceData, (mask & 4) != 0 ? null : peerData);
    }
}
