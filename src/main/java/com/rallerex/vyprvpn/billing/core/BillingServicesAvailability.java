/*
 * Models the result of a billing-services check as three nested variants: a shared Available
 * singleton, a UserResolvableError carrying an optional id plus the status code, and a
 * CriticalError carrying a required id.
 */
package com.rallerex.vyprvpn.billing.core;

import kotlin.jvm.internal.Intrinsics;

public interface BillingServicesAvailability {
    public static final class CriticalError implements BillingServicesAvailability {
        private final String errorId;

        public CriticalError(String errorId) {
            // A null id is rejected at construction, so getErrorId never returns null here.
            Intrinsics.checkNotNullParameter(errorId, "errorId");
            this.errorId = errorId;
        }

        public final String getErrorId() {
            return this.errorId;
        }
    }

    public static final class UserResolvableError implements BillingServicesAvailability {
        private final String errorId;
        private final int errorCode;

        public UserResolvableError(String errorId, int errorCode) {
            super();
            // Neither value is checked, so errorId may be null; GoogleBillingServicesValidator
            // leaves it null for every resolvable code except an update-required one.
            this.errorId = errorId;
            this.errorCode = errorCode;
        }

        public final int getErrorCode() {
            return this.errorCode;
        }

        public final String getErrorId() {
            return this.errorId;
        }
    }

    public static final class Available implements BillingServicesAvailability {
        public static final BillingServicesAvailability.Available INSTANCE = new BillingServicesAvailability.Available();

        /**
         * The private constructor keeps INSTANCE as the only Available, so callers can match it by
         * identity.
         */
        private Available() {
        }
    }
}
