package app.database.workspec;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewParent;

import androidx.room.RoomDatabase;
import androidx.work.BackoffPolicy;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;

import app.wireguard.PerAppDaoImpl;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

import app.database.workspec.c0_2;
import app.database.workspec.p0_2;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.NotImplementedError;
import kotlin.Pair;

/**
 * One function object that runs one of several unrelated bodies, chosen by kind. Kinds 0, 1, 6 and
 * 7 read database rows into lists. The other kinds work on contexts, views and other single
 * arguments. The kind fixed at construction decides which argument type invoke accepts.
 */
public final class RoomQueryLambda implements fd.l_2 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int kind;

    /**
     * The kind must match the argument type later passed to invoke. Nothing here checks that
     * pairing.
     */
    public RoomQueryLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        // Each case casts arg to the type it expects. An argument of the wrong type fails with
        // ClassCastException before any query or navigation runs.
        switch (kind) {
            case 0: {
                i3.a_2 connection = (i3.a_2) arg;
                gd.h_2.e(connection, "_connection");
                // Returns only rows with state 0, schedule_requested_at of -1 and a non-empty
                // content_uri_triggers value, oldest last_enqueue_time first. A NULL
                // content_uri_triggers also drops out, because LENGTH of NULL is NULL and NULL<>0
                // is not true.
                i3.c_2 statement = connection.j1("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 AND LENGTH(content_uri_triggers)<>0 ORDER BY last_enqueue_time");
                try {
                    // Column positions are resolved by name once per query, so the order of
                    // columns in SELECT * does not matter. The loop reuses these cached positions
                    // for every row.
                    int idIndex = ce.b_2.v(statement, "id");
                    int stateIndex = ce.b_2.v(statement, "state");
                    int workerClassNameIndex = ce.b_2.v(statement, "worker_class_name");
                    int inputMergerClassNameIndex = ce.b_2.v(statement, "input_merger_class_name");
                    int inputIndex = ce.b_2.v(statement, "input");
                    int outputIndex = ce.b_2.v(statement, "output");
                    int initialDelayIndex = ce.b_2.v(statement, "initial_delay");
                    int intervalDurationIndex = ce.b_2.v(statement, "interval_duration");
                    int flexDurationIndex = ce.b_2.v(statement, "flex_duration");
                    int runAttemptCountIndex = ce.b_2.v(statement, "run_attempt_count");
                    int backoffPolicyIndex = ce.b_2.v(statement, "backoff_policy");
                    int backoffDelayDurationIndex = ce.b_2.v(statement, "backoff_delay_duration");
                    int lastEnqueueTimeIndex = ce.b_2.v(statement, "last_enqueue_time");
                    int minimumRetentionDurationIndex = ce.b_2.v(statement, "minimum_retention_duration");
                    int scheduleRequestedAtIndex = ce.b_2.v(statement, "schedule_requested_at");
                    int runInForegroundIndex = ce.b_2.v(statement, "run_in_foreground");
                    int outOfQuotaPolicyIndex = ce.b_2.v(statement, "out_of_quota_policy");
                    int periodCountIndex = ce.b_2.v(statement, "period_count");
                    int generationIndex = ce.b_2.v(statement, "generation");
                    int nextScheduleTimeOverrideIndex = ce.b_2.v(statement, "next_schedule_time_override");
                    int nextScheduleTimeOverrideGenerationIndex = ce.b_2.v(statement, "next_schedule_time_override_generation");
                    int stopReasonIndex = ce.b_2.v(statement, "stop_reason");
                    int traceTagIndex = ce.b_2.v(statement, "trace_tag");
                    int backoffOnSystemInterruptionsIndex = ce.b_2.v(statement, "backoff_on_system_interruptions");
                    int requiredNetworkTypeIndex = ce.b_2.v(statement, "required_network_type");
                    int requiredNetworkRequestIndex = ce.b_2.v(statement, "required_network_request");
                    int requiresChargingIndex = ce.b_2.v(statement, "requires_charging");
                    int requiresDeviceIdleIndex = ce.b_2.v(statement, "requires_device_idle");
                    int requiresBatteryNotLowIndex = ce.b_2.v(statement, "requires_battery_not_low");
                    int requiresStorageNotLowIndex = ce.b_2.v(statement, "requires_storage_not_low");
                    int triggerContentUpdateDelayIndex = ce.b_2.v(statement, "trigger_content_update_delay");
                    int triggerMaxContentDelayIndex = ce.b_2.v(statement, "trigger_max_content_delay");
                    int contentUriTriggersIndex = ce.b_2.v(statement, "content_uri_triggers");
                    // An empty result yields an empty list, never null.
                    ArrayList workSpecs = new ArrayList();
                    while (statement.a1()) {
                        String id = statement.A0(idIndex);
                        WorkInfo.State state = p0_2.f((int) statement.getLong(stateIndex));
                        String workerClassName = statement.A0(workerClassNameIndex);
                        String inputMergerClassName = statement.A0(inputMergerClassNameIndex);
                        byte[] inputBlob = statement.getBlob(inputIndex);
                        androidx.work.b_2 defaultData = androidx.work.b_2.b;
                        androidx.work.b_2 input = androidx.work.b_2.b_3.a(inputBlob);
                        androidx.work.b_2 output = androidx.work.b_2.b_3.a(statement.getBlob(outputIndex));
                        long initialDelay = statement.getLong(initialDelayIndex);
                        long intervalDuration = statement.getLong(intervalDurationIndex);
                        long flexDuration = statement.getLong(flexDurationIndex);
                        // The cast to int keeps only the low 32 bits of the stored long, so counts
                        // and codes read this way must fit in an int.
                        int runAttemptCount = (int) statement.getLong(runAttemptCountIndex);
                        BackoffPolicy backoffPolicy = p0_2.c((int) statement.getLong(backoffPolicyIndex));
                        long backoffDelayDuration = statement.getLong(backoffDelayDurationIndex);
                        long lastEnqueueTime = statement.getLong(lastEnqueueTimeIndex);
                        long minimumRetentionDuration = statement.getLong(minimumRetentionDurationIndex);
                        long scheduleRequestedAt = statement.getLong(scheduleRequestedAtIndex);
                        // Flag columns are stored as integers, and any non-zero value reads as
                        // true.
                        boolean runInForeground = ((int) statement.getLong(runInForegroundIndex)) != 0;
                        OutOfQuotaPolicy outOfQuotaPolicy = p0_2.e((int) statement.getLong(outOfQuotaPolicyIndex));
                        int periodCount = (int) statement.getLong(periodCountIndex);
                        int generation = (int) statement.getLong(generationIndex);
                        long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideIndex);
                        int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationIndex);
                        int stopReason = (int) statement.getLong(stopReasonIndex);
                        // trace_tag is the only text column in this query checked with isNull
                        // first, so it alone may come back null. The other text columns are read
                        // without that check.
                        String traceTag = statement.isNull(traceTagIndex) ? null : statement.A0(traceTagIndex);
                        // backoff_on_system_interruptions is three-valued. NULL stays null, 0
                        // becomes false and any other value becomes true, as converted in the
                        // constructor call below.
                        Number backoffOnSystemInterruptions = (Number) (statement.isNull(backoffOnSystemInterruptionsIndex) ? null : Integer.valueOf((int) statement.getLong(backoffOnSystemInterruptionsIndex)));
                        workSpecs.add(new c0_2(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, new y3.c_2(p0_2.j(statement.getBlob(requiredNetworkRequestIndex)), p0_2.d((int) statement.getLong(requiredNetworkTypeIndex)), ((int) statement.getLong(requiresChargingIndex)) != 0, ((int) statement.getLong(requiresDeviceIdleIndex)) != 0, ((int) statement.getLong(requiresBatteryNotLowIndex)) != 0, ((int) statement.getLong(requiresStorageNotLowIndex)) != 0, statement.getLong(triggerContentUpdateDelayIndex), statement.getLong(triggerMaxContentDelayIndex), p0_2.a(statement.getBlob(contentUriTriggersIndex))), runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions != null ? Boolean.valueOf(backoffOnSystemInterruptions.intValue() != 0) : null));
                    }
                    return workSpecs;
                } finally {
                    // Closing in finally releases the statement whether the loop finishes or
                    // throws partway through a row.
                    statement.close();
                }
            }
            // Maps each row exactly as kind 0 does, and only the query differs. A change to the
            // column mapping has to be made in both cases or the two lists will disagree.
            case 1: {
                i3.a_2 connection = (i3.a_2) arg;
                gd.h_2.e(connection, "_connection");
                // Returns at most LIMIT rows with state 0, oldest last_enqueue_time first. The
                // limit value is the statement's only placeholder.
                i3.c_2 statement = connection.j1("SELECT * FROM workspec WHERE state=0 ORDER BY last_enqueue_time LIMIT ?");
                try {
                    statement.l(1, 200L);
                    int idIndex = ce.b_2.v(statement, "id");
                    int stateIndex = ce.b_2.v(statement, "state");
                    int workerClassNameIndex = ce.b_2.v(statement, "worker_class_name");
                    int inputMergerClassNameIndex = ce.b_2.v(statement, "input_merger_class_name");
                    int inputIndex = ce.b_2.v(statement, "input");
                    int outputIndex = ce.b_2.v(statement, "output");
                    int initialDelayIndex = ce.b_2.v(statement, "initial_delay");
                    int intervalDurationIndex = ce.b_2.v(statement, "interval_duration");
                    int flexDurationIndex = ce.b_2.v(statement, "flex_duration");
                    int runAttemptCountIndex = ce.b_2.v(statement, "run_attempt_count");
                    int backoffPolicyIndex = ce.b_2.v(statement, "backoff_policy");
                    int backoffDelayDurationIndex = ce.b_2.v(statement, "backoff_delay_duration");
                    int lastEnqueueTimeIndex = ce.b_2.v(statement, "last_enqueue_time");
                    int minimumRetentionDurationIndex = ce.b_2.v(statement, "minimum_retention_duration");
                    int scheduleRequestedAtIndex = ce.b_2.v(statement, "schedule_requested_at");
                    int runInForegroundIndex = ce.b_2.v(statement, "run_in_foreground");
                    int outOfQuotaPolicyIndex = ce.b_2.v(statement, "out_of_quota_policy");
                    int periodCountIndex = ce.b_2.v(statement, "period_count");
                    int generationIndex = ce.b_2.v(statement, "generation");
                    int nextScheduleTimeOverrideIndex = ce.b_2.v(statement, "next_schedule_time_override");
                    int nextScheduleTimeOverrideGenerationIndex = ce.b_2.v(statement, "next_schedule_time_override_generation");
                    int stopReasonIndex = ce.b_2.v(statement, "stop_reason");
                    int traceTagIndex = ce.b_2.v(statement, "trace_tag");
                    int backoffOnSystemInterruptionsIndex = ce.b_2.v(statement, "backoff_on_system_interruptions");
                    int requiredNetworkTypeIndex = ce.b_2.v(statement, "required_network_type");
                    int requiredNetworkRequestIndex = ce.b_2.v(statement, "required_network_request");
                    int requiresChargingIndex = ce.b_2.v(statement, "requires_charging");
                    int requiresDeviceIdleIndex = ce.b_2.v(statement, "requires_device_idle");
                    int requiresBatteryNotLowIndex = ce.b_2.v(statement, "requires_battery_not_low");
                    int requiresStorageNotLowIndex = ce.b_2.v(statement, "requires_storage_not_low");
                    int triggerContentUpdateDelayIndex = ce.b_2.v(statement, "trigger_content_update_delay");
                    int triggerMaxContentDelayIndex = ce.b_2.v(statement, "trigger_max_content_delay");
                    int contentUriTriggersIndex = ce.b_2.v(statement, "content_uri_triggers");
                    ArrayList workSpecs = new ArrayList();
                    while (statement.a1()) {
                        String id = statement.A0(idIndex);
                        WorkInfo.State state = p0_2.f((int) statement.getLong(stateIndex));
                        String workerClassName = statement.A0(workerClassNameIndex);
                        String inputMergerClassName = statement.A0(inputMergerClassNameIndex);
                        byte[] inputBlob = statement.getBlob(inputIndex);
                        androidx.work.b_2 defaultData = androidx.work.b_2.b;
                        androidx.work.b_2 input = androidx.work.b_2.b_3.a(inputBlob);
                        androidx.work.b_2 output = androidx.work.b_2.b_3.a(statement.getBlob(outputIndex));
                        long initialDelay = statement.getLong(initialDelayIndex);
                        long intervalDuration = statement.getLong(intervalDurationIndex);
                        long flexDuration = statement.getLong(flexDurationIndex);
                        int runAttemptCount = (int) statement.getLong(runAttemptCountIndex);
                        BackoffPolicy backoffPolicy = p0_2.c((int) statement.getLong(backoffPolicyIndex));
                        long backoffDelayDuration = statement.getLong(backoffDelayDurationIndex);
                        long lastEnqueueTime = statement.getLong(lastEnqueueTimeIndex);
                        long minimumRetentionDuration = statement.getLong(minimumRetentionDurationIndex);
                        long scheduleRequestedAt = statement.getLong(scheduleRequestedAtIndex);
                        boolean runInForeground = ((int) statement.getLong(runInForegroundIndex)) != 0;
                        OutOfQuotaPolicy outOfQuotaPolicy = p0_2.e((int) statement.getLong(outOfQuotaPolicyIndex));
                        int periodCount = (int) statement.getLong(periodCountIndex);
                        int generation = (int) statement.getLong(generationIndex);
                        long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideIndex);
                        int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationIndex);
                        int stopReason = (int) statement.getLong(stopReasonIndex);
                        String traceTag = statement.isNull(traceTagIndex) ? null : statement.A0(traceTagIndex);
                        Number backoffOnSystemInterruptions = (Number) (statement.isNull(backoffOnSystemInterruptionsIndex) ? null : Integer.valueOf((int) statement.getLong(backoffOnSystemInterruptionsIndex)));
                        workSpecs.add(new c0_2(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, new y3.c_2(p0_2.j(statement.getBlob(requiredNetworkRequestIndex)), p0_2.d((int) statement.getLong(requiredNetworkTypeIndex)), ((int) statement.getLong(requiresChargingIndex)) != 0, ((int) statement.getLong(requiresDeviceIdleIndex)) != 0, ((int) statement.getLong(requiresBatteryNotLowIndex)) != 0, ((int) statement.getLong(requiresStorageNotLowIndex)) != 0, statement.getLong(triggerContentUpdateDelayIndex), statement.getLong(triggerMaxContentDelayIndex), p0_2.a(statement.getBlob(contentUriTriggersIndex))), runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions != null ? Boolean.valueOf(backoffOnSystemInterruptions.intValue() != 0) : null));
                    }
                    return workSpecs;
                } finally {
                    statement.close();
                }
            }
            case 2: {
                Context context = (Context) arg;
                gd.h_2.e(context, "it");
                // Unwraps one layer only. A wrapper yields its base context and anything else
                // yields null, so repeated application stops once no further base exists.
                return context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
            }
            case 3: {
                gd.h_2.e((n2.a_2) arg, "$this$initializer");
                // A fresh instance is created on every call. The argument is used only by the
                // check above.
                return new s2.t_2();
            }
            case 4: {
                s2.a0_2 element = (s2.a0_2) arg;
                gd.h_2.e(element, "it");
                return element.d;
            }
            case 5: {
                View view = (View) arg;
                gd.h_2.e(view, "it");
                ViewParent parent = view.getParent();
                // A root view's parent is absent or not a View. In that case this returns null,
                // which ends a walk up the hierarchy.
                return parent instanceof View ? (View) parent : null;
            }
            case 6: {
                PerApp.Companion.PerAppSetting.Companion settingCompanion = PerApp.Companion.PerAppSetting.Companion;
                i3.a_2 connection = (i3.a_2) arg;
                gd.h_2.e(connection, "_connection");
                // Returns only rows whose vpnSetting matches the placeholder value. A single
                // column is selected, so each row's package name is always at index 0.
                i3.c_2 statement = connection.j1("SELECT packageName FROM PerApp WHERE vpnSetting = ?");
                try {
                    statement.l(1, 3L);
                    ArrayList packageNames = new ArrayList();
                    while (statement.a1()) {
                        packageNames.add(statement.A0(0));
                    }
                    return packageNames;
                } finally {
                    statement.close();
                }
            }
            case 7: {
                i3.a_2 connection = (i3.a_2) arg;
                gd.h_2.e(connection, "_connection");
                // Rows come back ordered by name. Positions are looked up by name, so the declared
                // column order of Server does not affect the mapping.
                i3.c_2 statement = connection.j1("SELECT * FROM Server ORDER BY name");
                try {
                    int hostnameIndex = ce.b_2.v(statement, "hostname");
                    int rankIndex = ce.b_2.v(statement, "rank");
                    int nameIndex = ce.b_2.v(statement, "name");
                    int regionIndex = ce.b_2.v(statement, "region");
                    int countryCodeIndex = ce.b_2.v(statement, "countryCode");
                    int serverTypeIndex = ce.b_2.v(statement, "serverType");
                    int ipIndex = ce.b_2.v(statement, "ip");
                    int ipChameleonIndex = ce.b_2.v(statement, "ipChameleon");
                    int ipOpenVpn256Index = ce.b_2.v(statement, "ipOpenVpn256");
                    int ipOpenVpn160Index = ce.b_2.v(statement, "ipOpenVpn160");
                    int basenameIndex = ce.b_2.v(statement, "basename");
                    int favoriteIndex = ce.b_2.v(statement, "favorite");
                    int pingLatencyIndex = ce.b_2.v(statement, "pingLatency");
                    int chameleonVersionIndex = ce.b_2.v(statement, "chameleonVersion");
                    int portsIndex = ce.b_2.v(statement, "ports");
                    int hasOpenVpnIndex = ce.b_2.v(statement, "hasOpenVpn");
                    int hasWireGuardIndex = ce.b_2.v(statement, "hasWireGuard");
                    int hasChameleonIndex = ce.b_2.v(statement, "hasChameleon");
                    int hasChameleon2Index = ce.b_2.v(statement, "hasChameleon2");
                    int hasChameleon3Index = ce.b_2.v(statement, "hasChameleon3");
                    int serverIdIndex = ce.b_2.v(statement, "serverId");
                    int hubIndex = ce.b_2.v(statement, "hub");
                    int statusIndex = ce.b_2.v(statement, "status");
                    int spokeIdIndex = ce.b_2.v(statement, "spokeId");
                    int wireGuardUrlIndex = ce.b_2.v(statement, "wireGuardUrl");
                    ArrayList servers = new ArrayList();
                    while (statement.a1()) {
                        String hostname = statement.A0(hostnameIndex);
                        int rank = (int) statement.getLong(rankIndex);
                        String name = statement.A0(nameIndex);
                        String region = statement.A0(regionIndex);
                        String countryCode = statement.A0(countryCodeIndex);
                        String serverType = statement.A0(serverTypeIndex);
                        String ip = statement.A0(ipIndex);
                        String ipChameleon = statement.A0(ipChameleonIndex);
                        String ipOpenVpn256 = statement.A0(ipOpenVpn256Index);
                        String ipOpenVpn160 = statement.A0(ipOpenVpn160Index);
                        String basename = statement.A0(basenameIndex);
                        boolean favorite = ((int) statement.getLong(favoriteIndex)) != 0;
                        int pingLatency = (int) statement.getLong(pingLatencyIndex);
                        int chameleonVersion = (int) statement.getLong(chameleonVersionIndex);
                        // ports, serverId, hub, status, spokeId and wireGuardUrl are the only
                        // Server columns checked with isNull, and only they may be null in the
                        // result. The other text columns are read directly.
                        String ports = statement.isNull(portsIndex) ? null : statement.A0(portsIndex);
                        boolean hasOpenVpn = ((int) statement.getLong(hasOpenVpnIndex)) != 0;
                        boolean hasWireGuard = ((int) statement.getLong(hasWireGuardIndex)) != 0;
                        boolean hasChameleon = ((int) statement.getLong(hasChameleonIndex)) != 0;
                        boolean hasChameleon2 = ((int) statement.getLong(hasChameleon2Index)) != 0;
                        boolean hasChameleon3 = ((int) statement.getLong(hasChameleon3Index)) != 0;
                        String serverId = statement.isNull(serverIdIndex) ? null : statement.A0(serverIdIndex);
                        String hub = statement.isNull(hubIndex) ? null : statement.A0(hubIndex);
                        String status = statement.isNull(statusIndex) ? null : statement.A0(statusIndex);
                        String spokeId = statement.isNull(spokeIdIndex) ? null : statement.A0(spokeIdIndex);
                        servers.add(new Server(hostname, rank, name, region, countryCode, serverType, ip, ipChameleon, ipOpenVpn256, ipOpenVpn160, basename, favorite, pingLatency, chameleonVersion, ports, hasOpenVpn, hasWireGuard, hasChameleon, hasChameleon2, hasChameleon3, serverId, hub, status, spokeId, statement.isNull(wireGuardUrlIndex) ? null : statement.A0(wireGuardUrlIndex)));
                    }
                    return servers;
                } finally {
                    statement.close();
                }
            }
            case 8: {
                gd.h_2.e((n2.a_2) arg, "$this$initializer");
                return new v2.b_2.a_2(androidx.lifecycle.l0_2.a((n2.a_2) arg));
            }
            case 9: {
                Context context = (Context) arg;
                gd.h_2.e(context, "context");
                // Only an Activity context leads to navigation. Any other context, including a
                // ContextWrapper around an Activity, is skipped without error.
                Activity activity = context instanceof Activity ? (Activity) context : null;
                if (activity != null) {
                    s2.s_2 navigator = s2.j0_2.a(activity);
                    kotlin.collections.a_2.H();
                    // The destination receives a value built from a zero-length pair array, and
                    // null as the third argument.
                    navigator.b(com.rallerex.vyprvpn.app.R.id.forceUpdateFragment, s0.c_2.a(Arrays.copyOf(new Pair[0], 0)), null);
                }
                // The same value is returned whether or not navigation happened.
                return qc.k.a;
            }
            // Reached by every kind outside 0 to 9, including 10. It always throws after the
            // argument check.
            default:
                gd.h_2.e((androidx.room.b_2) arg, "config");
                throw new NotImplementedError();
        }
    }

    /**
     * Kind 10 has no case of its own, so every invoke on an instance built here reaches the
     * default branch and throws NotImplementedError. The database argument is not kept.
     */
    public RoomQueryLambda(RoomDatabase database) {
        this.kind = 10;
    }

    /**
     * Builds the kind 6 instance, which reads package names from PerApp. The dao argument is not
     * kept, so nothing here ties the query to that object.
     */
    public RoomQueryLambda(PerAppDaoImpl dao) {
        this.kind = 6;
        PerApp.Companion.PerAppSetting.Companion settingCompanion = PerApp.Companion.PerAppSetting.Companion;
    }
}
