// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import zendesk.classic.messaging.ui.MessagingState;

/** The screen's view model: passes the screen's events to the model and shows its state. */
public class MessagingViewModel extends ViewModel implements EventListener {
    private final MessagingModel messagingModel;

    public MessagingViewModel(MessagingModel messagingModel) {
        this.messagingModel = messagingModel;
    }

    @Override
    public void onEvent(Event event) {
        messagingModel.handleEvent(event);
    }

    public LiveData<MessagingState> getLiveMessagingState() {
        return messagingModel.getLiveMessagingState();
    }

    public MessagingModel getMessagingModel() { return messagingModel; }
}
