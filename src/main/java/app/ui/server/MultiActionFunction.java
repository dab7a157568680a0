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
import com.rallerex.vyprvpn.repository.databasemodel.PerApp$Companion$PerAppSetting;

import java.util.List;

import app.adapters.ItemListAdapter;
import app.databinding.ContactBinding;
import app.databinding.MainBinding;
import app.wireguard.PerAppDaoImpl;

/**
 * One-argument callback. The kind decides how both target and p0 are cast, so a mismatched pair
 * throws ClassCastException.
 */
public final class MultiActionFunction implements fd.l_2 {

    public final Object target;
    public final int kind;
    public MultiActionFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The dao argument is not kept. This constructor always builds kind 6 holding the setting.
     */
    public MultiActionFunction(PerAppDaoImpl dao, PerApp$Companion$PerAppSetting setting) {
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
                // A null text is posted as an empty query, never as null.
                String query = text != null ? text.toString() : null;
                viewModel.searchQueryLiveData.j(query == null ? "" : query);
                return qc.k.a;
            }
            case 1: {
                String str = (String) p0;
                ServerViewModel serverViewModel = (ServerViewModel) this.target;
                // Sorting runs only when the query really changes, so repeated identical text
                // triggers nothing.
                if (!gd.h_2.a(serverViewModel.searchQuery, str)) {
                    gd.h_2.b(str);
                    serverViewModel.searchQuery = str;
                    serverViewModel.sortServers();
                }
                return qc.k.a;
            }
            case 2: {
                List items = (List) p0;
                ItemListAdapter adapter = (ItemListAdapter) this.target;
                adapter.items = items;
                adapter.refresh();
                return qc.k.a;
            }
            case 3: {
                Editable editable = (Editable) p0;
                ContactFragment contactFragment = (ContactFragment) this.target;
                Object binding = contactFragment.binding;
                gd.h_2.b(binding);
                OpacityButton sendButton = ((ContactBinding) binding).sendButton;
                boolean loggedIn = ((ContactViewModel) contactFragment.viewModelLazy.getValue()).userRepository.isLoggedIn();
                // Send is enabled for a logged-in user with a non-empty message. Otherwise a
                // non-empty email is also required.
                boolean enabled = false;
                if (loggedIn) {
                    Object current = contactFragment.binding;
                    gd.h_2.b(current);
                    if (!TextUtils.isEmpty(((ContactBinding) current).messageInput.getText())) {
                        enabled = true;
                    }
                } else {
                    Object current = contactFragment.binding;
                    gd.h_2.b(current);
                    if (!TextUtils.isEmpty(((ContactBinding) current).messageInput.getText())) {
                        Object latest = contactFragment.binding;
                        gd.h_2.b(latest);
                        if (!TextUtils.isEmpty(((ContactBinding) latest).emailInput.getText())) {
                            enabled = true;
                        }
                    }
                }
                sendButton.setEnabled(enabled);
                return qc.k.a;
            }
            case 4: {
                DnsFragment dnsFragment = (DnsFragment) this.target;
                CharSequence text = (CharSequence) p0;
                // The text itself is unused. Any change just re-evaluates the apply button.
                dnsFragment.refreshApplyButton();
                return qc.k.a;
            }
            case 5: {
                Bundle bundle = (Bundle) this.target;
                String argName = (String) p0;
                // Returns true when the bundle has no entry under the given name.
                return Boolean.valueOf(!bundle.containsKey(argName));
            }
            case 6: {
                i3.a_2 connection = (i3.a_2) p0;
                PerApp$Companion$PerAppSetting setting = (PerApp$Companion$PerAppSetting) this.target;
                // With no WHERE clause, every PerApp row gets the same vpnSetting. The value binds
                // to the single placeholder at index 1.
                i3.c_2 statement = connection.j1("UPDATE PerApp SET vpnSetting = ?");
                try {
                    statement.l(1, setting.value);
                    statement.a1();
                } finally {
                    // The statement is closed even if binding or execution throws.
                    statement.close();
                }
                return qc.k.a;
            }
            case 7: {
                String text = (String) p0;
                MainBinding binding = ((MainFragment) this.target).binding;
                gd.h_2.b(binding);
                binding.statusText.setText(text);
                return qc.k.a;
            }
            default: {
                j3.a_2 database = (j3.a_2) p0;
                androidx.room.g_2 roomHelper = (androidx.room.g_2) this.target;
                roomHelper.h = database;
                return qc.k.a;
            }
        }
    }
}
