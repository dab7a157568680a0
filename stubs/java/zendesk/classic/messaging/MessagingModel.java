// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import zendesk.classic.messaging.ui.MessagingState;

/**
 * The conversation: typed messages become the user's items. No engine is connected, so nothing
 * answers; {@link #addItem} is where an engine's responses would enter.
 */
public class MessagingModel {
    private final List<MessagingItem> items = new ArrayList<>();
    private final MutableLiveData<MessagingState> state = new MutableLiveData<>(newState());

    public LiveData<MessagingState> getLiveMessagingState() { return state; }

    public List<MessagingItem> getItems() { return Collections.unmodifiableList(items); }

    public void handleEvent(Event event) {
        if (event instanceof Event.MessageSubmitted) {
            addItem(new MessagingItem.TextQuery(String.valueOf(items.size()),
                    ((Event.MessageSubmitted) event).getTextInput(), event.getTimestamp()));
        }
    }

    public void addItem(MessagingItem item) {
        items.add(item);
        state.setValue(newState());
    }

    private MessagingState newState() {
        return new MessagingState(new ArrayList<>(items), true, null, 1);
    }
}
