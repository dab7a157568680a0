package app.messaging;

import java.util.Date;

import core.EventListener;
import zendesk.classic.messaging.MessagingItem;

/**
 * Posts a timestamped "response_option_clicked" event on every click; the event carries no data
 * from the clicked option.
 */
public final class ResponseOptionClickSender implements ResponseOptionListener {
    public final EventListener eventBus;
    public final zendesk.classic.messaging.b_2 store;

    public ResponseOptionClickSender(EventListener eventBus, zendesk.classic.messaging.b_2 store, MessagingItem.h_2 item) {
        this.eventBus = eventBus;
        this.store = store;
    }

    @Override
    public void onResponseOptionClicked(MessagingItem.g_2 clickedOption) {
        eventBus.onEvent(new zendesk.classic.messaging.a_2.k("response_option_clicked", new Date()));
    }
}
