/*
 * Lists the causes for which a VPN connection is started or stopped. Each constant overrides
 * toString with its own readable label. Printing or concatenating a constant therefore yields the
 * label, not the identifier; code that needs the identifier should use name() or valueOf.
 */
package com.rallerex.vyprvpn.app.common;

public enum ConnectionCause {
    /**
     * The manual connect causes differ only by where the user acted: in the app, from the
     * notification, or from the widget.
     */
    MANUAL_CONNECT_IN_APP() {
        @Override
        public String toString() {
            return "Manual connection - In App";
        }
    },
    MANUAL_CONNECT_NOTIFICATION() {
        @Override
        public String toString() {
            return "Manual connection - Notification";
        }
    },
    MANUAL_CONNECT_WIDGET() {
        @Override
        public String toString() {
            return "Manual connection - Widget";
        }
    },

    /**
     * In the disconnect causes, SYSTEM_REVOKE is labelled as a permission revoke, kept separate
     * from a plain system disconnect.
     */
    MANUAL_DISCONNECT_IN_APP() {
        @Override
        public String toString() {
            return "Manual disconnect - In App";
        }
    },
    MANUAL_DISCONNECT_SYSTEM() {
        @Override
        public String toString() {
            return "Manual disconnect - System";
        }
    },
    MANUAL_DISCONNECT_SYSTEM_REVOKE() {
        @Override
        public String toString() {
            return "Manual disconnect - Permission Revoke";
        }
    },
    MANUAL_DISCONNECT_NOTIFICATION() {
        @Override
        public String toString() {
            return "Manual disconnect - Notification";
        }
    },
    MANUAL_DISCONNECT_WIDGET() {
        @Override
        public String toString() {
            return "Manual disconnect - Widget";
        }
    },

    /**
     * The remaining causes are not direct user actions: a lost connection, then the automatic
     * triggers.
     */
    CONNECTION_LOST() {
        @Override
        public String toString() {
            return "Connection lost";
        }
    },
    AUTO_BOOT() {
        @Override
        public String toString() {
            return "Auto Connect - Boot";
        }
    },
    AUTO_PERAPP() {
        @Override
        public String toString() {
            return "Auto Connect - Per App Trigger";
        }
    },
    AUTO_WIFI() {
        @Override
        public String toString() {
            return "Auto Connect - Untrusted Wi-Fi";
        }
    },
    AUTO_CEL() {
        @Override
        public String toString() {
            return "Auto Connect - Cellular";
        }
    },
    AUTO_RECONNECT() {
        @Override
        public String toString() {
            return "Auto Connect - Auto Reconnect";
        }
    },
    AUTO_APPSTART() {
        @Override
        public String toString() {
            return "Auto Connect - App Start";
        }
    },
    /**
     * Labelled "Auto Reconnect", while AUTO_RECONNECT reads "Auto Connect - Auto Reconnect", so
     * the two stay distinct as strings.
     */
    RECONNECT() {
        @Override
        public String toString() {
            return "Auto Reconnect";
        }
    }
}
