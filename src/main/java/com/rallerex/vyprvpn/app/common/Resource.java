package com.rallerex.vyprvpn.app.common;

/*
    Holds a status together with optional data, a message and a payload.
 */
public final class Resource<T> {

    public final Status status;

    public final T data;

    public final String message;

    public final Object payload;

    public Resource(Status status, T data, String message, Object payload) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.payload = payload;
    }

    /** An ERROR with no data (the MTU result handler's failure). */
    public static <T> Resource<T> error(String message) {
        return new Resource<>(Status.ERROR, null, message, null);
    }

    public static final class ResourceFactory {

        // Bit 1 of the mask drops the message, bit 4 drops the payload.
        public static Resource error(String message, int i, Object payload) {
            if ((i & 1) != 0) {
                message = null;
            }
            if ((i & 4) != 0) {
                payload = null;
            }
            return new Resource(Status.ERROR, null, message, payload);
        }

    }

    @Override
    public final String toString() {
        return "Resource(status=" + status + ", data=" + data + ", message=" + message + ", payload=" + payload + ")";
    }
}
