/*
 * Immutable value record of one connection event: a primitive time, a nullable boxed duration and
 * fifteen string fields. equals and hashCode compare and mix every field, so two events are
 * interchangeable as map keys or set members only when all seventeen values match. A second
 * constructor takes a bit mask and forwards to the full one. It forces chosen arguments to null
 * and always nulls the five fields it does not accept.
 */
package app.events;

import java.util.Objects;

public final class ConnectionEvent {
    /**
     * Primitive, so every event carries a time; 0 is an ordinary value here, not a marker for an
     * absent time.
     */
    public final long time;
    /**
     * The one string that hashCode dereferences without a null check, so it must be non-null for
     * any event that gets hashed.
     */
    public final String name;
    public final String server;
    public final String protocol;
    public final String vyprIp;
    public final String userIp;
    public final String user;
    public final String cause;
    public final String state;
    public final String fireWall;
    public final String dns;
    /**
     * The only boxed numeric field; null means no duration and is distinct from 0L in both equals
     * and hashCode.
     */
    public final Long duration;
    public final String backoff;
    public final String attempt;
    public final String reason;
    public final String message;
    public final String port;

    /**
     * Stores each argument exactly as given with no checks, so any field except time may end up
     * null.
     */
    public ConnectionEvent(long time, String name, String server, String protocol, String vyprIp, String userIp, String user, String cause, String state, String fireWall, String dns, Long duration, String backoff, String attempt, String reason, String message, String port) {
        this.time = time;
        this.name = name;
        this.server = server;
        this.protocol = protocol;
        this.vyprIp = vyprIp;
        this.userIp = userIp;
        this.user = user;
        this.cause = cause;
        this.state = state;
        this.fireWall = fireWall;
        this.dns = dns;
        this.duration = duration;
        this.backoff = backoff;
        this.attempt = attempt;
        this.reason = reason;
        this.message = message;
        this.port = port;
    }

    /**
     * Checks identity first, then compares time by value and every other field with
     * Objects.equals, which treats two nulls as equal; the first mismatch returns false.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConnectionEvent)) {
            return false;
        }
        ConnectionEvent that = (ConnectionEvent) other;

        if (this.time != that.time) {
            return false;
        }
        if (!Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!Objects.equals(this.server, that.server)) {
            return false;
        }
        if (!Objects.equals(this.protocol, that.protocol)) {
            return false;
        }
        if (!Objects.equals(this.vyprIp, that.vyprIp)) {
            return false;
        }
        if (!Objects.equals(this.userIp, that.userIp)) {
            return false;
        }
        if (!Objects.equals(this.user, that.user)) {
            return false;
        }
        if (!Objects.equals(this.cause, that.cause)) {
            return false;
        }
        if (!Objects.equals(this.state, that.state)) {
            return false;
        }
        if (!Objects.equals(this.fireWall, that.fireWall)) {
            return false;
        }
        if (!Objects.equals(this.dns, that.dns)) {
            return false;
        }
        if (!Objects.equals(this.duration, that.duration)) {
            return false;
        }
        if (!Objects.equals(this.backoff, that.backoff)) {
            return false;
        }
        if (!Objects.equals(this.attempt, that.attempt)) {
            return false;
        }
        if (!Objects.equals(this.reason, that.reason)) {
            return false;
        }
        if (!Objects.equals(this.message, that.message)) {
            return false;
        }
        return Objects.equals(this.port, that.port);
    }

    /**
     * Folds the fields in declaration order with the multiply-by-31 scheme, letting int overflow
     * wrap silently. A null field adds 0, except name, which is called directly. Example: time 5
     * gives Long.hashCode 5, and the next step is 5 * 31 + name.hashCode().
     */
    @Override
    public final int hashCode() {
        int eventHash = Long.hashCode(this.time);
        eventHash = (eventHash * 31) + this.name.hashCode();
        eventHash = (eventHash * 31) + (this.server == null ? 0 : this.server.hashCode());
        eventHash = (eventHash * 31) + (this.protocol == null ? 0 : this.protocol.hashCode());
        eventHash = (eventHash * 31) + (this.vyprIp == null ? 0 : this.vyprIp.hashCode());
        eventHash = (eventHash * 31) + (this.userIp == null ? 0 : this.userIp.hashCode());
        eventHash = (eventHash * 31) + (this.user == null ? 0 : this.user.hashCode());
        eventHash = (eventHash * 31) + (this.cause == null ? 0 : this.cause.hashCode());
        eventHash = (eventHash * 31) + (this.state == null ? 0 : this.state.hashCode());
        eventHash = (eventHash * 31) + (this.fireWall == null ? 0 : this.fireWall.hashCode());
        eventHash = (eventHash * 31) + (this.dns == null ? 0 : this.dns.hashCode());
        eventHash = (eventHash * 31) + (this.duration == null ? 0 : this.duration.hashCode());
        eventHash = (eventHash * 31) + (this.backoff == null ? 0 : this.backoff.hashCode());
        eventHash = (eventHash * 31) + (this.attempt == null ? 0 : this.attempt.hashCode());
        eventHash = (eventHash * 31) + (this.reason == null ? 0 : this.reason.hashCode());
        eventHash = (eventHash * 31) + (this.message == null ? 0 : this.message.hashCode());
        return (eventHash * 31) + (this.port != null ? this.port.hashCode() : 0);
    }

    /**
     * Lists all seventeen fields in declaration order; StringBuilder.append renders a null field
     * as the text null.
     */
    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConnectionEvent(time=").append(this.time);
        b.append(", name=").append(this.name);
        b.append(", server=").append(this.server);
        b.append(", protocol=").append(this.protocol);
        b.append(", vyprIp=").append(this.vyprIp);
        b.append(", userIp=").append(this.userIp);
        b.append(", user=").append(this.user);
        b.append(", cause=").append(this.cause);
        b.append(", state=").append(this.state);
        b.append(", fireWall=").append(this.fireWall);
        b.append(", dns=").append(this.dns);
        b.append(", duration=").append(this.duration);
        b.append(", backoff=").append(this.backoff);
        b.append(", attempt=").append(this.attempt);
        b.append(", reason=").append(this.reason);
        b.append(", message=").append(this.message);
        b.append(", port=").append(this.port);
        b.append(")");
        return b.toString();
    }

    // Set bits in mask make the matching arguments fall back to null.
    public ConnectionEvent(long time, String name, String server, String protocol, String vyprIp, String user, String cause, String state, Long duration, String reason, String message, String port, int mask) {
        // Bit values map to arguments: 4 server, 8 protocol, 16 vyprIp, 64 user, 128 cause, 256
        // state, 2048 duration, 16384 reason, 32768 message, 65536 port. time and name are always
        // kept, and the userIp, fireWall, dns, backoff and attempt slots are always null. Example:
        // mask 12 is 4 + 8, so server and protocol become null and the rest pass through
        // unchanged.
        this(time, name, (mask & 4) != 0 ? null : server, (mask & 8) != 0 ? null : protocol, (mask & 16) != 0 ? null : vyprIp,
                null, (mask & 64) != 0 ? null : user, (mask & 128) != 0 ? null : cause,
                (mask & 256) != 0 ? null : state, null, null,
                (mask & 2048) != 0 ? null : duration, null, null,
                (mask & 16384) != 0 ? null : reason, (mask & 32768) != 0 ? null : message, (mask & 65536) != 0 ? null : port);
    }

}
