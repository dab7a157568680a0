package output;

/**
 * What the OpenVPN process has written on its stdout so far.
 */
public final class OutputBuffer {
    public final StringBuffer content = new StringBuffer();
}
