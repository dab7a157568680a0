/*
 * Packs several unrelated callbacks into one Function1. The integer kind, fixed at construction,
 * decides which body invoke runs and how the two captured objects and the argument are cast. Kind
 * 7 rewrites one PerApp row's vpnSetting, and kinds outside 0 to 7 run a caller-supplied counting
 * query; both take a SQLiteConnection. Kind 1 mirrors a per-app setting into radio buttons, kind 3
 * merges loaded regions into a list and shows a region picker, and kind 4 detaches an OkHttp cache
 * editor.
 */
package app.database.workspec;

import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.wireguard.PerAppDaoImpl;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.connectiontype.ConnectionTypeFragment;
import com.rallerex.vyprvpn.app.ui.connectiontype.QuickConnectDialogListener;
import com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorFragment;
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.cache.DiskLruCache;

import com.rallerex.vyprvpn.app.databinding.FragmentVpnBehaviorBinding;
import ui.ListDialogs;

public final class ActionFunction implements Function1 {
   /**
    * Values 0 to 7 have dedicated bodies; any other value, including the 8 set by the query
    * constructor, falls to the default counting query.
    */
   public final int kind;
   /**
    * The real types of first and second depend on kind, e.g. a VpnBehaviorFragment and its binding
    * for kind 1, or a PerAppSetting and a package name for kind 7.
    */
   public final Object first;
   public final Object second;

   public ActionFunction(int kind, Object first, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   /**
    * query is the SQL to prepare, and settings supplies, in array order, the values bound to its
    * placeholders.
    */
   public ActionFunction(String query, PerAppSetting[] settings, PerAppDaoImpl dao) {
      this.kind = 8;
      this.first = query;
      this.second = settings;
   }

   public ActionFunction(PerAppDaoImpl dao, PerAppSetting setting, String packageName) {
      this.kind = 7;
      this.first = setting;
      this.second = packageName;
   }

   // Each kind selects one of the bodies sharing this class.
   @Override
   public final Object invoke(Object o) {
      switch (this.kind) {
         case 0: {
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // A Room DAO's own insert (its insertion adapter is private to the served library's
            // generated code): the served library runs it itself.
            return Unit.INSTANCE;
         }
         case 1: {
            VpnBehaviorFragment fragment = (VpnBehaviorFragment)this.first;
            FragmentVpnBehaviorBinding binding = (FragmentVpnBehaviorBinding)this.second;
            // The argument is the selected setting and may be null; it is handed to the fragment
            // first, then mirrored in the radio group.
            PerAppSetting setting = (PerAppSetting)o;
            fragment.setPerAppSetting(setting);
            int mapped;
            // Maps AUTO_CONNECT to 1, VPN_PREFERRED to 2, any other constant to 3 and null to -1;
            // so null and every other constant both check the bypass button.
            if (setting == null) {
               mapped = -1;
            } else {
               mapped = setting == PerAppSetting.AUTO_CONNECT ? 1 : setting == PerAppSetting.VPN_PREFERRED ? 2 : 3;
            }

            if (mapped != 1) {
               if (mapped != 2) {
                  binding.cpaConfigureBypass.setChecked(true);
               } else {
                  binding.cpaConfigureUse.setChecked(true);
               }
            } else {
               binding.cpaConfigureAuto.setChecked(true);
            }

            return Unit.INSTANCE;
         }
         case 2: {
            CancellationSignal signal = (CancellationSignal)this.first;
            // The credentials library's own save-password callback (its controller's context,
            // executor and result receiver are private): the served library starts its hidden
            // activity itself.
            return Unit.INSTANCE;
         }
         case 3: {
            ArrayList regions = (ArrayList)this.first;
            ConnectionTypeFragment fragment = (ConnectionTypeFragment)this.second;
            List loaded = (List)o;
            Intrinsics.checkNotNull(loaded);
            // Appends into the captured list, so the dialog items and the list given to
            // QuickConnectDialogListener are the same object in the same order; a null result
            // fails checkNotNull before anything is added.
            regions.addAll(loaded);
            Context context = fragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
            ListDialogs.createListDialog(
                  context,
                  (String[])regions.toArray(new String[0]),
                  new QuickConnectDialogListener(regions, fragment),
                  R.string.choose_region
               )
               .show();
            return Unit.INSTANCE;
         }
         case 4:
         {
            DiskLruCache cache = (DiskLruCache)this.first;
            DiskLruCache.Editor editor = (DiskLruCache.Editor)this.second;
            // The argument must be a non-null IOException, or the cast or null check throws.
            Intrinsics.checkNotNullParameter((IOException)o, "it");
            // Holding the cache's monitor keeps the detach from interleaving with other code
            // synchronized on the same cache.
            synchronized (cache) {
               editor.detach$okhttp();
            }
            return Unit.INSTANCE;
         }
         case 5: {
            // kotlinx.coroutines' Android dispatcher removing a cancelled delayed block from its
            // handler (both private to the served library): the served library does it itself.
            return Unit.INSTANCE;
         }
         case 6: {
            // Navigation's own per-entry mapping in Navigator.navigate (its navigator state is
            // protected): the served library runs it itself.
            return null;
         }
         case 7: {
            PerAppSetting setting = (PerAppSetting)this.first;
            String packageName = (String)this.second;
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            SQLiteStatement statement = connection.prepare("UPDATE PerApp SET vpnSetting = ? WHERE packageName = ?");

            // The finally block closes the statement even when binding or stepping throws; if no
            // row has this packageName, nothing changes.
            try {
               statement.bindLong(1, setting.value);
               statement.bindText(2, packageName);
               statement.step();
            } finally {
               statement.close();
            }

            return Unit.INSTANCE;
         }
         default: {
            String query = (String)this.first;
            PerAppSetting[] settings = (PerAppSetting[])this.second;
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            SQLiteStatement statement = connection.prepare(query);

            int count;
            try {
               int index = 1;
               // Placeholders are numbered from 1 in array order, e.g. {AUTO_CONNECT,
               // VPN_PREFERRED} bind to ?1 and ?2; an empty array binds nothing.
               for (PerAppSetting setting : settings) {
                  Intrinsics.checkNotNullParameter(setting, "setting");
                  statement.bindLong(index, setting.value);
                  index++;
               }

               // Column 0 of the first row is read as the count, truncated to int, and 0 is
               // returned when the query yields no row.
               count = statement.step() ? (int)statement.getLong(0) : 0;
            } finally {
               statement.close();
            }

            return count;
         }
      }
   }
}
