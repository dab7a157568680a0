package navargs

/**
 * The port screen's navigation argument: the protocol whose port is configured ("protocol").
 */
data class PortArgs(val protocol: Int)
