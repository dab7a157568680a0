package binding;

import android.widget.RadioButton;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * View binding of layout view_multiline_radio (a merge layout, so no root of its own): radioButton, textViewSubtitle, textViewTitle.
 */
public final class MultiLineRadioBinding {
    public final RadioButton radioButton;
    public final AppCompatTextView textViewSubtitle;
    public final AppCompatTextView textViewTitle;

    public MultiLineRadioBinding(RadioButton radioButton, AppCompatTextView textViewSubtitle, AppCompatTextView textViewTitle) {
        this.radioButton = radioButton;
        this.textViewSubtitle = textViewSubtitle;
        this.textViewTitle = textViewTitle;
    }
}
