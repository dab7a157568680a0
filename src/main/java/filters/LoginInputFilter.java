package filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps line breaks out of the TV sign-in fields (the on-screen keyboard's enter key would type
 * one). The e-mail field also drops tabs; the password field keeps every other character.
 */
public final class LoginInputFilter implements InputFilter {
    public final boolean isPassword;

    public LoginInputFilter(boolean isPassword) {
        this.isPassword = isPassword;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean drop = c == '\n' || c == '\r' || (!isPassword && c == '\t');
            if (drop && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (!drop && kept != null) {
                kept.append(c);
            }
        }
        // null keeps the typed text as it is
        return kept;
    }
}
