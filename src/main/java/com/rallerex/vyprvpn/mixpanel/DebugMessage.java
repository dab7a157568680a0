/*
 * Carries the fields of one logged diagnostic event and renders them as a single line. A Message
 * category supplies fixed display text. The String-taking constructor stores every field as given,
 * while the mask-taking one nulls selected arguments first and always leaves errorMessage null.
 * describe() joins only the non-empty fields in a fixed order.
 */
package com.rallerex.vyprvpn.mixpanel;

import android.text.TextUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the Debug Message class to pass the information needed for logging.
 * Use the Message enum for the category of the message.
 */
public final class DebugMessage {
    public enum Message {
        SUCCESS("Success"),
        USER_TERMINATED("User Terminated"),
        CONNECTION_ERROR("Connection error"),
        INCORRECT_CONNECTION_START_STATE("Incorrect Connection Start State"),
        INCORRECT_DISCONNECTION_START_STATE("Incorrect Disconnection Start State"),
        SYSTEM_EXTENSION_FAILED_TO_LOAD("System Extension Failed To Load"),
        SELECTED_SERVER_NOT_FOUND("Selected Server Not Found"),
        CONNECTION_SELF_REQUEST_FAILED("Connection Self Request Failed"),
        ENDPOINT_DIFFERENT_FROM_INTENDED("Endpoint Different From Intended"),
        OPENVPN_CONNECTION_ERROR("OpenVPN Connection Error"),
        WIREGUARD_CONNECTION_ERROR("WireGuard Connection Error"),
        AUTH_FAILURE("Auth Failure"),
        APPLICATION_CRASH("Application Crash");

        /**
         * Display text for the category, which the constructor copies into messageText.
         */
        public final String text;

        Message(String text) {
            this.text = text;
        }
    }

    public final String devMessage;
    public final String domain;
    public final String exception;
    public final String errorMessage;
    public final String messageText;

    /**
     * Only bits 2, 4 and 8 are tested, for devMessage, domain and exception. For example, mask 6
     * (2|4) keeps only exception, and mask 0 keeps all three; errorMessage is null on this path
     * whatever the mask.
     */
    public DebugMessage(
            Message message,
            String devMessage,
            String domain,
            String exception,
            int defaultMask) {
        // set bits of defaultMask replace the matching argument with null
        this(message,
                (defaultMask & 2) != 0 ? null : devMessage,
                (defaultMask & 4) != 0 ? null : domain,
                (defaultMask & 8) != 0 ? null : exception,
                null);
    }

    public DebugMessage(
            Message message,
            String devMessage,
            String domain,
            String exception,
            String errorMessage) {
        this.devMessage = devMessage;
        this.domain = domain;
        this.exception = exception;
        this.errorMessage = errorMessage;
        // The category is dereferenced here, so message must not be null.
        this.messageText = message.text;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both are skipped. For example, domain "api"
     * and exception "IOException" with the other fields empty give "Domain: api, Exception:
     * IOException", and all four empty give "None".
     */
    public final String describe() {
        List<String> sb = new ArrayList<>();

        if (!TextUtils.isEmpty(devMessage)) {
            sb.add("Dev Message: " + devMessage);
        }
        if (!TextUtils.isEmpty(domain)) {
            sb.add("Domain: " + domain);
        }
        if (!TextUtils.isEmpty(exception)) {
            sb.add("Exception: " + exception);
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            sb.add("ErrorMessage: " + errorMessage);
        }

        // A limit of -1 means no truncation, so the "..." marker is never added.
        return sb.isEmpty() ? "None" : CollectionsKt.joinToString(sb, ", ", "", "", -1, "...", null);
    }
}
