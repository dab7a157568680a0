/*
 * Groups many small one-argument functions behind one class; the type number fixed at construction
 * picks the branch, and the argument is cast to whatever that branch expects. Several branches run
 * one SQL query on a caller-supplied SQLiteConnection and map the rows to objects: WorkSpec rows,
 * a yes/no existence check, and a capped list of connection events. The rest wrap a list in a
 * successful Resource, pass a value through, take the second half of a Pair, find a destination's
 * parent graph, navigate to the contact destination, test a string for content, or collect
 * integers from a prepared statement.
 */
package app.cynero;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.work.BackoffPolicy;
import androidx.work.NetworkType;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.Status;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkTypeConverters;
import androidx.work.impl.utils.NetworkRequestCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.builders.SetBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;


public final class DatabaseQueryFunction implements Function1<Object, Object>
{
	public final int type;

	public DatabaseQueryFunction(int type) {
		this.type = type;
	}

	@Override
	public final Object invoke(final Object obj)
	{
		// The whole switch is wrapped so that any Throwable, checked or not, is rethrown as it is
		// through sneakyThrow, since Function1.invoke declares no checked exceptions.
		try {
			final int type = this.type;
			switch (type)
			{
				// Wraps a non-null list in a SUCCESS Resource whose other two fields are null; for
				// example, a list of three items becomes Resource(SUCCESS, that list, null, null).
				case 0: {
					List list = (List) obj;
					Intrinsics.checkNotNullParameter(list, "it");
					return new Resource(Status.SUCCESS, list, null, null);
				}
				case 1: {
					final SQLiteConnection connection = (SQLiteConnection) obj;
					Intrinsics.checkNotNullParameter(connection, "_connection");
					// Selects every workspec row whose state column is exactly 1. Each row becomes
					// one WorkSpec, so an empty result gives an empty list, not null.
					final SQLiteStatement stmt = connection.prepare("SELECT * FROM workspec WHERE state=1");
					try {
						// Column indices are looked up by name once, before stepping, so the
						// column order of SELECT * does not matter. A missing column throws before
						// any row is read.
						final int getColumnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
						final int getColumnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "state");
						final int getColumnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "worker_class_name");
						final int getColumnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "input_merger_class_name");
						final int getColumnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "input");
						final int getColumnIndexOrThrow6 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "output");
						final int getColumnIndexOrThrow7 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "initial_delay");
						final int getColumnIndexOrThrow8 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "interval_duration");
						final int getColumnIndexOrThrow9 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "flex_duration");
						final int getColumnIndexOrThrow10 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "run_attempt_count");
						final int getColumnIndexOrThrow11 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "backoff_policy");
						final int getColumnIndexOrThrow12 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "backoff_delay_duration");
						final int getColumnIndexOrThrow13 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "last_enqueue_time");
						final int getColumnIndexOrThrow14 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "minimum_retention_duration");
						final int getColumnIndexOrThrow15 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "schedule_requested_at");
						final int getColumnIndexOrThrow16 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "run_in_foreground");
						final int getColumnIndexOrThrow17 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "out_of_quota_policy");
						final int getColumnIndexOrThrow18 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "period_count");
						final int getColumnIndexOrThrow19 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "generation");
						final int getColumnIndexOrThrow20 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "next_schedule_time_override");
						final int getColumnIndexOrThrow21 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "next_schedule_time_override_generation");
						final int getColumnIndexOrThrow22 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "stop_reason");
						final int getColumnIndexOrThrow23 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "trace_tag");
						final int getColumnIndexOrThrow24 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "backoff_on_system_interruptions");
						final int getColumnIndexOrThrow25 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "required_network_type");
						final int getColumnIndexOrThrow26 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "required_network_request");
						final int getColumnIndexOrThrow27 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "requires_charging");
						final int getColumnIndexOrThrow28 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "requires_device_idle");
						final int getColumnIndexOrThrow29 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "requires_battery_not_low");
						final int getColumnIndexOrThrow30 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "requires_storage_not_low");
						final int getColumnIndexOrThrow31 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "trigger_content_update_delay");
						final int getColumnIndexOrThrow32 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "trigger_max_content_delay");
						final int getColumnIndexOrThrow33 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content_uri_triggers");
						final List list2 = new ArrayList();
						// step() advances one row at a time and returns false after the last row,
						// which ends the loop.
						while (stmt.step()) {
							final String id = stmt.getText(getColumnIndexOrThrow);
							// Enum-like columns are stored as integers and turned back into
							// library types by WorkTypeConverters. The cast to int keeps the low
							// 32 bits of the stored long.
							final WorkInfo.State state = WorkTypeConverters.intToState((int)stmt.getLong(getColumnIndexOrThrow2));
							final String workerClassName = stmt.getText(getColumnIndexOrThrow3);
							final String inputMergerClassName = stmt.getText(getColumnIndexOrThrow4);
							final Data dataInstance = Data.EMPTY;
							// input and output are stored as byte blobs and rebuilt into Data
							// objects.
							final Data input = Data.fromByteArray(stmt.getBlob(getColumnIndexOrThrow5));
							final Data output = Data.fromByteArray(stmt.getBlob(getColumnIndexOrThrow6));
							final long initialDelay = stmt.getLong(getColumnIndexOrThrow7);
							final long intervalDuration = stmt.getLong(getColumnIndexOrThrow8);
							final long flexDuration = stmt.getLong(getColumnIndexOrThrow9);
							final int runAttemptCount = (int)stmt.getLong(getColumnIndexOrThrow10);
							final BackoffPolicy backoffPolicy = WorkTypeConverters.intToBackoffPolicy((int)stmt.getLong(getColumnIndexOrThrow11));
							final long backoffDelayDuration = stmt.getLong(getColumnIndexOrThrow12);
							final long lastEnqueueTime = stmt.getLong(getColumnIndexOrThrow13);
							final long minimumRetentionDuration = stmt.getLong(getColumnIndexOrThrow14);
							final long scheduleRequestedAt = stmt.getLong(getColumnIndexOrThrow15);
							// Flag columns are integers where any nonzero value means true: 1 or 2
							// both give true, and 0 gives false.
							final boolean runInForeground = (int)stmt.getLong(getColumnIndexOrThrow16) != 0;
							final OutOfQuotaPolicy outOfQuotaPolicy = WorkTypeConverters.intToOutOfQuotaPolicy((int)stmt.getLong(getColumnIndexOrThrow17));
							final int periodCount = (int)stmt.getLong(getColumnIndexOrThrow18);
							final int generation = (int)stmt.getLong(getColumnIndexOrThrow19);
							final long nextScheduleTimeOverride = stmt.getLong(getColumnIndexOrThrow20);
							final int nextScheduleTimeOverrideGeneration = (int)stmt.getLong(getColumnIndexOrThrow21);
							final int stopReason = (int)stmt.getLong(getColumnIndexOrThrow22);
							String traceTag;
							// trace_tag can be null, so isNull is checked before getText rather
							// than reading a null column as text.
							if (stmt.isNull(getColumnIndexOrThrow23)) {
								traceTag = null;
							}
							else {
								traceTag = stmt.getText(getColumnIndexOrThrow23);
							}
							Integer backoffValue;
							if (stmt.isNull(getColumnIndexOrThrow24)) {
								backoffValue = null;
							}
							else {
								backoffValue = (int)stmt.getLong(getColumnIndexOrThrow24);
							}
							final Boolean backoffOnSystemInterruptions = backoffValue != null ? Boolean.valueOf(backoffValue.intValue() != 0) : null;
							final NetworkType requiredNetworkType = WorkTypeConverters.intToNetworkType((int)stmt.getLong(getColumnIndexOrThrow25));
							// A library converter decodes the network request blob, which is then
							// passed to Constraints together with the required network type.
							final NetworkRequestCompat requiredNetworkRequest = WorkTypeConverters.toNetworkRequest$work_runtime_release(stmt.getBlob(getColumnIndexOrThrow26));
							final boolean requiresCharging = (int)stmt.getLong(getColumnIndexOrThrow27) != 0;
							final boolean requiresDeviceIdle = (int)stmt.getLong(getColumnIndexOrThrow28) != 0;
							final boolean requiresBatteryNotLow = (int)stmt.getLong(getColumnIndexOrThrow29) != 0;
							final boolean requiresStorageNotLow = (int)stmt.getLong(getColumnIndexOrThrow30) != 0;
							final long triggerContentUpdateDelay = stmt.getLong(getColumnIndexOrThrow31);
							final long triggerMaxContentDelay = stmt.getLong(getColumnIndexOrThrow32);
							// Content URI triggers are stored as one blob and decoded into a Set.
							final java.util.Set contentUriTriggers = WorkTypeConverters.byteArrayToSetOfTriggers(stmt.getBlob(getColumnIndexOrThrow33));
							// The constraint columns are gathered into one Constraints object
							// first, because WorkSpec takes them as a single argument rather than
							// as separate values.
							final Constraints constraints = new Constraints(requiredNetworkRequest, requiredNetworkType, requiresCharging,
									requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay,
									triggerMaxContentDelay, contentUriTriggers);
							list2.add(new WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay,
									intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration,
									lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy,
									periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason,
									traceTag));
						}
						return list2;
					}
					finally {
						// finally closes the statement on every exit, including a failed column
						// lookup or a converter error, so the prepared statement is not left open
						// on the connection.
						stmt.close();
					}
				}
				case 2: {
					final SQLiteConnection connection2 = (SQLiteConnection) obj;
					Intrinsics.checkNotNullParameter(connection2, "_connection");
					// COUNT(*) > 0 makes SQLite return a single row holding 0 or 1. It is 1 when
					// at least one row has a state outside the listed values.
					final SQLiteStatement stmt2 = connection2.prepare("SELECT COUNT(*) > 0 FROM workspec WHERE state NOT IN (2, 3, 5) LIMIT 1");
					try {
						boolean exists;
						// If no row comes back at all, the answer is false; otherwise any nonzero
						// first column means true.
						if (stmt2.step()) {
							exists = ((int)stmt2.getLong(0) != 0);
						}
						else {
							exists = false;
						}
						return exists;
					}
					finally {
						stmt2.close();
					}
				}
				case 3: {
					// Returns the argument unchanged, including null.
					return obj;
				}
				case 4: {
					// Takes the second element of the pair. A second value that is not a String
					// fails here with ClassCastException, while a null one passes the cast and is
					// returned as null.
					Pair pair = (Pair) obj;
					Intrinsics.checkNotNullParameter(pair, "it");
					return (String) pair.getSecond();
				}
				case 5: {
					final SQLiteConnection connection3 = (SQLiteConnection) obj;
					Intrinsics.checkNotNullParameter(connection3, "_connection");
					// Reads at most 10000 events, ordered by time ascending, so older events come
					// first and anything past the 10000th row is left out.
					final SQLiteStatement stmt3 = connection3.prepare("SELECT * FROM ConnectionEvent ORDER BY time LIMIT 10000");
					try {
						final int getColumnIndexOrThrow34 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "time");
						final int getColumnIndexOrThrow35 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "name");
						final int getColumnIndexOrThrow36 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "server");
						final int getColumnIndexOrThrow37 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "protocol");
						final int getColumnIndexOrThrow38 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "vyprIp");
						final int getColumnIndexOrThrow39 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "userIp");
						final int getColumnIndexOrThrow40 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "user");
						final int getColumnIndexOrThrow41 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "cause");
						final int getColumnIndexOrThrow42 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "state");
						final int getColumnIndexOrThrow43 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "fireWall");
						final int getColumnIndexOrThrow44 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "dns");
						final int getColumnIndexOrThrow45 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "duration");
						final int getColumnIndexOrThrow46 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "backoff");
						final int getColumnIndexOrThrow47 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "attempt");
						final int getColumnIndexOrThrow48 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "reason");
						final int getColumnIndexOrThrow49 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "message");
						final int getColumnIndexOrThrow50 = SQLiteStatementUtil.getColumnIndexOrThrow(stmt3, "port");
						final List list3 = new ArrayList();
						while (stmt3.step()) {
							// time and name are read without a null check. Every other text
							// column, and duration, goes through isNull first and may be null in
							// the event.
							final long time = stmt3.getLong(getColumnIndexOrThrow34);
							final String name = stmt3.getText(getColumnIndexOrThrow35);
							String server;
							if (stmt3.isNull(getColumnIndexOrThrow36)) {
								server = null;
							}
							else {
								server = stmt3.getText(getColumnIndexOrThrow36);
							}
							String protocol;
							if (stmt3.isNull(getColumnIndexOrThrow37)) {
								protocol = null;
							}
							else {
								protocol = stmt3.getText(getColumnIndexOrThrow37);
							}
							String vyprIp;
							if (stmt3.isNull(getColumnIndexOrThrow38)) {
								vyprIp = null;
							}
							else {
								vyprIp = stmt3.getText(getColumnIndexOrThrow38);
							}
							String userIp;
							if (stmt3.isNull(getColumnIndexOrThrow39)) {
								userIp = null;
							}
							else {
								userIp = stmt3.getText(getColumnIndexOrThrow39);
							}
							String user;
							if (stmt3.isNull(getColumnIndexOrThrow40)) {
								user = null;
							}
							else {
								user = stmt3.getText(getColumnIndexOrThrow40);
							}
							String cause;
							if (stmt3.isNull(getColumnIndexOrThrow41)) {
								cause = null;
							}
							else {
								cause = stmt3.getText(getColumnIndexOrThrow41);
							}
							String state;
							if (stmt3.isNull(getColumnIndexOrThrow42)) {
								state = null;
							}
							else {
								state = stmt3.getText(getColumnIndexOrThrow42);
							}
							String fireWall;
							if (stmt3.isNull(getColumnIndexOrThrow43)) {
								fireWall = null;
							}
							else {
								fireWall = stmt3.getText(getColumnIndexOrThrow43);
							}
							String dns;
							if (stmt3.isNull(getColumnIndexOrThrow44)) {
								dns = null;
							}
							else {
								dns = stmt3.getText(getColumnIndexOrThrow44);
							}
							// duration uses a boxed Long so that a SQL NULL stays null instead of
							// becoming 0.
							Long duration;
							if (stmt3.isNull(getColumnIndexOrThrow45)) {
								duration = null;
							}
							else {
								duration = stmt3.getLong(getColumnIndexOrThrow45);
							}
							String backoff;
							if (stmt3.isNull(getColumnIndexOrThrow46)) {
								backoff = null;
							}
							else {
								backoff = stmt3.getText(getColumnIndexOrThrow46);
							}
							String attempt;
							if (stmt3.isNull(getColumnIndexOrThrow47)) {
								attempt = null;
							}
							else {
								attempt = stmt3.getText(getColumnIndexOrThrow47);
							}
							String reason;
							if (stmt3.isNull(getColumnIndexOrThrow48)) {
								reason = null;
							}
							else {
								reason = stmt3.getText(getColumnIndexOrThrow48);
							}
							String message;
							if (stmt3.isNull(getColumnIndexOrThrow49)) {
								message = null;
							}
							else {
								message = stmt3.getText(getColumnIndexOrThrow49);
							}
							String port;
							if (stmt3.isNull(getColumnIndexOrThrow50)) {
								port = null;
							}
							else {
								port = stmt3.getText(getColumnIndexOrThrow50);
							}
							// The 17 values are passed in the same order as the column lookups
							// above.
							list3.add(new app.events.ConnectionEvent(time, name, server, protocol, vyprIp, userIp, user, cause, state,
									fireWall, dns, duration, backoff, attempt, reason, message, port));
						}
						return list3;
					}
					finally {
						// Closed in finally, so the statement is released whether the loop
						// finishes or a read throws.
						stmt3.close();
					}
				}
				case 6: {
					final NavDestination destination = (NavDestination) obj;
					Intrinsics.checkNotNullParameter(destination, "destination");
					// Returns the parent graph only when the destination is that graph's start
					// destination. For example, a destination with id 7 inside a graph whose start
					// id is 7 returns the graph. A root destination with no parent, or a child
					// that is not the start, returns null.
					final NavGraph parent = destination.getParent();
					if (parent != null && parent.getStartDestinationId() == destination.getId()) {
						return parent;
					}
					return null;
				}
				case 7: {
					Context context = (Context) obj;
					Intrinsics.checkNotNullParameter(context, "context");
					Activity activity;
					// Only an Activity context navigates. For any other Context nothing happens,
					// but Unit.INSTANCE is still returned.
					if (context instanceof Activity) {
						activity = (Activity) context;
					}
					else {
						activity = null;
					}
					if (activity != null) {
						// Looks up the NavController of the activity's view with id
						// navHostFragment; the Navigation helper throws IllegalStateException if
						// that view has none.
						NavController navController = Navigation.findNavController(activity, R.id.navHostFragment);
						final Bundle bundle = new Bundle();
						// Arguments for the contact destination: not a bug report, no preset
						// email, and the troubleshooting log included. No NavOptions are passed.
						bundle.putBoolean("type_report_bug", false);
						bundle.putString("email", null);
						bundle.putBoolean("include_troubleshooting_log", true);
						navController.navigate(R.id.action_global_contactFragment, bundle, null);
					}
					return Unit.INSTANCE;
				}
				case 8: {
					String text = (String) obj;
					Intrinsics.checkNotNullParameter(text, "it");
					// True for any string of at least one character, so length 0 gives false and
					// length 3 gives true. Strings made only of spaces count as non-empty.
					return text.length() > 0;
				}
				default: {
					// The caller has already prepared the statement, and it is only stepped here,
					// not closed, so closing it stays the caller's job.
					SQLiteStatement statement = (SQLiteStatement) obj;
					Intrinsics.checkNotNullParameter(statement, "statement");
					SetBuilder builder = new SetBuilder<>();
					while (statement.step()) {
						// Each row's first column is narrowed to int and added to a set, so
						// repeated values collapse; rows 4, 4 and 9 give a two-element set.
						builder.add((int) statement.getLong(0));
					}
					return builder.build();
				}
			}
		}
		catch (Throwable thrown) {
			// sneakyThrow never returns normally. Putting throw in front of the call tells the
			// compiler that this path ends.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions (for example from closing a statement) without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so the original Throwable is thrown as it
		// is while the compiler treats it as unchecked.
		throw (T) thrown;
	}
}
