/*
 * One-argument callback whose kind picks one of several unrelated actions and fixes how target and
 * the argument are cast: server search text, adapter refresh, contact form validation, DNS apply
 * button, a bundle key test, a PerApp database update and the connected-time label. A target or
 * argument of the wrong type for the chosen kind throws ClassCastException inside invoke. Kind 5
 * returns a Boolean; the other kinds return Unit.
 */
package app.ui.server;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import com.rallerex.vyprvpn.app.ui.contact.ContactFragment;
import com.rallerex.vyprvpn.app.ui.contact.ContactViewModel;
import com.rallerex.vyprvpn.app.ui.dns.DnsFragment;
import com.rallerex.vyprvpn.app.ui.main.MainFragment;
import com.rallerex.vyprvpn.app.ui.server.ServerFragment;
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel;
import com.rallerex.vyprvpn.patterns.OpacityButton;
import com.rallerex.vyprvpn.repository.databasemodel.PerApp;

import java.util.List;

import androidx.lifecycle.ViewModelProvider;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.adapters.ItemListAdapter;
import app.wireguard.PerAppDaoImpl;
import bindings.FragmentContactBinding;
import databinding.MainFragmentBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MultiActionFunction implements Function1<Object, Object> {

    public final Object target;
    public final int kind;
    public MultiActionFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The dao argument is not kept; only the setting is stored, with kind fixed at 6 so invoke
     * runs the bulk update.
     */
    public MultiActionFunction(PerAppDaoImpl dao, PerApp.Companion.PerAppSetting setting) {
        this.kind = 6;
        this.target = setting;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0: {
                ServerFragment serverFragment = (ServerFragment) this.target;
                CharSequence text = (CharSequence) p0;
                ServerViewModel viewModel = serverFragment.getViewModel();
                // A null text becomes an empty query, so the live data never receives null from
                // this path.
                String query = text != null ? text.toString() : null;
                viewModel.getSearchQueryLiveData().setValue(query == null ? "" : query);
                return Unit.INSTANCE;
            }
            case 1: {
                String str = (String) p0;
                ServerViewModel serverViewModel = (ServerViewModel) this.target;
                // Only a changed query is stored and triggers a re-sort; repeating the same string
                // does nothing. A null that differs from the current query fails checkNotNull with
                // a NullPointerException.
                if (!Intrinsics.areEqual(serverViewModel.getSearchQuery(), str)) {
                    Intrinsics.checkNotNull(str);
                    serverViewModel.setSearchQuery(str);
                    serverViewModel.sortServers();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                List items = (List) p0;
                ItemListAdapter adapter = (ItemListAdapter) this.target;
                // Items are replaced before refresh so the refresh works on the new list.
                adapter.setItems(items);
                adapter.refresh();
                return Unit.INSTANCE;
            }
            case 3: {
                Editable editable = (Editable) p0;
                ContactFragment contactFragment = (ContactFragment) this.target;
                // The editable argument is not read; both text boxes are read from the binding,
                // which must be non-null or checkNotNull throws.
                Object binding = contactFragment.binding;
                Intrinsics.checkNotNull(binding);
                OpacityButton sendButton = ((FragmentContactBinding) binding).reportBugSubmitButton;
                boolean loggedIn = new ViewModelProvider(contactFragment).get(ContactViewModel.class).isLoggedIn();
                boolean enabled = false;
                // Logged-in users need only a description; otherwise both description and email
                // must be non-empty. For example, a user who is not logged in, with a description
                // but a blank email, gets a disabled button.
                if (loggedIn) {
                    Object current = contactFragment.binding;
                    Intrinsics.checkNotNull(current);
                    if (!TextUtils.isEmpty(((FragmentContactBinding) current).reportBugDescriptionTextbox.getText())) {
                        enabled = true;
                    }
                } else {
                    Object current = contactFragment.binding;
                    Intrinsics.checkNotNull(current);
                    if (!TextUtils.isEmpty(((FragmentContactBinding) current).reportBugDescriptionTextbox.getText())) {
                        Object latest = contactFragment.binding;
                        Intrinsics.checkNotNull(latest);
                        if (!TextUtils.isEmpty(((FragmentContactBinding) latest).reportBugEmailTextbox.getText())) {
                            enabled = true;
                        }
                    }
                }
                sendButton.setEnabled(enabled);
                return Unit.INSTANCE;
            }
            case 4: {
                DnsFragment dnsFragment = (DnsFragment) this.target;
                CharSequence text = (CharSequence) p0;
                // The changed text is ignored; the fragment recomputes the apply button state
                // itself.
                dnsFragment.refreshApplyButton();
                return Unit.INSTANCE;
            }
            case 5: {
                Bundle bundle = (Bundle) this.target;
                String argName = (String) p0;
                // Returns TRUE when the argument name is absent from the bundle: TRUE for a key
                // never put, FALSE once it was put, even with a null value.
                return Boolean.valueOf(!bundle.containsKey(argName));
            }
            case 6: {
                SQLiteConnection connection = (SQLiteConnection) p0;
                PerApp.Companion.PerAppSetting setting = (PerApp.Companion.PerAppSetting) this.target;
                // The statement has no WHERE clause, so every PerApp row gets the same vpnSetting;
                // an empty table is left unchanged.
                SQLiteStatement statement = connection.prepare("UPDATE PerApp SET vpnSetting = ?");
                try {
                    // Parameter indexes start at 1; the finally block closes the statement even
                    // when bind or step throws.
                    statement.bindLong(1, setting.value);
                    statement.step();
                } finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                String text = (String) p0;
                MainFragmentBinding binding = ((MainFragment) this.target).getBinding();
                // getBinding() must return non-null here, otherwise checkNotNull throws a
                // NullPointerException before the label is set.
                Intrinsics.checkNotNull(binding);
                binding.timeConnected.setText(text);
                return Unit.INSTANCE;
            }
            default: {
                // Room's own lambda (RoomConnectionManager keeps the opened database); in the
                // served library that field is private and the library sets it itself.
                SupportSQLiteDatabase database = (SupportSQLiteDatabase) p0;
                return Unit.INSTANCE;
            }
        }
    }
}
