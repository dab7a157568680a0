// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The text field and send button at the bottom of the messaging screen. */
public class InputBox extends LinearLayout {
    /** Receives the text when the user sends it; true clears the field. */
    public interface InputTextConsumer {
        boolean onConsumeText(String text);
    }

    public final EditText inputText;
    public final TextView attachmentsIndicator;
    public final Button sendButton;
    private InputTextConsumer inputTextConsumer;

    public InputBox(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        attachmentsIndicator = new TextView(context);
        attachmentsIndicator.setText("+");
        inputText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("Send");
        addView(attachmentsIndicator);
        addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(sendButton);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                String text = inputText.getText().toString().trim();
                if (!text.isEmpty() && inputTextConsumer != null && inputTextConsumer.onConsumeText(text)) {
                    inputText.setText(null);
                }
            }
        });
    }

    public void setInputTextConsumer(InputTextConsumer inputTextConsumer) {
        this.inputTextConsumer = inputTextConsumer;
    }

    public void setHint(String hint) { inputText.setHint(hint); }

    public void setInputType(int inputType) { inputText.setInputType(inputType); }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /** A null listener hides the attachments indicator. */
    public void setAttachmentsIndicatorClickListener(OnClickListener listener) {
        attachmentsIndicator.setOnClickListener(listener);
        attachmentsIndicator.setVisibility(listener != null ? VISIBLE : GONE);
    }

    public void setAttachmentsCount(int count) {
        attachmentsIndicator.setText(count > 0 ? String.valueOf(count) : "+");
    }
}
