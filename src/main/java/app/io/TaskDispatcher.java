package app.io;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.widget.k;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.lifecycle.s0_2;

import com.rallerex.vypervpn.vpncontroller.localvpn.LRUCache;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import e1.h_2;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.d1;
import io.sentry.e1_2;
import io.sentry.util.e_2;

import java.io.File;
import java.io.IOException;
import java.nio.channels.DatagramChannel;
import java.util.Map;

import w0.d_2;
import w0.h0_2;

import channel.ChannelListener;

/**
 * One class serves several callback interfaces. The kind value picks the branch in d() and
 * onSuccess(), and target is cast to the type that branch expects, so a mismatched kind/target
 * pair fails with ClassCastException.
 */
public final class TaskDispatcher implements LRUCache.ChannelCloseListener, ChannelListener, ObjectConstructor, OnSuccessListener, d1.b_2, e_2.a_2 {
    public final int kind;
    public final Object target;

    public TaskDispatcher(Object self, int kind) {
        this.kind = kind;
        this.target = self;
    }

    public final boolean commitContent(y0.e_2 InputContentInfoCompat, int flags, Bundle opts) {
        y0.e_2.c_2 contentInfoCompatImpl;
        // On API 25+ with flag bit 1 set, the permission request must succeed first; if it throws,
        // nothing is inserted and false is returned.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                InputContentInfoCompat.a.c();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable inputContentInfo = (Parcelable)InputContentInfoCompat.a.e();
            // Copies the caller's bundle instead of changing it; a null bundle becomes an empty
            // one.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipData clip = new ClipData((contentInfoCompatImpl = InputContentInfoCompat.a).a(), new ClipData.Item(contentInfoCompatImpl.b()));
        d_2.b_2 builder;
        // API 31+ uses one builder type and older versions a field-set builder; both receive the
        // same clip and the value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new d_2.a_2(clip, 2);
        } else {
            d_2.c_2 builder2 = new d_2.c_2();
            builder2.a = clip;
            builder2.b = 2;
            builder = builder2;
        }
        builder.a(contentInfoCompatImpl.d());
        builder.setExtras(opts);
        // Returns true only when the call returns null.
        return h0_2.i((k)this.target, builder.build()) == null;
    }

    @Override
    public final void closeChannel(Map.Entry entry) {
        // Throws NullPointerException here if target is null, before the channel is touched.
        this.target.getClass();
        DatagramChannel channel = (DatagramChannel)entry.getValue();
        // An IOException on close is swallowed, so closing never throws.
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public final Object c() throws IOException {
        return ((e1_2)this.target).b.S();
    }

    @Override
    public final Object construct() {
        return ConstructorConstructor.e((Class)this.target);
    }

    @Override
    public final Object d() {
        int kind = this.kind;
        Object data = this.target;
        switch(kind) {
            case 6: {
                return SentryOptions.b((SentryOptions)data);
            }
            case 7: {
                SentryAndroidOptions options = (SentryAndroidOptions)data;
                int marker_file_uuid = io.sentry.android.core.cache.a_2.m;
                String path = options.getOutboxPath();
                // The result is false when the path is null or anything throws. It is true when
                // the marker existed, even if deleting it failed.
                boolean exists = false;
                if (path == null) {
                    options.getLogger().d(SentryLevel.DEBUG, "Outbox path is null, the startup crash marker file does not exist", new Object[0]);
                } else {
                    File file = new File(path, "startup_crash");
                    try {
                        boolean fileExists = file.exists();
                        if (fileExists && !file.delete()) {
                            options.getLogger().d(SentryLevel.ERROR, "Failed to delete the startup crash marker file. %s.", new Object[]{file.getAbsolutePath()});
                        }
                        // Assigned only after the delete attempt, so an exception from exists() or
                        // delete() leaves the result false.
                        exists = fileExists;
                    } catch(Throwable throwable) {
                        options.getLogger().c(SentryLevel.ERROR, "Error reading/deleting the startup crash marker file on the disk", throwable);
                    }
                }
                return exists;
            }
            default: {
                io.sentry.cache.b_2 cache = (io.sentry.cache.b_2)data;
                return cache.b.getSerializer();
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch(this.kind) {
            case 3: {
                CredentialProviderPlayServicesImpl.$r8$lambda$7ZFGKvilATWIY5wUZ9wYqBrHTpU(((e1.e_2)this.target), result);
                return;
            }
            case 4: {
                CredentialProviderPlayServicesImpl.$r8$lambda$J32sPMz85cxGkBJwfxnJCAq067Q(((h_2)this.target), result);
                return;
            }
            // Kind 9 and any unlisted kind fall through to this branch.
            case 9: 
            default: {
                s0_2 fn = (s0_2)this.target;
                fn.invoke(result);
            }
        }
    }
}
