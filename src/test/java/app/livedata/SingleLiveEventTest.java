/*
 * Checks SingleLiveEvent with a lifecycle owner that is already resumed, so each observer is
 * active as soon as it subscribes and setValue reaches active observers right away on the test
 * thread. Two observers subscribe at different moments, and the lists they fill show which values
 * each one received.
 */
package app.livedata;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each value reaches each observer once; an observer that comes later does not get it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SingleLiveEventTest {
    @Test
    public void deliversEachValueOnceAndNotToLateObservers() {
        // The registry is moved to RESUMED in the instance initializer, before any observe call; a
        // registry left in its initial state would keep observers inactive, and both lists would
        // stay empty.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }
            @NonNull @Override public Lifecycle getLifecycle() { return registry; }
        };
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> late = new ArrayList<>();
        event.observe(owner, first::add);
        event.setValue("login");
        // Subscribes only after "login" was set, so the assert on late shows that the pending
        // value is not replayed to a new observer.
        event.observe(owner, late::add);
        event.setValue("main");
        assertEquals(List.of("login", "main"), first);
        assertEquals(List.of("main"), late);
    }
}
