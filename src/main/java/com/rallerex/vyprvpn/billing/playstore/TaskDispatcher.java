/*
 * Lets one class serve as many unrelated callbacks, each instance holding just two final fields
 * set at construction: an int mode and an untyped target. Every callback casts target to the type
 * it needs, so whoever builds an instance must pair the mode with a matching target, or the call
 * fails with ClassCastException. Methods with a single behaviour ignore mode. execute, f and
 * onSuccess switch on it and fall to a default branch for any unlisted value.
 */
package com.rallerex.vyprvpn.billing.playstore;

import com.google.android.gms.tasks.OnSuccessListener;

import d9.r_2;

import gd.Intrinsics;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.ActivityLifecycleIntegration;
import io.sentry.android.core.internal.gestures.SentryGestureListener;
import io.sentry.cache.c_2;
import io.sentry.cache.tape.b_2;
import io.sentry.cache.tape.d_2;
import io.sentry.k0_2;
import io.sentry.util.e_2;
import io.sentry.v0_2;
import io.sentry.v2_2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import oa.g_2;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal._UtilJvmKt;

import x4.h_2;

// Shared callback implementation; the mode selects which behaviour runs on the wrapped target.
public final class TaskDispatcher implements h_2, v2_2, e_2.a_2, l9.a_2.a_3, OnSuccessListener, EventListener.Factory, g_2.d_2 {
    /**
     * Only the switches in execute, f and onSuccess read this; for example, mode 3 has no case in
     * f, so f treats target as a List.
     */
    public final int mode;
    public final Object target;

    /**
     * Fixes mode to 1, so f takes its first branch with target as the v0_2.
     */
    public TaskDispatcher(ActivityLifecycleIntegration integration, v0_2 target) {
        this.mode = 1;
        this.target = target;
    }

    public void a(com.android.billingclient.api.a_2 billingResult, List purchases) {
        // Target must be the GoogleBillingClient for this callback, because both arguments are
        // forwarded to it unchanged.
        GoogleBillingClient.onQueriedPurchasesUpdated((GoogleBillingClient) this.target, billingResult, purchases);
    }
    public EventListener create(Call call) {
        return _UtilJvmKt.b((EventListener) this.target, call);
    }

    @Override
    public Object d() {
        io.sentry.cache.h_2 cache = (io.sentry.cache.h_2) target;
        SentryOptions options = cache.a;
        // When this returns null no file is touched, and the method yields a new a_2 instead of a
        // file-backed b_2.
        File cacheDir = c_2.b(options, ".scope-cache");
        if (cacheDir == null) {
            options.getLogger().d(SentryLevel.INFO, "Cache dir is not set, cannot store in scope cache");
            return new io.sentry.cache.tape.a_2<>();
        }
        File file = new File(cacheDir, "breadcrumbs.json");
        d_2 queueFile;
        try {
            int maxBreadcrumbs = options.getMaxBreadcrumbs();
            // If the d_2 constructor throws after the file is opened, the RandomAccessFile is
            // closed before rethrowing so the handle is not left open.
            RandomAccessFile randomAccessFile = d_2.Z(file);
            try {
                queueFile = new d_2(file, randomAccessFile, maxBreadcrumbs);
            } catch (Throwable e) {
                randomAccessFile.close();
                throw e;
            }
        } catch (IOException e) {
            // Delete the file and try once more
            try {
                // Deleting the file lets exactly one retry start from a fresh breadcrumbs.json; a
                // second IOException is logged at ERROR and falls back to a_2, while throwables
                // other than IOException escape from either attempt.
                file.delete();
                int maxBreadcrumbs = options.getMaxBreadcrumbs();
                RandomAccessFile randomAccessFile = d_2.Z(file);
                try {
                    queueFile = new d_2(file, randomAccessFile, maxBreadcrumbs);
                } catch (Throwable retryError) {
                    randomAccessFile.close();
                    throw retryError;
                }
            } catch (IOException retryFailure) {
                options.getLogger().c(SentryLevel.ERROR, "Failed to create breadcrumbs queue", retryFailure);
                return new io.sentry.cache.tape.a_2<>();
            }
        }
        // Wraps the opened d_2 with a b7.e_2 built from the same cache object.
        return new b_2<>(queueFile, new b7.e_2(cache));
    }

    @Override
    public Object execute() {
        switch (this.mode) {
            default: {
                j9.h_2 work = (j9.h_2) this.target;
                // Calls work.c.a once per r_2 returned by work.b.Q(), always with the second
                // argument 1; an empty result does nothing.
                for (r_2 transportContext : work.b.Q()) {
                    work.c.a(transportContext, 1);
                }
                return null;
            }
            case 4:
                ((j9.f_2) this.target).i.h();
                return null;
        }
    }

    public void f(k0_2 scope) {
        switch (this.mode) {
            // Modes 1 and 2 each give scope.E an object built from target and scope itself,
            // differing only in the wrapper class and its first argument (1 versus 3).
            case 1:
                v0_2 captured = (v0_2) this.target;
                scope.E(new com.google.gson.internal.a_2(1, captured, scope));
                return;
            case 2:
                SentryGestureListener sentryGestureListener = (SentryGestureListener) this.target;
                scope.E(new i1.c_2(3, sentryGestureListener, scope));
                return;
            default:
                // Any mode other than 1 or 2 treats target as a List of i8.b_2 and calls scope.h
                // with key "error_type" once per element, in list order.
                List errorTypeList = (List) this.target;
                Intrinsics.e(scope, "scope");
                for (i8.b_2 errorType : (Iterable<i8.b_2>) errorTypeList) {
                    scope.h("error_type", errorType.a);
                }
                return;
        }
    }

    public void onSuccess(Object obj) {
        switch (this.mode) {
            // Both branches cast target to o1.a_2 and invoke it with the task result, so mode does
            // not change the behaviour here.
            case 7:
                o1.a_2 nextFunction = (o1.a_2) this.target;
                nextFunction.invoke(obj);
                return;
            default:
                o1.a_2 nextFunction2 = (o1.a_2) this.target;
                nextFunction2.invoke(obj);
                return;
        }
    }

    /**
     * Stores mode and target exactly as given, with no check that they belong together.
     */
    public TaskDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
