/*
 * Implements one Kotlin Function1 whose behavior is fixed by the integer kind chosen at
 * construction, and invoke casts its Object argument to the type that branch expects. Several
 * branches take an SQLiteConnection, prepare one SQL statement, read the matching rows into a new
 * ArrayList of WorkSpec objects, package-name strings or Server objects, and close the statement
 * in a finally block. Other branches step one level up a chain (Context to base context,
 * NavDestination to parent graph, View to parent View), build view models from CreationExtras, or
 * navigate to a fixed screen. Apart from the immutable kind, no state is kept between calls, so
 * one instance can be invoked any number of times.
 */
package app.database.workspec;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewParent;

import androidx.core.os.BundleKt;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.navigation.NavController;
import androidx.navigation.NavControllerViewModel;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.BackoffPolicy;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkTypeConverters;

import app.wireguard.PerAppDaoImpl;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;
import com.rallerex.vyprvpn.repository.databasemodel.Server;


import java.util.ArrayList;
import java.util.Arrays;

import kotlin.NotImplementedError;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Declared as Function1<Object, Object> so each branch can be handed to code expecting a
 * one-argument Kotlin lambda; the caller must pass the argument type that the chosen kind casts
 * to, or invoke throws ClassCastException.
 */
public final class RoomQueryLambda implements Function1<Object, Object> {

    // Selects which of the merged lambda bodies invoke runs.
    public final int kind;

    /**
     * Values 0 through 9 each match one case in invoke, and the value cannot change after
     * construction.
     */
    public RoomQueryLambda(int kind) {
        this.kind = kind;
    }

    /**
     * Dispatches on kind; each case casts arg to its own expected type, so for example an instance
     * of kind 5 needs a View and throws ClassCastException if given a Context.
     */
    @Override
    public Object invoke(Object arg) {
        // Every case either returns or throws, so control never falls through from one case into
        // the next.
        switch (kind) {
            // Kind 0 loads the work specs that match the filter below, oldest last_enqueue_time
            // first, as a list of WorkSpec.
            case 0: {
                SQLiteConnection connection = (SQLiteConnection) arg;
                // The cast on the line above lets a null through, so this check is what rejects a
                // null connection, throwing with _connection named in the message.
                Intrinsics.checkNotNullParameter(connection, "_connection");
                // A row must have state 0 (the same integer encoding that intToState decodes
                // below), schedule_requested_at equal to -1 and a non-empty content_uri_triggers
                // blob; a NULL blob gives LENGTH NULL, the comparison is not true, and that row is
                // excluded too.
                SQLiteStatement statement = connection.prepare("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 AND LENGTH(content_uri_triggers)<>0 ORDER BY last_enqueue_time");
                // Everything after prepare sits inside try, so the finally closes the statement
                // even when a column lookup or a row conversion throws.
                try {
                    // Positions are resolved by column name once before stepping, so the loop does
                    // not depend on the column order of SELECT *; getColumnIndexOrThrow throws if
                    // a named column is absent, which ends the query before any row is read.
                    int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                    int stateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "state");
                    int workerClassNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "worker_class_name");
                    int inputMergerClassNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input_merger_class_name");
                    int inputIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input");
                    int outputIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "output");
                    int initialDelayIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "initial_delay");
                    int intervalDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "interval_duration");
                    int flexDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flex_duration");
                    int runAttemptCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_attempt_count");
                    int backoffPolicyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_policy");
                    int backoffDelayDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_delay_duration");
                    int lastEnqueueTimeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_enqueue_time");
                    int minimumRetentionDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minimum_retention_duration");
                    int scheduleRequestedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "schedule_requested_at");
                    int runInForegroundIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_in_foreground");
                    int outOfQuotaPolicyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "out_of_quota_policy");
                    int periodCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "period_count");
                    int generationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "generation");
                    int nextScheduleTimeOverrideIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override");
                    int nextScheduleTimeOverrideGenerationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation");
                    int stopReasonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "stop_reason");
                    int traceTagIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trace_tag");
                    int backoffOnSystemInterruptionsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions");
                    int requiredNetworkTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_type");
                    int requiredNetworkRequestIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_request");
                    int requiresChargingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_charging");
                    int requiresDeviceIdleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_device_idle");
                    int requiresBatteryNotLowIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_battery_not_low");
                    int requiresStorageNotLowIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_storage_not_low");
                    int triggerContentUpdateDelayIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_content_update_delay");
                    int triggerMaxContentDelayIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_max_content_delay");
                    int contentUriTriggersIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_uri_triggers");
                    // Starts empty, so a query that matches no rows returns an empty list rather
                    // than null.
                    ArrayList workSpecs = new ArrayList();
                    // step returns true for each row in ORDER BY order and false once rows run
                    // out, so each matching row is converted exactly once.
                    while (statement.step()) {
                        String id = statement.getText(idIndex);
                        // SQLite hands integers back as long; the (int) cast keeps only the low 32
                        // bits, so a stored value outside int range would wrap before reaching the
                        // converter.
                        WorkInfo.State state = WorkTypeConverters.intToState((int) statement.getLong(stateIndex));
                        String workerClassName = statement.getText(workerClassNameIndex);
                        String inputMergerClassName = statement.getText(inputMergerClassNameIndex);
                        byte[] inputBlob = statement.getBlob(inputIndex);
                        Data defaultData = Data.EMPTY;
                        // Data.fromByteArray rebuilds the input Data from its serialized blob; the
                        // output column on the next line is rebuilt the same way.
                        Data input = Data.fromByteArray(inputBlob);
                        Data output = Data.fromByteArray(statement.getBlob(outputIndex));
                        long initialDelay = statement.getLong(initialDelayIndex);
                        long intervalDuration = statement.getLong(intervalDurationIndex);
                        long flexDuration = statement.getLong(flexDurationIndex);
                        // Narrowed to int the same way as the state code, so the count wraps if
                        // the stored long exceeds the int range.
                        int runAttemptCount = (int) statement.getLong(runAttemptCountIndex);
                        BackoffPolicy backoffPolicy = WorkTypeConverters.intToBackoffPolicy((int) statement.getLong(backoffPolicyIndex));
                        long backoffDelayDuration = statement.getLong(backoffDelayDurationIndex);
                        long lastEnqueueTime = statement.getLong(lastEnqueueTimeIndex);
                        long minimumRetentionDuration = statement.getLong(minimumRetentionDurationIndex);
                        long scheduleRequestedAt = statement.getLong(scheduleRequestedAtIndex);
                        // Booleans are stored as integers and any nonzero value reads as true: 1
                        // or 2 give true, only 0 gives false.
                        boolean runInForeground = ((int) statement.getLong(runInForegroundIndex)) != 0;
                        OutOfQuotaPolicy outOfQuotaPolicy = WorkTypeConverters.intToOutOfQuotaPolicy((int) statement.getLong(outOfQuotaPolicyIndex));
                        int periodCount = (int) statement.getLong(periodCountIndex);
                        int generation = (int) statement.getLong(generationIndex);
                        long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideIndex);
                        int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationIndex);
                        int stopReason = (int) statement.getLong(stopReasonIndex);
                        // trace_tag is the nullable text column here, so isNull is tested first
                        // and a SQL NULL becomes a Java null instead of being read with getText.
                        String traceTag = statement.isNull(traceTagIndex) ? null : statement.getText(traceTagIndex);
                        Number backoffOnSystemInterruptions = (Number) (statement.isNull(backoffOnSystemInterruptionsIndex) ? null : Integer.valueOf((int) statement.getLong(backoffOnSystemInterruptionsIndex)));
                        // Constraints is assembled from its own columns: the network request blob,
                        // the network type code, four requirement flags where nonzero means
                        // required, the two content trigger delays and the trigger set decoded
                        // from its blob. WorkSpec takes its values by position, so moving an
                        // argument can swap two fields of the same type without a compile error.
                        workSpecs.add(new WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, new Constraints(WorkTypeConverters.toNetworkRequest$work_runtime_release(statement.getBlob(requiredNetworkRequestIndex)), WorkTypeConverters.intToNetworkType((int) statement.getLong(requiredNetworkTypeIndex)), ((int) statement.getLong(requiresChargingIndex)) != 0, ((int) statement.getLong(requiresDeviceIdleIndex)) != 0, ((int) statement.getLong(requiresBatteryNotLowIndex)) != 0, ((int) statement.getLong(requiresStorageNotLowIndex)) != 0, statement.getLong(triggerContentUpdateDelayIndex), statement.getLong(triggerMaxContentDelayIndex), WorkTypeConverters.byteArrayToSetOfTriggers(statement.getBlob(contentUriTriggersIndex))), runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag));
                    }
                    // Returned from inside try; the finally still runs and closes the statement
                    // before the list reaches the caller.
                    return workSpecs;
                } finally {
                    // Runs on the normal return and on any exception alike, so no path out of this
                    // case leaves the prepared statement open.
                    statement.close();
                }
            }
            // Kind 1 reads the same columns into the same WorkSpec shape as kind 0, but takes any
            // state-0 row regardless of schedule request or triggers, oldest last_enqueue_time
            // first, up to a bound limit.
            case 1: {
                SQLiteConnection connection = (SQLiteConnection) arg;
                // Same null check as kind 0, naming _connection in the failure message.
                Intrinsics.checkNotNullParameter(connection, "_connection");
                SQLiteStatement statement = connection.prepare("SELECT * FROM workspec WHERE state=0 ORDER BY last_enqueue_time LIMIT ?");
                try {
                    // Binds the single placeholder (indices start at 1) to 200, so with 350
                    // matching rows only the 200 oldest by last_enqueue_time come back; with 50
                    // matching rows all 50 do.
                    statement.bindLong(1, 200L);
                    // These name lookups match kind 0 one for one, and both lists must stay in
                    // step with the WorkSpec constructor call inside their loops.
                    int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                    int stateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "state");
                    int workerClassNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "worker_class_name");
                    int inputMergerClassNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input_merger_class_name");
                    int inputIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input");
                    int outputIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "output");
                    int initialDelayIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "initial_delay");
                    int intervalDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "interval_duration");
                    int flexDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flex_duration");
                    int runAttemptCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_attempt_count");
                    int backoffPolicyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_policy");
                    int backoffDelayDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_delay_duration");
                    int lastEnqueueTimeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_enqueue_time");
                    int minimumRetentionDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minimum_retention_duration");
                    int scheduleRequestedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "schedule_requested_at");
                    int runInForegroundIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_in_foreground");
                    int outOfQuotaPolicyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "out_of_quota_policy");
                    int periodCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "period_count");
                    int generationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "generation");
                    int nextScheduleTimeOverrideIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override");
                    int nextScheduleTimeOverrideGenerationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation");
                    int stopReasonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "stop_reason");
                    int traceTagIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trace_tag");
                    int backoffOnSystemInterruptionsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions");
                    int requiredNetworkTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_type");
                    int requiredNetworkRequestIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_request");
                    int requiresChargingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_charging");
                    int requiresDeviceIdleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_device_idle");
                    int requiresBatteryNotLowIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_battery_not_low");
                    int requiresStorageNotLowIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_storage_not_low");
                    int triggerContentUpdateDelayIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_content_update_delay");
                    int triggerMaxContentDelayIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_max_content_delay");
                    int contentUriTriggersIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_uri_triggers");
                    ArrayList workSpecs = new ArrayList();
                    // The loop ends when rows run out, so fewer rows than the limit simply produce
                    // a shorter list.
                    while (statement.step()) {
                        String id = statement.getText(idIndex);
                        WorkInfo.State state = WorkTypeConverters.intToState((int) statement.getLong(stateIndex));
                        String workerClassName = statement.getText(workerClassNameIndex);
                        String inputMergerClassName = statement.getText(inputMergerClassNameIndex);
                        byte[] inputBlob = statement.getBlob(inputIndex);
                        Data defaultData = Data.EMPTY;
                        Data input = Data.fromByteArray(inputBlob);
                        Data output = Data.fromByteArray(statement.getBlob(outputIndex));
                        long initialDelay = statement.getLong(initialDelayIndex);
                        long intervalDuration = statement.getLong(intervalDurationIndex);
                        long flexDuration = statement.getLong(flexDurationIndex);
                        int runAttemptCount = (int) statement.getLong(runAttemptCountIndex);
                        BackoffPolicy backoffPolicy = WorkTypeConverters.intToBackoffPolicy((int) statement.getLong(backoffPolicyIndex));
                        long backoffDelayDuration = statement.getLong(backoffDelayDurationIndex);
                        long lastEnqueueTime = statement.getLong(lastEnqueueTimeIndex);
                        long minimumRetentionDuration = statement.getLong(minimumRetentionDurationIndex);
                        long scheduleRequestedAt = statement.getLong(scheduleRequestedAtIndex);
                        boolean runInForeground = ((int) statement.getLong(runInForegroundIndex)) != 0;
                        OutOfQuotaPolicy outOfQuotaPolicy = WorkTypeConverters.intToOutOfQuotaPolicy((int) statement.getLong(outOfQuotaPolicyIndex));
                        int periodCount = (int) statement.getLong(periodCountIndex);
                        int generation = (int) statement.getLong(generationIndex);
                        long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideIndex);
                        int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationIndex);
                        int stopReason = (int) statement.getLong(stopReasonIndex);
                        String traceTag = statement.isNull(traceTagIndex) ? null : statement.getText(traceTagIndex);
                        Number backoffOnSystemInterruptions = (Number) (statement.isNull(backoffOnSystemInterruptionsIndex) ? null : Integer.valueOf((int) statement.getLong(backoffOnSystemInterruptionsIndex)));
                        // Built with the same argument order as kind 0, including the boolean
                        // decoding where any nonzero flag counts as true.
                        workSpecs.add(new WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, new Constraints(WorkTypeConverters.toNetworkRequest$work_runtime_release(statement.getBlob(requiredNetworkRequestIndex)), WorkTypeConverters.intToNetworkType((int) statement.getLong(requiredNetworkTypeIndex)), ((int) statement.getLong(requiresChargingIndex)) != 0, ((int) statement.getLong(requiresDeviceIdleIndex)) != 0, ((int) statement.getLong(requiresBatteryNotLowIndex)) != 0, ((int) statement.getLong(requiresStorageNotLowIndex)) != 0, statement.getLong(triggerContentUpdateDelayIndex), statement.getLong(triggerMaxContentDelayIndex), WorkTypeConverters.byteArrayToSetOfTriggers(statement.getBlob(contentUriTriggersIndex))), runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag));
                    }
                    // The finally below closes the statement after this list is produced, as in
                    // kind 0.
                    return workSpecs;
                } finally {
                    statement.close();
                }
            }
            // Kind 2 steps one level through a wrapped Context: a ContextWrapper yields its base
            // context and any other Context yields null.
            case 2: {
                Context context = (Context) arg;
                Intrinsics.checkNotNullParameter(context, "it");
                // Because a context that is not a wrapper maps to null, applying this function
                // repeatedly walks down nested wrappers and stops with null at the innermost
                // context.
                return context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
            }
            // Kind 3 receives CreationExtras and only null-checks them; they are never read.
            case 3: {
                Intrinsics.checkNotNullParameter((CreationExtras) arg, "$this$initializer");
                // A new NavControllerViewModel is constructed on every call, so nothing is cached
                // here.
                return new NavControllerViewModel();
            }
            // Kind 4 maps a navigation destination to the graph that directly contains it.
            case 4: {
                NavDestination element = (NavDestination) arg;
                Intrinsics.checkNotNullParameter(element, "it");
                // getParent returns null for a destination that belongs to no graph, such as a
                // root graph, so applying this repeatedly climbs to the root and then yields null.
                return element.getParent();
            }
            // Kind 5 climbs the view tree one level at a time.
            case 5: {
                View view = (View) arg;
                Intrinsics.checkNotNullParameter(view, "it");
                ViewParent parent = view.getParent();
                // A parent that is a ViewParent but not a View, or a missing parent, both give
                // null, so repeated application stops at the top of the view hierarchy.
                return parent instanceof View ? (View) parent : null;
            }
            // Kind 6 lists the packageName of each PerApp row whose vpnSetting equals the bound
            // value.
            case 6: {
                PerAppSetting.Companion settingCompanion = PerAppSetting.Companion;
                SQLiteConnection connection = (SQLiteConnection) arg;
                Intrinsics.checkNotNullParameter(connection, "_connection");
                // Only one column is selected, so the loop reads packageName by position 0 and
                // needs no name lookup.
                SQLiteStatement statement = connection.prepare("SELECT packageName FROM PerApp WHERE vpnSetting = ?");
                try {
                    // Binds 3 to the vpnSetting placeholder; rows are matched only if they were
                    // stored with exactly this integer, so it must agree with the code that writes
                    // vpnSetting.
                    statement.bindLong(1, 3L);
                    ArrayList packageNames = new ArrayList();
                    while (statement.step()) {
                        packageNames.add(statement.getText(0));
                    }
                    // Empty when no row carries that setting; duplicates are not removed, so a
                    // package stored in two matching rows appears twice.
                    return packageNames;
                } finally {
                    statement.close();
                }
            }
            // Kind 7 loads every Server row into Server objects, sorted by name.
            case 7: {
                SQLiteConnection connection = (SQLiteConnection) arg;
                Intrinsics.checkNotNullParameter(connection, "_connection");
                // Without a declared collation SQLite compares text byte by byte, so uppercase
                // names sort before lowercase ones, for example 'Zeta' comes before 'alpha'.
                SQLiteStatement statement = connection.prepare("SELECT * FROM Server ORDER BY name");
                try {
                    // Indices are resolved once by name; a missing column throws before any row is
                    // read, and the finally still closes the statement.
                    int hostnameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hostname");
                    int rankIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "rank");
                    int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                    int regionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "region");
                    int countryCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "countryCode");
                    int serverTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "serverType");
                    int ipIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "ip");
                    int ipChameleonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "ipChameleon");
                    int ipOpenVpn256Index = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "ipOpenVpn256");
                    int ipOpenVpn160Index = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "ipOpenVpn160");
                    int basenameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "basename");
                    int favoriteIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "favorite");
                    int pingLatencyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "pingLatency");
                    int chameleonVersionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "chameleonVersion");
                    int portsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "ports");
                    int hasOpenVpnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hasOpenVpn");
                    int hasWireGuardIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hasWireGuard");
                    int hasChameleonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hasChameleon");
                    int hasChameleon2Index = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hasChameleon2");
                    int hasChameleon3Index = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hasChameleon3");
                    int serverIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "serverId");
                    int hubIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hub");
                    int statusIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
                    int spokeIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "spokeId");
                    int wireGuardUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "wireGuardUrl");
                    ArrayList servers = new ArrayList();
                    while (statement.step()) {
                        // Text columns read with plain getText are treated as always present; only
                        // ports, serverId, hub, status, spokeId and wireGuardUrl are tested with
                        // isNull and can reach the Server as null.
                        String hostname = statement.getText(hostnameIndex);
                        int rank = (int) statement.getLong(rankIndex);
                        String name = statement.getText(nameIndex);
                        String region = statement.getText(regionIndex);
                        String countryCode = statement.getText(countryCodeIndex);
                        String serverType = statement.getText(serverTypeIndex);
                        String ip = statement.getText(ipIndex);
                        String ipChameleon = statement.getText(ipChameleonIndex);
                        String ipOpenVpn256 = statement.getText(ipOpenVpn256Index);
                        String ipOpenVpn160 = statement.getText(ipOpenVpn160Index);
                        String basename = statement.getText(basenameIndex);
                        // favorite and the five has flags below are integer columns where any
                        // nonzero value means true.
                        boolean favorite = ((int) statement.getLong(favoriteIndex)) != 0;
                        // Narrowed from long with (int), so a latency outside the int range would
                        // wrap.
                        int pingLatency = (int) statement.getLong(pingLatencyIndex);
                        int chameleonVersion = (int) statement.getLong(chameleonVersionIndex);
                        String ports = statement.isNull(portsIndex) ? null : statement.getText(portsIndex);
                        boolean hasOpenVpn = ((int) statement.getLong(hasOpenVpnIndex)) != 0;
                        boolean hasWireGuard = ((int) statement.getLong(hasWireGuardIndex)) != 0;
                        boolean hasChameleon = ((int) statement.getLong(hasChameleonIndex)) != 0;
                        boolean hasChameleon2 = ((int) statement.getLong(hasChameleon2Index)) != 0;
                        boolean hasChameleon3 = ((int) statement.getLong(hasChameleon3Index)) != 0;
                        String serverId = statement.isNull(serverIdIndex) ? null : statement.getText(serverIdIndex);
                        String hub = statement.isNull(hubIndex) ? null : statement.getText(hubIndex);
                        String status = statement.isNull(statusIndex) ? null : statement.getText(statusIndex);
                        String spokeId = statement.isNull(spokeIdIndex) ? null : statement.getText(spokeIdIndex);
                        // Server takes its 25 values by position in the same order the indices
                        // were fetched, with wireGuardUrl read inline as the last argument, so the
                        // two lists must change together.
                        servers.add(new Server(hostname, rank, name, region, countryCode, serverType, ip, ipChameleon, ipOpenVpn256, ipOpenVpn160, basename, favorite, pingLatency, chameleonVersion, ports, hasOpenVpn, hasWireGuard, hasChameleon, hasChameleon2, hasChameleon3, serverId, hub, status, spokeId, statement.isNull(wireGuardUrlIndex) ? null : statement.getText(wireGuardUrlIndex)));
                    }
                    return servers;
                } finally {
                    // Closes the statement on both the normal return and any exception raised
                    // while reading rows.
                    statement.close();
                }
            }
            // Kind 8 builds a saved-state view model from CreationExtras, with a fresh
            // SavedStateHandle created from those extras on each call.
            case 8: {
                Intrinsics.checkNotNullParameter((CreationExtras) arg, "$this$initializer");
                // NavBackStackEntry's saved-state view model: its class is not public, so it is
                // built through its public constructor by name.
                SavedStateHandle handle = SavedStateHandleSupport.createSavedStateHandle((CreationExtras) arg);
                try {
                    // getDeclaredConstructor finds the one-argument constructor taking a
                    // SavedStateHandle, and setAccessible lets newInstance call it even though its
                    // class is not accessible from this package.
                    java.lang.reflect.Constructor<?> constructor = Class.forName("androidx.navigation.internal.NavBackStackEntryImpl$SavedStateViewModel").getDeclaredConstructor(SavedStateHandle.class);
                    constructor.setAccessible(true);
                    return constructor.newInstance(handle);
                } catch (ReflectiveOperationException e) {
                    // Any lookup or construction failure, such as the class being absent, the
                    // constructor missing or the constructor itself throwing, is rethrown
                    // unchecked with the original as its cause, so invoke declares no checked
                    // exceptions.
                    throw new IllegalStateException(e);
                }
            }
            // Kind 9 opens the forceUpdateFragment destination, but only when the given context is
            // an Activity.
            case 9: {
                Context context = (Context) arg;
                Intrinsics.checkNotNullParameter(context, "context");
                Activity activity = context instanceof Activity ? (Activity) context : null;
                // Any other context, such as an application context, skips navigation entirely and
                // the call still returns Unit.
                if (activity != null) {
                    // findNavController looks up the NavController attached to the navHostFragment
                    // view in this activity and throws if that view or its controller is absent,
                    // so this must run after the activity's layout with that host exists.
                    NavController navigator = Navigation.findNavController(activity, com.rallerex.vyprvpn.app.R.id.navHostFragment);
                    // Navigates with an empty argument bundle, built by bundleOf from a
                    // zero-length Pair array, and null NavOptions, so the destination's default
                    // navigation options apply.
                    navigator.navigate(com.rallerex.vyprvpn.app.R.id.forceUpdateFragment, BundleKt.bundleOf(Arrays.copyOf(new Pair[0], 0)), null);
                }
                // Returning Unit.INSTANCE lets this branch stand in for a Kotlin lambda whose
                // result is Unit.
                return Unit.INSTANCE;
            }
            default:
                Intrinsics.checkNotNullParameter((DatabaseConfiguration) arg, "config");
                throw new NotImplementedError();
        }
    }

    public RoomQueryLambda(RoomDatabase database) {
        this.kind = 10;
    }

    /**
     * Fixes kind to 6, so invoke on this instance runs the PerApp package-name query.
     */
    public RoomQueryLambda(PerAppDaoImpl dao) {
        this.kind = 6;
        PerAppSetting.Companion settingCompanion = PerAppSetting.Companion;
    }
}
