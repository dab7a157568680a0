/*
 * Closed set of ways to choose what to connect to: any region, the fastest server, a region, or
 * one specific server. Each variant is a value class with its own equals, hashCode and toString,
 * so choices can be compared and logged. AnyRegion has no state and provides a shared INSTANCE.
 */
package com.rallerex.vyprvpn.app.ui.main;

import java.util.Objects;

import app.mainscreen.ServerItem;

public interface ServerChoice {

    public final class AnyRegion implements ServerChoice {
        public static final AnyRegion INSTANCE = new AnyRegion();

        /**
         * Any AnyRegion equals any other, which matches its constant hash.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                return !(obj instanceof AnyRegion) ? false : true;
            }
            return true;
        }

        public int hashCode() {
            // The hash is constant because the class has no fields.
            return 1377036701;
        }

        @Override
        public String toString() {
            return "AnyRegion";
        }
    }

    public final class FastestServer implements ServerChoice {
        /**
         * isConnected is part of equality, so the same server with a different connection flag is
         * a different choice.
         */
        public final boolean isConnected;
        public final ServerItem serverItem;

        public FastestServer(boolean isConnected, ServerItem serverItem) {
            this.isConnected = isConnected;
            this.serverItem = serverItem;
        }


        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof FastestServer)) {
                    return false;
                }
                FastestServer other = (FastestServer) obj;
                return this.isConnected == other.isConnected && Objects.equals(this.serverItem, other.serverItem);
            }
            return true;
        }

        public int hashCode() {
            // Example: isConnected true with a null serverItem gives 1231 * 31 + 0 = 38161, since
            // Boolean.hashCode(true) is 1231.
            int result = Boolean.hashCode(this.isConnected) * 31;
            return result + (this.serverItem == null ? 0 : this.serverItem.hashCode());
        }

        @Override
        public String toString() {
            return "FastestServer(isConnected=" + this.isConnected + ", serverItem=" + this.serverItem + ")";
        }
    }

    public final class Region implements ServerChoice {
        public final RegionItem regionItem;

        public Region(RegionItem regionItem) {
            this.regionItem = regionItem;
        }


        public boolean equals(Object obj) {
            if (this != obj) {
                // regionItem is compared by reference, so two Regions are equal only when they
                // hold the same RegionItem object.
                return !(obj instanceof Region) ? false : (this.regionItem == ((Region) obj).regionItem) ? true : false;
            }
            return true;
        }

        public int hashCode() {
            // A null regionItem hashes to 0.
            if (this.regionItem == null) {
                return 0;
            }
            return this.regionItem.hashCode();
        }

        @Override
        public String toString() {
            return "Region(regionItem=" + this.regionItem + ")";
        }
    }

    public final class SpecificServer implements ServerChoice {
        public final ServerItem serverItem;

        public SpecificServer(ServerItem serverItem) {
            this.serverItem = serverItem;
        }


        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof SpecificServer)) {
                    return false;
                }
                return Objects.equals(this.serverItem, ((SpecificServer) obj).serverItem);
            }
            return true;
        }

        public int hashCode() {
            // This needs a non-null serverItem; a null one throws NullPointerException.
            return this.serverItem.hashCode();
        }

        @Override
        public String toString() {
            return "SpecificServer(serverItem=" + this.serverItem + ")";
        }
    }
}
