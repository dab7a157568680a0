/*
 * Provides one class that can stand in for many library callback interfaces, plus static helpers
 * for string building, hash mixing and reading platform constants. The int `type`, fixed at
 * construction, is read only by `construct()` and `g()`; every other callback behaves the same for
 * any `type`. `g()` parses a serialized Tink key into a key object in steps: check the type URL,
 * parse the key bytes, require version 0, validate sizes, map the output prefix to a variant, then
 * fill a builder. Other callbacks read the app label, query transport contexts, close evicted
 * channels and report the uptime clock.
 */
package app.support;

import a1.p_2;

import ab.q_2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Insets;
import android.os.SystemClock;
import android.view.WindowInsets;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rallerex.vypervpn.vpncontroller.localvpn.LRUCache;
import com.rallerex.vypervpn.vpncontroller.localvpn.TCB;
import com.google.android.gms.internal.gtm.zzzi;
import com.google.crypto.tink.internal.s_2;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.g_2;
import com.google.crypto.tink.shaded.protobuf.n_2;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import ee.a0_2;

import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.g0_2;
import io.sentry.d3_2;
import io.sentry.o1_2;
import io.sentry.util.AutoClosableReentrantLock;

import java.io.IOException;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Map;

import jb.l_2;

import k9.j_2;

import q3.k;

public final class MultiTypeHelper implements com.google.crypto.tink.internal.b_2.a_2, LRUCache.ChannelCloseListener,
        ObjectConstructor, io.sentry.transport.e_2, io.sentry.android.core.util.a_2.a_3, d3_2.a_2,
        io.sentry.util.e_2.a_2, j_2.a_2, k.g_2 {
    // Selects which of the merged implementations this instance acts as.
    public final int type;

    /**
     * The value matters only where a branch checks it: 9 in `construct()`, and 2 in `g()`. Any
     * other value takes the default path, so for example 5 yields `ConstructorConstructor.t()` and
     * the AES-CMAC parser.
     */
    public MultiTypeHelper(int type) {
        this.type = type;
    }

    public static int computeSize(int value, int extra, int extra1) {
        return zzzi.zzC(value) + extra + extra1;
    }

    public static int getFontWeightAdjustment(Configuration configuration) {
        return configuration.fontWeightAdjustment;
    }

    public static int getRight(Insets insets) {
        return insets.right;
    }

    /**
     * Int arithmetic wraps on overflow without error. Example: s = "a" has hashCode 97, so offset
     * 1 and multiplier 31 give (97 + 1) * 31 = 3038. A null s throws NullPointerException.
     */
    public static int combineHash(String s, int offset, int multiplier) {
        return (s.hashCode() + offset) * multiplier;
    }

    public static Bitmap.Config rgbaF16Config() {
        return Bitmap.Config.RGBA_F16;
    }

    public static ColorSpace.Named srgbColorSpace() {
        return ColorSpace.Named.SRGB;
    }

    public static WindowInsets consumedInsets() {
        return WindowInsets.CONSUMED;
    }

    /**
     * A plain cast: a null argument passes through as null, and an object of another type throws
     * ClassCastException.
     */
    public static OnBackInvokedDispatcher asBackDispatcher(Object o) {
        return (OnBackInvokedDispatcher) o;
    }

    /**
     * Writes into the caller's builder and returns its whole content, so earlier text is kept.
     * Example: builder "x", i = 5, s = "y" gives "x5y", and the builder keeps "x5y".
     */
    public static String appendIntAndString(int i, String s, StringBuilder builder) {
        builder.append(i);
        builder.append(s);
        return builder.toString();
    }

    public static String concatLong(long l, String s) {
        return new StringBuilder(s).append(l).toString();
    }

    /**
     * As above, the caller's builder is extended in place rather than copied.
     */
    public static String appendRecyclerView(RecyclerView view, StringBuilder builder) {
        builder.append(view.C());
        return builder.toString();
    }

    public static String concatValue(a0_2 value, String s) {
        return new StringBuilder(s).append(value).toString();
    }

    /**
     * `new StringBuilder(s)` throws on a null s, while a null fragment is appended as the text
     * "null".
     */
    public static String concatFragment(String s, Fragment fragment, String s1) {
        return new StringBuilder(s).append(fragment).append(s1).toString();
    }

    public static String concat(String s, String s1) {
        return s + s1;
    }

    public static StringBuilder builderOf(String s, String s1) {
        return new StringBuilder().append(s).append(s1);
    }

    public static StandardOpenOption readOption() {
        return StandardOpenOption.READ;
    }

    // Returns the application's label, or null when it cannot be read.
    @Override
    public Object a(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int labelRes = applicationInfo.labelRes;
            // A labelRes of 0 means no string resource is set. The code then prefers
            // `nonLocalizedLabel` and falls back to asking the PackageManager.
            if (labelRes == 0) {
                CharSequence nonLocalizedLabel = applicationInfo.nonLocalizedLabel;
                if (nonLocalizedLabel != null) {
                    return nonLocalizedLabel.toString();
                }
                return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            }
            return context.getString(labelRes);
        }
        catch (Throwable e) {
            return null;
        }
    }

    @Override
    public Object apply(Object rawDatabase) {
        // DISTINCT over the join returns each transport context that has at least one event
        // exactly once. The argument must be a SQLiteDatabase or the cast throws, and the cursor
        // is handed to `j_2.Z` together with the helper instance.
        return j_2.Z(((SQLiteDatabase)rawDatabase).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new CursorKeyHelper(18));
    }

    /**
     * The entry's value must be a TCB. An IOException from closing its channel is swallowed so
     * that eviction of the entry continues.
     */
    @Override
    public void cleanup(Map.Entry entry) {
        TCB tcb = (TCB)entry.getValue();
        try {
            tcb.channel.close();
        }
        catch (IOException unused) {}
    }

    @Override
    public void c(SentryOptions sentryOptions) {
        SentryAndroidOptions androidOptions = (SentryAndroidOptions) sentryOptions;
        AutoClosableReentrantLock lock = g0_2.b;
    }

    @Override
    public Object construct() {
        // Type 9 selects `ConstructorConstructor.p()`; any other type selects `t()`.
        switch (this.type) {
            case 9: 
            return ConstructorConstructor.p();
            default: 
            return ConstructorConstructor.t();
        }
    }

    @Override
    public Object d() {
        return o1_2.c();
    }

    @Override
    public void e(k.f_2 listener, k source, boolean flag) {
        listener.f(source);
    }

    @Override
    public long f() {
        // Uptime is measured since boot and is not changed by wall-clock adjustments, so
        // differences between readings are usable as durations.
        return SystemClock.uptimeMillis();
    }

    @Override
    public g_2 g(s_2 serialization) throws GeneralSecurityException {
        // Type 2 parses an AES-GCM key; any other type parses an AES-CMAC key.
        switch (this.type) {
            case 2: {
                // This check sits outside the try, so a wrong URL reaches the caller as
                // IllegalArgumentException rather than GeneralSecurityException.
                if (!serialization.a.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                try {
                    l_2 keyProto = l_2.F(serialization.c, n_2.a());
                    // Only key version 0 is accepted; any other version is rejected before the
                    // size is looked at.
                    if (keyProto.D() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // This default variant is kept only for ordinal 3. Ordinals 1, 2 and 4
                    // overwrite it, and any other ordinal throws.
                    q_2.a_2 variant = q_2.a_2.d;
                    int size = keyProto.C().size();
                    // Example: a 20-byte key skips this block and falls through to the
                    // InvalidAlgorithmParameterException below, with the message "Invalid key size
                    // 20; ...".
                    if (size == 16 || size == 24 || size == 32) {
                        // Ordinals 2 and 4 both map to variant c. An unmatched ordinal, such as 0,
                        // throws and puts `e.a()` into the message.
                        switch (serialization.e.ordinal()) {
                            case 1: {
                                variant = q_2.a_2.b;
                                break;
                            }
                            case 2: {
                                variant = q_2.a_2.c;
                                break;
                            }
                            case 3: {
                                // keeps the default variant
                                break;
                            }
                            case 4: {
                                variant = q_2.a_2.c;
                                break;
                            }
                            default: {
                                StringBuilder sb = new StringBuilder("Unable to parse OutputPrefixType: ");
                                sb.append(serialization.e.a());
                                throw new GeneralSecurityException(sb.toString());
                            }
                        }
                        // The key size comes from the key bytes, while the other two arguments are
                        // fixed at 12 and 16 whatever the serialized data holds.
                        q_2 parameters = new q_2(size, 12, 16, variant);
                        ab.n_2.a_2 builder = new ab.n_2.a_2();
                        // The builder fields are cleared first and then filled in the order
                        // parameters, key bytes, then `serialization.f`, before `builder.a()`
                        // builds the key.
                        builder.b = null;
                        builder.c = null;
                        builder.a = parameters;
                        byte[] byteArray = keyProto.C().l();
                        builder.b = new p_2(lb.a_2.a(byteArray), 8);
                        builder.c = serialization.f;
                        return builder.a();
                    }
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", new Object[]{Integer.valueOf(size)}));
                }
                catch (InvalidProtocolBufferException e) {
                    // A protobuf parse failure is reported as a GeneralSecurityException with its
                    // own message.
                    throw new GeneralSecurityException("Parsing AesGcmKey failed");
                }
            }
            default: {
                // As in the GCM branch, a URL mismatch is thrown before the try and so is not
                // turned into a GeneralSecurityException.
                if (!serialization.a.equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    jb.a_2 keyProto = jb.a_2.H(serialization.c, n_2.a());
                    if (keyProto.F() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    fb.d_2.a_2 parametersBuilder = new fb.d_2.a_2();
                    parametersBuilder.a = null;
                    parametersBuilder.b = null;
                    // This field default is replaced at the variant step below once the tag size
                    // has passed its check.
                    parametersBuilder.c = fb.d_2.b_2.e;
                    // The key size is taken from the length of the key bytes.
                    parametersBuilder.b(keyProto.D().size());
                    int tagSize = keyProto.E().C();
                    // Tag sizes from 10 to 16 inclusive pass. Example: 17 throws "Invalid tag size
                    // for AesCmacParameters: 17".
                    if (tagSize < 10 || 16 < tagSize) {
                        throw new GeneralSecurityException(InstrumentationHelper.appendInt(tagSize, "Invalid tag size for AesCmacParameters: "));
                    }
                    parametersBuilder.b = tagSize;
                    parametersBuilder.c = fb.e_2.a(serialization.e);
                    fb.d_2 parameters = parametersBuilder.a();
                    fb.a_2.a_3 keyBuilder = new fb.a_2.a_3();
                    keyBuilder.b = null;
                    keyBuilder.c = null;
                    keyBuilder.a = parameters;
                    byte[] byteArray = keyProto.D().l();
                    keyBuilder.b = new p_2(lb.a_2.a(byteArray), 8);
                    keyBuilder.c = serialization.f;
                    return keyBuilder.a();
                }
                catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                    throw new GeneralSecurityException("Parsing AesCmacKey failed");
                }
            }
        }
    }
}
