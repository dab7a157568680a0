/*
 * Receives a work spec together with its newly computed constraints state whenever that state
 * changes.
 */
package app.constraints;

import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.model.WorkSpec;

public interface ConstraintsListener {
    void onConstraintsStateChanged(WorkSpec workSpec, ConstraintsState state);
}
