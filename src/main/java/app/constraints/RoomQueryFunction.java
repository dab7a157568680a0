/*
 * One function object whose behaviour is fixed by the kind passed at construction, so a single
 * class serves many callers. Several kinds run SQL on a given SQLiteConnection and map each row
 * into WorkSpec, OpenVpnEvent, PerApp or Server lists. Other kinds update workspec, delete
 * servers, or do small lookups on constraint controllers, strings, coroutine elements, contexts,
 * navigation destinations and views. The only state is the final kind, so instances can be shared.
 * Each database kind prepares its statement, steps it and closes it in a finally block, so a
 * failed read or write never leaves the statement open.
 */
package app.constraints;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkTypeConverters;
import androidx.work.impl.utils.NetworkRequestCompat;

import app.events.OpenVpnEvent;
import app.events.PerApp;
import app.wireguard.PerAppDaoImpl;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.IndexedValue;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineDispatcher;

public final class RoomQueryFunction implements Function1<Object, Object> {
   // Selects which of the bundled functions invoke() runs.
   public final int kind;

   /**
    * The DAO argument is not stored or read; this builds exactly what the one-argument constructor
    * builds.
    */
   public RoomQueryFunction(PerAppDaoImpl dao, int i) {
      kind = i;
   }

   @Override
   public final Object invoke(Object obj) {
      // The argument is cast to the type the chosen kind expects, so a wrong type throws
      // ClassCastException. Most kinds then reject a null argument through
      // Intrinsics.checkNotNullParameter. Any kind outside 0 to 16, negative ones included, falls
      // to the default branch.
      switch (kind) {
         case 0: {
            ConstraintController constraintCheck = (ConstraintController) obj;
            Intrinsics.checkNotNullParameter(constraintCheck, "it");
            // Class.getSimpleName gives the bare class name and an empty string for an anonymous
            // controller class.
            return constraintCheck.getClass().getSimpleName();
         }
         case 1: {
            String str = (String) obj;
            Intrinsics.checkNotNullParameter(str, "it");
            // Returns a boxed Boolean: "" gives false, "a" gives true.
            return str.length() > 0;
         }
         case 2: {
            SQLiteConnection connection = (SQLiteConnection) obj;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // Selects workspec rows whose state column is 0 and whose schedule_requested_at is not
            // -1. Kind 3 sets that column to -1, which removes rows from this result.
            SQLiteStatement statement =
            connection.prepare(
                    "SELECT * FROM workspec WHERE state=0 AND schedule_requested_at<>-1");
            ArrayList arrayList;
            try {
               // Column positions are resolved by name once, before the loop. A missing column
               // throws here, before any row is read, and the finally block still closes the
               // statement.
               int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
               int stateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "state");
               int workerClassNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "worker_class_name");
               int inputMergerClassNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input_merger_class_name");
               int inputIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input");
               int outputIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "output");
               int initialDelayIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "initial_delay");
               int intervalDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "interval_duration");
               int flexDurationEndIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flex_duration");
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
               arrayList = new ArrayList();
               // step() moves to the next row and returns false when none remain, so a query with
               // no matches returns an empty list rather than null.
               while (statement.step()) {
                  String id = statement.getText(idIndex);
                  WorkInfo.State state =
                          WorkTypeConverters.intToState((int) statement.getLong(stateIndex));
                  String workerClassName = statement.getText(workerClassNameIndex);
                  String inputMergerClassName = statement.getText(inputMergerClassNameIndex);
                  byte[] blob = statement.getBlob(inputIndex);
                  Data empty = Data.EMPTY;
                  // The input and output blobs are decoded into Data objects by
                  // Data.fromByteArray.
                  Data input = Data.fromByteArray(blob);
                  Data output = Data.fromByteArray(statement.getBlob(outputIndex));
                  long initialDelay = statement.getLong(initialDelayIndex);
                  long intervalDuration = statement.getLong(intervalDurationIndex);
                  long flexDuration = statement.getLong(flexDurationEndIndex);
                  // Narrowing to int keeps only the low 32 bits, so an out-of-range stored value
                  // such as 4294967297 would read back as 1.
                  int runAttemptCount = (int) statement.getLong(runAttemptCountIndex);
                  BackoffPolicy backoffPolicy =
                          WorkTypeConverters.intToBackoffPolicy((int) statement.getLong(backoffPolicyIndex));
                  long backoffDelayDuration =
                          statement.getLong(backoffDelayDurationIndex);
                  long lastEnqueueTime =
                          statement.getLong(lastEnqueueTimeIndex);
                  long minimumRetentionDuration =
                          statement.getLong(minimumRetentionDurationIndex);
                  long scheduleRequestedAt =
                          statement.getLong(scheduleRequestedAtIndex);
                  boolean runInForeground;
                  // Any non-zero stored value means true, so 1 and 2 both give true and only 0
                  // gives false; the same rule applies to every flag column below.
                  if (((int) statement.getLong(runInForegroundIndex)) != 0) {
                     runInForeground = true;
                  } else {
                     runInForeground = false;
                  }
                  OutOfQuotaPolicy outOfQuotaPolicy =
                          WorkTypeConverters.intToOutOfQuotaPolicy((int) statement.getLong(outOfQuotaPolicyIndex));
                  int periodCount =
                           (int) statement.getLong(periodCountIndex);
                  int generation =
                           (int) statement.getLong(generationIndex);
                  long nextScheduleTimeOverride =
                           statement.getLong(nextScheduleTimeOverrideIndex);
                  int nextScheduleTimeOverrideGeneration =
                           (int) statement.getLong(nextScheduleTimeOverrideGenerationIndex);
                  int stopReason = (int) statement.getLong(stopReasonIndex);
                  String traceTag;
                  // Only nullable columns are checked with isNull first, so their Java value can
                  // be null; the other text columns are read directly.
                  if (statement.isNull(traceTagIndex)) {
                     traceTag = null;
                  } else {
                     traceTag = statement.getText(traceTagIndex);
                  }
                  Integer backoffOnSystemInterruptionsValue;
                  if (statement.isNull(
                           backoffOnSystemInterruptionsIndex)) {
                     backoffOnSystemInterruptionsValue = null;
                  } else {
                     backoffOnSystemInterruptionsValue = Integer.valueOf(
                             (int) statement.getLong(backoffOnSystemInterruptionsIndex));
                  }
                  // Maps the nullable integer to a nullable Boolean: null stays null, 0 gives
                  // false and any other value gives true.
                  Boolean backoffOnSystemInterruptions = backoffOnSystemInterruptionsValue == null ? null : Boolean.valueOf(backoffOnSystemInterruptionsValue != 0);
                  NetworkType requiredNetworkType =
                          WorkTypeConverters.intToNetworkType((int) statement.getLong(requiredNetworkTypeIndex));
                  NetworkRequestCompat requiredNetworkRequest =
                          WorkTypeConverters.toNetworkRequest$work_runtime_release(
                                  statement.getBlob(requiredNetworkRequestIndex));
                  boolean requiresCharging = ((int) statement.getLong(requiresChargingIndex)) != 0;
                  boolean requiresDeviceIdle = ((int) statement.getLong(requiresDeviceIdleIndex)) != 0;
                  boolean requiresBatteryNotLow = ((int) statement.getLong(requiresBatteryNotLowIndex)) != 0;
                  boolean requiresStorageNotLow = ((int) statement.getLong(requiresStorageNotLowIndex)) != 0;
                  long triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayIndex);
                  long triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayIndex);
                  // The content URI triggers blob is decoded into a Set by WorkManager's
                  // converter.
                  Set contentUriTriggers = WorkTypeConverters.byteArrayToSetOfTriggers(
                          statement.getBlob(contentUriTriggersIndex));
                  // Constraints takes its arguments by position, so the order here must match its
                  // constructor, with the network request before the network type.
                  Constraints constraints = new Constraints(requiredNetworkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                  // The WorkSpec constructor is also positional; its argument order differs from
                  // the order the columns are read above, so reordering either side needs care.
                  arrayList.add(new WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag));
               }
            } finally {
               // Closing in finally releases the statement whether the loop finishes or a column
               // read throws.
               statement.close();
            }
            return arrayList;
         }
         case 3: {
            SQLiteConnection connection = (SQLiteConnection) obj;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            SQLiteStatement statement =
            connection.prepare(
                    "UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)");
            int changedRows;
            try {
               // One step runs the whole update. The changed-row count is read from the same
               // connection straight afterwards, so it reflects this statement. For example, three
               // matching rows return 3 as a boxed Integer.
               statement.step();
               changedRows = SQLiteConnectionUtil.getTotalChangedRows(connection);
            } finally {
               statement.close();
            }
            return changedRows;
         }
         case 4:
            // There is no null check here, so a null argument fails with NullPointerException when
            // getValue is called.
            return ((IndexedValue) obj).getValue();
         case 5: {
            CoroutineContext.Element element = (CoroutineContext.Element) obj;
            // Returns the element only when it is a CoroutineDispatcher, and null for any other
            // context element.
            return element instanceof CoroutineDispatcher ? (CoroutineDispatcher) element : null;
         }
         case 6: {
            Context context = (Context) obj;
            Intrinsics.checkNotNullParameter(context, "it");
            // Unwraps exactly one level: a ContextWrapper yields its base context, and any other
            // Context yields null.
            ContextWrapper contextWrapper = context instanceof ContextWrapper ? (ContextWrapper) context : null;
            if (contextWrapper == null) {
                return null;
            } else {
                Context baseContext = contextWrapper.getBaseContext();
                return baseContext;
            }
         }
         case 7: {
            NavDestination node = (NavDestination) obj;
            Intrinsics.checkNotNullParameter(node, "it");
            if (!(node instanceof NavGraph)) {
                return null;
            }
            NavGraph graph = (NavGraph) node;
            // Only a NavGraph has a start destination, so any other destination gives null.
            // findNode can also return null when the start id matches no node in the graph.
            return graph.findNode(graph.getStartDestinationId());
         }
         case 8: {
            View view = (View) obj;
            Intrinsics.checkNotNullParameter(view, "it");
            Object tag = view.getTag(com.rallerex.vyprvpn.app.R.id.nav_controller_view_tag);
            // The tag may hold a WeakReference to the controller, which reads as null once the
            // reference is cleared, or the controller itself. Any other tag, or no tag, gives
            // null.
            return tag instanceof WeakReference ? (NavController) ((WeakReference) tag).get() : (tag instanceof NavController ? (NavController) tag : null);
         }
         case 9: {
            CharSequence charSequence = (CharSequence) obj;
            // The character sequence is ignored and Unit is returned.
            return Unit.INSTANCE;
         }
         case 10:
            Intrinsics.checkNotNullParameter((CreationExtras) obj, "$this$initializer");
            // The extras are only checked for null and are not read; a new view model is built on
            // each call.
            return new FragmentNavigator.ClearEntryStateViewModel();
         case 11: {
            SQLiteConnection connection = (SQLiteConnection) obj;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // Rows come back oldest time first, and the LIMIT keeps only the first 10000. Any rows
            // beyond that are not returned.
            SQLiteStatement statement = connection.prepare("SELECT * FROM OpenVpnEvent ORDER BY time LIMIT 10000");
            ArrayList events;
            try {
               int timeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "time");
               int outputTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "outputType");
               int messageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "message");
               int errorCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "errorCode");
               events = new ArrayList();
               while (statement.step()) {
                  long time = statement.getLong(timeIndex);
                  String outputType = statement.getText(outputTypeIndex);
                  String message = statement.getText(messageIndex);
                  int errorCode = (int) statement.getLong(errorCodeIndex);
                  // The OpenVpnEvent constructor takes the error code first, unlike the column
                  // order read above.
                  events.add(new OpenVpnEvent(errorCode, time, outputType, message));
               }
            } finally {
               statement.close();
            }
            return events;
         }
         case 12: {
            SQLiteConnection connection = (SQLiteConnection) obj;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // Reads every PerApp row with no ordering clause, so the row order is whatever SQLite
            // returns. Kind 13 runs the same query and mapping.
            SQLiteStatement statement = connection.prepare("SELECT * FROM PerApp");
            ArrayList perApps;
            try {
               int packageNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "packageName");
               int appNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "appName");
               int vpnSettingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vpnSetting");
               perApps = new ArrayList();
               while (statement.step()) {
                  String packageName = statement.getText(packageNameIndex);
                  String appName = statement.getText(appNameIndex);
                  // The stored integer is narrowed to int and turned into a PerAppSetting by the
                  // companion's toSetting.
                  PerAppSetting vpnSetting = PerAppSetting.Companion.toSetting(
                          (int) statement.getLong(vpnSettingIndex));
                  perApps.add(new PerApp(packageName, appName, vpnSetting));
               }
            } finally {
               statement.close();
            }
            return perApps;
         }
         case 13: {
            SQLiteConnection connection = (SQLiteConnection) obj;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // Same query and row mapping as kind 12.
            SQLiteStatement statement = connection.prepare("SELECT * FROM PerApp");
            ArrayList perApps;
            try {
               int packageNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "packageName");
               int appNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "appName");
               int vpnSettingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vpnSetting");
               perApps = new ArrayList();
               while (statement.step()) {
                  String packageName = statement.getText(packageNameIndex);
                  String appName = statement.getText(appNameIndex);
                  PerAppSetting vpnSetting = PerAppSetting.Companion.toSetting(
                          (int) statement.getLong(vpnSettingIndex));
                  perApps.add(new PerApp(packageName, appName, vpnSetting));
               }
            } finally {
               statement.close();
            }
            return perApps;
         }
         case 14: {
            SQLiteConnection connection = (SQLiteConnection) obj;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // With no WHERE clause, this single step removes every Server row; the method then
            // returns Unit.
            SQLiteStatement statement = connection.prepare("DELETE FROM Server");
            try {
               statement.step();
            } finally {
               statement.close();
            }
            return Unit.INSTANCE;
         }
         case 15: {
            SQLiteConnection connection = (SQLiteConnection) obj;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // Servers are ordered by rank ascending, so the lowest rank comes first in the list.
            SQLiteStatement statement = connection.prepare("SELECT * FROM Server ORDER BY rank");
            ArrayList servers;
            try {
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
               servers = new ArrayList();
               while (statement.step()) {
                  String hostname = statement.getText(hostnameIndex);
                  // Integer columns are narrowed to int, keeping only the low 32 bits of the
                  // stored value.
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
                  boolean favorite;
                  if (((int) statement.getLong(favoriteIndex)) != 0) {
                     favorite = true;
                  } else {
                     favorite = false;
                  }
                  int pingLatency = (int) statement.getLong(pingLatencyIndex);
                  int chameleonVersion =
                          (int) statement.getLong(chameleonVersionIndex);
                  String ports;
                  // ports, serverId, hub, status, spokeId and wireGuardUrl are the nullable
                  // columns and are checked with isNull; the other text columns are read directly.
                  if (statement.isNull(portsIndex)) {
                     ports = null;
                  } else {
                     ports = statement.getText(portsIndex);
                  }
                  boolean hasOpenVpn = ((int) statement.getLong(hasOpenVpnIndex)) != 0;
                  boolean hasWireGuard = ((int) statement.getLong(hasWireGuardIndex)) != 0;
                  boolean hasChameleon = ((int) statement.getLong(hasChameleonIndex)) != 0;
                  boolean hasChameleon2 = ((int) statement.getLong(hasChameleon2Index)) != 0;
                  boolean hasChameleon3 = ((int) statement.getLong(hasChameleon3Index)) != 0;
                  String serverId;
                  if (statement.isNull(serverIdIndex)) {
                     serverId = null;
                  } else {
                     serverId = statement.getText(serverIdIndex);
                  }
                  String hub;
                  if (statement.isNull(hubIndex)) {
                     hub = null;
                  } else {
                     hub = statement.getText(hubIndex);
                  }
                  String status;
                  if (statement.isNull(statusIndex)) {
                     status = null;
                  } else {
                     status = statement.getText(statusIndex);
                  }
                  String spokeId;
                  if (statement.isNull(spokeIdIndex)) {
                     spokeId = null;
                  } else {
                     spokeId = statement.getText(spokeIdIndex);
                  }
                  String wireGuardUrl;
                  if (statement.isNull(wireGuardUrlIndex)) {
                     wireGuardUrl = null;
                  } else {
                     wireGuardUrl = statement.getText(wireGuardUrlIndex);
                  }
                  // Server takes 25 arguments by position, in the same order as the column indexes
                  // above, so adding a column means changing both lists together.
                  servers.add(new Server(hostname, rank, name, region, countryCode, serverType, ip, ipChameleon, ipOpenVpn256, ipOpenVpn160, basename, favorite, pingLatency, chameleonVersion, ports, hasOpenVpn, hasWireGuard, hasChameleon, hasChameleon2, hasChameleon3, serverId, hub, status, spokeId, wireGuardUrl));
               }
            } finally {
               statement.close();
            }
            return servers;
         }
         case 16: {
            NavDestination destination = (NavDestination) obj;
            Intrinsics.checkNotNullParameter(destination, "destination");
            NavGraph parent = destination.getParent();
            // Returns the parent graph only when this destination is its start destination. For
            // example, a destination with id 5 in a graph whose start id is 5 gives that graph,
            // while a root destination with no parent gives null.
            return parent != null && parent.getStartDestinationId() == destination.getId() ? parent : null;
         }
         default: {
            // Every unlisted kind only checks that the argument is a non-null Context and returns
            // Unit.
            Context unusedContext = (Context) obj;
            Intrinsics.checkNotNullParameter(unusedContext, "<unused var>");
            return Unit.INSTANCE;
         }
      }
   }

   /**
    * Stores the kind that decides which branch invoke runs; no other state is kept.
    */
   public RoomQueryFunction(int i) {
      kind = i;
   }
}
