package app.ui.clicks;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.ext.FragmentExtensionsKt;
import app.util2.AppDialogs;
import app.util2.BrowserLauncher;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.BaseLocationPermissionFragment;
import com.rallerex.vyprvpn.app.ui.about.AboutFragment;
import com.rallerex.vyprvpn.app.ui.featuredetails.FeatureDetailsFragment;
import com.rallerex.vyprvpn.app.ui.protocol.ProtocolFragment;
import com.rallerex.vyprvpn.app.ui.update.ForceUpdateFragment;
import com.rallerex.vyprvpn.app.ui.update.ForceUpdateViewModel;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;

import databinding.DnsFragmentBinding;
import databinding.PortViews;

import gd.h_2;

import java.util.Iterator;

import ui.WebPageDialog;

import n0.f_2;

import ra.r_2;

import app.perapp.ui.ConnectionPerAppAdapter;

import viewbinding.TextInputBinding;

/**
 * Same pattern as the other click listener. caseIndex picks the action and the required type of
 * target, and indices 13 and above all fall to the PortViews default.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int caseIndex;
    public final Object target;

    public ClickActionListener(Object obj, int i) {
        this.caseIndex = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // caseIndex selects which action this instance performs
        switch (this.caseIndex) {
            case 0:
                FragmentExtensionsKt.navigate((ProtocolFragment) this.target, new ProtocolToPortAction(2), null, 6);
                return;
            case 1:
                MaterialDatePicker materialDatePicker = (MaterialDatePicker) this.target;
                // The clicked view is forwarded to every listener in c. If one throws, dismiss is
                // never reached and the picker stays open.
                Iterator it = materialDatePicker.c.iterator();
                while (it.hasNext()) {
                    ((View.OnClickListener) it.next()).onClick(view);
                }
                materialDatePicker.dismiss();
                return;
            case 2:
                ((BaseLocationPermissionFragment) this.target).onOpenPermissionsClicked();
                return;
            case 3:
                ((androidx.appcompat.app.b_2) this.target).cancel();
                return;
            case 4:
                FragmentExtensionsKt.navigate((AboutFragment) this.target, new s2.a_2(R.id.action_aboutFragment_to_licenseFragment), null, 6);
                return;
            case 5:
                ForceUpdateFragment forceUpdateFragment = (ForceUpdateFragment) this.target;
                BrowserLauncher browserLauncher = BrowserLauncher.INSTANCE;
                ForceUpdateViewModel value = (ForceUpdateViewModel) forceUpdateFragment.viewModel.getValue();
                Context context = view.getContext();
                h_2.d(context, "getContext(...)");
                browserLauncher.getClass();
                BrowserLauncher.openUrl(context, "https://support.provider.example/hc/en-us/articles/360038740932");
                return;
            case 6:
                ((ConnectionPerAppAdapter.PerAppCallbacks) this.target).handleClick();
                return;
            case 7:
                BorderedTextInput borderedTextInput = (BorderedTextInput) this.target;
                TextInputBinding binding = borderedTextInput.viewBinding;
                // 129 = TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
                if (borderedTextInput.getEditText().getInputType() == 129) {
                    borderedTextInput.getEditText().setInputType(1);
                    ((AppCompatTextView) binding.toggleText).setText(borderedTextInput.secondaryText);
                } else {
                    borderedTextInput.getEditText().setInputType(129);
                    ((AppCompatTextView) binding.toggleText).setText(borderedTextInput.passwordShowText);
                }
                // Changing the input type can reset the typeface, so the bold font is reapplied
                // after either branch.
                Typeface typeface = f_2.a(borderedTextInput.getContext(), R.font.rubik_bold);
                borderedTextInput.getEditText().setTypeface(typeface);
                return;
            case 8:
                ((RadioButton) ((MultiLineRadioButton) this.target).binding.radioButton).setChecked(true);
                return;
            case 9:
                ((WebPageDialog) this.target).dismiss();
                return;
            case 10:
                DnsFragmentBinding dnsFragmentBinding = (DnsFragmentBinding) this.target;
                CompoundButton compoundButton = dnsFragmentBinding.radioButton;
                BorderedTextInput borderedTextInput2 = dnsFragmentBinding.dnsInput;
                // The option is selected first if it isn't already, so the keyboard always opens
                // with this DNS choice active.
                if (!compoundButton.isChecked()) {
                    dnsFragmentBinding.optionView.callOnClick();
                }
                AppDialogs appDialogs = AppDialogs.INSTANCE;
                Context context2 = borderedTextInput2.getEditText().getContext();
                h_2.d(context2, "getContext(...)");
                TextInputEditText editText = borderedTextInput2.getEditText();
                appDialogs.getClass();
                AppDialogs.showKeyboard(context2, editText);
                return;
            case 11:
                FragmentExtensionsKt.navigateToMain((FeatureDetailsFragment) this.target);
                return;
            case 12:
                r_2 delegate = (r_2) this.target;
                TextView textView = delegate.f;
                if (textView != null) {
                    // The caret position is saved because swapping the transformation method can
                    // move the cursor. A negative value means there is no selection, so it isn't
                    // restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = delegate.f;
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        delegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        delegate.f.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        delegate.f.setSelection(selectionEnd);
                    }
                    // p() runs only when the field exists.
                    delegate.p();
                    return;
                }
                return;
            default:
                ((PortViews) this.target).radioButton.setChecked(true);
                return;
        }
    }
}
