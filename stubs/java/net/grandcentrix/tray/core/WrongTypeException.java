/* Stand-in for the Tray library's WrongTypeException (net.grandcentrix:tray, not served by Maven): a value not of the type asked for. */
package net.grandcentrix.tray.core;

public class WrongTypeException extends RuntimeException {

    public WrongTypeException(String detailMessage) {
        super(detailMessage);
    }

    public WrongTypeException(Throwable throwable) {
        super(throwable);
    }
}
