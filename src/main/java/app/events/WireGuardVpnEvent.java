/*
 * Record of one tunnel event with a server, an action, an optional message and a time; equality
 * and hashing cover all four.
 */
package app.events;

import java.util.Objects;

public final class WireGuardVpnEvent {
    public final String server;
    public final String action;
    public final String message;
    /**
     * The only non-final field, so time can be reassigned after construction; equals and hashCode
     * read it, so it should not change while the object sits in a hashed collection.
     */
    public long time;

    public WireGuardVpnEvent(long time, String server, String action, String message) {
        this.server = server;
        this.action = action;
        this.message = message;
        this.time = time;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WireGuardVpnEvent)) {
            return false;
        }
        WireGuardVpnEvent that = (WireGuardVpnEvent) other;
        if (!Objects.equals(this.server, that.server)) {
            return false;
        }
        if (!Objects.equals(this.action, that.action)) {
            return false;
        }
        if (!Objects.equals(this.message, that.message)) {
            return false;
        }
        return this.time == that.time;
    }

    /**
     * server and action are dereferenced directly and must be non-null; a null message adds 0.
     */
    @Override
    public final int hashCode() {
        int result = this.server.hashCode();
        result = (result * 31) + this.action.hashCode();
        result = (result * 31) + (this.message == null ? 0 : this.message.hashCode());
        return (result * 31) + Long.hashCode(this.time);
    }

    @Override
    public final String toString() {
        long time = this.time;
        return "WireGuardVpnEvent(server=" + this.server + ", action=" + this.action + ", message=" + this.message + ", time=" + time + ")";
    }

    // Bit 4 of mask drops the message; the time starts at Long.MIN_VALUE.
    public WireGuardVpnEvent(int mask, String server, String action, String message) {
        // Example: mask 4 or 5 nulls the message, while mask 0 or 2 keeps it; no other bit is
        // read.
        this(Long.MIN_VALUE, server, action, (mask & 4) != 0 ? null : message);
    }
}
