/*
 * Holds stateless callbacks behind one Function1, with kind picking the body; nothing is captured,
 * so each result depends only on the argument. Kinds 0 to 3 take a SQLiteConnection and run a
 * fixed statement: list distinct work spec ids or server regions, clear WorkProgress, or load
 * WireGuard events. Kind 6 advances a given statement, kind 4 maps a navigation destination to its
 * id, and kind 5 shows the subscribe-transaction error modal. Any other kind formats a map entry
 * as key, colon, value.
 */
package app.database.workspec;

import android.content.Context;

import androidx.navigation.NavDestination;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.rallerex.vyprvpn.app.common.modals.ModalHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.events.WireGuardVpnEvent;

public final class QueryFunction implements Function1 {
   public final int kind;

   public QueryFunction(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object o) {
      switch (this.kind) {
         case 0: {
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // DISTINCT keeps each id once even when several rows share it, and an empty table
            // gives an empty list.
            SQLiteStatement statement = connection.prepare("SELECT DISTINCT work_spec_id FROM SystemIdInfo");

            ArrayList ids;
            try {
               ids = new ArrayList();

               while (statement.step()) {
                  ids.add(statement.getText(0));
               }
            } finally {
               statement.close();
            }

            return ids;
         }
         case 1: {
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // Deletes every row, with no filter; the Unit return only marks completion.
            SQLiteStatement statement = connection.prepare("DELETE FROM WorkProgress");

            try {
               statement.step();
            } finally {
               statement.close();
            }

            return Unit.INSTANCE;
         }
         case 2: {
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            SQLiteStatement statement = connection.prepare("SELECT DISTINCT Server.region from Server");

            ArrayList regions;
            try {
               regions = new ArrayList();

               while (statement.step()) {
                  regions.add(statement.getText(0));
               }
            } finally {
               statement.close();
            }

            return regions;
         }
         case 3: {
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // Rows are read oldest time first, and at most 10000 are read.
            SQLiteStatement statement = connection.prepare("SELECT * FROM WireGuardVpnEvent ORDER BY time LIMIT 10000");

            ArrayList events;
            try {
               // Column positions are looked up once before the loop, and the lookup throws if a
               // named column is missing.
               int serverIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "server");
               int actionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "action");
               int messageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "message");
               int timeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "time");
               events = new ArrayList();

               while (statement.step()) {
                  String server = statement.getText(serverIndex);
                  String action = statement.getText(actionIndex);
                  // Only message is checked for NULL, so only it may be null in the event; the
                  // event constructor takes time first, unlike the column order.
                  String message = statement.isNull(messageIndex) ? null : statement.getText(messageIndex);
                  long time = statement.getLong(timeIndex);
                  events.add(new WireGuardVpnEvent(time, server, action, message));
               }
            } finally {
               statement.close();
            }

            return events;
         }
         case 4: {
            NavDestination destination = (NavDestination)o;
            Intrinsics.checkNotNullParameter(destination, "it");
            // The id is returned boxed as an Integer.
            return destination.getId();
         }
         case 5: {
            Context context = (Context)o;
            Intrinsics.checkNotNullParameter(context, "it");
            ModalHelper.INSTANCE.showTextModal(context, ModalHelper.MODAL.SUBSCRIBE_TRANSACTION_ERROR, null, null, null);
            return Unit.INSTANCE;
         }
         case 6: {
            SQLiteStatement statement = (SQLiteStatement)o;
            Intrinsics.checkNotNullParameter(statement, "it");
            // Advances one row and returns true while a row is available, false once the statement
            // is exhausted.
            return statement.step();
         }
         default: {
            Map.Entry entry = (Map.Entry)o;
            Intrinsics.checkNotNullParameter(entry, "<destruct>");
            String key = (String)entry.getKey();
            Object value = entry.getValue();
            StringBuilder builder = new StringBuilder().append(key).append(" : ");
            // Object arrays are expanded, e.g. key "dns" with {"a","b"} gives "dns : [a, b]";
            // primitive arrays and all other values go to append unchanged, and null prints as
            // "null".
            if (value instanceof Object[]) {
               value = Arrays.toString((Object[])value);
               Intrinsics.checkNotNullExpressionValue(value, "toString(...)");
            }

            return builder.append(value).toString();
         }
      }
   }
}
