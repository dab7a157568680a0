/*
 * Immutable value record of one output entry: its time, output type, message text and an integer
 * error code, with value equality over all four fields.
 */
package app.events;

import java.util.Objects;

public final class OpenVpnEvent {
    public final long time;
    public final String outputType;
    public final String message;
    public final int errorCode;

    /**
     * Takes errorCode first, unlike the field order, so callers must pass it before time.
     */
    public OpenVpnEvent(int errorCode, long time, String outputType, String message) {
        this.time = time;
        this.outputType = outputType;
        this.message = message;
        this.errorCode = errorCode;
    }

    /**
     * Compares time and errorCode as primitives and the two strings with Objects.equals, so null
     * strings match each other.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OpenVpnEvent)) {
            return false;
        }
        OpenVpnEvent that = (OpenVpnEvent) other;
        if (this.time != that.time) {
            return false;
        }
        if (!Objects.equals(this.outputType, that.outputType)) {
            return false;
        }
        if (!Objects.equals(this.message, that.message)) {
            return false;
        }
        return this.errorCode == that.errorCode;
    }

    /**
     * Calls hashCode on outputType and message directly, so both must be non-null to hash; time
     * and errorCode fold in with the 31 multiplier.
     */
    @Override
    public final int hashCode() {
        int eventHash = Long.hashCode(this.time);
        eventHash = (eventHash * 31) + this.outputType.hashCode();
        eventHash = (eventHash * 31) + this.message.hashCode();
        return (eventHash * 31) + Integer.hashCode(this.errorCode);
    }

    @Override
    public final String toString() {
        return "OpenVpnEvent(time=" + this.time + ", outputType=" + this.outputType + ", message=" + this.message + ", errorCode=" + this.errorCode + ")";
    }
}
