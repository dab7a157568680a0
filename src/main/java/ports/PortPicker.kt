package ports

import java.util.Random

/** Picks a port from a protocol's [first, second] range (both ends included). */
object PortPicker {
    fun pickDefaultOrRandom(range: Pair<Int, Int>): Int = selectPort(range)

    fun selectPort(range: Pair<Int, Int>): Int {
        val (start, end) = range
        if (end <= start) {
            return start
        }
        return start + Random().nextInt(end - start + 1)
    }
}
