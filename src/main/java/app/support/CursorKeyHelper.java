package app.support;

import android.content.res.Configuration;

import java.nio.file.StandardOpenOption;

/**
 * Static string, hash and interpolation helpers. (The first commit also merged here R8 lambdas of
 * the libraries - Tink key parsers, a Gson constructor, Sentry and datatransport callbacks, a
 * transition notification - behind a type field; nothing in the app creates an instance, several of
 * their interfaces are package-private in the served libraries, and the served libraries have them
 * under their own names, so they are not kept here.)
 */
public final class CursorKeyHelper {
    /**
     * Computes (fraction - start) * factor + end. Example: fraction 0.5, start 0, end 1, factor 2
     * gives 2.0.
     */
    public static float interpolate(float fraction, float start, float end, float factor) {
        return (fraction - start) * factor + end;
    }

    public static int getColorMode(Configuration configuration) {
        return configuration.colorMode;
    }

    public static String concat(String s, String s1, String s2) {
        return new StringBuilder(s).append(s1).append(s2).toString();
    }

    public static String concat(String s, String s1, String s2, String s3) {
        return new StringBuilder(s).append(s1).append(s2).append(s3).toString();
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder builderOf(String s, String s1, String s2) {
        return new StringBuilder(s).append(s1).append(s2);
    }

    public static StandardOpenOption createNewOption() {
        return StandardOpenOption.CREATE_NEW;
    }

    /**
     * Integer.hashCode returns the value itself, so this is (value + offset) * multiplier with int
     * wrap: (3 + 1) * 31 = 124.
     */
    public static int combineHash(int value, int offset, int multiplier) {
        return (Integer.hashCode(value) + offset) * multiplier;
    }

    public static String concat3(String s, String s1, String s2) {
        return s + s1 + s2;
    }

    public static String concat4(String s, String s1, String s2, String s3) {
        return s + s1 + s2 + s3;
    }
}
