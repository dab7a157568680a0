package ui;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.rallerex.vyprvpn.patterns.BorderedLinearLayout;

/**
 * Focus listener that BorderedLinearLayout puts on the edit text of a TextInputLayout child: the
 * border takes the focused colour while the edit text has focus, and the text padding follows the
 * focus (animated) when the layout centres the text for its hint.
 */
public final class BorderedFocusListener implements View.OnFocusChangeListener {
    private final View inputLayout;
    private final BorderedLinearLayout layout;
    private final TextInputEditText editText;

    public BorderedFocusListener(View inputLayout, BorderedLinearLayout layout, TextInputEditText editText) {
        this.inputLayout = inputLayout;
        this.layout = layout;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        layout.setFocused(hasFocus);
        layout.updatePaints();
        if (layout.getShouldCenterEditTextDueToHint()) {
            BorderedLinearLayout.updateTextPadding((TextInputLayout) inputLayout, editText, hasFocus,
                    !TextUtils.isEmpty(editText.getText()), true);
        }
    }
}
