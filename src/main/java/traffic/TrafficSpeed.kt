package traffic

/**
 * The last byte counts of the tunnel and the smoothed speeds BusinessLogicVpn.onTrafficStats
 * computes from them.
 */
object TrafficSpeed {
    @Volatile var lastUpdateTime = 0L
    @Volatile var lastDown = 0L
    @Volatile var lastUp = 0L
    @Volatile var downSpeed = 0L
    @Volatile var upSpeed = 0L

    fun update(up: Long, down: Long) {
        lastUp = up
        lastDown = down
        lastUpdateTime = System.currentTimeMillis()
    }
}
