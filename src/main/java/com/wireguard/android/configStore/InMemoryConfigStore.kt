package com.wireguard.android.configStore

import com.wireguard.config.Config
import java.util.concurrent.ConcurrentHashMap

/**
 * The tunnels' configs, kept for the app's run only (WireGuardCore registers a fresh key with
 * each connection, so nothing is written to disk).
 */
class InMemoryConfigStore {
    private val configs = ConcurrentHashMap<String, Config>()

    fun create(name: String, config: Config): Config {
        require(configs.putIfAbsent(name, config) == null) { "Configuration for $name already exists" }
        return config
    }

    fun load(name: String): Config = configs[name] ?: throw NoSuchElementException("No configuration for $name")

    fun delete(name: String) {
        configs.remove(name)
    }

    fun enumerate(): Set<String> = configs.keys.toSet()
}
