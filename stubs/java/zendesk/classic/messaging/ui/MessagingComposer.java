// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.messaging.InputBoxHintObserver;
import zendesk.classic.messaging.MessagingSettings;
import zendesk.classic.messaging.MessagingStore;
import zendesk.classic.messaging.MessagingViewModel;

/** Joins the input box to the view model: sending, and the box following the state. */
public class MessagingComposer {
    public final AppCompatActivity activity;
    public final MessagingViewModel messagingViewModel;
    public final MessagingStore messagingStore;
    public final InputBoxConsumer inputBoxConsumer;
    public final MessagingSettings messagingSettings;

    public MessagingComposer(AppCompatActivity activity, MessagingViewModel messagingViewModel,
                             MessagingStore messagingStore, InputBoxConsumer inputBoxConsumer,
                             MessagingSettings messagingSettings) {
        this.activity = activity;
        this.messagingViewModel = messagingViewModel;
        this.messagingStore = messagingStore;
        this.inputBoxConsumer = inputBoxConsumer;
        this.messagingSettings = messagingSettings;
    }

    public void bind(InputBox inputBox, AttachmentMenu attachmentMenu) {
        inputBox.setInputTextConsumer(inputBoxConsumer);
        messagingViewModel.getLiveMessagingState().observe(activity,
                new InputBoxHintObserver(this, inputBox, attachmentMenu));
    }
}
