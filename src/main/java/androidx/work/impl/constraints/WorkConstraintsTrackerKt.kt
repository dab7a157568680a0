/*
 * Collects the flow that b returns for a work spec and forwards each emitted value, paired with
 * that spec, to the controller's c.
 */
package androidx.work.impl.constraints

import j1.c_2
import kotlinx.coroutines.flow.FlowCollector
import n1.t_2

internal suspend fun WorkConstraintsTracker.listen(
    workSpec: t_2,
    controller: c_2
) {
    // collect suspends the caller until the flow completes or the calling coroutine is cancelled.
    this.b(workSpec).collect(ConstraintsCollector(controller, workSpec))
}

private class ConstraintsCollector(
    private val controller: c_2,
    private val workSpec: t_2
): FlowCollector<a_2> {

    override suspend fun emit(value: a_2) {
        controller.c(workSpec, value)
    }
}
