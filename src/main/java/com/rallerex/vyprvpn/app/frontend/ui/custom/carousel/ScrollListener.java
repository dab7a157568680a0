package com.rallerex.vyprvpn.app.frontend.ui.custom.carousel;

/**
 * A notification class for events called by a {@link ScrollSubject}
 */

public interface ScrollListener {

    /**
     * Can arrive several times in a row, once per counted layout pass after the cards are resized.
     */
    void afterInitialLayoutDone();
    void onDragStop();
    void onFling(int velocityX);

}
