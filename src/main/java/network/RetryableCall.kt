package network

/**
 * A request that DNSTumbler restarts once it has stored a host that answers.
 */
fun interface RetryableCall {
    fun retry()
}
