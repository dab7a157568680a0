/*
 * Reports each response option click by sending an event named response_option_clicked, stamped
 * with the current time, to the event listener it was built with.
 */
package app.messaging;

import java.util.Date;

import zendesk.classic.messaging.Event;
import zendesk.classic.messaging.EventFactory;
import zendesk.classic.messaging.EventListener;
import zendesk.classic.messaging.MessagingItem;

public final class ResponseOptionClickSender implements ResponseOptionListener {
    public final EventListener eventBus;
    public final EventFactory store;

    public ResponseOptionClickSender(EventListener eventBus, EventFactory store, MessagingItem.OptionsResponse item) {
        this.eventBus = eventBus;
        this.store = store;
    }

    @Override
    public void onResponseOptionClicked(MessagingItem.Option clickedOption) {
        eventBus.onEvent(new Event("response_option_clicked", new Date()));
    }
}
