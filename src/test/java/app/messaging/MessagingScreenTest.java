/*
 * Drives the messaging activity under Robolectric. It launches the screen, types and sends a
 * message, then adds an options response straight into the view model's messaging model and clicks
 * its rows. After each step that posts work, the test idles the main looper so the RecyclerView
 * has bound its rows before they are read by child index.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallerex.vyprvpn.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import zendesk.classic.messaging.MessagingActivity;
import zendesk.classic.messaging.MessagingItem;
import zendesk.classic.messaging.ui.ResponseOptionsView;

/**
 * J30 chat: the messaging screen built by the app's messaging providers shows the default hint,
 * a sent text as the user's item, and a response option that, once picked, is the only one left
 * and takes no second pick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingScreenTest {

    @Test
    public void sentTextShowsAndPickedOptionIsTheOnlyOneLeft() {
        // setup() runs create, start and resume, so the input box and the list exist before the
        // hint is read.
        MessagingActivity activity = Robolectric.buildActivity(MessagingActivity.class).setup().get();
        assertEquals(activity.getString(R.string.zui_hint_type_message), activity.inputBox.inputText.getHint().toString());

        activity.inputBox.inputText.setText("My VPN does not connect");
        activity.inputBox.sendButton.performClick();
        // Sending posts the list update, and idling the main looper runs it; only then is child 0
        // the sent text.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.recyclerView;
        assertEquals("My VPN does not connect", ((TextView) list.getChildAt(0)).getText().toString());
        // The empty input box shows that sending cleared the typed text.
        assertEquals("", activity.inputBox.inputText.getText().toString());

        MessagingItem.Option chat = new MessagingItem.Option("1", "Chat");
        MessagingItem.Option mail = new MessagingItem.Option("2", "E-mail");
        activity.viewModel.getMessagingModel().addItem(
                new MessagingItem.OptionsResponse("2", Arrays.asList(chat, mail), new Date()));
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is the options row, which comes after the sent text at child 0.
        ResponseOptionsView options = (ResponseOptionsView) list.getChildAt(1);
        // The nested list lays out its rows only after the view is measured and laid out; without
        // these two calls, optionRows would have no children to read.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 200);
        RecyclerView optionRows = options.recyclerView;
        assertEquals("E-mail", ((TextView) optionRows.getChildAt(1).findViewById(R.id.zui_response_option_text)).getText().toString());

        // E-mail is picked first and Chat second, so the list ends holding only E-mail when the
        // second pick is ignored.
        optionRows.getChildAt(1).performClick();
        optionRows.getChildAt(0).performClick();
        // The list's diff runs on the adapter's background thread, then lands on the main thread.
        for (int i = 0; i < 100 && options.adapter.getCurrentList().size() > 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The loop gives up after 100 rounds of about 20 ms, roughly two seconds, and the
            // assert below then reports whatever list is left.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertEquals(Collections.singletonList(mail), options.adapter.getCurrentList());
        assertTrue(options.adapter.clickable);
    }
}
