package app.support;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Insets;

/**
 * Static string and platform helpers. (The first commit also merged here R8 lambdas of the
 * libraries - a Tink HMAC primitive factory, a Gson constructor, Sentry callbacks, a transition
 * notification - and a Dagger provider helper of the generated component; nothing in the app
 * creates an instance or calls them, and the served libraries have them under their own names, so
 * they are not kept here.)
 */
public final class InstrumentationHelper {

    public static int getBottom(Insets insets) {
        return insets.bottom;
    }

    /**
     * The number comes after the string: appendInt(5, "n=") gives "n=5".
     */
    public static String appendInt(int i, String s) {
        return new StringBuilder(s).append(i).toString();
    }

    public static String concat(String s, String s1, String s2) {
        return s + s1 + s2;
    }

    public static String concat(String s, String s1, String s2, String s3, String s4) {
        return new StringBuilder(s).append(s1).append(s2).append(s3).append(s4).toString();
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }

    public static String concat3(CharSequence s, String s1, String s2) {
        return new StringBuilder().append(s).append(s1).append(s2).toString();
    }
}
