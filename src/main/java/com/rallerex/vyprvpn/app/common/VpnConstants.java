package com.rallerex.vyprvpn.app.common;

/**
 * Constants of the older classes (written from their callers). The protocol, DNS, per-app and
 * sort values keep the order of their current counterparts in AppConstants (VpnProtocol, DNSType,
 * PerAppSetting, PerAppSort), so stored ordinals read the same in both.
 */
public final class VpnConstants {
    private VpnConstants() {
    }

    public enum PortProtocol {
        CHAMELEON("Chameleon"),
        OPENVPN256("OpenVPN 256"),
        OPENVPN160("OpenVPN 160");

        private final String name;

        PortProtocol(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum DnsMode {
        VYPRDNS,
        ALTERNATIVE
    }

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public enum ConnectionStatus {
        SUCCESS,
        FAILED
    }

    public enum ConnectionSource {
        APP_START,
        UI_IN_APP
    }

    public enum WidgetAction {
        WIDGET_CONNECT_DISCONNECT_LARGE,
        WIDGET_CONNECT_DISCONNECT_SMALL
    }

    public enum PerAppConnectionState {
        VPN_PREFERRED,
        AUTO_CONNECT,
        BYPASS_VPN;

        /** The stored per-app value is the ordinal. */
        public static PerAppConnectionState fromValue(int value) {
            return values()[value];
        }
    }

    public enum SortOrder {
        ALPHABETICAL,
        BY_SETTING;

        /** The index chosen in the sort dialog is the ordinal. */
        public static SortOrder fromValue(int value) {
            return values()[value];
        }
    }

    /** The report period in days, as the analytics event names it. */
    public static String getReportPeriodName(int days) {
        switch (days) {
            case 1:
                return "daily";
            case 7:
                return "weekly";
            case 30:
                return "monthly";
            default:
                return "never";
        }
    }
}
