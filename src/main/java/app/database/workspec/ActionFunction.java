package app.database.workspec;

import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity;
import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.wireguard.PerAppDaoImpl;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.connectiontype.ConnectionTypeFragment;
import com.rallerex.vyprvpn.app.ui.connectiontype.QuickConnectDialogListener;
import com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorFragment;
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;
import com.google.android.gms.auth.api.identity.SavePasswordResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.cache.DiskLruCache;

import com.rallerex.vyprvpn.app.databinding.FragmentVpnBehaviorBinding;
import ui.ListDialogs;

/**
 * Holds one of several small callbacks, chosen by kind. What first and second hold, and what
 * invoke expects, depends on kind.
 */
public final class ActionFunction implements Function1 {
   public final int kind;
   public final Object first;
   public final Object second;

   public ActionFunction(int kind, Object first, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   /**
    * Sets kind 8, which runs the default branch. The query must have one placeholder per setting,
    * in array order.
    */
   public ActionFunction(String query, PerAppSetting[] settings, PerAppDaoImpl dao) {
      this.kind = 8;
      this.first = query;
      this.second = settings;
   }

   /**
    * Sets kind 7: an UPDATE that writes the setting's id for the given package name.
    */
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
            g4.s_2 dao = (g4.s_2)this.first;
            g4.n_2 entity = (g4.n_2)this.second;
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.b.h(connection, entity);
            return Unit.INSTANCE;
         }
         case 1: {
            VpnBehaviorFragment fragment = (VpnBehaviorFragment)this.first;
            FragmentVpnBehaviorBinding binding = (FragmentVpnBehaviorBinding)this.second;
            PerAppSetting setting = (PerAppSetting)o;
            fragment.perAppSetting = setting;
            int mapped;
            if (setting == null) {
               mapped = -1;
            } else {
               mapped = setting == PerAppSetting.AUTO_CONNECT ? 1 : setting == PerAppSetting.VPN_PREFERRED ? 2 : 3;
            }

            // A null setting maps to -1 and falls into the last branch, the same as any mapping
            // other than 1 or 2.
            if (mapped != 1) {
               if (mapped != 2) {
                  binding.cpaConfigureBypass.setChecked(false);
                  binding.cpaConfigureAuto.setChecked(true);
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
            CredentialProviderCreatePasswordController controller = (CredentialProviderCreatePasswordController)this.second;
            Context context = controller.e;
            SavePasswordResult result = (SavePasswordResult)o;
            CredentialProviderPlayServicesImpl.Companion.getClass();

            Unit outcome;
            // When this check on the signal is true, nothing is launched and the result's pending
            // intent goes unused.
            if (CredentialProviderPlayServicesImpl.a_2.a(signal)) {
               outcome = Unit.INSTANCE;
            } else {
               Intent intent = new Intent(context, HiddenActivity.class);
               f1.a_2.a(controller.i, intent, "CREATE_PASSWORD");
               // HiddenActivity gets the flow's pending intent through this extra, after the
               // controller's own extras are set.
               intent.putExtra("EXTRA_FLOW_PENDING_INTENT", result.getPendingIntent());

               try {
                  context.startActivity(intent);
               } catch (Exception e) {
                  CredentialProviderPlayServicesImpl.Companion.getClass();
                  // The signal is checked again after a failed start, so nothing is posted to the
                  // executor if the check now holds.
                  if (!CredentialProviderPlayServicesImpl.a_2.a(signal)) {
                     Executor executor = controller.g;
                     if (executor == null) {
                        // Reaching this with no executor set throws instead of dropping the
                        // failure.
                        Intrinsics.throwUninitializedPropertyAccessException("executor");
                        throw null;
                     }

                     executor.execute(new d2.a_2(controller, 4));
                  }
               }

               outcome = Unit.INSTANCE;
            }

            return outcome;
         }
         case 3: {
            ArrayList regions = (ArrayList)this.first;
            ConnectionTypeFragment fragment = (ConnectionTypeFragment)this.second;
            List loaded = (List)o;
            // The loaded list is appended to the shared regions list, not copied. If the same
            // callback runs twice, the regions accumulate.
            Intrinsics.checkNotNull(loaded);
            regions.addAll(loaded);
            Context context = fragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
            // The dialog labels and the listener share one regions list, so a picked position
            // indexes the same entry.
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
            Intrinsics.checkNotNullParameter((IOException)o, "it");
            synchronized (cache) {
               editor.detach$okhttp();
            }
            return Unit.INSTANCE;
         }
         case 5: {
            rd.d_2 context = (rd.d_2)this.first;
            a4.d_2 block = (a4.d_2)this.second;
            // Only removes the block if it is still pending; a block that already ran is
            // unaffected.
            context.d.removeCallbacks(block);
            return Unit.INSTANCE;
         }
         case 6: {
            s2.m0_2 navigator = (s2.m0_2)this.first;
            s2.g0_2 options = (s2.g0_2)this.second;
            s2.q_2 entry = (s2.q_2)o;
            Intrinsics.checkNotNullParameter(entry, "backStackEntry");
            v2.b_2 impl = entry.i;
            s2.a0_2 destination = entry.c;
            // Null comes back when the entry has no destination or the navigator returns none. An
            // equal destination reuses the entry; any other gets a new entry.
            s2.q_2 resolved = null;
            if (destination != null) {
               s2.a0_2 navigated = navigator.c(destination, impl.a(), options);
               if (navigated != null) {
                  resolved = navigated.equals(destination) ? entry : navigator.b().a(navigated, navigated.b(impl.a()));
               }
            }

            return resolved;
         }
         case 7: {
            PerAppSetting setting = (PerAppSetting)this.first;
            String packageName = (String)this.second;
            SQLiteConnection connection = (SQLiteConnection)o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            SQLiteStatement statement = connection.prepare("UPDATE PerApp SET vpnSetting = ? WHERE packageName = ?");

            try {
               // The setting's id is stored, not its ordinal. The close in finally runs even if
               // step throws.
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
               // SQLite parameters are 1-based. With three settings, indexes 1, 2 and 3 are bound.
               int index = 1;
               for (PerAppSetting setting : settings) {
                  Intrinsics.checkNotNullParameter(setting, "setting");
                  statement.bindLong(index, setting.value);
                  index++;
               }

               // Reads the first column of the first row, cut to int. No row gives 0.
               count = statement.step() ? (int)statement.getLong(0) : 0;
            } finally {
               statement.close();
            }

            return count;
         }
      }
   }
}
