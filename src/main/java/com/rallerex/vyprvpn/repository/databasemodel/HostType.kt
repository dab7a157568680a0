package com.rallerex.vyprvpn.repository.databasemodel

/** The kind of a [TumblerHost], stored as its [code]. */
enum class HostType(val code: Int) {
    API(0),
    DOWNLOAD(1)
}
