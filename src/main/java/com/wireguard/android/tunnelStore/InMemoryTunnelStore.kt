/*
 * Maps tunnel names to tunnels. Adding a tunnel whose name is taken replaces the earlier one, and
 * all() returns a snapshot list.
 */
package com.wireguard.android.tunnelStore

import com.wireguard.android.backend.Tunnel
import java.util.concurrent.ConcurrentHashMap

/**
 * The tunnels TunnelManager knows, by name.
 */
class InMemoryTunnelStore {
    private val tunnels = ConcurrentHashMap<String, Tunnel>()

    fun add(tunnel: Tunnel) {
        tunnels[tunnel.name] = tunnel
    }

    fun remove(tunnel: Tunnel) {
        tunnels.remove(tunnel.name)
    }

    fun get(name: String): Tunnel? = tunnels[name]

    fun all(): List<Tunnel> = tunnels.values.toList()
}
