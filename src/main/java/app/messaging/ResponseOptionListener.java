/*
 * Callback that receives the response option a user tapped.
 */
package app.messaging;

import zendesk.classic.messaging.MessagingItem;

public interface ResponseOptionListener {
    void onResponseOptionClicked(MessagingItem.Option responseOption);
}
