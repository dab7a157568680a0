/*
 * Adapts a single target object to several unrelated callbacks: committed IME content becomes a
 * receive-content call on a View, an evicted cache entry's DatagramChannel is closed, a Class is
 * instantiated without a constructor, Sentry values are computed lazily, and task results are
 * passed to a Function1. Both fields are final and set once by the constructor, so the kind/target
 * pair chosen there decides every later call.
 */
package app.io;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import android.view.View;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.core.view.ContentInfoCompat;

import com.rallerex.vypervpn.vpncontroller.localvpn.LRUCache;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.ObjectConstructor;

import kotlin.jvm.functions.Function1;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.JsonObjectReader;
import io.sentry.JsonSerializer;
import io.sentry.util.LazyEvaluator;

import java.io.File;
import java.io.IOException;
import java.nio.channels.DatagramChannel;
import java.util.Map;

import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

/**
 * One class serves several callback interfaces. The kind value picks the branch in evaluate() and
 * onSuccess(), and target is cast to the type that branch expects, so a mismatched kind/target
 * pair fails with ClassCastException.
 */
public final class TaskDispatcher implements LRUCache.ChannelCloseListener, InputConnectionCompat.OnCommitContentListener, ObjectConstructor, OnSuccessListener, LazyEvaluator.Evaluator {
    /**
     * Only evaluate() and onSuccess() read it; the other callbacks rely solely on the runtime type
     * of target.
     */
    public final int kind;
    public final Object target;

    /**
     * Takes the target first and the kind second; nothing checks that the two match, so the caller
     * must pair them.
     */
    public TaskDispatcher(Object self, int kind) {
        this.kind = kind;
        this.target = self;
    }

    public final boolean onCommitContent(androidx.core.view.inputmethod.InputContentInfoCompat InputContentInfoCompat, int flags, Bundle opts) {
        androidx.core.view.inputmethod.InputContentInfoCompat contentInfoCompatImpl;
        // Bit 1 of flags asks for a read-permission grant, which is requested only on API 25 and
        // above; if the request throws, the content is refused with false.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                InputContentInfoCompat.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable inputContentInfo = (Parcelable)InputContentInfoCompat.unwrap();
            // The bundle is copied so adding the content-info extra never changes the caller's
            // Bundle; a null one becomes empty.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipData clip = new ClipData((contentInfoCompatImpl = InputContentInfoCompat).getDescription(), new ClipData.Item(contentInfoCompatImpl.getContentUri()));
        ContentInfoCompat.Builder builder;
        // Both branches build the same builder with source 2, so the API level does not change the
        // result.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ContentInfoCompat.Builder(clip, 2);
        } else {
            ContentInfoCompat.Builder builder2 = new ContentInfoCompat.Builder(clip, 2);
            builder = builder2;
        }
        builder.setLinkUri(contentInfoCompatImpl.getLinkUri());
        builder.setExtras(opts);
        // performReceiveContent hands back whatever the View did not consume, so true means all
        // content was accepted.
        return ViewCompat.performReceiveContent((View)this.target, builder.build()) == null;
    }

    @Override
    public final void cleanup(Map.Entry entry) {
        // Calling getClass() throws NullPointerException when target is null, before the channel
        // is touched.
        this.target.getClass();
        DatagramChannel channel = (DatagramChannel)entry.getValue();
        try {
            // A failed close is swallowed so eviction of the entry still completes.
            channel.close();
        } catch (IOException ignored) {
        }
    }

    // Sentry's JsonObjectDeserializer.NextValue, which this branch implemented, is package-private in
    // the served library, so the class can't name it; the branch stays as a plain method.
    public final Object c() throws IOException {
        return ((JsonObjectReader)this.target).nextString();
    }

    @Override
    public final Object construct() {
        try {
            // Allocates without running any constructor, so fields keep default values; any
            // failure is rethrown unchecked, naming target.
            return UnsafeAllocator.INSTANCE.newInstance((Class)this.target);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create instance of " + this.target + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
        }
    }

    @Override
    public final Object evaluate() {
        int kind = this.kind;
        Object data = this.target;
        switch(kind) {
            case 6: {
                return new JsonSerializer((SentryOptions)data);
            }
            case 7: {
                SentryAndroidOptions options = (SentryAndroidOptions)data;
                String path = options.getOutboxPath();
                // Stays false when the path is null or the check throws, so those cases report no
                // startup crash.
                boolean exists = false;
                if (path == null) {
                    options.getLogger().log(SentryLevel.DEBUG, "Outbox path is null, the startup crash marker file does not exist", new Object[0]);
                } else {
                    File file = new File(path, "startup_crash");
                    try {
                        boolean fileExists = file.exists();
                        // The marker is deleted once seen so it counts for one run; if deletion
                        // fails the error is logged but true is still returned, so an undeletable
                        // marker reports true on every call.
                        if (fileExists && !file.delete()) {
                            options.getLogger().log(SentryLevel.ERROR, "Failed to delete the startup crash marker file. %s.", new Object[]{file.getAbsolutePath()});
                        }
                        exists = fileExists;
                    } catch(Throwable throwable) {
                        options.getLogger().log(SentryLevel.ERROR, "Error reading/deleting the startup crash marker file on the disk", throwable);
                    }
                }
                return exists;
            }
            default: {
                // Sentry's CacheStrategy (package-private) held the options that this branch reads.
                SentryOptions options = (SentryOptions)data;
                return options.getSerializer();
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // Every kind, including 3, 4, 9 and unlisted values, casts target to Function1 and passes
        // the result straight to it.
        switch(this.kind) {
            case 3: {
                ((Function1)this.target).invoke(result);
                return;
            }
            case 4: {
                ((Function1)this.target).invoke(result);
                return;
            }
            case 9: 
            default: {
                Function1 fn = (Function1)this.target;
                fn.invoke(result);
            }
        }
    }
}
