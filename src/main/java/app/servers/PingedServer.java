/*
 * Pairs a Server with an integer ping result; two instances are equal when both the server and the
 * ping match.
 */
package app.servers;

import com.rallerex.vyprvpn.repository.databasemodel.Server;

import java.util.Objects;

public final class PingedServer {
    public final Server server;
    /**
     * Compared and hashed as a plain int; no unit or range is enforced here.
     */
    public final int ping;

    public PingedServer(Server server, int ping) {
        this.server = server;
        this.ping = ping;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PingedServer)) {
            return false;
        }
        PingedServer that = (PingedServer) other;
        if (!Objects.equals(this.server, that.server)) {
            return false;
        }
        return this.ping == that.ping;
    }

    /**
     * Dereferences server directly, so an instance with a null server can be compared but not
     * hashed.
     */
    @Override
    public final int hashCode() {
        return (this.server.hashCode() * 31) + Integer.hashCode(this.ping);
    }

    @Override
    public final String toString() {
        return "PingedServer(server=" + this.server + ", ping=" + this.ping + ")";
    }
}
