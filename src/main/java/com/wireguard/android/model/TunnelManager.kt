/*
 * Keeps each tunnel in InMemoryTunnelStore and its config in InMemoryConfigStore under the same
 * name, and runs backend calls on Dispatchers.IO. setTunnelState loads the config by the tunnel's
 * name, so a tunnel must come from create, or from onCreate with a stored config, before its state
 * is set.
 */
package com.wireguard.android.model

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.Statistics
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.configStore.InMemoryConfigStore
import com.wireguard.android.tunnelStore.InMemoryTunnelStore
import com.wireguard.config.Config
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates, brings up and down and deletes WireGuard tunnels through the backend. The last tunnel
 * brought up is remembered until it is deleted.
 */
class TunnelManager(
    private val scope: CoroutineScope,
    private val preferences: VyprPreferences,
    private val backend: Backend,
    private val configStore: InMemoryConfigStore,
    private val tunnelStore: InMemoryTunnelStore
) {
    /**
     * A tunnel as the backend sees it: its name and the last state the backend reported.
     */
    class ManagedTunnel(private val name: String) : Tunnel {
        /**
         * Volatile because setTunnelState writes it on an IO thread while other threads may read
         * it.
         */
        @Volatile
        var state: Tunnel.State = Tunnel.State.DOWN

        override fun getName(): String = name

        override fun onStateChange(newState: Tunnel.State) {
            state = newState
        }
    }

    @Volatile
    private var lastUsedTunnel: Tunnel? = null

    val tunnels: List<Tunnel>
        get() = tunnelStore.all()

    /**
     * Loads the tunnels whose configs are stored.
     */
    fun onCreate() {
        configStore.enumerate().forEach { tunnelStore.add(ManagedTunnel(it)) }
    }

    fun getLastUsedTunnel(): Tunnel? = lastUsedTunnel

    suspend fun create(name: String, config: Config): Tunnel = withContext(Dispatchers.IO) {
        // Both checks run before anything is stored, so an invalid or taken name leaves both
        // stores unchanged.
        require(!Tunnel.isNameInvalid(name)) { "Invalid name" }
        require(tunnelStore.get(name) == null) { "Tunnel $name already exists" }
        // This throws IllegalArgumentException when a config of this name already exists, even if
        // no tunnel does.
        configStore.create(name, config)
        ManagedTunnel(name).also { tunnelStore.add(it) }
    }

    suspend fun setTunnelState(tunnel: Tunnel, state: Tunnel.State): Tunnel.State = withContext(Dispatchers.IO) {
        // configStore.load throws NoSuchElementException for a name with no config, before the
        // backend is reached.
        val newState = backend.setState(tunnel, state, configStore.load(tunnel.name))
        // Only UP updates lastUsedTunnel. Bringing a tunnel DOWN keeps it as the last used tunnel
        // until deleteAll clears it.
        if (newState == Tunnel.State.UP) {
            lastUsedTunnel = tunnel
        }
        (tunnel as? ManagedTunnel)?.state = newState
        newState
    }

    suspend fun getTunnelStatistics(tunnel: Tunnel): Statistics = withContext(Dispatchers.IO) {
        backend.getStatistics(tunnel)
    }

    /**
     * Brings every tunnel down and forgets it.
     */
    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        // all() returns a copied list, so removing tunnels inside this loop does not disturb the
        // iteration.
        tunnelStore.all().forEach { tunnel ->
            if (backend.getState(tunnel) == Tunnel.State.UP) {
                // Only tunnels the backend reports as UP are set DOWN, and no config is passed for
                // that.
                backend.setState(tunnel, Tunnel.State.DOWN, null)
            }
            configStore.delete(tunnel.name)
            tunnelStore.remove(tunnel)
        }
        // Cleared after the loop, so getLastUsedTunnel returns null once every tunnel is gone.
        lastUsedTunnel = null
    }
}
