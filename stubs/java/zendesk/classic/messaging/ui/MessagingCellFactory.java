// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import app.messaging.ResponseOptionClickSender;
import zendesk.classic.messaging.DateProvider;
import zendesk.classic.messaging.EventFactory;
import zendesk.classic.messaging.EventListener;
import zendesk.classic.messaging.MessagingItem;

/** Makes the conversation's cells from its items. */
public class MessagingCellFactory {
    public final MessagingCellPropsFactory cellPropsFactory;
    public final DateProvider dateProvider;
    public final EventListener eventListener;
    public final EventFactory eventFactory;
    public final AvatarStateRenderer avatarStateRenderer;
    public final AvatarStateFactory avatarStateFactory;
    public final boolean multilineResponseOptionsEnabled;

    public MessagingCellFactory(MessagingCellPropsFactory cellPropsFactory, DateProvider dateProvider,
                                EventListener eventListener, EventFactory eventFactory,
                                AvatarStateRenderer avatarStateRenderer, AvatarStateFactory avatarStateFactory,
                                boolean multilineResponseOptionsEnabled) {
        this.cellPropsFactory = cellPropsFactory;
        this.dateProvider = dateProvider;
        this.eventListener = eventListener;
        this.eventFactory = eventFactory;
        this.avatarStateRenderer = avatarStateRenderer;
        this.avatarStateFactory = avatarStateFactory;
        this.multilineResponseOptionsEnabled = multilineResponseOptionsEnabled;
    }

    /** An options response's cell: its options, each click sent to the event listener. */
    public void bindOptions(ResponseOptionsView view, MessagingItem.OptionsResponse item) {
        view.update(new ResponseOptionsState(item.getOptions(),
                new ResponseOptionClickSender(eventListener, eventFactory, item)));
    }
}
