package app.constraints;

import app.database.workspec.WorkSpecRecord;

public interface ConstraintsListener {
    /**
     * Called with the work spec whose constraints state has changed.
     */
    void onConstraintsStateChanged(WorkSpecRecord workSpec, androidx.work.impl.constraints.a_2 state);
}
