package ports

/**
 * The UDP port range used when no account settings name one: every valid port.
 */
object DefaultPorts {
    val portRange: Pair<Int, Int> = Pair(1, 65535)
}
