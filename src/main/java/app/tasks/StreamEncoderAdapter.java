/*
 * Adapts one stored object to several roles. It is a DataEncoder that copies an InputStream into a
 * file, an a3_2 whose d builds a z2_2 from a cache directory, and a ResponseInfo reporting a fixed
 * failed response. It also holds a load state over a StateFlowImpl. Each constructor sets the
 * single delegate field to a different type, and each method casts it to the type it needs, so
 * calling a method on an instance built by a non-matching constructor fails with
 * ClassCastException.
 */
package app.tasks;

import android.util.Log;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkDatabase;

import encoding.DataEncoder;
import encoding.EncodingOptions;

import flows.NullMarker;

import http.ResponseInfo;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.a3_2;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.m0_2;
import io.sentry.s_2;
import io.sentry.z2_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jvm.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.flow.StateFlowImpl;

import pool.BufferPool;

import progress.CompletedState;
import progress.InProgressState;
import progress.InitialState;
import progress.LoadState;
import progress.ReplaceableState;

import stateflow.StateFlows;

import symbols.Marker;

public final class StreamEncoderAdapter implements DataEncoder, a3_2, ResponseInfo {
    /**
     * Holds whatever the constructor received: a BufferPool, a String, a
     * com.google.gson.internal.b_2, a StateFlowImpl, a RecyclerView or a WorkDatabase.
     */
    public final Object delegate;

    public StreamEncoderAdapter(Object obj) {
        this.delegate = obj;
    }

    @Override
    public final boolean encode(Object obj, File file, EncodingOptions options) {
        InputStream inputStream = (InputStream) obj;
        BufferPool byteArrayPool = (BufferPool) this.delegate;
        // Borrows a 65536-byte buffer from the pool; each exit path below gives it back with put.
        byte[] buffer = (byte[]) byteArrayPool.obtain(byte[].class, 65536);
        boolean written = false;
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(file);
                while (true) {
                    // Copies in chunks of up to 65536 bytes until read returns -1; the input
                    // stream is not closed here, so its owner must close it.
                    int read = inputStream.read(buffer);
                    if (read != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        fileOutputStream.close();
                        // Set only after the whole stream was read and the file closed without
                        // error.
                        written = true;
                        break;
                    }
                }
            } catch (IOException e) {
                // 3 is Log.DEBUG. The failure is logged only when that level is enabled for the
                // tag, and false is returned instead of throwing.
                if (Log.isLoggable("StreamEncoder", 3)) {
                    Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
                }
                // Null when the file could not be opened, in which case there is nothing to close.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                    }
                }
                byteArrayPool.put(buffer);
                return written;
            }
        } catch (Throwable throwable) {
            // Throwables other than IOException still close the file and return the buffer, then
            // propagate unchanged.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeError) {
                }
            }
            byteArrayPool.put(buffer);
            throw throwable;
        }
        try {
            // Second close after the normal loop exit; closing an already closed FileOutputStream
            // has no effect.
            fileOutputStream.close();
        } catch (IOException closeError) {
        }
        byteArrayPool.put(buffer);
        return written;
    }

    @Override
    public final String getContentType() {
        return "text/plain; charset=UTF8";
    }

    @Override
    public final String c() {
        // Both c and g return the delegate as a String, so they only work on an instance built
        // with a String.
        return (String) this.delegate;
    }

    @Override
    public final z2_2 d(m0_2 scopes, SentryOptions options) {
        io.sentry.util.b_2.e(scopes, "Scopes are required");
        io.sentry.util.b_2.e(options, "SentryOptions is required");
        String cacheDirPath = ((SentryAndroidOptions) ((com.google.gson.internal.b_2) this.delegate).g).getCacheDirPath();
        // Returns null and logs an error when no cache dir path is set or a3_2.h returns false for
        // it.
        if (cacheDirPath == null || !a3_2.h(cacheDirPath, options.getLogger())) {
            options.getLogger().d(SentryLevel.ERROR, "No cache dir path is defined in options.");
            return null;
        }
        // Passes the scopes, serializer and logger to s_2, together with the flush timeout and
        // maximum queue size taken from the options.
        s_2 sender = new s_2(scopes, options.getSerializer(), options.getLogger(), options.getFlushTimeoutMillis(), options.getMaxQueueSize());
        ILogger logger = options.getLogger();
        File file = new File(cacheDirPath);
        return new z2_2(logger, cacheDirPath, sender, file);
    }

    @Override
    public final boolean isSuccessful() {
        // The response values are fixed: not successful, no redirect, status -1 and an empty URL,
        // whatever the delegate holds.
        return false;
    }

    @Override
    public final boolean isRedirect() {
        return false;
    }

    @Override
    public final String g() {
        return (String) this.delegate;
    }

    @Override
    public final int getStatus() {
        return -1;
    }

    @Override
    public final String getUrl() {
        return "";
    }

    public LoadState getState() {
        return (LoadState) ((StateFlowImpl) this.delegate).getValue();
    }

    public void setState(LoadState newState) {
        Intrinsics.checkNotNullParameter(newState, "newState");
        StateFlowImpl stateFlow = (StateFlowImpl) this.delegate;
        Object current;
        Object next;
        // Repeats until stateFlow.h returns true for the (current, next) pair, recomputing next
        // from a fresh read on each pass.
        do {
            current = stateFlow.getValue();
            LoadState currentState = (LoadState) current;
            // Initial and replaceable states always give way; a running one only to more progress; a completed one is kept
            if (currentState instanceof ReplaceableState) {
                next = newState;
            } else if (Intrinsics.areEqual(currentState, InitialState.INSTANCE)) {
                next = newState;
            } else if (!(currentState instanceof InProgressState)) {
                if (currentState instanceof CompletedState) {
                    next = currentState;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            } else if (newState.progress > currentState.progress) {
                next = newState;
            } else {
                next = currentState;
            }
            Marker nullMarker = NullMarker.NULL;
            // Null values are swapped for NullMarker.NULL before the pair is passed to h.
            if (current == null) {
                current = nullMarker;
            }
            if (next == null) {
                next = nullMarker;
            }
        } while (!stateFlow.h(current, next));
    }

    public StreamEncoderAdapter() {
        // The no-argument form starts the flow at InitialState, which the first setState call
        // replaces whatever its argument.
        this.delegate = StateFlows.create(InitialState.INSTANCE);
    }

    public StreamEncoderAdapter(FrameLayout frameLayout, RecyclerView recyclerView) {
        // The FrameLayout argument is not stored.
        this.delegate = recyclerView;
    }

    public StreamEncoderAdapter(WorkDatabase workDatabase) {
        // Throws when workDatabase is null.
        Intrinsics.checkNotNullParameter(workDatabase, "workDatabase");
        this.delegate = workDatabase;
    }
}
