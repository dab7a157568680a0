package app.wireguard;

import model.WireGuardVpnEvent;

public final class InsertAdapter extends com.google.crypto.tink.shaded.protobuf.g_2 {

    @Override
    public final String b() {
        // Placeholders 1 to 4 are server, action, message and time. An event whose time already
        // exists replaces the stored row.
        return "INSERT OR REPLACE INTO `WireGuardVpnEvent` (`server`,`action`,`message`,`time`) VALUES (?,?,?,?)";
    }

    @Override
    public final void a(i3.c_2 statement, Object obj) {
        WireGuardVpnEvent wireGuardVpnEvent = (WireGuardVpnEvent) obj;
        statement.X(1, wireGuardVpnEvent.server);
        statement.X(2, wireGuardVpnEvent.action);
        String message = wireGuardVpnEvent.message;
        // message is the only nullable column here, so it alone gets a null branch.
        if (message == null) {
            statement.o(3);
        } else {
            statement.X(3, message);
        }
        statement.l(4, wireGuardVpnEvent.time);
    }
}
