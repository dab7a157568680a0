package views;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * View binding of layout view_protocol_radio (its root is the inflated CardView): linearLayoutRoot, radioButton, textViewConfigure, textViewLabel1, textViewLabel2, textViewSubtitle, textViewTitle.
 */
public final class ProtocolRadioBinding {
    public final LinearLayout linearLayoutRoot;
    public final RadioButton radioButton;
    public final AppCompatTextView textViewConfigure;
    public final AppCompatTextView textViewLabel1;
    public final AppCompatTextView textViewLabel2;
    public final AppCompatTextView textViewSubtitle;
    public final AppCompatTextView textViewTitle;

    public ProtocolRadioBinding(LinearLayout linearLayoutRoot, RadioButton radioButton, AppCompatTextView textViewConfigure, AppCompatTextView textViewLabel1, AppCompatTextView textViewLabel2, AppCompatTextView textViewSubtitle, AppCompatTextView textViewTitle) {
        this.linearLayoutRoot = linearLayoutRoot;
        this.radioButton = radioButton;
        this.textViewConfigure = textViewConfigure;
        this.textViewLabel1 = textViewLabel1;
        this.textViewLabel2 = textViewLabel2;
        this.textViewSubtitle = textViewSubtitle;
        this.textViewTitle = textViewTitle;
    }
}
