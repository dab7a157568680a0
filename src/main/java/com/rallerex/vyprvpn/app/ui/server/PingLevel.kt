package com.rallerex.vyprvpn.app.ui.server

/**
 * How fast a server answered its ping; DEFAULT when there is no answer to grade. The server list
 * maps the levels to its speed indicator in this order.
 */
enum class PingLevel {
    FAST,
    MODERATE,
    SLOW,
    DEFAULT
}
