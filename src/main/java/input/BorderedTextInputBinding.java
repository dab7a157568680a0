/*
 * Holds the four views of the bordered text input, so callers reach the image, the password toggle
 * text, the edit text and its Material layout without looking them up. Every field is final and
 * set once by the constructor.
 */
package input;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding of layout view_bordered_text_input (a merge layout, so no root of its own): imageView, passwordToggleTextView, textInputEditText, textInputLayout.
 */
public final class BorderedTextInputBinding {
    public final AppCompatImageView imageView;
    public final AppCompatTextView passwordToggleTextView;
    public final TextInputEditText textInputEditText;
    public final TextInputLayout textInputLayout;

    /**
     * The arguments are stored as given, and nothing here checks them for null.
     */
    public BorderedTextInputBinding(AppCompatImageView imageView, AppCompatTextView passwordToggleTextView, TextInputEditText textInputEditText, TextInputLayout textInputLayout) {
        this.imageView = imageView;
        this.passwordToggleTextView = passwordToggleTextView;
        this.textInputEditText = textInputEditText;
        this.textInputLayout = textInputLayout;
    }
}
