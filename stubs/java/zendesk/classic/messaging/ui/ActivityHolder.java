// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import androidx.appcompat.app.AppCompatActivity;

/** The activity the attachment actions run in. */
public class ActivityHolder {
    public final AppCompatActivity activity;

    public ActivityHolder(AppCompatActivity activity) {
        this.activity = activity;
    }
}
