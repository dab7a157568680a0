package app.support;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Insets;

import com.google.crypto.tink.config.internal.TinkFipsUtil;
import com.google.crypto.tink.internal.p_2;
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import fb.h_2;

import io.sentry.DataCategory;
import io.sentry.android.core.s_2;
import io.sentry.clientreport.DiscardReason;
import io.sentry.k0_2;
import io.sentry.v2_2;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.decode.o_2;

import q3.k;

import x5.g_2;

/**
 * Each method has a single fixed behaviour; there is no type selector here.
 */
public final class InstrumentationHelper implements ObjectConstructor, p_2.a_2, io.sentry.android.core.util.a_2.a_3,
        io.sentry.util.e_2.a_2, v2_2, g_2, k.g_2 {

    public static int computeSize(int value, int extra, int extra1) {
        return CodedOutputStream.t(value) + extra + extra1;
    }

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

    public static nc.e_2 cachedProvider(j6.g_2 component, int id) {
        return nc.a_2.c(new j6.g_2.a_2<>(component, id));
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }

    @Override
    public Object a(Context context) {
        return s_2.a(context);
    }

    @Override
    public Object b(com.google.crypto.tink.shaded.protobuf.g_2 key) throws GeneralSecurityException {
        // A key that is not an h_2 fails here with ClassCastException. The primitive is created
        // before the check below.
        h_2 hmacKey = (h_2)key;
        gb.b_2 primitive = new gb.b_2();
        // Throws unless ALGORITHM_REQUIRES_BORINGCRYPTO.a() is true.
        if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO.a()) {
            throw new GeneralSecurityException(
                "Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
        } else {
            return primitive;
        }
    }

    @Override
    public Object construct() {
        return ConstructorConstructor.c();
    }

    // One zeroed counter for every discard reason and data category pair.
    @Override
    public Object d() {
        // The counters are AtomicLong so they can be incremented concurrently.
        ConcurrentHashMap hashMap = new ConcurrentHashMap();

        for (DiscardReason discardReason : DiscardReason.values()) {
            for (DataCategory dataCategory : DataCategory.values()) {
                hashMap.put(
                    new io.sentry.clientreport.c_2(discardReason.getReason(), dataCategory.getCategory()),
                    new AtomicLong(0L)
                );
            }
        }

        // The key set stays fixed at reasons × categories pairs; callers can only change the
        // counters.
        return Collections.unmodifiableMap(hashMap);
    }

    @Override
    public void e(k.f_2 listener, k source, boolean flag) {
        listener.e(source);
    }

    @Override
    public void f(k0_2 scope) {
        scope.C(new com.google.gson.internal.b_2(scope, 6));
    }

    @Override
    public Object get() {
        return o_2.b_2.a();
    }
}
