/*
 * Wraps each observer in a PendingObserver whose flag setValue raises before dispatch. The wrapper
 * forwards a value only while its flag is up and then lowers it, so LiveData redelivering the same
 * value, as on a lifecycle restart, is swallowed. Calls follow LiveData's own main-thread rule for
 * observe, removeObserver and setValue.
 */
package app.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import java.util.Iterator;

import androidx.collection.ArraySet;

/**
 * LiveData that hands each value set on it to every observer at most once.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * Lets setValue flag every wrapper and lets removeObserver find the wrapper around a raw
     * observer.
     */
    private final ArraySet<PendingObserver<? super T>> observers = new ArraySet<PendingObserver<? super T>>(0);

    @Override
    public final void observe(final LifecycleOwner owner, final Observer<? super T> observer) {
        final PendingObserver<? super T> wrappedObserver = new PendingObserver<>(observer);
        observers.add(wrappedObserver);
        super.observe(owner, wrappedObserver);
    }


    @Override
    public final void removeObserver(final Observer<? super T> observer) {
        // First treats the argument as a wrapper itself; otherwise it scans for the wrapper around
        // it and removes only the first match.
        if (TypeIntrinsics.asMutableCollection(observers).remove(observer)) {
            super.removeObserver(observer);
        } else {
            final Iterator localIterator = observers.iterator();
            while (localIterator.hasNext()) {
                final PendingObserver<? super T> inserterObserver = (PendingObserver) localIterator.next();
                if (Intrinsics.areEqual(inserterObserver.observer, observer)) {
                    localIterator.remove();
                    super.removeObserver(inserterObserver);
                    break;
                }
            }
        }
    }


    /**
     * Marks every wrapped observer as pending so each one receives the new value once.
     */
    @Override
    public final void setValue(final T t) {
        final Iterator iterator2 = observers.iterator();
        while (iterator2.hasNext()) {
            ((PendingObserver) iterator2.next()).pending = true;
        }

        // Inactive observers keep their raised flag and receive this value once when they become
        // active.
        super.setValue(t);
    }


    public static final class PendingObserver<T> implements Observer<T> {

        public final Observer<T> observer;
        /**
         * Starts false, so a value set before observe is not delivered to the newly added
         * observer.
         */
        public boolean pending;

        public PendingObserver(final Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public final void onChanged(final T t) {
            // A later redelivery finds the flag already cleared and is ignored.
            if (pending) {
                pending = false;
                observer.onChanged(t);
            }
        }
    }
}
