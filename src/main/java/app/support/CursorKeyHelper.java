package app.support;

import a1.p_2;

import ab.u_2;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.util.Base64;

import com.google.android.datatransport.Priority;
import com.google.android.gms.internal.play_billing.zzfc;
import com.google.crypto.tink.internal.s_2;
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.g_2;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import fb.h_2;

import io.sentry.Session;
import io.sentry.d1;
import io.sentry.u2_2;

import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;

import jb.n_2;

import k9.j_2;

import q3.k;

/**
 * Only construct() and g() read type; the other methods ignore it.
 */
public final class CursorKeyHelper implements com.google.crypto.tink.internal.b_2.a_2, ObjectConstructor, d1.b_2,
        u2_2.b_2, io.sentry.android.core.util.a_2.a_3, j_2.a_2, k.g_2 {
    // Selects which of the merged implementations this instance acts as.
    public final int type;

    public CursorKeyHelper(int type) {
        this.type = type;
    }

    /**
     * Computes (fraction - start) * factor + end. Example: fraction 0.5, start 0, end 1, factor 2
     * gives 2.0.
     */
    public static float interpolate(float fraction, float start, float end, float factor) {
        return (fraction - start) * factor + end;
    }

    public static int computeSize(int value, int extra, int extra1) {
        return zzfc.zzy(value) + extra + extra1;
    }

    public static int computeSize(int value, int extra, int extra1, int extra2) {
        return CodedOutputStream.v(value) + extra + extra1 + extra2;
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

    // Returns the application's info with meta-data, or null when it cannot be read.
    @Override
    public Object a(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
        }
        catch (Throwable e) {
            return null;
        }
    }

    // Reads transport contexts (backend name, priority, Base64 extras) from the cursor.
    @Override
    public Object apply(Object obj) {
        Cursor cursor = (Cursor)obj;
        ArrayList arrayList = new ArrayList();
        // Column 0 (_id) is not read; indexes 1 to 3 follow the SELECT order in
        // MultiTypeHelper.apply.
        while (cursor.moveToNext()) {
            String string = cursor.getString(1);

            if (string != null) {
                Priority priority = n9.a_2.b(cursor.getInt(2));

                String string2 = cursor.getString(3);
                byte[] decode = null;
                // Missing extras stay null rather than becoming an empty array. Flag 0 is
                // Base64.DEFAULT.
                if (string2 == null) {
                }
                else {
                    decode = Base64.decode(string2, 0);
                }

                arrayList.add(new d9.j_2(string, decode, priority));
            }
            else {
                // One row with a null backend name aborts the whole read, and rows already
                // collected are dropped.
                throw new NullPointerException("Null backendName");
            }
        }
        return arrayList;
    }

    @Override
    public void b(Session session) {
    }

    @Override
    public Object c() {
        return null;
    }

    @Override
    public Object construct() {
        // Type 6 builds via j(); any other type builds via b().
        switch (this.type) {
            case 6:
                return ConstructorConstructor.j();
            default:
                return ConstructorConstructor.b();
        }
    }

    @Override
    public void e(k.f_2 listener, k source, boolean flag) {
        listener.a();
    }

    @Override
    public g_2 g(s_2 serialization) throws GeneralSecurityException {
        // Type 1 parses an AesGcmSivKey; every other type parses an HmacKey.
        switch (this.type) {
            case 1: {
                if (!serialization.a.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                try {
                    n_2 keyProto = n_2.F(serialization.c, com.google.crypto.tink.shaded.protobuf.n_2.a());
                    if (keyProto.D() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    u_2.a_2 variant = u_2.a_2.d;
                    int size = keyProto.C().size();
                    // Only 16 and 32 byte keys pass; 24 is rejected here, unlike the AES-GCM path.
                    if (size == 16 || size == 32) {
                        // Ordinal 1 maps to b, 2 and 4 map to c, and 3 keeps d. Ordinal 0 and
                        // anything unknown throw.
                        switch (serialization.e.ordinal()) {
                            case 1: {
                                variant = u_2.a_2.b;
                                break;
                            }
                            case 2: {
                                variant = u_2.a_2.c;
                                break;
                            }
                            case 3: {
                                // keeps the default variant
                                break;
                            }
                            case 4: {
                                variant = u_2.a_2.c;
                                break;
                            }
                            default: {
                                StringBuilder sb = new StringBuilder("Unable to parse OutputPrefixType: ");
                                sb.append(serialization.e.a());
                                throw new GeneralSecurityException(sb.toString());
                            }
                        }
                        u_2 parameters = new u_2(size, variant);
                        ab.s_2.a_2 keyBuilder = new ab.s_2.a_2();
                        keyBuilder.b = null;
                        keyBuilder.c = null;
                        keyBuilder.a = parameters;
                        byte[] byteArray = keyProto.C().l();
                        keyBuilder.b = new p_2(lb.a_2.a(byteArray), 8);
                        keyBuilder.c = serialization.f;
                        return keyBuilder.a();
                    }
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", new Object[]{Integer.valueOf(size)}));
                }
                catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                }
            }
            default: {
                // This check is outside the try, so a wrong type URL surfaces as
                // IllegalArgumentException.
                if (!serialization.a.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                try {
                    jb.u_2 keyProto = jb.u_2.I(serialization.c, com.google.crypto.tink.shaded.protobuf.n_2.a());
                    if (keyProto.G() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    fb.j_2.a_2 builder = new fb.j_2.a_2();
                    builder.a = null;
                    builder.b = null;
                    builder.c = null;
                    builder.d = fb.j_2.c_2.e;
                    // The key size is the byte length of the key material; the other fields come
                    // from the stored parameters and the output prefix type.
                    builder.a = keyProto.E().size();
                    builder.b = keyProto.F().E();
                    builder.c = fb.k.a(keyProto.F().D());
                    builder.d = fb.k.b(serialization.e);
                    fb.j_2 parameters = builder.a();
                    h_2.a_2 keyBuilder = new h_2.a_2();
                    keyBuilder.b = null;
                    keyBuilder.c = null;
                    keyBuilder.a = parameters;

                    byte[] byteArray = keyProto.E().l();
                    keyBuilder.b = new p_2(lb.a_2.a(byteArray), 8);
                    keyBuilder.c = serialization.f;
                    return keyBuilder.a();
                }
                catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                    throw new GeneralSecurityException("Parsing HmacKey failed");
                }
            }
        }
    }
}
